/*
 * Reads a DXF ellipse entity from its group-code tags and turns it into a Java2D shape. The caller
 * feeds parseTag one tag at a time; it stores the center, the major-axis vector, the axis ratio
 * and the start and end angles, and skips any other code. getShape turns that state into an arc.
 * It builds the arc in a box centred on the origin, rotates it to the major-axis direction and
 * moves it to the center, so it should run only after all tags are parsed.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

final class DxfEllipse
        extends BoundedEntity {
    private static final int CENTER_X_CODE = 10;

    private static final int CENTER_Y_CODE = 20;

    private static final int CENTER_Z_CODE = 30;

    private static final int MAJOR_AXIS_X_CODE = 11;

    private static final int MAJOR_AXIS_Y_CODE = 21;

    private static final int MAJOR_AXIS_Z_CODE = 31;

    private static final int RATIO_CODE = 40;

    private static final int START_ANGLE_CODE = 41;

    private static final int END_ANGLE_CODE = 42;

    private DXFPoint2D center;

    /**
     * Used as a vector from the center: its direction gives the rotation and its length half the
     * box width.
     */
    private DXFPoint2D majorAxis;

    private double startAngle;

    private double endAngle;

    /**
     * Minor-to-major axis ratio; the box height is its width times this value.
     */
    private double ratio;

    /**
     * Leaves the document unset; both constructors still create the two point objects so parseTag
     * can write into them.
     */
    DxfEllipse() {
        initialize();
    }

    private void initialize() {
        center = new DXFPoint2D();
        majorAxis = new DXFPoint2D();
    }

    public DxfEllipse(DxfDocument document) {
        super(document);
        initialize();
    }

    @Override
    final String getTypeName() {
        return "Ellipse";
    }

    @Override
    public final boolean parseTag(DXFGroupReader tag) {
        // Every branch returns false, as does the fallback below, so this entity never reports an
        // end from a tag.
        switch (tag.getCode()) {
            case 10:
                center.setX(tag.readDouble());
                return false;
            case 20:
                center.setY(tag.readDouble());
                return false;
            case 30:
                center.setZ(tag.readDouble());
                return false;
            case 11:
                majorAxis.setX(tag.readDouble());
                return false;
            case 21:
                majorAxis.setY(tag.readDouble());
                return false;
            case 31:
                majorAxis.setZ(tag.readDouble());
                return false;
            case 40:
                ratio = tag.readDouble();
                return false;
            case 41:
                startAngle = tag.readDouble();
                return false;
            case 42:
                endAngle = tag.readDouble();
                return false;
        }

        // Unknown codes are consumed here so the reader moves on to the next tag.
        tag.skip();
        return false;
    }

    private double getCenterX() {
        return center.x;
    }

    private double getCenterY() {
        return center.y;
    }

    private double getCenterZ() {
        return center.z;
    }

    private double getMajorAxisX() {
        return majorAxis.x;
    }

    private double getMajorAxisY() {
        return majorAxis.y;
    }

    private double getMajorAxisZ() {
        return majorAxis.z;
    }

    private double getStartAngle() {
        return startAngle;
    }

    private double getEndAngle() {
        return endAngle;
    }

    private double getRatio() {
        return ratio;
    }

    @Override
    public final Shape getShape() {
        Arc2D.Double arc = new Arc2D.Double();
        Rectangle2D rect = new Rectangle2D.Double();

        // Despite its name this is the full box width: axis (3,4) has length 5, so the width is
        // 10. With ratio 0.5 the height is 5 and the box is (-5,-2.5,10,5).
        double majorRadius = Math.abs(Math.sqrt(Math.pow(majorAxis.x, 2.0) + Math.pow(majorAxis.y, 2.0)) * 2.0);
        double minorRadius = majorRadius * ratio;

        rect.setRect(-majorRadius / 2.0, -minorRadius / 2.0, majorRadius, minorRadius);
        // Both the start and the extent are negated to match the flipped y axis. Type 0 is
        // Arc2D.OPEN, so no chord or pie lines are added.
        arc.setArc(rect, toArcDegrees(startAngle),
                -sweepAngle(startAngle, endAngle), 0);

        // Place the ellipse at its center and align it with the major axis
        AffineTransform transform = new AffineTransform();
        transform.translate(center.x, center.y);
        // Points are rotated about the origin first and then translated, so the arc turns about
        // its own center.
        transform.rotate(Math.atan2(majorAxis.y, majorAxis.x));

        return transform.createTransformedShape(arc);
    }

    // Angular extent in degrees from start to end, with the start wound back below the end
    private static double sweepAngle(double startAngle, double endAngle) {
        // Winds the start below the end. For start 5 and end 1 the start becomes about -1.283,
        // giving a sweep of about 2.283 rad, or 130.8°. Equal angles give zero.
        while (startAngle > endAngle) {
            startAngle -= 6.283185307179586D;
        }

        double sweep = (endAngle - startAngle) * 180.0D / 3.141592653589793D;

        return sweep;
    }

    private static double toArcDegrees(double radians) {
        // The angle is converted from radians to degrees and negated, because the drawing's y axis
        // is flipped. For example, pi/2 maps to -90.
        return -radians * 180.0D / 3.141592653589793D;
    }
}
