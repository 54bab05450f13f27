/*
 * Checks the discrete statistics of a known sample, the confidence of the mean for small counts,
 * and the time weighting of continuous statistics.
 */
package com.xj.anylogic.engine.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StatisticsTest {

	@Test
	public void discreteStatisticsOfAKnownSample() {
		StatisticsDiscrete s = new StatisticsDiscrete();
		// The sum is 40 and the mean 5; the squared deviations sum to 32, and the sample variance
		// divides by n - 1, giving 32 / 7.
		for (double x : new double[] {2, 4, 4, 4, 5, 5, 7, 9}) {
			s.add(x);
		}
		assertEquals(8, s.count());
		assertEquals(5, s.mean(), 1e-12);
		assertEquals(2, s.min(), 0);
		assertEquals(9, s.max(), 0);
		assertEquals(40, s.sum(), 0);
		assertEquals(32.0 / 7, s.variance(), 1e-12);
		assertEquals(Math.sqrt(32.0 / 7), s.deviation(), 1e-12);
		// 8 values have 7 degrees of freedom: t = 2.365
		assertEquals(2.365 * Math.sqrt(32.0 / 7) / Math.sqrt(8), s.meanConfidence(), 1e-9);

		StatisticsDiscrete one = new StatisticsDiscrete();
		// No values give 0 and one value gives infinity; 3, 4, 5 have deviation 1, which leaves t
		// / sqrt(3).
		assertEquals(0, one.meanConfidence(), 0);
		one.add(3);
		assertEquals(Double.POSITIVE_INFINITY, one.meanConfidence(), 0);
		// 3 values have 2 degrees of freedom: t = 4.303
		one.add(4);
		one.add(5);
		assertEquals(4.303 / Math.sqrt(3), one.meanConfidence(), 1e-9);
	}

	@Test
	public void continuousStatisticsAreTimeWeighted() {
		StatisticsContinuous s = new StatisticsContinuous();
		s.add(2, 0);
		s.add(4, 3);
		// 2 held for 3 time units, then 4 for 2
		assertEquals(2.8, s.mean(5), 1e-12);
		assertEquals(0.96, s.variance(5), 1e-9);
		assertEquals(14, s.integral(5), 1e-12);
		assertEquals(2, s.mean(), 1e-12);
		assertEquals(2, s.min(), 0);
		assertEquals(4, s.max(), 0);
		StatisticsContinuous constant = new StatisticsContinuous();
		for (int t = 0; t < 4; t++)
			constant.add(0.1, t);
		// A constant 0.1, though not exact in binary, must give a deviation and a confidence of
		// exactly 0.
		assertEquals(0, constant.deviation(), 0);
		assertEquals(0, constant.meanConfidence(), 0);
		try {
			// Time 2 comes before the last add at time 3, so this add must throw.
			s.add(1, 2);
			fail("time went backwards");
		} catch (RuntimeException expected) {
		}
	}
}
