package insets;

import android.graphics.Insets;

public final class InsetsValue {
    /**
     * Shared all-zero instance handed out by of(). Compare with equals, since the public
     * constructor can still build separate zero instances.
     */
    public static final InsetsValue EMPTY = new InsetsValue(0, 0, 0, 0);

    public final int left, top, right, bottom;

    /**
     * No range checks, so negative insets are kept as given.
     */
    public InsetsValue(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Creates a new {@link InsetsValue}, reusing {@link #EMPTY} when all insets are zero.
     *
     * @param left the left inset
     * @param top the top inset
     * @param right the right inset
     * @param bottom the bottom inset
     */
    public static InsetsValue of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        } else {
            return new InsetsValue(left, top, right, bottom);
        }
    }

    /**
     * The insets.
     *
     * @return the insets in {@code android.graphics.Insets}.
     * @see android.graphics.Insets
     */
    public Insets toPlatformInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        final InsetsValue insets = (InsetsValue) obj;
        return this.bottom == insets.bottom &&
                this.left == insets.left &&
                this.right == insets.right &&
                this.top == insets.top;
    }

    @Override
    public int hashCode() {
        // Example: (1, 2, 3, 4) gives ((1*31+2)*31+3)*31+4 = 31810; large values wrap silently.
        int result = this.left;
        result = 31 * result + this.top;
        result = 31 * result + this.right;
        result = 31 * result + this.bottom;
        return result;
    }

    @Override
    public String toString() {
        // 32 is only a starting capacity, since even all-zero output runs to 40 characters and the
        // builder grows. Output starts with "Insets{", not the class name.
        final StringBuilder sb = new StringBuilder(32);
        sb.append("Insets{");
        sb.append("left=").append(left).append(", ");
        sb.append("top=").append(top).append(", ");
        sb.append("right=").append(right).append(", ");
        sb.append("bottom=").append(bottom).append('}');
        return sb.toString();
    }
}
