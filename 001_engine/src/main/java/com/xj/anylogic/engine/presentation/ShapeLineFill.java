package com.xj.anylogic.engine.presentation;

import java.awt.Color;

/**
 * Represents a shape with border line defined by {@link #getLineColor()}, {@link #getLineWidth()}
 * and {@link #getLineStyle()} and with fill color configured in {@link #getFillColor()}.
 *
 */
public abstract class ShapeLineFill extends Shape {

	
	private static final long serialVersionUID = 3488565140381385962L;
	/**
	 * border line color
	 * @see #setLineColor(Color)
	 * @see #getLineColor()
	 */
	protected Color lineColor = UtilitiesColor.BLACK;

	/**
	 * Fill color. or {@code null} if shape is drawn w/o fill
	 * @see #setFillColor(Color)
	 * @see #getFillColor()
	 */
	protected Color fillColor = null;

	/**
	 * Line thickness (width)
	 * @see #setLineWidth(double)
	 * @see #getLineWidth()
	 */
	protected float lineWidth = 1;
	
	/**
	 * line style (think of it as dash patterns).
	 * @see #setLineStyle(int)
	 * @see #getLineStyle()
	 */
	protected int lineStyle = 0;

	/**
	 * @param c
	 *            new shape line color
	 */
	public void setLineColor(Color c) {
		lineColor = c;
	}

	/**
	 * @return border line color
	 */
	public Color getLineColor() {
		return lineColor;
	}

	/**
	 * @param c
	 *            new fill color
	 */
	public void setFillColor(Color c) {
		fillColor = c;
	}

	/**
	 * @return the shape's fill color
	 */
	public Color getFillColor() {
		return fillColor;
	}

	/**
	 * sets the shape boundary line's width
	 * 
	 * @param w
	 *            new line width
	 */
	public void setLineWidth(double w) {
		// Narrowed to float, so getLineWidth may return a slightly different value from the one
		// passed.
		lineWidth = (float) w;
	}

	/**
	 * @return the shape boundary line's width
	 */
	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * @param style
	 *            new line's style.
	 */
	public void setLineStyle(int style) {
		lineStyle = style;
	}

	/**
	 * @return line's style
	 */
	public int getLineStyle() {
		return lineStyle;
	}

}
