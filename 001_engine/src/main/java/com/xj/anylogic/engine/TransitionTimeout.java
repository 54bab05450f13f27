package com.xj.anylogic.engine;

public class TransitionTimeout extends Transition {

	private static final long serialVersionUID = -2672373213490006699L;

	/**
	 * For internal use only
	 */
	@Override
	public String getName() {
		return getActiveObject().getNameOf(this);
	}

	/**
	 * For internal use only
	 */
	public TransitionTimeout (ActiveObject a) {
		super(a);
	}

	/**
	 * For internal use only
	 */
	public void start() {
		// The delay is measured from when the transition starts.
		schedule(getActiveObject().evaluateTimeoutOf(this));
		getActiveObject().getStatechartOf(this).registerTransition(this);
	}

	/**
	 * For internal use only
	 */
	@Override
	public void cancel() {
		unschedule();
		getActiveObject().getStatechartOf(this).unregisterTransition(this);
	}

	/**
	 * For internal use only
	 */
	@Override
	void execute() {
		super.execute();
		// The guard is checked only once the timeout has elapsed; if it fails, the transition
		// stays registered and does not reschedule.
		if (!getActiveObject().testGuardOf(this)) {
			getActiveObject().nothingChanged();
			return;
		}
		getActiveObject().getStatechartOf(this).unregisterTransition(this);
		getActiveObject().executeActionOf(this);
	}

}
