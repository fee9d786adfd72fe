package app.fragment;

/**
 * Declares only one constant and inherits everything else from BaseTaggedFragment.
 */
public abstract class AppListConstants extends BaseTaggedFragment {

    public static final int BASE_VALUE = 0;

}
