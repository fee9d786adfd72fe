package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * An empty start icon as wide as the layout's end icon, so the text between them is centred.
 */
public class StartIconDrawable extends Drawable {
    public final TextInputLayout layout;

    public StartIconDrawable(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable endIcon = layout.getEndIconDrawable();
        return endIcon != null ? endIcon.getIntrinsicWidth() : 0;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable endIcon = layout.getEndIconDrawable();
        return endIcon != null ? endIcon.getIntrinsicHeight() : 0;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
