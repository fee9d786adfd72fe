/*
 * Draws a card's rounded background and shadow through a BlockSchedule drawable that the card view
 * holds as its background, and keeps the view's minimum size and shadow padding in line with that
 * drawable. initialize creates the drawable and installs it on the view. Every other per-view
 * method fetches it back through getCardDrawable and casts it, so initialize must have run first
 * for that view. setRadius, setMaxElevation and updatePaddingForCorners each end by calling
 * updatePadding. installPainter replaces the static painter field on BlockSchedule with one that
 * draws rounded rectangles from arcs and rectangles.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CardViewDelegate implements PushManager {
    /**
     * Scratch oval bounds reused by the painter for every corner arc, so each drawRoundRect call
     * overwrites it instead of allocating a new one.
     */
    public final RectF shadowBounds = new RectF();

    @Override
    public void updatePaddingForCorners(BlockListFragment delegate) {
        // Copies the view's corner-overlap flag onto the drawable and redraws it, then recomputes
        // the view's minimum size and shadow padding from the drawable.
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        cardDrawable.paddingForCorners = delegate.getPreventCornerOverlap();
        cardDrawable.invalidateSelf();
        this.updatePadding(delegate);
    }

    @Override
    public void initialize(BlockListFragment delegate, Context context, ColorStateList colorStateList, float radius, float elevation, float maxElevation) {
        // The corner flag is set before the view adopts the drawable. updatePadding can only run
        // after setCardBackground, because it finds the drawable through getCardDrawable.
        BlockSchedule card = new BlockSchedule(context.getResources(), colorStateList, radius, elevation, maxElevation);
        card.paddingForCorners = delegate.getPreventCornerOverlap();
        card.invalidateSelf();
        delegate.setCardBackground(card);
        this.updatePadding(delegate);
    }

    @Override
    public void refresh(BlockListFragment delegate) {
    }

    @Override
    public void setBackgroundColor(BlockListFragment delegate, ColorStateList colorStateList) {
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        // Unlike the radius and maximum elevation setters, a color change leaves the view's size
        // and padding untouched.
        cardDrawable.setBackgroundColor(colorStateList);
        cardDrawable.invalidateSelf();
    }

    @Override
    public float getMinWidth(BlockListFragment delegate) {
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        float shadowSize = cardDrawable.maxShadowSize;
        // The horizontal minimum is twice the larger of the shadow reach and the corner span
        // (radius + inset + half the shadow), plus shadow and inset on each side; e.g. shadow 4,
        // radius 8, inset 0 gives max(4, 10) * 2 + 4 * 2 = 28.
        float width = Math.max(shadowSize, cardDrawable.cornerRadius + cardDrawable.inset + shadowSize / 2.0f) * 2.0f;
        shadowSize = cardDrawable.maxShadowSize;
        return width + (shadowSize + cardDrawable.inset) * 2.0f;
    }

    @Override
    public float getMinHeight(BlockListFragment delegate) {
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        float shadowSize = cardDrawable.maxShadowSize;
        // The vertical minimum scales the shadow by 1.5 in both the corner span and the edges;
        // with shadow 4, radius 8, inset 0 it gives max(4, 11) * 2 + 6 * 2 = 34.
        float height = Math.max(shadowSize, cardDrawable.cornerRadius + cardDrawable.inset + shadowSize * 1.5f / 2.0f) * 2.0f;
        shadowSize = cardDrawable.maxShadowSize;
        return height + (shadowSize * 1.5f + cardDrawable.inset) * 2.0f;
    }

    @Override
    public void setRadius(BlockListFragment delegate, float radius) {
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        // Negative radii fall through to the exception below. Other radii are rounded half up to a
        // whole number, so 3.4 becomes 3 and 3.6 becomes 4.
        if (!(radius < 0.0f)) {
            radius = (float) ((int) (radius + 0.5f));
            // The drawable is marked dirty and invalidated only when the rounded value differs,
            // but padding is recomputed either way.
            if (cardDrawable.cornerRadius != radius) {
                cardDrawable.cornerRadius = radius;
                cardDrawable.dirty = true;
                cardDrawable.invalidateSelf();
            }
            this.updatePadding(delegate);
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append("Invalid radius ");
        message.append(radius);
        message.append(". Must be >= 0");
        throw new IllegalArgumentException(message.toString());
    }

    @Override
    public ColorStateList getBackgroundColor(BlockListFragment delegate) {
        return this.getCardDrawable(delegate).backgroundColor;
    }

    @Override
    public float getElevation(BlockListFragment delegate) {
        return this.getCardDrawable(delegate).shadowSize;
    }

    @Override
    public void setElevation(BlockListFragment delegate, float elevation) {
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        // Changes only the current shadow size and passes the existing maximum back. Unlike
        // setMaxElevation, it does not recompute padding.
        cardDrawable.setShadowSize(elevation, cardDrawable.maxShadowSize);
    }

    @Override
    public float getMaxElevation(BlockListFragment delegate) {
        return this.getCardDrawable(delegate).maxShadowSize;
    }

    @Override
    public void installPainter() {
        // Replaces the static painter on BlockSchedule, so the change reaches every instance that
        // draws through that field, not only cards handled by this delegate.
        BlockSchedule.painter = new BlockSchedule.RoundRectPainter()
        {
            @Override
            public void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
                float xleft = rect.left;
                float xright = rect.right;
                float ytop = rect.top;
                float ybottom = rect.bottom;
                // Each corner is a quarter circle of radius + 0.5, centered that same distance in
                // from both edges, so the arc just reaches the rect's edges.
                float halfEdge = radius + 0.5f;
                float deflateLimit = -halfEdge;

                // Radii below 1 skip the corners and the strips and draw only the middle
                // rectangle, which for radius 0 covers the whole rect.
                if(radius >= 1.0F) {
                    shadowBounds.set(deflateLimit, deflateLimit, halfEdge, halfEdge);
                    int start = canvas.save();
                    canvas.translate(xleft + halfEdge, ytop + halfEdge);
                    // The 180 to 270 degree sweep is the top-left quarter. After each 90 degree
                    // rotation the same sweep faces the next corner clockwise.
                    canvas.drawArc(shadowBounds, 180.0F, 90.0F, true, paint);
                    // Moving along the rotated x axis by the edge length minus 2 * radius minus 1
                    // steps from one corner center to the next; e.g. a 100 x 50 rect with radius
                    // 10 goes from (10.5, 10.5) to (89.5, 10.5), then down 29 to (89.5, 39.5).
                    canvas.translate(xright - xleft - 2.0F * radius - 1.0F, 0.0F);
                    canvas.rotate(90.0F);
                    canvas.drawArc(shadowBounds, 180.0F, 90.0F, true, paint);
                    canvas.translate(ybottom - ytop - 2.0F * radius - 1.0F, 0.0F);
                    canvas.rotate(90.0F);
                    canvas.drawArc(shadowBounds, 180.0F, 90.0F, true, paint);
                    canvas.translate(xright - xleft - 2.0F * radius - 1.0F, 0.0F);
                    canvas.rotate(90.0F);
                    canvas.drawArc(shadowBounds, 180.0F, 90.0F, true, paint);
                    // Undoes the translations and rotations so the strips below use the rect's own
                    // coordinates.
                    canvas.restoreToCount(start);

                    // The top and bottom strips fill between the corners to a depth of radius +
                    // 0.5 and reach one pixel into each corner area on both sides.
                    canvas.drawRect(xleft + halfEdge - 1.0F, ytop, xright - halfEdge + 1.0F, ytop + halfEdge, paint);
                    canvas.drawRect(xleft + halfEdge - 1.0F, ybottom - halfEdge, xright - halfEdge + 1.0F, ybottom, paint);
                }

                // The middle band spans the full width between top + radius and bottom - radius.
                canvas.drawRect(xleft, ytop + radius, xright, ybottom - radius, paint);
            }
        };
    }

    @Override
    public float getRadius(BlockListFragment delegate) {
        return this.getCardDrawable(delegate).cornerRadius;
    }

    @Override
    public void setMaxElevation(BlockListFragment delegate, float maxElevation) {
        BlockSchedule cardDrawable = this.getCardDrawable(delegate);
        cardDrawable.setShadowSize(cardDrawable.shadowSize, maxElevation);
        this.updatePadding(delegate);
    }

    public final BlockSchedule getCardDrawable(BlockListFragment delegate) {
        // The cast holds only once initialize has installed a BlockSchedule as the view's card
        // background.
        return (BlockSchedule) delegate.getCardBackground();
    }

    /**
     * Sizes are rounded up and handed to setMinWidthHeightInternal, which applies only values
     * larger than the minimums the view already has, so those never decrease here.
     */
    public void updatePadding(BlockListFragment delegate) {
        Rect rect = new Rect();
        // The drawable writes its padding into rect, which becomes the view's shadow padding
        // below. The two sizes computed next are the minimum width and height, not padding.
        this.getCardDrawable(delegate).getPadding(rect);
        int hPadding = (int)Math.ceil(this.getMinWidth(delegate));
        int vPadding = (int)Math.ceil(this.getMinHeight(delegate));
        delegate.setMinWidthHeightInternal(hPadding, vPadding);
        delegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
