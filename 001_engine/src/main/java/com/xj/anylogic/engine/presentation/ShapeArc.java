/*
 * An oval shape limited to the sector that starts at angleStart and spans angle. Radii, colors and
 * line settings are inherited from ShapeOval. Clicks and hit tests map the point into the arc's
 * local frame using its position, rotation and scale, then ask PresentationDefaults.arcContains.
 * Drawing passes all geometry and style to PresentationDefaults.drawArc.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class ShapeArc extends ShapeOval
{
	private static final long serialVersionUID = 5572144571178867357L;

	public ShapeArc()
	{
		super();
	}
	
	/**
	 * dx and dy become radiusX and radiusY, and lineWidth is narrowed to float. Scale is left at
	 * its default of 1 on both axes.
	 */
	public ShapeArc(boolean clickable, double x, double y, double rotation, Color fillColor, Color lineColor, double dx, double dy, double startAngle, double angle, double lineWidth, int lineStyle)
	{
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.radiusX = dx;
		this.radiusY = dy;
		this.angleStart = startAngle;
		this.angle = angle;
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}

	private double angleStart = 0.0 ;
	/**
	 * Defaults to a quarter turn, 0.5π, starting from angleStart's default of 0.
	 */
	private double angle = 0.5 * Math.PI;
	
	public void setAngleStart(double angle)
	{
		this.angleStart = angle;
	}
	
	public double getAngleStart()
	{
		return this.angleStart;
	}
	
	public void setAngle(double angle)
	{
		this.angle = angle;
	}
	
	public double getAngle()
	{
		return this.angle;
	}
	
	@Override
	public boolean onClickAt(double x, double y, boolean publicOnly) {
		if (!canHandleClick(publicOnly))
		{
			return false;
		}
		// The point is converted before the test, and onClick receives the local coordinates
		// rather than the ones passed in.
		double xc = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double yc = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		if (PresentationDefaults.arcContains(xc, yc, this.radiusX, this.radiusY, this.angleStart, this.angle))
		{
			return onClick(xc, yc);
		}
		return false;
	}
	
	@Override
	public boolean contains(double x, double y)
	{
		// Unlike onClickAt, this test does not check visible or clickable.
		return PresentationDefaults.arcContains(
				PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX),
				PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY),
				this.radiusX, this.radiusY, this.angleStart, this.angle);
	}

	@Override
	public void draw(Panel panel, Graphics2D g2d, AffineTransform transform, boolean publicOnly)
	{
		if (!isDrawable(publicOnly))
		{
			return;
		}
		PresentationDefaults.drawArc(g2d, transform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, radiusX, radiusY, angleStart, angle, lineWidth, lineStyle);
	}
	
	public final ShapeArc clone()
	{
		return (ShapeArc) super.clone();
	}
}
