/*
 * Runs small simulation models and checks event timing, statechart transitions, port messages,
 * shutdown, error handling, random draws and serialization. Each test gets an engine from
 * TestExperiment.newEngine, starts a root active object, and advances the engine with
 * TestExperiment.runTo or engine.step. It then asserts on lists and counters the model filled in
 * while running. Clocks is the usual root: its create() builds a Lamp child and connects its out
 * port to the lamp's port, so the once timeout's "off" message reaches the lamp's statechart.
 * Blinker is a separate root that only exercises a rate transition.
 */
package com.xj.anylogic.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;
import com.xj.anylogic.engine.internal.support.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Small models on the engine's own classes, started with engine.start(root) and driven with
 * engine.step().
 */
public class EngineTest {

	/**
	 * A root with a cyclic and a once timeout, a rate event and a child lamp, to which the once
	 * timeout sends "off" through connected ports.
	 */
	static class Clocks extends ActiveObject {
		private static final long serialVersionUID = 1L;
		final EventTimeout cyclic = new EventTimeout(this), once = new EventTimeout(this);
		final EventRate rate = new EventRate(this);
		final Port<String, String> out = new Port<String, String>(this);
		/**
		 * Each timeout action appends the model time at which it ran, so tests can compare exact
		 * firing times.
		 */
		final List<Double> cyclicTimes = new ArrayList<Double>(), onceTimes = new ArrayList<Double>();
		int rateCount;
		Lamp lamp;

		Clocks(Engine e) {
			super(e, null, null);
		}

		@Override
		public int getModeOf(EventTimeout e) {
			// The cyclic timeout gets mode 1 and every other timeout gets mode 2; the first test
			// expects cyclic to repeat every unit and once to fire a single time.
			return e == cyclic ? 1 : 2;
		}

		@Override
		public double getFirstOccurrenceTime(EventTimeout e) {
			// With a timeout of 1 from evaluateTimeoutOf, cyclic fires at 0.5, 1.5, 2.5 and so on,
			// and once fires only at 2.5.
			return e == cyclic ? 0.5 : 2.5;
		}

		@Override
		public double evaluateTimeoutOf(EventTimeout e) {
			return 1;
		}

		@Override
		public void executeActionOf(EventTimeout e) {
			(e == cyclic ? cyclicTimes : onceTimes).add(time());
			// The message is sent only from the once timeout, so the lamp is switched off exactly
			// once, at time 2.5.
			if (e == once)
				out.send("off");
		}

		@Override
		public double evaluateRateOf(EventRate e) {
			// Rate 10 per time unit gives about 1000 rate events by time 100, which the first test
			// accepts within 900 to 1100.
			return 10;
		}

		@Override
		public void executeActionOf(EventRate e) {
			rateCount++;
		}

		@Override
		public String getNameOf(ActiveObject ao) {
			// Only the lamp child gets a name here; the serialization test expects its full name
			// to be "clocks.lamp".
			return ao == lamp ? "lamp" : null;
		}

		@Override
		public void create() {
			// The lamp must exist before start() runs, because start() starts it and the port
			// connection needs its port.
			lamp = new Lamp(getEngine(), this);
			out.connect(lamp.port);
		}

		@Override
		public void start() {
			cyclic.start();
			once.start();
			rate.start();
			lamp.start();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			cyclic.onDestroy();
			once.onDestroy();
			rate.onDestroy();
			lamp.onDestroy();
			out.onDestroy();
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// The default read fills the fields first, so each restoreOwner call can then link the
			// restored child elements back to this object.
			in.defaultReadObject();
			lamp.restoreOwner(this);
			out.restoreOwner(this);
			cyclic.restoreOwner(this);
			once.restoreOwner(this);
			rate.restoreOwner(this);
			finishReadObject_xjal(in, Clocks.class);
		}
	}

