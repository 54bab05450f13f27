package com.xj.anylogic.engine;

/**
 * Base class for experiments that run iterations and replications.
 *
 * @param <ROOT> Type of the root object.
 */

abstract class ReplicatedExperiment<ROOT extends ActiveObject> extends ExperimentBase<ROOT> {

	private static final long serialVersionUID = -3060513198050170620L;

	/**
	 * 80% confidence level
	 */
	public final static int CONFIDENCE_LEVEL_80 = 1;

	/**
	 * 90% confidence level
	 */
	public final static int CONFIDENCE_LEVEL_90 = 2;

	/**
	 * 95% confidence level
	 */
	public final static int CONFIDENCE_LEVEL_95 = 3;

	/**
	 * 98% confidence level
	 */
	public final static int CONFIDENCE_LEVEL_98 = 4;

	/**
	 * 99% confidence level
	 */
	public final static int CONFIDENCE_LEVEL_99 = 5;

	/**
	 * 99.9% confidence level
	 */
	public final static int CONFIDENCE_LEVEL_99_9 = 6;

	/**
	 * Returns progress of the experiment as a fraction between 0 and 1,
	 * or -1 if the maximum number of iterations is not known
	 */
	@Override
	public double getProgress() {
		// Idle is reported as no progress, finished and error as complete. All other states give
		// the iteration fraction.
		if (getState() == IDLE) {
			return 0.0;
		}
		if (getState() != FINISHED && getState() != ERROR) {
			int maximumIterations = getMaximumIterations();
			if (maximumIterations < 0) {
				return -1.0;
			}
			int currentIteration = getCurrentIteration();
			// maximumIterations is already known to be non-negative here, so this is a plain
			// division. A maximum of 0 gives NaN or infinity.
			return maximumIterations < 0 ? -1.0 : (double)currentIteration/(double)maximumIterations;
		}
		return 1.0;
	}

	/**
	 * Returns maximum iterations to be performed
	 */
	public abstract int getMaximumIterations();

	/**
	 * Returns current iteration that is executed or has been executed lately (1-based)
	 */
	public abstract int getCurrentIteration();

	/**
	 * Defines variable number of replications option to be used by the simulator
	 * @param minimumReplications should be > 3
	 * @param maximumReplications should be >= minimumReplications
	 * @param confidenceLevel one of CONFIDENCE_LEVEL_XX
	 * @deprecated Use setVariableReplicationsNumber(int, int, int, double) instead
	 */
	@Deprecated
	public void setVariableReplicationsNumber (int minimumReplications, int maximumReplications, int confidenceLevel) {
		// The fixed half-width of 0.5 percent is converted to the fractional units used by the
		// four-argument overload.
		setVariableReplicationsNumber(minimumReplications, maximumReplications, confidenceLevel, 0.5 / 100.0);
	}

	/**
	 * Defines variable number of replications option to be used by experiment
	 * @param minimumReplications should be >= 3
	 * @param maximumReplications should be >= minimumReplications
	 * @param confidenceLevel one of CONFIDENCE_LEVEL_XX
	 * @param desiredRelativeHalfWidth desired relative half-width of confidence interval (in fractions), e.g. 0.005 means 0.5%
	 */
	public abstract void setVariableReplicationsNumber (int minimumReplications, int maximumReplications, int confidenceLevel, double desiredRelativeHalfWidth);

	/**
	 * Defines fixed number of replications option to be used by experiment
	 * @param replications should be > 0
	 */
	public abstract void setFixedReplicationsNumber (int replications);

	/**
	 * Returns whether experiment is configured for multiple replications
	 */
	public abstract boolean isUseReplications ();

	/**
	 * Specifies whether experiment should perform multiple replications
	 */
	public abstract void setUseReplications (boolean use);

	/**
	 * Returns current replication of experiment execution or initial value (1-based)
	 */
	public abstract int getCurrentReplication ();

	/**
	 * Indicates if current experiment run is the last replication or not.
	 * @return true, if this replication is the last one, otherwise false.
	 */
	public abstract boolean isLastReplication ();

	/**
	 * Called after one iteration (replication) of experiment run. Override to execute any additional actions after each
	 * iteration.
	 */
	public void onAfterIteration () {
		// empty
	}

	/**
	 * Returns the experiment type name, used as the name of the experiment thread.
	 */
	abstract String getTypeName();

	/**
	 * Performs the runs of the experiment; restart is true for a fresh run.
	 */
	abstract boolean runOptimization(boolean restart);

	/**
	 * Prepares a fresh run; called before {@link #reset()}, where the experiment is set up.
	 */
	void initOptimization() {
		// empty
	}

	@Override
	final String getThreadName() {
		return getTypeName();
	}

	@Override
	final boolean runSimulation(boolean restart) {
		return runOptimization(restart);
	}

	@Override
	void resetExperiment() {
		initOptimization();
		super.resetExperiment();
	}

}
