package com.xj.anylogic.engine;

/**
 * Sets an engine up as a model's experiment does (ExperimentSimulation: seed 1, the model's
 * execution mode); the tests build their roots on its engine and drive them with engine.start and
 * engine.step.
 */
class TestExperiment extends ExperimentSimulation<ActiveObject> {

	private static final long serialVersionUID = 1L;

	static Engine newEngine() {
		System.setProperty("java.awt.headless", "true");
		return new TestExperiment().getEngine();
	}

	/**
	 * Steps the started engine until it finishes at the given stop time.
	 */
	static void runTo(Engine engine, double stopTime) {
		engine.setStopTime(stopTime);
		// A started engine sits PAUSED between steps; the loop ends on the first other state,
		// which is expected at the stop time.
		while (engine.getState() == Engine.PAUSED)
			engine.step();
	}

	@Override
	public ActiveObject createRoot(Engine engine) {
		// The tests build their roots on the engine themselves, so this experiment never creates
		// one.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setupRootParameters(ActiveObject root, boolean restored) {
	}

	@Override
	public void initDefaultRandomNumberGenerator(Engine engine) {
		// A fixed seed makes every run draw the same random numbers.
		engine.getDefaultRandomGenerator().setSeed(1L);
	}

	@Override
	public void setupEngine(Engine engine) {
		engine.setVMethods(12454);
	}
}
