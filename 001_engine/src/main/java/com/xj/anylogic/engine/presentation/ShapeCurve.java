/*
 * Represents a polyline drawn as a curve through its points. Hit testing treats the point offsets
 * from x, y as a polygon in the shape's local, rotated and scaled coordinates.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class ShapeCurve extends ShapePolyLine {
	private static final long serialVersionUID = -743803635533519494L;

	public ShapeCurve() {
	}

	public ShapeCurve(boolean isPublic,
					  double x,
					  double y,
					  Color colorLine,
					  Color colorFill,
					  int nPoints,
					  double[] pointDeltaX,
					  double[] pointDeltaY,
					  boolean closed,
					  double thickness,
					  int style) {
		this.clickable = isPublic;
		this.x = x;
		this.y = y;
		lineColor = colorLine;
		fillColor = colorFill;
		this.nPoints = nPoints;
		// The caller's arrays are kept rather than copied, so later changes to them reshape the
		// curve.
		this.pointDxs = pointDeltaX;
		this.pointDys = pointDeltaY;
		this.closed = closed;
		// The thickness is narrowed to float.
		lineWidth = (float) thickness;
		lineStyle = style;
	}

	@Override
	public boolean onClickAt(double x_, double y_, boolean publicOnly) {
		// The polyline's own test must succeed first, and the point must also fall inside the
		// polygon in local coordinates.
		if (!super.onClickAt(x_, y_, publicOnly)) {
			return false;
		}
		double x0 = PresentationDefaults.toLocalX(x_, y_, x, y, rotation, scaleX);
		double y0 = PresentationDefaults.toLocalY(x_, y_, x, y, rotation, scaleY);
		if (PresentationDefaults.isInsidePolygon(x0, y0, nPoints, pointDxs, pointDys)) {
			return onClick(x0, y0);
		}
		return false;
	}

	@Override
	public boolean contains(double cx, double cy) {
		// Unlike onClickAt, this tests only the polygon and does not check clickability.
		return PresentationDefaults.isInsidePolygon(PresentationDefaults.toLocalX(cx, cy, x, y, rotation, scaleX),
				PresentationDefaults.toLocalY(cx, cy, x, y, rotation, scaleY), nPoints, pointDxs, pointDys);
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform oldTransform, boolean publicOnly) {
		if (!isDrawable(publicOnly))
			return;

		PresentationDefaults.drawCurve(g, oldTransform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, nPoints,
				pointDxs, pointDys, closed, lineWidth, lineStyle);
	}

	@Override
	public final ShapeCurve clone() {
		return (ShapeCurve) super.clone();
	}
}
