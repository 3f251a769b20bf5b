package geometry;

/**
 * A point of the plane: x and y are fixed at construction. The map passes latitude as x and
 * longitude as y.
 */
public final class GeoCoordinate {

    public final double x;

    public final double y;

    public GeoCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return x + "," + y;
    }
}
