package app.fragment;

/**
 * Final retry of the camera fit, reusing the bounds and padding (truncated to int) held by the
 * layout listener.
 */
public class MapRetryCallback implements b3.b_2.c_2 {

    public final MapLayoutListener layoutListener;

    public MapRetryCallback(final MapLayoutListener listener) {
        this.layoutListener = listener;
    }

    @Override
    public void a() {
        b3.a_2 cu = f1.a_2.y(
                layoutListener.bounds, (int) layoutListener.paddingPx);
        layoutListener.landingFragment.map.f(cu);
    }
}
