package com.xj.anylogic.engine;

public class TransitionMessage extends Transition {

	private static final long serialVersionUID = -3268846626063793546L;

	/**
	 * Message received (can be <code>null</code> in case of integer)
	 */
	private Object payload;
	/**
	 * Message received when integer-messages are used
	 */
	private int intPayload;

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
	public TransitionMessage (ActiveObject a) {
		super(a);
	}

	/**
	 * For internal use only
	 */
	public void start() {
		getActiveObject().getStatechartOf(this).registerTransition(this);
	}

	/**
	 * For internal use only
	 */
	@Override
	public void cancel() {
		unschedule();
		getActiveObject().getStatechartOf(this).unregisterTransition(this);
		payload = null;
	}

	/**
	 * For internal use only
	 */
	final boolean acceptMessage(Object m) {
		// While a message is pending, further messages are rejected, so only the first accepted
		// one is delivered.
		if (isActive()) {
			return false;
		}
		if (!getActiveObject().testMessageOf(this, m)) {
			return false;
		}
		schedule(0);
		payload = m;
		return true;
	}

	/**
	 * For internal use only
	 */
	final boolean acceptMessage(int m) {
		if (isActive()) {
			return false;
		}
		if (!getActiveObject().testMessageOf(this, m)) {
			return false;
		}
		schedule(0);
		intPayload = m;
		return true;
	}

	/**
	 * For internal use only
	 */
	@Override
	void execute() {
		super.execute();
		if (!getActiveObject().testGuardOf(this)) {
			payload = null;
			getActiveObject().nothingChanged();
			return;
		}
		getActiveObject().getStatechartOf(this).unregisterTransition(this);
		// A null payload means the integer message was accepted. An object message of null
		// therefore also takes the integer branch.
		if (payload != null) {
			Object m = payload;
			// The payload is cleared before the action runs, so the transition holds no reference
			// to the message afterwards.
			payload = null;
			getActiveObject().executeActionOf(this, m);
		} else {
			getActiveObject().executeActionOf(this, intPayload);
		}
	}
}
