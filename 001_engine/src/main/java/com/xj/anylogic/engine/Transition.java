/*
 * A transition is an event originator tied to an active object, and each subclass must define how
 * it is cancelled.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.OwnerRestorable;

abstract public class Transition extends EventOriginator implements OwnerRestorable {

	private static final long serialVersionUID = 7359322031370285332L;

	protected Transition(ActiveObject a) {
		super(a);
	}

	@Override
	abstract public void cancel();

	@Override
	public void restoreOwner(Object a) {
		// Any argument that is not an active object is ignored, and the current owner is kept.
		if (a instanceof ActiveObject) {
			this.activeObject = (ActiveObject) a;
		}
	}

}
