package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A class that supports the Rectangle shape.
 * @see ShapeRoundedRectangle
 */
public class ShapeRectangle extends ShapeLineFill {
	/**
	 * A rectangle drawn from its x, y position, with optional rotation and scaling.
	 */
	private static final long serialVersionUID = 273402989619174572L;
	
	/**
	 * The width of this shape. Default value: <code>50</code>
	 */
	protected double width = 50;
	/**
	 * The height of this shape. Default value: <code>50</code>
	 */
	protected double height = 50;
	
	public ShapeRectangle() {
		super();
	}
	
	/**
	 * Creates a shape with the given parameters.
	 */
	public ShapeRectangle(boolean visible, double x, double y, double angle, Color lineColor, Color fillColor, double width, double height, double lineWidth, int lineStyle) {
		super();
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.rotation = angle;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.width = width;
		this.height = height;
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}

	/**
	 * @param value the new width value for this shape.
	 */
	public void setWidth(double value) {
		width = value;
	}
	/**
	 * Returns the width of this shape.
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @param value the new height value for this shape
	 */
	public void setHeight(double value) {
		height = value;
	}
	/**
	 * Returns the height of this shape.
	 */
	public double getHeight() {
		return height;
	}
	
	/**
	 * Sets the shape size.
	 */
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
 @Override
 public boolean onClickAt(double x, double y, boolean publicOnly) {
  if ( !canHandleClick(publicOnly) ) return false;
  // The click is mapped into the shape's unrotated, unscaled frame before the hit test.
  double localX = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
  double localY = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
  // Only a click inside the rectangle reaches onClick, which receives the local coordinates.
  if (PresentationDefaults.insideRectangle(localX, localY, width, height))
   return onClick(localX, localY);
  return false;
 }

 @Override
 public boolean contains(double x, double y) {
  // Tests containment in local coordinates, so rotation and scale are taken into account.
  return PresentationDefaults.insideRectangle(PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX),
    PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY), width, height);
 }

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform t, boolean publicOnly) {
		// Hidden shapes are never drawn.
		if ( !isDrawable(publicOnly) ) return;
		PresentationDefaults.drawRectangle(g, t, x, y, rotation, scaleX, scaleY, lineColor, fillColor, 
			width, height, lineWidth, lineStyle);
	}

	@Override
	public ShapeRectangle clone() {
		// Relies on the superclass clone, so the width and height fields are copied along with it.
		return (ShapeRectangle) super.clone();
	}
}
