package com.xj.anylogic.engine;

public class TransitionRate extends Transition {

	private static final long serialVersionUID = 5829160005564839859L;
	private double rate = 0;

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
	public TransitionRate (ActiveObject a) {
		super(a);
	}

	/**
	 * For internal use only
	 */
	public void start() {
		getActiveObject().getStatechartOf(this).registerTransition(this);
		rate = getActiveObject().evaluateRateOf(this);
		// A rate of zero or less schedules nothing, so the transition never fires until updateRate
		// sees a positive rate.
		if (rate > 0) {
			schedule(getActiveObject().exponential(rate));
		}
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
		if (!getActiveObject().testGuardOf(this)) {
			getActiveObject().nothingChanged();
			return;
		}
		getActiveObject().getStatechartOf(this).unregisterTransition(this);
		getActiveObject().executeActionOf(this);
	}

	/**
	 * For internal use only
	 */
	final void updateRate() {
		double r = getActiveObject().evaluateRateOf(this);
		if (r == rate) {
			return;
		}
		// A zero or negative rate cancels the pending event and is kept as zero, so a later return
		// to the old rate schedules the transition again.
		if (r <= 0) {
			unschedule();
			rate = 0;
			return;
		}
		// The memoryless exponential delay lets the event be redrawn from now at the new rate.
		unschedule();
		rate = r;
		schedule(getActiveObject().exponential(rate));
	}

}
