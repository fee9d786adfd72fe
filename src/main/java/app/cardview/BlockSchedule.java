package app.cardview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.cardview.R;

/**
 * A card's background: a rounded rectangle in the card's colour, drawn by the shared painter. The
 * shadow sizes are kept for the card's measurements; no shadow is drawn.
 */
public class BlockSchedule extends Drawable {
    public static RoundRectPainter painter;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final RectF cardBounds = new RectF();
    public final float inset;
    public ColorStateList backgroundColor;
    public float cornerRadius;
    public float shadowSize;
    public float maxShadowSize;
    public boolean paddingForCorners = true;
    public boolean dirty = true;

    public BlockSchedule(Resources resources, ColorStateList backgroundColor, float radius, float shadowSize, float maxShadowSize) {
        this.inset = resources.getDimensionPixelSize(R.dimen.cardview_compat_inset_shadow);
        this.cornerRadius = (int) (radius + 0.5f);
        setBackgroundColor(backgroundColor);
        setShadowSize(shadowSize, maxShadowSize);
    }

    public void setBackgroundColor(ColorStateList color) {
        this.backgroundColor = color;
        paint.setColor(color.getColorForState(getState(), color.getDefaultColor()));
    }

    public void setShadowSize(float shadowSize, float maxShadowSize) {
        this.shadowSize = shadowSize;
        this.maxShadowSize = maxShadowSize;
        dirty = true;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        dirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (dirty) {
            cardBounds.set(getBounds());
            dirty = false;
        }
        painter.drawRoundRect(canvas, cardBounds, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface RoundRectPainter {
        void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint);
    }
}
