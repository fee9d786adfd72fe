package projection;

/**
 * Accumulator of bounds calculated from the projection of coordinates.
 */
public class BoundsAccumulator {

    public final boolean perspective;

    public final double[] matrix;

    public final double[] bounds;

    /**
     * The bounds array is updated in place, as [minX, maxX, minY, maxY].
     */
    public BoundsAccumulator(Projection p, boolean e, double[] m, double[] buffer) {
        this.perspective = e;
        this.matrix = m;
        this.bounds = buffer;
    }

    /**
     * Project a point with the matrix and update the bounds.
     * @param x the "x" offset of the point
     * @param z the "z" offset of the point
     */
    public void include(double x, double z) {
        double normZ = 1;
        if (perspective) {
            // The weight is read from the fourth matrix row. When perspective is false, normZ stays
            // at 1.
            normZ = 1 / (matrix[3] * x + matrix[7] * z + matrix[15]);
        }
        // A column-major 4x4 matrix is applied to the point (x, 0, z, 1).
        double normX = (x * matrix[0] + z * matrix[4] + matrix[12]) * normZ;
        double normY = (x * matrix[1] + z * matrix[5] + matrix[13]) * normZ;
        if (normX < bounds[0]) bounds[0] = normX;
        else if (normX > bounds[1]) bounds[1] = normX;
        if (normY < bounds[2]) bounds[2] = normY;
        else if (normY > bounds[3]) bounds[3] = normY;
    }

}
