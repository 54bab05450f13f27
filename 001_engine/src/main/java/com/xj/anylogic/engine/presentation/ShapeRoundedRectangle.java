package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A class that supports rounded corner rectangles.
 * @see ShapeRectangle
 */
public class ShapeRoundedRectangle extends ShapeRectangle {
	/**
	 * A rectangle with rounded corners whose radius defaults to 10.
	 */
	private static final long serialVersionUID = 4394714541615853260L;

	/**
	 * The rounding radius for the corners of the rectangle.
	 * Default value: <code>10</code>
	 */
	private double radius = 10.0;

	public ShapeRoundedRectangle() {
		super();
	}
	
	/**
	 * Creates a shape with the given parameters.
	 */
	public ShapeRoundedRectangle(boolean visible, double x, double y, double angle, Color lineColor, Color fillColor, double width, double height, double radius, double lineWidth, int lineStyle) {
		super();
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.rotation = angle;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.width = width;
		this.height = height;
		this.radius = radius;
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}
	
	/**
	 * @param value the new corner rounding radius for this shape.
	 */
	public void setRadius(double value) {
		radius = value;
	}
	/**
	 * Returns the rounding radius of this shape.
	 */
	public double getRadius() {
		return radius;
	}

 @Override
 public boolean onClickAt(double x, double y, boolean publicOnly) {
  // Narrows the test to the rounded outline, then lets the plain rectangle handle the click.
  double localX = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
  double localY = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
  // Corner areas outside the rounding arcs are not treated as hits.
  if ( !PresentationDefaults.insideRoundedRectangle(localX, localY, width, height, radius) )
   return false;
  return super.onClickAt(x, y, publicOnly);
 }

 @Override
 public boolean contains(double x, double y) {
  // Applies the same local-coordinate transform as the rectangle, but tests against the rounded
  // outline.
  return PresentationDefaults.insideRoundedRectangle(PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX),
    PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY), width, height, radius);
 }

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform t, boolean publicOnly) {
		if ( !isDrawable(publicOnly) ) return;
		// The radius is passed with the other geometry so that the corners are drawn rounded.
		PresentationDefaults.drawRoundedRectangle(g, t, x, y, rotation, scaleX, scaleY, lineColor, fillColor,
			width, height, radius, lineWidth, lineStyle);
	}

	@Override
	public final ShapeRoundedRectangle clone() {
		return (ShapeRoundedRectangle) super.clone();
	}
}
