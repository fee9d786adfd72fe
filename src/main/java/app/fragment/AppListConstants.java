package app.fragment;

/**
 * Declares only one constant and inherits everything else from BaseFragment.
 */
public class AppListConstants extends BaseFragment {

    public static final int BASE_VALUE = 0;

}
