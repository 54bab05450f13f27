package com.xj.anylogic.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestStringConstraint;
import com.opttek.optquest.COptQuestVariable;
import com.xj.anylogic.engine.analysis.StatisticsDiscrete;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The multi-run experiments over a small model, up to where their run loops meet the licence gate
 * (the loops themselves are not run).
 */
public class ExperimentsTest {

	/** A model with two parameters. */
	static class Model extends ActiveObject {
		private static final long serialVersionUID = 1L;
		int a = -1, b = -1;

		Model(Engine engine) {
			super(engine, null, null);
		}
	}

	/** Varies a over 3 values and b over 4. */
	static class Variation extends ExperimentParamVariation<Model> {
		private static final long serialVersionUID = 1L;

		@Override
		public Model createRoot(Engine engine) {
			return new Model(engine);
		}

		@Override
		public int getRangeParametersNumber() {
			return 2;
		}

		@Override
		public int[] calculateRangeParameterValuesNumbers() {
			// 3 values for a times 4 for b gives the 12 iterations checked below.
			return new int[] { 3, 4 };
		}

		@Override
		public void setupRangeVariedParameter(Model root, int parameter, int valueIndex, boolean restoring) {
			if (parameter == 0)
				root.a = valueIndex;
			else
				root.b = valueIndex;
		}

		@Override
		public void setupEngine(Engine engine) {
			engine.setVMethods(12454);
		}
	}

	@Test
	public void variationGoesThroughEveryCombinationFirstParameterFastest() {
		// Headless mode has to be set before anything touches AWT, because it is fixed once AWT
		// initializes.
		System.setProperty("java.awt.headless", "true");
		Variation v = new Variation();
		assertEquals(12, v.getMaximumIterations());
		Model m = v.createRoot(v.getEngine());
		// Iteration k maps to a = k % 3, b = k / 3; for example, k = 7 gives a = 1, b = 2.
		for (int k = 0; k < 12; k++) {
			v.setupRootParameters(m, k, false);
			assertEquals(k % 3, m.a);
			assertEquals(k / 3, m.b);
		}
	}

	@Test
	public void variableReplicationsEndOnceTheHalfWidthIsWithinTheErrorOfTheMean() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Variation v = new Variation();
		try {
			// Only the predefined confidence level constants are accepted.
			v.setVariableReplicationsNumber(3, 10, 7, 0.05);
			fail("confidence level 7 accepted");
		} catch (RuntimeException expected) {
		}
		v.setVariableReplicationsNumber(3, 10, ReplicatedExperiment.CONFIDENCE_LEVEL_95, 0.05);
		// The private statistics are filled directly instead of by running replications.
		Field stats = ExperimentParamVariation.class.getDeclaredField("replicationStats");
		stats.setAccessible(true);
		StatisticsDiscrete s = (StatisticsDiscrete) stats.get(v);
		// Mean 13, sample deviation sqrt(20/3) ≈ 2.582, so the half-width is ≈ 3.182 * 2.582 / 2 ≈
		// 4.108.
		for (double x : new double[] { 10, 12, 14, 16 })
			s.add(x);
		Method halfWidth = ExperimentParamVariation.class.getDeclaredMethod("getConfidenceHalfWidth");
		halfWidth.setAccessible(true);
		// 4 runs: t at 95 % for 3 degrees of freedom is 3.182
		assertEquals(3.182 * s.deviation() / 2, (Double) halfWidth.invoke(v), 1e-9);
		Method reached = ExperimentParamVariation.class.getDeclaredMethod("isConfidenceReached");
		reached.setAccessible(true);
		// half-width 4.93: within 5 % of the mean 100, not of the last value 95.35
		s.reset();
		for (double x : new double[] { 101.55, 101.55, 101.55, 95.35 })
			s.add(x);
		assertTrue((Boolean) reached.invoke(v));
		// a last value outside the interval does not end the iteration: half-width 2.96, mean 11.25
		s.reset();
		for (double x : new double[] { 10, 10, 10, 10, 10, 10, 10, 20 })
			s.add(x);
		// 5 % of the mean 11.25 is about 0.56, far below the half-width 2.96.
		assertFalse((Boolean) reached.invoke(v));
	}

	/** Minimizes over x in 0..10 (step 1) and y in 0..5 with x + y <= 8, set up as generated code does in reset(). */
	static class Optimization extends ExperimentOptimization {
		private static final long serialVersionUID = 1L;
		/**
		 * Final fields, so every reset() registers the same variable and constraint objects again.
		 */
		final COptQuestVariable x = new COptQuestVariable(), y = new COptQuestVariable();
		final COptQuestConstraint sum = new COptQuestConstraint();

		@Override
		public ActiveObject createRoot(Engine engine) {
			return new Model(engine);
		}

		@Override
		public void setupRootParameters(ActiveObject root, boolean load) {
			((Model) root).a = (int) getCurrentParamValue(x);
		}

		@Override
		public void setupEngine(Engine engine) {
			engine.setVMethods(12454);
		}

		@Override
		public void reset() {
			setParameterVariableName(x, "x");
			setParameterVariableLowerBound(x, 0);
			setParameterVariableUpperBound(x, 10);
			setParameterVariableStepSize(x, 1);
			addParameterVariable(x);
			setParameterVariableName(y, "y");
			setParameterVariableLowerBound(y, 0);
			setParameterVariableUpperBound(y, 5);
			addParameterVariable(y);
			setObjectiveMinimize();
			addLinearConstraintVariable(sum, x, 1);
			addLinearConstraintVariable(sum, y, 1);
			setLinearConstraintRHS(sum, 8);
			addConstraint(sum);
			setMaximumIterations(50);
			setFixedReplicationsNumber(3);
		}
	}

	@Test
	public void eachFreshRunSetsUpANewOptimizer() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Optimization o = new Optimization();
		// reset() has not run yet, so the iteration limit is still unset.
		assertEquals(-1, o.getMaximumIterations());
		// a fresh run resets the experiment: the optimizer exists before the setup in reset() registers to it
		o.resetExperiment();
		assertEquals(50, o.getMaximumIterations());
		assertEquals(0, o.getCurrentIteration());
		// equations are read against the registered variables
		COptQuestStringConstraint known = new COptQuestStringConstraint(), unknown = new COptQuestStringConstraint();
		// Names only x and y, both registered by reset().
		o.setConstraintEquation(known, "x - 2*y >= 1");
		o.addConstraint(known);
		o.setConstraintEquation(unknown, "x + z <= 3");
		try {
			o.addConstraint(unknown);
			fail("equation over an unregistered variable accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'z'"));
		}
		// the next fresh run registers the same variables again, to a new optimizer
		o.resetExperiment();
		assertEquals(0, o.getCurrentIteration());
		try {
			// reset() has already registered x to this optimizer.
			o.addParameterVariable(o.x);
			fail("variable registered twice");
		} catch (RuntimeException expected) {
		}
		// the constraint's terms, declared again, still read x + y <= 8
		Method holds = COptQuestConstraint.class.getDeclaredMethod("holds", double[].class);
		holds.setAccessible(true);
		// 5 + 3 = 8 meets the bound and 6 + 3 = 9 does not. Had the second reset() doubled the
		// terms to 2x + 2y, 5 and 3 would give 16 and fail.
		assertTrue((Boolean) holds.invoke(o.sum, new double[] { 5, 3 }));
		assertFalse((Boolean) holds.invoke(o.sum, new double[] { 6, 3 }));
	}
}
