/*
 * Keeps a list of shapes whose length follows getReplication(). Missing shapes are created through
 * createShapeWithStaticProperties, and extra shapes are dropped from the end. Each draw first
 * resizes the list, then applies setShapeDynamicProperties and draws the shapes in index order.
 * Clicks and hit tests walk the list backwards, so the last shape drawn is tried first. The owning
 * ShapeGroup is held in a transient field and is passed down to every member shape whenever it is
 * set, restored or cloned.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.support.OwnedObject;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class ReplicatedShape <T extends Shape> implements OwnedObject, Serializable, Cloneable
{
	private static final long serialVersionUID = -647106139538557935L;

	/**
	 * A shape's position in this list is the replication index given to both the creation hook and
	 * the dynamic-property hook. Members stay in the list across draws, so static properties are
	 * set only once per shape.
	 */
	private ArrayList<T> shapes = new ArrayList<T>();
	
	public int size()
	{
		return shapes.size();
	}
	
	public int indexOf(T shape)
	{
		return shapes.indexOf(shape);
	}
	
	public T get(int index)
	{
		return shapes.get(index);
	}
	
	public abstract int getReplication();
	public abstract T createShapeWithStaticProperties(int replicationIndex);
	
	/**
	 * Called for every shape on each draw, just before that shape is drawn. The empty default
	 * leaves shapes as they were created.
	 */
	public void setShapeDynamicProperties(T shape, int replicationIndex)
	{
	}
	
	private transient ShapeGroup group;
	
	/**
	 * Also sets the group on each member, so a member's getPresentable resolves through the same
	 * group.
	 */
	final void setGroup(ShapeGroup group)
	{
		this.group = group;
		for (Shape shape : shapes)
		{
			shape.group = group;
		}
	}
	
	public ShapeGroup getGroup()
	{
		return group;
	}
	
	public boolean onClickAt(double x, double y, boolean publicOnly)
	{
		// Walks from the highest index down because draw paints in rising index order. The topmost
		// shape answers first, and the search stops at the first shape that handles the click.
		for (int i = shapes.size() - 1; i >= 0; i--)
		{
			Shape shape = shapes.get(i);
			if (shape.onClickAt(x, y, publicOnly))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean contains(double x, double y)
	{
		for (int i = shapes.size() - 1; i >= 0; i--)
		{
			Shape shape = shapes.get(i);
			if (shape.contains(x, y))
			{
				return true;
			}
		}
		return false;
	}
	
	public void draw(Panel gui, Graphics2D g2d, AffineTransform initialTransform, boolean publicOnly)
	{
		// Resizing first ensures a shape exists for every index below the returned count before
		// any dynamic properties are applied.
		final int replication = createShapes();

		for (int i = 0; i < replication; i++)
		{
			T shape = shapes.get(i);
			setShapeDynamicProperties(shape, i);
			shape.draw(gui, g2d, initialTransform, publicOnly);
		}
	}
	
	public int createShapes()
	{
		int replication = getReplication();
		
		// Extra shapes are removed from the end and detached from the group. A negative count
		// empties the list, and draw then paints nothing.
		while (shapes.size() > replication)
		{
			Shape s = shapes.remove(shapes.size() - 1);
			s.group = null;
		}
		
		shapes.ensureCapacity(replication);
		while (shapes.size() < replication)
		{
			// The current size is the next free index. A count rising from 2 to 4 creates shapes
			// for indices 2 and 3 and leaves shapes 0 and 1 as they are.
			T shape = createShapeWithStaticProperties(shapes.size());
			shapes.add(shape);
			shape.group = group;
		}
		
		return replication;
	}
	
	@Override
	public void restoreOwner(Object owner)
	{
		if (owner instanceof ShapeGroup)
		{
			group = (ShapeGroup) owner;
			for (Shape shape : shapes)
			{
				shape.group = group;
			}
		}
	}
	
	final ReplicatedShape<T> cloneWithGroup(ShapeGroup group)
	{		
		ReplicatedShape<T> copy;
		try {
			copy = (ReplicatedShape<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Clone is not supported for " + getClass().getName(), e);
		}
		// super.clone copies the list reference, so a new list is built here to keep the copy from
		// sharing members with the original. Each member is cloned into the given group, or into
		// this object's own group when none is given.
		copy.shapes = new ArrayList<T>(shapes.size());
		for (T shape : shapes)
		{
			Shape copyShape = shape.cloneWithGroup(group != null ? group : this.group);
			copy.shapes.add((T) copyShape);
		}
		// When no group is given, the copy joins the original's group through ShapeGroup.add.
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
	
	public final ReplicatedShape<T> clone()
	{
		return cloneWithGroup(null);
	}
}
