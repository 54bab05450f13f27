/*
 * A transition that fires when a condition becomes true. Starting it submits it to the engine as a
 * predicate and schedules it at zero delay if the condition already holds. It also registers it
 * with its statechart. Cancelling undoes all three steps.
 */
package com.xj.anylogic.engine;

public class TransitionCondition extends Transition {

	private static final long serialVersionUID = -92831711682917406L;

	@Override
	public String getName() {
		return getActiveObject().getNameOf(this);
	}
	/**
	 * For internal use only
	 */
	public TransitionCondition (ActiveObject a) {
		super(a);
	}

	/**
	 * For internal use only
	 */
	public void start() {
		getActiveObject().getEngine().submitPredicate(this);
		if (getActiveObject().testConditionOf(this)) {
			schedule(0);
		}
		getActiveObject().getStatechartOf(this).registerTransition(this);
	}

	/**
	 * For internal use only
	 */
	@Override
	public void cancel() {
		unschedule();
		getActiveObject().getStatechartOf(this).unregisterTransition(this);
		getActiveObject().getEngine().unsubmitPredicate(this);
	}

	/**
	 * For internal use only
	 */
	@Override
	void execute() {
		super.execute();
		ActiveObject p = getActiveObject();
		// The condition may have turned false after scheduling. Returning here keeps the
		// registrations, so the transition can still fire later.
		if (!p.testConditionOf(this)) {
			p.nothingChanged();
			return;
		}
		if (!p.testGuardOf(this)) {
			p.nothingChanged();
			return;
		}
		// Both registrations are dropped before the action runs.
		p.getStatechartOf(this).unregisterTransition(this);
		p.getEngine().unsubmitPredicate(this);
		p.executeActionOf(this);
	}

	/**
	 * For internal use only
	 */
	final void refreshCondition() {
		if (getActiveObject().testConditionOf(this)) {
			// When an event is already pending, it is left alone and not scheduled a second time.
			if (!isActive()) {
				schedule(0);
			}
		} else {
			unschedule();
		}
	}

	/**
	 * For internal use only
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActiveObject().getEngine().unsubmitPredicate(this);
	}

}
