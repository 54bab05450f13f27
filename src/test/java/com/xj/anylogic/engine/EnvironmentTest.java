/*
 * Two tests start a Town holding six Persons that share one Environment, then drive the
 * environment's layout, network and step settings. The first checks positions after start and
 * after a ring layout, ring-lattice links, and step counts after running. The second rebuilds
 * random and small-world networks 400 times and compares the mean connection count per person with
 * its expected value, within 0.15.
 */
package com.xj.anylogic.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Agents in an environment: placed, laid out on a ring, connected in a ring lattice and stepped.
 */
public class EnvironmentTest {

	static class Person extends Agent {
		private static final long serialVersionUID = 1L;
		int steps;

		Person(Engine e, ActiveObject owner) {
			super(e, owner, null);
			e.unregisterActiveObjectWithEquations(this);
		}

		@Override
		public void onStep() {
			steps++;
		}
	}

	static class Town extends ActiveObject {
		private static final long serialVersionUID = 1L;
		final Environment environment = new Environment(this);
		final Person[] people = new Person[6];
		int generations;

		Town(Engine e) {
			super(e, null, null);
		}

		@Override
		public void beforeStructureGeneration() {
			generations++;
		}

		@Override
		public void create() {
			for (int i = 0; i < people.length; i++) {
				people[i] = new Person(getEngine(), this);
				people[i].setEnvironment(environment);
			}
		}

		@Override
		public void start() {
			environment.enableSteps(1);
		}
	}

	@Test
	public void agentsAreLaidOutAndConnectedInARingAndStepped() {
		Engine engine = TestExperiment.newEngine();
		Town town = new Town(engine);
		engine.start(town);
		// After start, each person lies inside the 500 by 500 square, 0 inclusive to 500
		// exclusive.
		for (Person p : town.people)
			assertTrue(p.x >= 0 && p.x < 500 && p.y >= 0 && p.y < 500);

		town.environment.setLayoutType(Environment.LAYOUT_RING);
		town.environment.applyLayout();
		town.environment.setNetworkRingLattice(2);
		town.environment.applyNetwork();

		int n = town.people.length;
		for (int i = 0; i < n; i++) {
			Person p = town.people[i];
			// The ring layout puts each person on a circle of radius 250 centred at (250, 250).
			assertEquals(250, Math.hypot(p.x - 250, p.y - 250), 1e-9);
			// A ring lattice of degree 2 links each person to one neighbour on each side only; for
			// i = 0, (i + n - 1) % n wraps to index 5.
			assertEquals(2, p.getConnectionsNumber());
			assertTrue(p.isConnectedTo(town.people[(i + 1) % n]));
			assertTrue(p.isConnectedTo(town.people[(i + n - 1) % n]));
		}
		// Laying out and connecting again after start did not generate the structure a second
		// time.
		assertEquals(1, town.generations);

		// Steps run every 1 time unit from time 0, so running to 3.5 steps at 0, 1, 2 and 3: four
		// steps.
		TestExperiment.runTo(engine, 3.5);
		for (Person p : town.people)
			assertEquals(4, p.steps);
	}

	@Test
	public void randomNetworksTryEachPairOnce() {
		Engine engine = TestExperiment.newEngine();
		Town town = new Town(engine);
		engine.start(town);
		int n = town.people.length, rebuilds = 400;
		double random = 0, smallWorld = 0;
		for (int i = 0; i < rebuilds; i++) {
			town.environment.setNetworkRandom(2);
			town.environment.applyNetwork();
			for (Person p : town.people)
				random += p.getConnectionsNumber();
			// with no neighbour links kept, each pair is linked with p = 2/(6-2-1)
			town.environment.setNetworkSmallWorld(2, 0);
			town.environment.applyNetwork();
			for (Person p : town.people)
				smallWorld += p.getConnectionsNumber();
		}
		assertEquals(2, random / n / rebuilds, 0.15);
		// Each person has 5 possible partners, each linked with probability 2/3, giving a mean of
		// about 3.33 links.
		assertEquals(5 * 2.0 / 3, smallWorld / n / rebuilds, 0.15);
	}
}
