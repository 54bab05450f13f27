/*
 * Holds the state shared by drawable elements: visibility, clickability, position, rotation and
 * per-axis scale. It also holds a transient link to the owning ShapeGroup, through which
 * getPresentable and getName find their presentable. Subclasses supply contains and draw and may
 * override onClickAt and onClick. canHandleClick and isDrawable give them common gating on
 * visibility, public mode and zero scale. Copies come from cloneWithGroup, which makes a shallow
 * field copy and then attaches it to a group.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.OwnedObject;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class Shape implements OwnedObject, Serializable, Cloneable
{
	private static final long serialVersionUID = -4238647246355254248L;

	public Shape()
	{
	}
	
	protected boolean visible = true;
	protected boolean clickable = true;
	
	public double x = 0.0;
	public double y = 0.0;
	
	protected double rotation = 0.0;
	protected double scaleX = 1.0;
	protected double scaleY = 1.0;

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public double getX()
	{
		return this.x;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	public double getY()
	{
		return this.y;
	}

	public void setPos(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	public double getRotation()
	{
		return rotation;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	/**
	 * Both axes take the same value, so setScale(2) gives the same result as setScale(2, 2).
	 */
	public void setScale(double scale) {
		this.scaleX = scale;
		this.scaleY = this.scaleX;
	}
	
	/**
	 * Package-private and transient: ReplicatedShape writes it directly. After deserialization it
	 * stays null until restoreOwner supplies a ShapeGroup.
	 */
	transient ShapeGroup group;
	
	final void setGroup(ShapeGroup group)
	{
		this.group = group;
	}
	
	public ShapeGroup getGroup()
	{
		return group;
	}
	
	/**
	 * Returns "<unknown>" when there is no presentable. Otherwise it searches the fields declared
	 * directly on the presentable's class for one whose value is this very shape, compared by
	 * identity, and returns that field's name. It returns null if no field matches; inherited
	 * fields are not searched.
	 */
	public String getName()
	{
		Presentable presentable = getPresentable();
		if (presentable == null)
		{
			return "<unknown>";
		}
		else
		{
			Class<?> clazz = presentable.getClass();
			// An anonymous class is replaced by its superclass, and the loop repeats until a named
			// class is reached.
			while (clazz.isAnonymousClass())
			{
				clazz = clazz.getSuperclass();
			}
			for (Field field : clazz.getDeclaredFields())
			{
				try {
					field.setAccessible(true);
					Object object = field.get(presentable);
					field.setAccessible(false);
					if (object == this)
					{
						return field.getName();
					}
				} catch (Exception e) {
					// inaccessible field, skip it
				}
			}
			return null;
		}
	}
	
	public Presentable getPresentable()
	{
		if (group == null)
		{
			return null;
		}
		else
		{
			return group.getPresentable();
		}
	}
	
	/**
	 * When only public shapes take clicks, a non-clickable shape ignores them. An invisible shape
	 * never handles them, in either mode.
	 */
	public boolean canHandleClick(boolean publicOnly) {
		if (publicOnly && !clickable)
		{
			return false;
		}
		if (!visible)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * By default clicks are ignored. Shapes such as ShapeArc override this to hit-test the point
	 * and call onClick with local coordinates.
	 */
	public boolean onClickAt(double x, double y, boolean publicOnly) {
		return false;
	}
	
	/**
	 * Returns true when the click is consumed. The default consumes nothing, which lets
	 * ReplicatedShape.onClickAt move on to the next shape.
	 */
	public boolean onClick(double x, double y) {
		return false;
	}
	
	public abstract boolean contains(double dx, double dy);
	public abstract void draw(Panel gui, Graphics2D g2d, AffineTransform initialTransform, boolean publicOnly);
	
	@Override
	public void restoreOwner(Object owner)
	{
		if (owner instanceof ShapeGroup)
		{
			this.group = (ShapeGroup) owner;
		}
	}
	
	protected Shape cloneWithGroup(ShapeGroup group)
	{
		Shape copy;
		try {
			// Object.clone gives a shallow copy of the same runtime class, so subclasses can cast
			// the result to their own type. Array fields stay shared unless the subclass copies
			// them, as ShapeCAD does for its layer names.
			copy = (Shape) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Clone is not supported for " + getClass().getName(), e);
		}
		// A given group is set on the copy without calling ShapeGroup.add. When none is given, the
		// copy is added to the original's group, if it has one.
		if (group != null)
		{
			copy.group = group;
		}
		else if (this.group != null)
		{
			this.group.add(copy);
		}
		return copy;
	}
	
	public Shape clone()
	{
		return cloneWithGroup(null);
	}
	
	/**
	 * A zero scale on either axis collapses the shape, so drawing is skipped. When only public
	 * shapes are drawn, non-clickable shapes are skipped as well.
	 */
	protected final boolean isDrawable(boolean publicOnly)
	{
		if (publicOnly && !clickable)
		{
			return false;
		}
		if (!visible)
		{
			return false;
		}
		if (scaleX == 0.0 || scaleY == 0.0)
		{
			return false;
		}
		return true;
	}
}
