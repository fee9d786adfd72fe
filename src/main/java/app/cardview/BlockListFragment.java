package app.cardview;

import android.graphics.drawable.Drawable;

/**
 * The card as its PushManager sees it.
 */
public interface BlockListFragment {
    boolean getPreventCornerOverlap();

    void setCardBackground(Drawable drawable);

    Drawable getCardBackground();

    void setMinWidthHeightInternal(int width, int height);

    void setShadowPadding(int left, int top, int right, int bottom);
}
