/*
 * Holds a group of mixed children: Shape objects, Integer shape ids resolved through the owning
 * Presentable, and ReplicatedShape objects. Drawing, hit tests and clicks first apply the group's
 * translation, rotation and scale, then dispatch to each child by its kind. Clicks and contains
 * test children from last to first while drawing goes from first to last, so the child drawn on
 * top answers first. owner is transient; readObject relinks the children to the group, and
 * restoreOwner restores the owner.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class ShapeGroup extends Shape implements OwnerRestorable {
	private static final long serialVersionUID = -7823786006829427094L;

	private transient Presentable owner;

	/**
	 * Any element that is neither a Shape nor an Integer is cast to ReplicatedShape when it is
	 * used.
	 */
	private ArrayList<Object> shapes;

	@Override
	public final ShapeGroup clone() {
		return (ShapeGroup) super.clone();
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();

		for (Object shape : shapes) {
			// Each child that supports it is pointed back at this group after deserialization.
			if (shape instanceof OwnerRestorable) {
				((OwnerRestorable) shape).restoreOwner(this);
			}
		}
	}

	@Override
	protected final Shape cloneWithGroup(ShapeGroup g) {
		ShapeGroup clone = (ShapeGroup) super.cloneWithGroup(g);
		// Integer ids are shared as they are, while Shape and ReplicatedShape children are cloned
		// onto the new group. ShapeControl refuses this, so cloning a group that holds a control
		// throws.
		clone.shapes = new ArrayList<Object>(shapes.size());
		for (Object shape : shapes) {
			Object cloneShape = shape;
			if (shape instanceof Shape)
				cloneShape = ((Shape) shape).cloneWithGroup(clone);
			else if (shape instanceof ReplicatedShape)
				cloneShape = ((ReplicatedShape<?>) shape).cloneWithGroup(clone);

			clone.shapes.add(cloneShape);
		}
		return clone;
	}

	public ShapeGroup(Presentable p) {
		owner = p;
		shapes = new ArrayList<Object>();
	}

	public ShapeGroup(Presentable p, boolean isPublic, double x, double y, double angle, Object... shapes_) {
		owner = p;
		this.clickable = isPublic;
		this.x = x;
		this.y = y;
		rotation = angle;
		shapes = new ArrayList<Object>(shapes_.length);
		// Shapes get their group link set and Integers become id entries; any other object is cast
		// to ReplicatedShape.
		for (Object o : shapes_) {
			if (o instanceof Shape) {
				add((Shape) o);
			} else if (o instanceof Integer) {
				add(((Integer) o).intValue());
			} else {
				add((ReplicatedShape<?>) o);
			}
		}
	}

	/**
	 * Returns the live list, so changes made through it skip the group linking done by add and
	 * remove.
	 */
	public ArrayList<Object> getShapes() {
		return shapes;
	}

	public int size() {
		return shapes.size();
	}

	public Object get(int i) {
		return shapes.get(i);
	}

	public void add(Shape s) {
		shapes.add(s);
		s.group = this;
	}

	public void add(int shapeId) {
		// The id is boxed as an Integer, and no group link is set.
		shapes.add(shapeId);
	}

	public void add(ReplicatedShape<?> shape) {
		shapes.add(shape);
		shape.setGroup(this);
	}

	public boolean remove(Shape s) {
		boolean removed = shapes.remove(s);
		if (removed) {
			s.group = null;
		}
		return removed;
	}

	public boolean remove(int id) {
		// Only the first matching id is removed, and the method returns at once so the loop never
		// continues over the changed list.
		for (Object shape : shapes) {
			if (shape instanceof Integer && ((Integer) shape).intValue() == id) {
				shapes.remove(shape);
				return true;
			}
		}
		return false;
	}

	public boolean remove(ReplicatedShape<?> shape) {
		boolean removed = shapes.remove(shape);
		if (removed) {
			shape.setGroup(null);
		}
		return removed;
	}

	public void clear() {
		// The children's group fields are left as they are.
		shapes.clear();
	}

	@Override
	public boolean onClickAt(double x_, double y_, boolean publicOnly) {
		if (!canHandleClick(publicOnly)) {
			return false;
		}
		double x0 = PresentationDefaults.toLocalX(x_, y_, x, y, rotation, scaleX);
		double y0 = PresentationDefaults.toLocalY(x_, y_, x, y, rotation, scaleY);

		// Last to first, so the topmost child handles the click and the search stops there.
		for (int i = shapes.size() - 1; i >= 0; i--) {
			Object other = shapes.get(i);
			if (other instanceof Shape) {
				if (((Shape) other).onClickAt(x0, y0, publicOnly))
					return true;
			} else if (other instanceof Integer) {
				// An Integer child needs a non-null owner to resolve its id.
				if (owner.onShapeClickAt(((Integer) other).intValue(), x0, y0, publicOnly))
					return true;
			} else {
				if (((ReplicatedShape<?>) other).onClickAt(x0, y0, publicOnly))
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean contains(double x_, double y_) {
		double x0 = PresentationDefaults.toLocalX(x_, y_, x, y, rotation, scaleX);
		double y0 = PresentationDefaults.toLocalY(x_, y_, x, y, rotation, scaleY);
		for (int i = shapes.size() - 1; i >= 0; i--) {
			Object other = shapes.get(i);
			if (other instanceof Shape) {
				if (((Shape) other).contains(x0, y0))
					return true;
			} else if (other instanceof Integer) {
				if (owner.contains(((Integer) other).intValue(), x0, y0))
					return true;
			} else {
				if (((ReplicatedShape<?>) other).contains(x0, y0))
					return true;
			}
		}
		return false;
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform oldTransform, boolean publicOnly) {
		if (!isDrawable(publicOnly)) {
			return;
		}

		PresentationDefaults.applyShapeTransform(g, oldTransform, x, y, rotation, scaleX, scaleY);
		// Each child draws from the group's transform as its base.
		AffineTransform newTransform = g.getTransform();

		for (Object other : shapes) {
			if (other instanceof Shape) {
				((Shape) other).draw(panel, g, newTransform, publicOnly);
			} else if (other instanceof Integer) {
				owner.drawShape(((Integer) other).intValue(), panel, g, newTransform, publicOnly);
			} else {
				((ReplicatedShape<?>) other).draw(panel, g, newTransform, publicOnly);
			}
		}
		// The group transform is reset after the children, so onDraw draws in the group's local
		// coordinates even if a child left g changed.
		g.setTransform(newTransform);
		onDraw(panel, g);
	}

	/**
	 * An empty hook that runs after all children have been drawn.
	 */
	public void onDraw(Panel panel, Graphics2D g) {
	}

	@Override
	public Presentable getPresentable() {
		return owner;
	}

	@Override
	public void restoreOwner(Object owner) {
		if (owner instanceof Presentable)
			this.owner = (Presentable) owner;
		else
			super.restoreOwner(owner);
	}
}
