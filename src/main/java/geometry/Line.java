/*
 * Straight line through two coordinates, with slope and intercept of y = slope * x + intercept
 * precomputed for intersection tests; toString joins the endpoints with a dash.
 */
package geometry;

public final class Line {

    public boolean vertical;

    public double intercept;

    public double slope;

    public final GeoCoordinate start;

    public final GeoCoordinate end;

    @Override
    public final String toString() {
        return String.format("%s-%s", start.toString(), end.toString());
    }

    public Line(GeoCoordinate start, GeoCoordinate end) {
        this.slope = Double.NaN;
        this.intercept = Double.NaN;
        this.start = start;
        this.end = end;
        double dx = end.x - start.x;
        // Equal x values leave the slope undefined, so the line is flagged vertical and slope and
        // intercept stay NaN.
        if (dx == (double) 0) {
            this.vertical = true;
        } else {
            this.slope = (this.end.y - this.start.y) / dx;
            this.intercept = this.start.y - this.slope * this.start.x;
        }
    }

}
