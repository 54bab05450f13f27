package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * <p>
 * Represents an oval with given center coordinate, radii, border line defined by
 * {@link #getLineColor()}, {@link #getLineWidth()} and {@link #getLineStyle()}
 * and with fill color being {@link #getFillColor()}.
 * </p>
 * 
 */
public class ShapeOval extends ShapeLineFill {

	private static final long serialVersionUID = -5229880724546087559L;

	/**
	 * oval x-radius
	 * @see #setRadiusX(double)
	 * @see #getRadiusX()
	 * @see #setRadius(double)
	 */
	protected double radiusX = 50;
	
	/**
	 * oval y-radius
	 * @see #setRadiusY(double)
	 * @see #getRadiusY()
	 * @see #setRadius(double)
	 */
	protected double radiusY = 50;

	/**
	 * Creates an oval with default radii, black border line and no fill
	 */
	public ShapeOval() {
		super();
	}

	/**
	 * Creates shape with all parameters.
	 * 
	 * @param visible
	 * @param x
	 * @param y
	 * @param angle
	 * @param line
	 * @param fill
	 * @param radiusX
	 *            horizontal radius
	 * @param radiusY
	 *            vertical radius
	 * @param width
	 *            line width
	 * @param lineStyle
	 *            line style
	 */
	public ShapeOval(boolean visible, double x, double y, double angle, Color line, Color fill, double radiusX, double radiusY, double width, int lineStyle) {
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.rotation = angle;

		this.lineColor = line;
		this.fillColor = fill;

		this.radiusX = radiusX;
		this.radiusY = radiusY;

		this.lineWidth = (float) width;
		this.lineStyle = lineStyle;
	}

	/**
	 * @param rx
	 *            radius along x-axis
	 */
	public void setRadiusX(double rx) {
		radiusX = rx;
	}

	/**
	 * @return radius along x-axis
	 */
	public double getRadiusX() {
		return radiusX;
	}

	/**
	 * Sets circle radius (along both axes)
	 * 
	 * @param r
	 *            radius
	 */
	public void setRadius(double r) {
		// Makes the oval a circle by setting the same radius on both axes.
		radiusX = r;
		radiusY = r;
	}

	/**
	 * @param ry
	 *            radius along y-axis
	 */
	public void setRadiusY(double ry) {
		radiusY = ry;
	}

	/**
	 * @return radius along y-axis
	 */
	public double getRadiusY() {
		return radiusY;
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

		// The hit test runs in the unrotated local frame, against the radii measured around the
		// centre (x, y).
		if (PresentationDefaults.ovalContains(dx, dy, radiusX, radiusY)) {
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
		return PresentationDefaults.ovalContains(localX, localY, radiusX, radiusY);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean publicOnly) {

		if (!isDrawable(publicOnly)) {
			return;
		}

		PresentationDefaults.drawOval(g, transform, x, y, rotation, scaleX, scaleY, lineColor,
				fillColor, radiusX, radiusY, lineWidth, lineStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ShapeOval clone() {
		return (ShapeOval) super.clone();
	}

}
