package com.xj.anylogic.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Continuous models stepped by the engine through their integration manager: Euler for a stock,
 * Newton for an algebraic loop, and both at once.
 */
public class EquationsTest {

	/** dx/dt = -x (x(0) = 1) and the algebraic equation y*y = 2x, with as many of them as asked for. */
	static class Decay extends ActiveObject {
		private static final long serialVersionUID = 1L;
		final ActiveObjectIntegrationManager manager;
		double x = 1, y = 1;

		Decay(Engine e, int scalars, int vectors) {
			super(e, null, null);
			manager = new ActiveObjectIntegrationManager(scalars, vectors, 0);
		}

		@Override
		public ActiveObjectIntegrationManager getIntegrationManager() {
			return manager;
		}

		@Override
		public void getScalarPhaseVector(double[] scalars, double[] vectors) {
			if (scalars != null)
				scalars[0] = x;
			if (vectors != null)
				vectors[0] = y;
		}

		@Override
		public void putScalarPhaseVector(double[] scalars, double[] vectors) {
			if (scalars != null)
				x = scalars[0];
			if (vectors != null)
				y = vectors[0];
		}

		@Override
		public void getScalarRightPart(double[] derivatives, double[] residuals) {
			if (derivatives != null)
				derivatives[0] = -x;
			if (residuals != null)
				residuals[0] = y * y - 2 * x;
		}
	}

	/**
	 * Starts a fresh Decay with the given numbers of stocks and algebraic equations and runs it to
	 * time 1. htol is the step, and one tolerance sets both ATOL and RTOL. The tolerances are set
	 * before start so the first step already uses them.
	 */
	static Decay run(int scalars, int vectors, double htol, double tolerance) {
		Engine engine = TestExperiment.newEngine();
		engine.setHTOL(htol);
		engine.setTTOL(1e-5);
		engine.setATOL(tolerance);
		engine.setRTOL(tolerance);
		Decay root = new Decay(engine, scalars, vectors);
		engine.start(root);
		TestExperiment.runTo(engine, 1);
		return root;
	}

	@Test
	public void eulerIntegratesExponentialDecay() {
		// Exact value e^-1 ≈ 0.36788. Euler with step 0.001 gives (1 - 0.001)^1000 ≈ 0.36770,
		// about 1.8e-4 low, well within 1e-3.
		assertEquals(Math.exp(-1), run(1, 0, 0.001, 1e-6).x, 1e-3);
	}

	@Test
	public void newtonSolvesTheAlgebraicLoopToTheTolerance() {
		// With no stock, x stays 1, so y*y = 2 gives y = sqrt(2) ≈ 1.41421. A 1e-11 check is only
		// met because the tolerances are 1e-12.
		assertEquals(Math.sqrt(2), run(0, 1, 0.01, 1e-12).y, 1e-11);
	}

	@Test
	public void theMixedSolverStepsTheStockWithTheEnginesStepAndSolvesTheLoop() {
		Decay root = run(1, 1, 0.01, 1e-6);
		assertEquals(Math.exp(-1), root.x, 5e-3);
		// y is solved at the start of each Euler step, one step (1%) behind x
		assertEquals(Math.sqrt(2 * root.x), root.y, 0.01);
	}

	@Test
	public void aZeroDelaySamplesOnItsFirstRead() {
		Decay root = new Decay(TestExperiment.newEngine(), 0, 0);
		// Overrides the sample so the first read has a known value, 7, with nothing recorded
		// before it.
		VariableDelay delay = new VariableDelay(0, 0, root) {
			private static final long serialVersionUID = 1L;

			@Override
			public double tagSampleScalar() {
				return 7;
			}
		};
		assertEquals(7, delay.getScalar(0), 0);
	}

	@Test
	public void stddevIsTheSampleStandardDeviation() {
		// Values 1 and 3 have mean 2 and squared deviations 1 + 1 = 2. Dividing by n - 1 = 1 gives
		// variance 2, so the result is sqrt(2); dividing by n would give 1.
		HyperArray a = new HyperArray(new double[] { 1, 3 }, new Dimension("test", "d", 0, 1));
		assertEquals(Math.sqrt(2), a.stddev(), 1e-12);
	}
}
