package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * What a card's look is drawn by: the card hands it its delegate on every call.
 */
public interface PushManager {
    void initialize(BlockListFragment delegate, Context context, ColorStateList colorStateList, float radius, float elevation, float maxElevation);

    void setRadius(BlockListFragment delegate, float radius);

    float getRadius(BlockListFragment delegate);

    void setElevation(BlockListFragment delegate, float elevation);

    float getElevation(BlockListFragment delegate);

    void installPainter();

    void setMaxElevation(BlockListFragment delegate, float maxElevation);

    float getMaxElevation(BlockListFragment delegate);

    float getMinWidth(BlockListFragment delegate);

    float getMinHeight(BlockListFragment delegate);

    void updatePaddingForCorners(BlockListFragment delegate);

    void refresh(BlockListFragment delegate);

    void setBackgroundColor(BlockListFragment delegate, ColorStateList colorStateList);

    ColorStateList getBackgroundColor(BlockListFragment delegate);
}
