/*
 * Checks the bin counts, PDF, CDF and percentile indexes of the fixed-range, self-adjusting and
 * two-dimensional histograms, using small samples whose results can be worked out by hand.
 */
package com.xj.anylogic.engine.analysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HistogramTest {

	@Test
	public void fixedRangeHistogram() {
		HistogramSimpleData h = new HistogramSimpleData(5, 0, 5, true, true, 0.2, 0.2);
		// Ten values over five unit bins on 0..5: -1 falls below the range and 7 above it. The PDF
		// divides by all ten values, so bin 2's three 2.5s give 0.3.
		for (double x : new double[] {-1, 0.5, 1.5, 1.5, 2.5, 2.5, 2.5, 3.5, 4.5, 7}) {
			h.add(x);
		}
		assertEquals(0.1, h.getPDF(0), 1e-12);
		assertEquals(0.3, h.getPDF(2), 1e-12);
		assertEquals(0.3, h.getMaxPDF(), 1e-12);
		assertEquals(0.1, h.getPDFOutsideLow(), 1e-12);
		assertEquals(0.1, h.getPDFOutsideHigh(), 1e-12);
		// the CDF starts with the values below the range
		assertEquals(0.2, h.getCDF(0), 1e-12);
		assertEquals(0.9, h.getCDF(4), 1e-12);
		assertEquals(0, h.lowPercentileIndex);
		assertEquals(3, h.highPercentileIndex);
		// The mean also counts the out-of-range values: (-1 + 0.5 + 3 + 7.5 + 3.5 + 4.5 + 7) / 10
		// = 2.5.
		assertEquals(2.5, h.mean(), 1e-12);

		// New limits clear the counts. Five bins over 0..10 are each 2 wide, so 7 falls in bin 3
		// as the only value.
		h.setMinMax(0, 10);
		assertEquals(0, h.count());
		h.add(7);
		assertEquals(1, h.getPDF(3), 0);
		assertEquals(1, h.getCDF(4), 0);
		assertEquals(0, h.getPDFOutsideHigh(), 0);
	}

	@Test
	public void selfAdjustingHistogramCoversAllValues() {
		HistogramSmartData h = new HistogramSmartData(10, 1, true, true, 0.1, 0.1);
		h.add(5.5);
		assertEquals(1, h.getIntervalWidth(), 0);
		// 25 lies outside the unit-width range, so the width grows to 3 and the ten bins cover
		// 5..35.
		h.add(25);
		assertEquals(3, h.getIntervalWidth(), 0);
		assertEquals(5, h.getXMin(), 0);
		assertEquals(35, h.getXMax(), 0);
		// -20 widens the bins again, to 6 over -22..26, which is eight bins of 6; the PDF over the
		// active bins must still sum to 1.
		h.add(-20);
		assertEquals(6, h.getIntervalWidth(), 0);
		assertEquals(-22, h.getXMin(), 0);
		assertEquals(26, h.getXMax(), 0);
		double sum = 0;
		for (int i = h.getFirstIndex(); i < h.getFirstIndex() + h.getActiveCount(); i++) {
			sum += h.getPDF(i);
		}
		assertEquals(1, sum, 1e-12);
		assertEquals(1, h.getCDF(h.getFirstIndex() + h.getActiveCount() - 1), 1e-12);
		assertEquals(1.0 / 3, h.getPDF(2), 1e-12);
		assertEquals(2, h.lowPercentileIndex);
		assertEquals(9, h.highPercentileIndex);

		// a value on the upper edge after widening is counted in the last bin
		HistogramSmartData edge = new HistogramSmartData(6, 0.1, true, true, 0.1, 0.1);
		edge.add(19);
		edge.add(55);
		assertEquals(2, edge.count());
		assertEquals(1, edge.getCDF(edge.getFirstIndex() + edge.getActiveCount() - 1), 1e-12);
	}

	@Test
	public void twoDimensionalHistogram() {
		// Two x bins over 0..2, each with its own four y bins over 0..4. Column 0 gets four
		// values: two in y bin 1, one below and one above. Its PDF and CDF are per column: bin 1
		// is 2 / 4, and CDF(0, 1) is 0.25 below plus 0.5.
		Histogram2DData d = new Histogram2DData(2, 0, 2, 4, 0, 4, null);
		d.add(0.5, 1.5);
		d.add(0.5, 1.7);
		d.add(0.5, -1);
		d.add(0.5, 9);
		d.add(1.5, 3.5);
		d.add(5, 1);	// outside the x range: dropped
		assertEquals(4, d.count(0));
		assertEquals(1, d.count(1));
		assertEquals(0.5, d.getPDF(0, 1), 1e-12);
		assertEquals(0.75, d.getCDF(0, 1), 1e-12);
		assertEquals(0.25, d.getPDFOutsideLow(0), 1e-12);
		assertEquals(0.25, d.getPDFOutsideHigh(0), 1e-12);
		assertEquals(1, d.getCDF(1, 3), 1e-12);
	}
}
