package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * <p>
 * Represents a pixel with given coordinate and color.
 * </p>
 * 
 */
public class ShapePixel extends Shape {

	private static final long serialVersionUID = 50219250939030889L;

	/**
	 * pixel color
	 * @see #setColor(Color)
	 * @see #getColor()
	 */
	private Color color = UtilitiesColor.BLACK;

	/**
	 * Creates new pixel with default coordinate and black color
	 */
	public ShapePixel() {
		super();
	}

	/**
	 * Creates new pixel with given properties
	 * 
	 * @param visible
	 *            visibility flag
	 * @param x
	 *            pixel x-coordinate
	 * @param y
	 *            pixel y-coordinate
	 * @param color
	 *            pixel color
	 */
	public ShapePixel(boolean visible, double x, double y, Color color) {
		// The color is stored as given, so a null color reaches drawPixel.
		this.visible = visible;
		this.x = x;
		this.y = y;

		this.color = color;
	}

	/**
	 * @param c
	 *            set new pixel color
	 */
	public void setColor(Color c) {
		color = c;
	}

	/**
	 * @return pixel color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onClickAt(double eventX, double eventY, boolean publicOnly) {
		// Pixels never take clicks, whether or not only public shapes do.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(double x, double y) {
		// Always reports a miss, so a pixel is never found by a point test.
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

		// Rotation and scale are not passed, so they have no effect on how a pixel is drawn.
		PresentationDefaults.drawPixel(g, transform, x, y, color);
	}

	/* (non-Javadoc)
	 * @see com.xj.anylogic.engine.presentation.Shape#clone()
	 */
	@Override
	public final ShapePixel clone() {
		return (ShapePixel) super.clone();
	}

}
