/*
 * Point-in-polygon test by ray casting over straight edges held as slope-intercept lines.
 * PolygonBuilder takes points in order, grows a Bounds box and creates an edge between each
 * consecutive pair. Its build method adds the closing edge and passes the edges and box to
 * Polygon. contains first rejects points outside the box, then counts how many edges a segment
 * from outside the box to the point crosses.
 */
package geometry;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    public final Bounds bounds;

    public final List<Line> edges;

    public final boolean contains(GeoCoordinate point) {
        boolean insideBounds = true;
        // A point outside the bounding box cannot be inside, so no edge needs testing; a point on
        // the box border passes this check.
        if (point.x < this.bounds.minX || point.x > this.bounds.maxX || point.y < this.bounds.minY || point.y > this.bounds.maxY) {
            insideBounds = false;
        }

        if (!insideBounds) {
            return false;
        }
        // Cast a ray from just outside the bounding box to the point; an odd number of edge crossings means inside.
        double epsilon = (this.bounds.maxX - this.bounds.minX) / 1.0E7D;
        // The ray starts epsilon left of minX at height minY, so its start lies outside every
        // edge. Example: a box 10 wide gives an epsilon of 1e-6.
        double rayMinX = this.bounds.minX - epsilon;
        double rayMaxX = point.x;
        double rayMinY = this.bounds.minY;
        double rayMaxY = point.y;
        double rayDx = rayMaxX - rayMinX;
        double raySlope;
        double rayIntercept;
        boolean vertical;
        // Since the point's x is at least minX here, rayDx is zero only when the box has zero
        // width and epsilon is therefore zero too.
        if (rayDx != (double) 0) {
            raySlope = (rayMaxY - rayMinY) / rayDx;
            rayIntercept = rayMinY - raySlope * rayMinX;
            vertical = false;
        } else {
            raySlope = Double.NaN;
            rayIntercept = Double.NaN;
            vertical = true;
        }

        int nIntersections = 0;

        for (Line edge : this.edges) {
            GeoCoordinate intersectionPoint;
            // With both lines non-vertical, the crossing x solves the two slope-intercept
            // equations; equal slopes mean parallel or collinear lines, which are skipped.
            if (!vertical && !edge.vertical) {
                double slopeDiff = raySlope - edge.slope;
                if (slopeDiff == (double) 0) {
                    continue;
                }

                double x = (edge.intercept - rayIntercept) / slopeDiff;
                intersectionPoint = new GeoCoordinate(x, edge.slope * x + edge.intercept);
            } else if (vertical && !edge.vertical) {
                double y = edge.slope * rayMinX + edge.intercept;
                intersectionPoint = new GeoCoordinate(rayMinX, y);
            } else {
                // Two vertical lines never give a single crossing, so that case is skipped; only a
                // vertical edge against a sloped ray remains.
                if (vertical || !edge.vertical) {
                    continue;
                }

                double x = edge.start.x;
                intersectionPoint = new GeoCoordinate(x, raySlope * x + rayIntercept);
            }

            GeoCoordinate edgeStart = edge.start;
            double edgeStartX = edgeStart.x;
            GeoCoordinate edgeEnd = edge.end;
            double edgeEndX = edgeEnd.x;
            double edgeMaxX = edgeStartX > edgeEndX ? edgeStartX : edgeEndX;
            double edgeMinX = edgeStartX < edgeEndX ? edgeStartX : edgeEndX;
            double edgeStartY = edgeStart.y;
            double edgeEndY = edgeEnd.y;
            double edgeMaxY = edgeStartY > edgeEndY ? edgeStartY : edgeEndY;
            double edgeMinY = edgeStartY < edgeEndY ? edgeStartY : edgeEndY;

            double pointX = intersectionPoint.x;
            double pointY = intersectionPoint.y;
            // The two lines cross somewhere, but the crossing counts only if it falls inside both
            // the edge's and the ray's bounding ranges, which for segments means it lies on both.
            boolean onEdge = pointX >= edgeMinX && pointX <= edgeMaxX && pointY >= edgeMinY && pointY <= edgeMaxY;
            boolean onRay = pointX >= (rayMinX < rayMaxX ? rayMinX : rayMaxX)
                    && pointX <= (rayMinX > rayMaxX ? rayMinX : rayMaxX)
                    && pointY >= (rayMinY < rayMaxY ? rayMinY : rayMaxY)
                    && pointY <= (rayMinY > rayMaxY ? rayMinY : rayMaxY);

            if (onEdge && onRay) {
                ++nIntersections;
            }
        }

        // An odd crossing count means the point is inside: for example, one crossing for a point
        // inside a triangle, and two for a point beyond it.
        return nIntersections % 2 != 0;
    }

    /**
     * The edge list and bounds are stored as given, without copying.
     */
    public Polygon(ArrayList<Line> edges, Polygon.Bounds bounds) {
        this.edges = edges;
        this.bounds = bounds;
    }

    /**
     * Collects points in order and builds the edges as it goes, so after n points the edge list
     * holds n - 1 edges until build closes the ring.
     */
    public static final class PolygonBuilder {
        public Bounds bounds;

        public ArrayList<GeoCoordinate> points;

        public final ArrayList<Line> edgeList;

        public boolean first;

        public final void addPoint(GeoCoordinate point) {
            double x;
            double y;
            // The first point initialises all four bounds, replacing the negative-infinity
            // defaults from Bounds.
            if (this.first) {
                x = point.x;
                y = point.y;
                this.bounds = new Bounds();
                bounds.maxX = x;
                bounds.minX = x;
                bounds.maxY = y;
                bounds.minY = y;
                this.first = false;
            } else {
                x = point.x;
                y = point.y;
                // After the first point, min never exceeds max, so a coordinate can only widen one
                // side and an else-if is enough.
                if (x > bounds.maxX) {
                    bounds.maxX = x;
                } else if (x < bounds.minX) {
                    bounds.minX = x;
                }

                if (y > bounds.maxY) {
                    bounds.maxY = y;
                } else if (y < bounds.minY) {
                    bounds.minY = y;
                }
            }

            this.points.add(point);
            // Each point after the first is joined to the one added just before it.
            if (this.points.size() > 1) {
                Line edge = new Line(this.points.get(this.points.size() - 2), point);
                this.edgeList.add(edge);
            }

        }

        public final Polygon build() {
            // Fewer than three points cannot enclose an area, so build refuses them.
            if (this.points.size() < 3) {
                throw new RuntimeException("Polygon must have at least 3 points");
            } else {
                // The closing edge joins the last point back to the first one.
                Line closingEdge = new Line(this.points.get(this.points.size() - 1), this.points.get(0));
                this.edgeList.add(closingEdge);
                return new Polygon(this.edgeList, this.bounds);
            }
        }

        public PolygonBuilder() {
            this.points = new ArrayList<>();
            this.edgeList = new ArrayList<>();
            this.bounds = null;
            this.first = true;
        }
    }

    /**
     * Axis-aligned bounding box, used by contains for early rejection and to place the ray's
     * start.
     */
    public static final class Bounds {

        public double maxX;

        public double minX;

        public double maxY;

        public double minY;

        public Bounds() {
            // Every field starts at negative infinity, and PolygonBuilder overwrites all of them
            // on the first point.
            this.maxX = Double.NEGATIVE_INFINITY;
            this.minX = Double.NEGATIVE_INFINITY;
            this.maxY = Double.NEGATIVE_INFINITY;
            this.minY = Double.NEGATIVE_INFINITY;
        }

    }
}