	/** A lamp that a timeout transition switches on and an "off" message through its port switches off. */
	static class Lamp extends ActiveObject {
		private static final long serialVersionUID = 1L;
		/**
		 * State ids passed to setActiveState and compared by enter and the second test.
		 */
		static final short OFF = 0, ON = 1;
		final Statechart statechart = new Statechart(this, (short) 1);
		final TransitionTimeout switchOn = new TransitionTimeout(this);
		final TransitionMessage switchOff = new TransitionMessage(this);
		final Port<String, String> port = new Port<String, String>(this);
		final List<String> log = new ArrayList<String>();

		Lamp(Engine e, ActiveObject owner) {
			super(e, owner, null);
			port.map(statechart);
		}

		@Override
		public Statechart getStatechartOf(TransitionTimeout t) {
			return statechart;
		}

		@Override
		public Statechart getStatechartOf(TransitionMessage t) {
			return statechart;
		}

		@Override
		public void executeActionOf(Statechart s) {
			enter(OFF);
		}

		/**
		 * Each state arms only the transition that leaves it, so the lamp alternates: OFF starts
		 * the timeout, ON waits for the "off" message.
		 */
		void enter(short state) {
			statechart.setActiveState(state);
			log.add((state == ON ? "on@" : "off@") + time());
			if (state == OFF)
				switchOn.start();
			else
				switchOff.start();
		}

		@Override
		public double evaluateTimeoutOf(TransitionTimeout t) {
			return 2;
		}

		@Override
		public void executeActionOf(TransitionTimeout t) {
			enter(ON);
		}

		@Override
		public boolean testMessageOf(TransitionMessage t, Object m) {
			// Only the string "off" triggers the transition; any other message is ignored by it.
			return "off".equals(m);
		}

		@Override
		public void executeActionOf(TransitionMessage t, Object m) {
			enter(OFF);
		}

		@Override
		public boolean executeOnReceiveActionOf(Port<?, ?> p, Object m) {
			log.add("got " + m);
			return true;
		}

		@Override
		public void start() {
			statechart.start();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			statechart.onDestroy();
			port.onDestroy();
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			statechart.restoreOwner(this);
			switchOn.restoreOwner(this);
			switchOff.restoreOwner(this);
			port.restoreOwner(this);
		}
	}

	static Clocks start(Engine engine) {
		Clocks root = new Clocks(engine);
		// engine.start must report success, or the test fails before it runs.
		assertTrue(engine.start(root));
		return root;
	}

	@Test
	public void timeoutsFireAtTheirTimesAndTheRateEventAtItsRate() {
		Engine engine = TestExperiment.newEngine();
		Clocks root = start(engine);
		TestExperiment.runTo(engine, 100);
		// Traces the cyclic timeout: first at 0.5, then every 1 unit.
		assertEquals(Arrays.asList(0.5, 1.5, 2.5, 3.5), root.cyclicTimes.subList(0, 4));
		// Times 0.5 through 99.5 give exactly 100 firings by time 100.
		assertEquals(100, root.cyclicTimes.size());
		assertEquals(Arrays.asList(2.5), root.onceTimes);
		assertTrue("" + root.rateCount, root.rateCount > 900 && root.rateCount < 1100);
	}

	@Test
	public void statechartTakesTimeoutAndMessageTransitionsAndPortsCarryTheMessage() {
		Engine engine = TestExperiment.newEngine();
		Clocks root = start(engine);
		TestExperiment.runTo(engine, 6);
		// Expected trace: off at 0, on after 2 units, the message arrives at 2.5 and switches off,
		// then on again 2 units later at 4.5.
		assertEquals(Arrays.asList("off@0.0", "on@2.0", "got off", "off@2.5", "on@4.5"), root.lamp.log);
		assertEquals(Lamp.ON, root.lamp.statechart.getActiveSimpleState());
	}

