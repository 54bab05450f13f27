/*
 * Holds a text label's color, string, font and alignment around an anchor point. Hit tests map the
 * point into the shape's local frame using its position, rotation and scale, then check it against
 * the text bounds. Drawing is delegated to PresentationDefaults.drawText.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.SwingConstants;

/**
 * A class that supports text. The text is stored as a String object.
 */
public class ShapeText extends Shape {
	private static final long serialVersionUID = 7806862782437521330L;

	private Color color = UtilitiesColor.BLACK;
	/**
	 * The text string to be displayed at the shape location on-screen.
	 * Default value: <code>"Text"</code>.
	 */
	private String text = "Text";
	private Font font = PresentationDefaults.defaultFont();
	private int alignment = SwingConstants.CENTER;

	public ShapeText() {
		super();
	}
	
	public ShapeText(boolean visible, double x, double y, double angle, Color color, String text, Font font, int alignment) {
		super();
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.rotation = angle;
		this.color = color;
		// The constructor stores the string as given, without the SnapshotUtils.toText conversion
		// that setText applies.
		this.text = text;
		this.font = font;
		this.alignment = alignment;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	public Color getColor() {
		return color;
	}

	public void setText(Object value) {
		// Any object is accepted and converted to its display string here, so callers can pass
		// numbers or other values directly.
		text = SnapshotUtils.toText(value);
	}
	public String getText() {
		return text;
	}

	public void setFont(Font font) {
		this.font = font;
	}
	public Font getFont() {
		return font;
	}

	/**
	 * Sets the alignment of this text object relative to its central point.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	/**
	 * Returns the alignment of this text object relative to its central point.
	 */
	public int getAlignment() {
		return alignment;
	}
	
 @Override
 public boolean onClickAt(double x, double y, boolean publicOnly) {
  if ( !canHandleClick(publicOnly) ) return false;
  double localX = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
  double localY = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
  // The bounds depend on the current text, font and alignment, so changing any of them moves the
  // clickable area. onClick receives local coordinates, not the caller's.
  if (PresentationDefaults.insideText(localX, localY, text, font, alignment))
   return onClick(localX, localY);
  return false;
 }

 @Override
 public boolean contains(double x, double y) {
  // Same geometric test as onClickAt, but canHandleClick is not consulted, so the visibility and
  // public flags do not affect the result.
  return PresentationDefaults.insideText(PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX),
    PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY), text, font, alignment);
 }

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform t, boolean publicOnly) {
		// When isDrawable is false, nothing is drawn.
		if ( !isDrawable(publicOnly) ) return;
		PresentationDefaults.drawText(g,t,this.x,this.y,rotation,scaleX,scaleY,color,text,font,alignment);
	}

	@Override
	public final ShapeText clone() {
		return (ShapeText) super.clone();
	}
}
