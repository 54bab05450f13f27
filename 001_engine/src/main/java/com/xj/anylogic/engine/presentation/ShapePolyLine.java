package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * <p>
 * Represents a set of points which are connected with straight line segments and unclosed by default. You can set points using {@link #setPointDx(int, double)} and {@link #setPointDy(int, double)} methods,
 * and this shapes connects last and first point with line if {@link #isClosed()} is
 * <b>true</b>.
 * </p>
 * 
 */
public class ShapePolyLine extends ShapeMultiplePoints {

	private static final long serialVersionUID = 8128094320579191353L;

	public ShapePolyLine() {
		super();
	}

	/**
	 * @param visible
	 * @param x
	 * @param y
	 * @param line
	 * @param fill
	 * @param nPoints
	 * @param pxs
	 * @param pys
	 * @param closed
	 * @param width 
	 * @param style line style
	 */
	public ShapePolyLine(boolean visible, double x, double y, Color line, Color fill, int nPoints, double[] pxs, double[] pys, boolean closed, double width, int style) {
		this.visible = visible;
		this.x = x;
		this.y = y;

		this.lineColor = line;
		this.fillColor = fill;

		this.nPoints = nPoints;
		// The caller's arrays are kept, not copied, so later writes through either side are
		// shared; their length should be at least nPoints.
		pointDxs = pxs;
		pointDys = pys;
		this.closed = closed;

		this.lineWidth = (float) width;
		this.lineStyle = style;
	}

	/**
	 * @return polyline length (like perimeter of polygon)
	 */
	public double length() {
	
		double length = 0;
			
		// Adds up consecutive segment lengths. Example: points (0,0), (3,4), (3,10) give 5 + 6 =
		// 11.
		for (int i = 1; i < nPoints; i++) {
			double dlx = pointDxs[i] - pointDxs[i-1];
			double dly = pointDys[i] - pointDys[i-1];
			length += Math.sqrt(dlx*dlx + dly*dly);
		}
		
		// Closing adds the segment from the last point back to the first. With the example points
		// this adds the distance from (3,10) to (0,0), about 10.44.
		if (closed && nPoints > 0) { 
			double dlx = pointDxs[nPoints-1] - pointDxs[0];				
			double dly = pointDys[nPoints-1] - pointDys[0];
			length += Math.sqrt(dlx*dlx + dly*dly);
		}

		return length;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onClickAt(double eventX, double eventY, boolean publicOnly) {
		if (!canHandleClick(publicOnly)) {
			return false;
		}

		double dx = PresentationDefaults.toLocalX(eventX, eventY, x,
				y, rotation, scaleX);
		double dy = PresentationDefaults.toLocalY(eventX, eventY, x, y, rotation, scaleY);

		// Only the first nPoints entries of the arrays are meant to be used, so stale entries past
		// that count should be ignored.
		if (PresentationDefaults.polylineContains(dx, dy, nPoints, pointDxs, pointDys)) {
			return onClick(dx, dy);
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(double x, double y) {
		double localX = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double localY = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		return PresentationDefaults.polylineContains(localX, localY, nPoints, pointDxs, pointDys);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean publicOnly) {

		if (!isDrawable(publicOnly)) {
			return;
		}

		PresentationDefaults.drawPolyLine(g, transform, x, y, rotation, scaleX, scaleY, lineColor,
				fillColor, nPoints, pointDxs, pointDys, closed, lineWidth, lineStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ShapePolyLine clone() {
		return (ShapePolyLine) super.clone();
	}

}