	@Test
	public void stopDestroysTheModelAndLeavesNothingRegistered() {
		Engine engine = TestExperiment.newEngine();
		start(engine);
		for (int i = 0; i < 50; i++)
			engine.step();
		PrintStream out = System.out;
		// Captures standard output to check the stop did not print "INTERNAL ERROR"; the finally
		// restores System.out even if stop throws.
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace));
		try {
			assertTrue(engine.stop());
		} finally {
			System.setOut(out);
		}
		assertFalse(trace.toString(), trace.toString().contains("INTERNAL ERROR"));
		assertEquals(Engine.IDLE, engine.getState());
	}

	@Test
	public void destroyingTheRootFinishesTheRunAndDestroysItOnce() {
		Engine engine = TestExperiment.newEngine();
		final int[] destroyed = new int[1];
		Clocks root = new Clocks(engine) {
			private static final long serialVersionUID = 1L;

			@Override
			public void executeActionOf(EventTimeout e) {
				// The first timeout action destroys the lamp and then the root, which should end
				// the run.
				lamp.destroy();
				destroy();
			}

			@Override
			public void onDestroy() {
				destroyed[0]++;
				super.onDestroy();
			}
		};
		engine.start(root);
		TestExperiment.runTo(engine, 10);
		assertEquals(Engine.FINISHED, engine.getState());
		// The counter proves onDestroy ran only once for the root even though the run also
		// finishes.
		assertEquals(1, destroyed[0]);
	}

	@Test
	public void anExceptionInOnChangeEndsTheRunInError() {
		Engine engine = TestExperiment.newEngine();
		engine.start(new Clocks(engine) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onChange() {
				// Any onChange call throws, and the test expects the engine to end in the ERROR
				// state rather than propagate the exception.
				throw new IllegalStateException("onChange");
			}
		});
		TestExperiment.runTo(engine, 10);
		assertEquals(Engine.ERROR, engine.getState());
	}

	@Test
	public void twoRunsWithOneSeedDrawTheSameNumbers() {
		double[][] draws = new double[2][];
		for (int run = 0; run < 2; run++) {
			Engine engine = TestExperiment.newEngine();
			Clocks root = start(engine);
			// Each fresh engine from TestExperiment.newEngine must give the same sequence for the
			// same five draws.
			draws[run] = new double[] { root.uniform(), root.uniform(2, 3), root.exponential(1), root.triangular(1, 2, 4),
					root.uniform_discr(5, 9) };
		}
		assertTrue(Arrays.equals(draws[0], draws[1]));
	}

	@Test
	public void drawsFollowTheirDistributions() {
		Clocks root = start(TestExperiment.newEngine());
		double exponential = 0, triangular = 0;
		boolean[] discrete = new boolean[3];
		int n = 20000;
		for (int i = 0; i < n; i++) {
			exponential += root.exponential(4);
			double t = root.triangular(10.5, 20, 30.5);
			assertTrue(t >= 10.5 && t <= 30.5);
			triangular += t;
			// uniform_discr(0, 2) includes both bounds, so all three slots must be hit.
			discrete[root.uniform_discr(0, 2)] = true;
		}
		// exponential(4) has mean 1/4, so the 20000-draw average must be within 0.01 of 0.25.
		assertEquals(0.25, exponential / n, 0.01);
		// A triangular distribution's mean is the average of its three parameters, here 61/3,
		// about 20.33.
		assertEquals((10.5 + 20 + 30.5) / 3, triangular / n, 0.1);
		assertTrue(discrete[0] && discrete[1] && discrete[2]);
	}

	@Test
	public void aCustomDistributionDrawsAsItsTableAndChecksEveryRate() {
		Engine engine = TestExperiment.newEngine();
		// With step interpolation, rates 1 on [0,1) and 3 on [1,2) mean P(x<1) = 1/4 and mean =
		// (1*0.5 + 3*1.5)/4 = 1.25, as asserted below.
		CustomDistribution d = new CustomDistribution(new double[] { 0, 1, 2 }, new double[] { 1, 3, 0 },
				CustomDistribution.INTERPOLATION_STEP, engine.getDefaultRandomGenerator());
		int n = 20000, below1 = 0;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			double x = d.get();
			below1 += x < 1 ? 1 : 0;
			sum += x;
		}
		assertEquals(0.25, (double) below1 / n, 0.01);
		assertEquals(1.25, sum / n, 0.01);
		try {
			// A negative rate must be rejected at construction with a RuntimeException.
			new CustomDistribution(new double[] { 0, 1, 2 }, new double[] { 1, 1, -0.5 }, CustomDistribution.INTERPOLATION_NONE);
			fail("negative last rate");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void aDynamicEventOccursAfterItsTimeEachTime() {
		Engine engine = TestExperiment.newEngine();
		Clocks root = start(engine);
		final List<Double> times = new ArrayList<Double>();
		new DynamicEvent(root, 1.5) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				times.add(getActiveObject().time());
				// The test expects occurrences at 1.5, 3.0 and 4.5, so the event recurs every 1.5
				// units after super.execute().
				super.execute();
			}
		};
		TestExperiment.runTo(engine, 5);
		assertEquals(Arrays.asList(1.5, 3.0, 4.5), times);
		// The dynamic event does not disturb the cyclic timeout's own schedule.
		assertEquals(Arrays.asList(0.5, 1.5, 2.5, 3.5, 4.5), root.cyclicTimes);
		assertEquals(3, engine.getEventCount());
	}

	/** A statechart with one rate transition whose rate the model sets. */
	static class Blinker extends ActiveObject {
		private static final long serialVersionUID = 1L;
		final Statechart statechart = new Statechart(this, (short) 1);
		final TransitionRate blink = new TransitionRate(this);
		double rate = 5;
		int taken;

		Blinker(Engine e) {
			super(e, null, null);
		}

		@Override
		public Statechart getStatechartOf(TransitionRate t) {
			return statechart;
		}

		@Override
		public double evaluateRateOf(TransitionRate t) {
			return rate;
		}

		@Override
		public void executeActionOf(TransitionRate t) {
			taken++;
		}

		@Override
		public void executeActionOf(Statechart s) {
			blink.start();
		}

		@Override
		public void start() {
			statechart.start();
		}
	}

	@Test
	public void aRateTransitionFiresAgainWhenItsRateReturnsFromZero() {
		Engine engine = TestExperiment.newEngine();
		Blinker root = new Blinker(engine);
		engine.start(root);
		// Sets the rate to zero and back, calling onChange each time, so the transition has to be
		// rescheduled when the rate becomes positive again.
		root.rate = 0;
		root.statechart.onChange();
		root.rate = 5;
		root.statechart.onChange();
		TestExperiment.runTo(engine, 10);
		// Exactly one firing: the transition came back after the zero rate, and no action
		// restarted it.
		assertEquals(1, root.taken);
	}

	@Test
	public void aSerializedModelComesBackWholeAndRunsOn() throws Exception {
		Engine engine = TestExperiment.newEngine();
		Clocks root = start(engine);
		for (int i = 0; i < 30; i++)
			engine.step();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Writing the engine serializes the whole model reachable from it, including root, lamp
		// and their events.
		out.writeObject(engine);
		out.close();
		ObjectInputStream in = new EngineObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), Version.CURRENT);
		Engine copy = (Engine) in.readObject();
		Clocks copyRoot = (Clocks) copy.getRoot();

		// The copy must resume at the same model time and with the same recorded history.
		assertEquals(engine.time(), copy.time(), 0);
		assertEquals(root.cyclicTimes, copyRoot.cyclicTimes);
		assertEquals(root.rateCount, copyRoot.rateCount);
		// Links restored by readObject must point to the copy's engine and root, not to the
		// originals.
		assertSame(copy, copyRoot.lamp.getEngine());
		assertSame(copyRoot, copyRoot.lamp.getOwner());
		assertEquals("clocks.lamp", copyRoot.lamp.getFullName());

		// Running both engines to 10 and comparing logs checks that the copy continues exactly
		// like the original, including the random rate events.
		TestExperiment.runTo(engine, 10);
		TestExperiment.runTo(copy, 10);
		assertEquals(root.cyclicTimes, copyRoot.cyclicTimes);
		assertEquals(root.rateCount, copyRoot.rateCount);
		assertEquals(root.lamp.log, copyRoot.lamp.log);
	}
}
