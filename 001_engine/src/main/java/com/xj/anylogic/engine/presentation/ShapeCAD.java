/*
 * Shows a drawing from imageFileName inside a width-by-height rectangle, limited to the named
 * visible layers and drawn in 2D or 3D mode through PresentationDefaults.drawCAD. It holds its
 * presentable directly in a transient field, which getPresentable returns and restoreOwner
 * refills, instead of resolving it through the group. The full constructor rejects a null layer
 * array, then refuses to finish when the engine's execution-mode flags have neither bit of 0xc
 * set. Clicks and hit tests map the point into local coordinates and test it against the
 * rectangle.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.OwnedObject;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class ShapeCAD extends Shape implements OwnedObject
{
	private static final long serialVersionUID = 7524622851694713382L;

	/**
	 * Set once from is3D and passed to drawCAD on every draw.
	 */
	private final boolean drawMode;
	private double width = 50;
	private double height = 50;
	private String title;
	private String imageFileName;
	private String[] visibleLayerNames;
	
	private transient Presentable presentable;

	/**
	 * Uses the package path that SnapshotUtils derives from the presentable as the title.
	 */
	@Deprecated
	public ShapeCAD(Presentable presentable, boolean clickable, double x, double y, double width, double height,
			String imageFileName, String[] visibleLayerNames)
	{
		this(presentable, clickable, x, y, width, height, SnapshotUtils.getPackagePath(presentable), imageFileName, visibleLayerNames, false);
	}
	
	public ShapeCAD(Presentable presentable, boolean clickable, double x, double y, double width, double height,
			String title, String imageFileName, String[] visibleLayerNames)
	{
		this(presentable, clickable, x, y, width, height, title, imageFileName, visibleLayerNames, false);
	}
	
	/**
	 * Rotation and scale keep their defaults of 0 and 1, since no argument sets them.
	 */
	public ShapeCAD(Presentable presentable, boolean clickable, double x, double y, double width, double height,
			String title, String imageFileName, String[] visibleLayerNames, boolean is3D)
	{
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		
		this.width = width;
		this.height = height;
		
		this.presentable = presentable;
		this.title = title;
		this.imageFileName = imageFileName;
		
		// Checked before the mode check, so a null array always fails with
		// IllegalArgumentException, whatever the mode.
		if(visibleLayerNames == null) 
			throw new IllegalArgumentException("Array of Visible Layer Names should not be null");
		
		this.visibleLayerNames = visibleLayerNames;
		this.drawMode = is3D;
		
		// Refuse to create the shape when the engine mode does not allow it
		ExecutionMode vMethods = (ExecutionMode) presentable.getEngine().getVMethods();
		// When neither bit of 0xc is set, a RuntimeException is thrown. Its message is built by
		// PackedString, and its stack trace is cut down to the last element only, the outermost
		// frame.
		if ((vMethods.flags & 0xc) == 0)
		{
			RuntimeException e = new RuntimeException(new PackedString(new long[]{-2834242531584289282L,
					2265427328829605047L, 6198814032488527952L, 5393283812798433633L, 1810644584100707174L,
					6116991726245317672L, -5086721968935671844L, 3527769988587001843L}).toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
					: stackTrace);
			throw e;
		}
	}

	public void setWidth(double width)
	{
		this.width = width;
	}

	public double getWidth() {
		return this.width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getHeight()
	{
		return this.height;
	}

	public String getImageFileName() {
		return imageFileName;
	}
	
	@Override
	public boolean onClickAt(double x, double y, boolean publicOnly)
	{		
		if (!canHandleClick(publicOnly))
		{
			return false;
		}
		double xc = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double yc = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		// onClick receives the point in local coordinates, not the ones passed in.
		if (PresentationDefaults.rectangleContains(xc, yc, this.width, this.height))
		{
			return onClick(xc, yc);
		}
		return false;
	}
	
	@Override
	public boolean contains(double x, double y) {
		// Tests the same rectangle as onClickAt but skips the visible and clickable checks.
		return PresentationDefaults.rectangleContains(
				PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX),
				PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY),
				this.width, this.height );
	}
	
	@Override
	public void draw(Panel panel, Graphics2D g2d, AffineTransform transform, boolean publicOnly)
	{
		if (!isDrawable(publicOnly))
		{
			return;
		}
				
		PresentationDefaults.drawCAD(panel, g2d, transform, x, y, rotation, scaleX, scaleY, width, height, presentable,
				title, imageFileName, visibleLayerNames, drawMode);
	}
	
	@Override
	public Presentable getPresentable() {
		return presentable;
	}
	
	/**
	 * A Presentable owner replaces the stored presentable. Any other owner goes to
	 * Shape.restoreOwner, which accepts only a ShapeGroup.
	 */
	@Override
	public void restoreOwner(Object owner) {
		if (owner instanceof Presentable)
		{
			this.presentable = (Presentable) owner;
		}
		else
		{
			super.restoreOwner(owner);
		}
	}
	
	@Override
	public final ShapeCAD clone()
	{
		return (ShapeCAD) super.clone();
	}

	@Override
	protected final Shape cloneWithGroup(ShapeGroup group)
	{
		// The inherited shallow copy shares the layer array, so a new array is filled here to keep
		// the copy's array separate from the original's.
		ShapeCAD copy = (ShapeCAD) super.cloneWithGroup(group);
		copy.visibleLayerNames = new String[this.visibleLayerNames.length];
		System.arraycopy(this.visibleLayerNames, 0, copy.visibleLayerNames, 0, this.visibleLayerNames.length);
		return copy;
	}
}
