package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * <p>
 * Represents a line with start point (x, y), given width and line style.
 * </p>
 *
 */
public class ShapeLine extends Shape {

	private static final long serialVersionUID = 1474417084060224451L;

	/////////// dynamic properties ///////////
	/**
	 * line color
	 * 
	 * @see #setColor(Color)
	 * @see #getColor()
	 */
	private Color color = UtilitiesColor.BLACK;

	/**
	 * x offset of the line end point from the start point
	 * 
	 * @see #setEndX(double)
	 * @see #getEndX()
	 * @see #setDx(double)
	 * @see #getDx()
	 */
	private double dx = 50;
	
	/**
	 * y offset of the line end point from the start point
	 * 
	 * @see #setEndY(double)
	 * @see #getEndY()
	 * @see #setDy(double)
	 * @see #getDy()
	 */
	private double dy = 50;

	/**
	 * width of the line
	 * 
	 * @see #setLineWidth(double)
	 * @see #getLineWidth()
	 */
	private float lineWidth = 1;

	/**
	 * line style (think of it as dash patterns).
	 * 
	 * @see #setLineStyle(short)
	 * @see #getLineStyle()
	 */
	private int lineStyle = 0;

	/**
	 * Creates a black line of width 1 with the default end point offset.
	 */
	public ShapeLine() {
		super();
	}

	/**
	 * @param visible
	 *            visibility of the line (may change at runtime)
	 * @param x
	 *            start x-coordinate
	 * @param y
	 *            start y-coordinate
	 * @param color
	 *            line's color
	 * @param dx
	 *            x offset of the end point
	 * @param dy
	 *            y offset of the end point
	 * @param lineWidth
	 *            line's width
	 * @param lineStyle
	 *            line style
	 */
	public ShapeLine(boolean visible, double x, double y, Color color, double dx, double dy, double lineWidth, int lineStyle) {
		// Stored as given: a null color reaches drawLine unchanged.
		this.visible = visible;

		this.x = x;
		this.y = y;

		this.color = color;

		this.dx = dx;
		this.dy = dy;

		// Narrowed to float, so getLineWidth may return a slightly different value from the one
		// passed.
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}

	/**
	 * @param color
	 *            new color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @return color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param dx
	 *            x offset of the end point
	 */
	public void setDx(double dx) {
		this.dx = dx;
	}

	/**
	 * @return x offset of the end point
	 */
	public double getDx() {
		return dx;
	}

	/**
	 * @param dy
	 *            y offset of the end point
	 */
	public void setDy(double dy) {
		this.dy = dy;
	}

	/**
	 * @return y offset of the end point
	 */
	public double getDy() {
		return dy;
	}

	/**
	 * @param endX
	 *            end x-coordinate
	 */
	public void setEndX(double endX) {
		// Stores the end as an offset from the current start. Example: x = 10 and endX = 70 give
		// dx = 60, so moving x later also moves the end point.
		dx = endX - x;
	}

	/**
	 * @return end x-coordinate
	 */
	public double getEndX() {
		// Derived from the start and the offset. Example: x = 10 and dx = 60 give 70.
		return x + dx;
	}

	/**
	 * @param endY
	 *            end y-coordinate
	 */
	public void setEndY(double endY) {
		dy = endY - y;
	}

	/**
	 * @return end y-coordinate
	 */
	public double getEndY() {
		return y + dy;
	}

	/**
	 * @return The line's length
	 */
	public double getLength() {
		// Euclidean length of the offset vector. Example: dx = 30 and dy = 40 give 50.
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @param w
	 *            new line's width
	 */
	public void setLineWidth(double w) {
		lineWidth = (float) w;
	}

	/**
	 * @return line's width
	 */
	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * @param style
	 *            new line's style.
	 */
	public void setLineStyle(short style) {
		// Takes a short, whereas ShapeLineFill.setLineStyle takes an int; the stored field is an
		// int.
		lineStyle = style;
	}

	/**
	 * @return lineStyle
	 */
	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onClickAt(double eventX, double eventY, boolean publicOnly) {
		// Lines never take clicks, whether or not only public shapes do.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(double x, double y) {
		// Always reports a miss, so a line is never found by a point test.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean publicOnly) {

		if (!isDrawable(publicOnly)) {
			return;
		}

		PresentationDefaults.drawLine(g, transform, x, y, rotation, scaleX,
				scaleY, color, dx, dy, lineWidth, lineStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ShapeLine clone() {
		return (ShapeLine) super.clone();
	}

}
