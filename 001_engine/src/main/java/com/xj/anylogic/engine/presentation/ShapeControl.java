/*
 * Wraps a Swing JComponent as a presentation shape: it keeps position and size in fields, maps
 * clicks into its own local box, and hands drawing to PresentationDefaults.drawControl. A control
 * is built either with explicit geometry (id -1, index 0) or by ShapeControlManager from an owner
 * id and index. A user action goes through startAction, which runs it inline during a programmatic
 * update and otherwise hands it to a manager ActionThread. runAction calls the subclass action and
 * then onChange on an owning ActiveObject. The manager reads and writes the confirmed and added
 * flags to keep the panel's components in step with the control list.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Represents a proxy for Swing widgets from JDK (AWT, Swing)
 *
 */
public abstract class ShapeControl extends Shape implements OwnerRestorable {
	private static final long serialVersionUID = -6664736475155082359L;

	public double width;

	public double height;

	public transient Presentable presentable;

	/**
	 * Together with presentable and index, id identifies the control in matches; the public
	 * constructor sets it to -1.
	 */
	public final int id;

	public final int index;

	/**
	 * True while a setter changes the value from code; startAction then runs the action on the
	 * calling thread instead of starting a thread.
	 */
	protected transient boolean updating = false;

	/**
	 * When true, startAction returns without running the action at all.
	 */
	protected transient boolean silent = false; // for setValue

	private transient boolean added = false; // reflects whether jcomponent of this control

												// was added to panel

	@Override
	public Shape clone() {
		return super.clone();
	}

	@Override
	protected Shape cloneWithGroup(ShapeGroup g) {
		throw new UnsupportedOperationException("Cloning of controls is not supported"); //$NON-NLS-1$
	}

	public void setEnabled(boolean b) {
		getJComponent().setEnabled(b);
	}

	public boolean isEnabled() {
		return getJComponent().isEnabled();
	}

	/**
	 * Empty here; ShapeFileChooser overrides it to load the owner's default value.
	 */
	public void setValueToDefault() {
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getWidth() {
		return width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getHeight() {
		return height;
	}

	public ShapeControl(Presentable p, boolean isPublic, int x_, int y_, int w, int h) {
		presentable = p;
		this.clickable = isPublic;
		x = x_;
		y = y_;
		width = w;
		height = h;
		id = -1;
		index = 0;
	}

	/** internal package */
	protected ShapeControl(Presentable p, int id, int index) {
		presentable = p;
		this.id = id;
		this.index = index;
		confirmed = true;
	}

	/**
	 * Starts processing the action triggered by the control widget
	 */
	final void startAction() {
		// silent is checked first, so it wins over updating; the synchronous branch lets the
		// action finish before the setter clears its flags.
		if (silent)
			return;

		if (updating) {
			runAction();
		} else {
			ShapeControlManager m = presentable.getShapeControlManager();
			m.new ActionThread(this).start();
		}
	}

	void runAction() {
		// The action runs before onChange so the owner sees the new state; onChange is skipped
		// unless the presentable is an ActiveObject.
		action();
		Presentable p;
		if ((p = getPresentable()) instanceof ActiveObject) {
			((ActiveObject) p).onChange();
		}
	}

	public abstract void action();

	/**
	 * clearMarks clears this flag and confirmControl sets it; syncComponents removes any control
	 * still unconfirmed.
	 */
	private transient boolean confirmed;

	final void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	final boolean isConfirmed() {
		return confirmed;
	}

	final void setAdded(boolean added) {
		this.added = added;
	}

	final boolean isAdded() {
		return added;
	}
	
	@Override
	public boolean onClickAt(double x_, double y_, boolean publicOnly) {
		if (!canHandleClick(publicOnly)) {
			return false;
		}
		// The click is moved into local coordinates using position, rotation and scale, and
		// onClick is called only for a point inside the width-by-height box.
		double x0 = PresentationDefaults.toLocalX(x_, y_, x, y, rotation, scaleX);
		double y0 = PresentationDefaults.toLocalY(x_, y_, x, y, rotation, scaleY);
		if (PresentationDefaults.isInsideBox(x0, y0, width, height)) {
			return onClick(x0, y0);
		}
		return false;
	}

	@Override
	public boolean contains(double cx, double cy) {
		return PresentationDefaults.isInsideBox(PresentationDefaults.toLocalX(cx, cy, x, y, rotation, scaleX),
				PresentationDefaults.toLocalY(cx, cy, x, y, rotation, scaleY), width, height);
	}

	final boolean matches(Presentable p, int id, int index) {
		// The presentable is compared by reference, not by equals.
		if (p == presentable && id == this.id && index == this.index)
			return true;
		else
			return false;
	}

	@Override
	public Presentable getPresentable() {
		return presentable;
	}

	@Override
	public void restoreOwner(Object owner) {
		// presentable is transient, so this puts it back after deserialization; owners that are
		// not a Presentable go to Shape.
		if (owner instanceof Presentable)
			this.presentable = (Presentable) owner;
		else
			super.restoreOwner(owner);
	}

	public void update() {
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform oldTransform, boolean publicOnly) {
		if (!isDrawable(publicOnly))
			return;

		PresentationDefaults.drawControl(panel, g, oldTransform, this);
	}

	public abstract JComponent getJComponent();

	static void applyBackground(JComponent jcontrol, Color c) {
		// CONTROL_DEFAULT is compared by reference and leaves the widget's own colors untouched. A
		// fully transparent color, such as alpha 0, makes the widget non-opaque instead of setting
		// a background.
		if (c == UtilitiesColor.CONTROL_DEFAULT)
			return;

		if (c != null) {
			if (c.getAlpha() == 0) {
				jcontrol.setOpaque(false);
			} else {
				jcontrol.setBackground(c);
			}
		} else {
			// With assertions disabled, a null color is silently ignored.
			assert false : "Background color of control cannot be null"; //$NON-NLS-1$
		}
	}

	static void applyForeground(JComponent jcontrol, Color c) {
		if (c == UtilitiesColor.CONTROL_DEFAULT)
			return;

		// With assertions disabled, a null reaches setForeground.
		assert c != null : "Foreground color of control cannot be null"; //$NON-NLS-1$
		jcontrol.setForeground(c);
	}
}
