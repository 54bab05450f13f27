/*
 * Fills one experiment object's data items with a fixed series of 40 values, saves it with
 * ParamReader.saveExperiment, opens the file into a fresh experiment object whose items are mostly
 * null, and compares counts, extremes, distributions and chart data. Saving the opened object
 * again must give back the first file exactly, which checks the round trip in both directions.
 */
package com.xj.anylogic.engine.internal.support;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.ExperimentSimulation;
import com.xj.anylogic.engine.analysis.Chart;
import com.xj.anylogic.engine.analysis.Chart2DPlot;
import com.xj.anylogic.engine.analysis.DataSet;
import com.xj.anylogic.engine.analysis.Histogram2DData;
import com.xj.anylogic.engine.analysis.HistogramSimpleData;
import com.xj.anylogic.engine.analysis.HistogramSmartData;
import com.xj.anylogic.engine.analysis.StatisticsContinuous;
import com.xj.anylogic.engine.analysis.StatisticsDiscrete;
import com.xj.anylogic.engine.analysis.TimePlot;

/**
 * Saving and opening experiment results: each data item of the experiment class is written to
 * the text file and read back.
 */
public class ParamReaderTest {

	/** An experiment class with one data item of each kind, set up as the model's experiment is. */
	public static class Results extends ExperimentSimulation<ActiveObject> {
		/**
		 * Holds at most 20 points: after the 40 adds the test expects 20 back, both saved and
		 * opened.
		 */
		public DataSet data = new DataSet(20);
		public StatisticsDiscrete stats = new StatisticsDiscrete();
		public StatisticsContinuous timeStats = new StatisticsContinuous();
		public HistogramSimpleData simple = new HistogramSimpleData(5, 0, 5, true, true, 0.1, 0.1);
		public HistogramSmartData smart = new HistogramSmartData(10, 1, true, true, 0.1, 0.1);
		public Histogram2DData twoD = new Histogram2DData(3, 0, 3, 4, 0, 4, null);
		// A chart of two data sets recorded at different times, as the model's KPI plot is
		public DataSet kpi = new DataSet(20), mean = new DataSet(20);
		/**
		 * Field initializers run in declaration order, so kpi and mean must stay declared above
		 * the plot or it would be handed nulls.
		 */
		public TimePlot plot = new TimePlot(this, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, Color.white,
				Color.black, Color.black, 30, Chart.SOUTH, 10, Chart.SCALE_AUTO, 0, 0, 1, 1, Color.gray, Color.black,
				new ArrayList<>(Arrays.asList(kpi, mean)), new ArrayList<>(Arrays.asList("kpi", "mean")), new ArrayList<>(Arrays.asList(
						new Chart2DPlot.Appearance(Color.red, true, 1, 1f, 0), new Chart2DPlot.Appearance(Color.blue, true, 1, 1f, 0))));

		@Override
		public ActiveObject createRoot(Engine engine) {
			// The test never starts a run, so no root is built.
			return null;
		}

		@Override
		public void setupRootParameters(ActiveObject root, boolean restored) {
		}

		@Override
		public void setupEngine(Engine engine) {
			engine.setVMethods(12454);
		}
	}

	@Test
	public void savedResultsAreOpenedAgainEqual() throws Exception {
		Results saved = new Results();
		for (int i = 0; i < 40; i++) {
			// v cycles through -3..7; for i = 0, 1, 2 it is -3, 4 and 0, so simple gets values
			// 0.5..5.5 and smart gets -9..21.
			int v = (i * 7) % 11 - 3;
			saved.data.add(i, v);
			saved.stats.add(v);
			saved.timeStats.add(v, i);
			saved.simple.add(v / 2.0 + 2);
			saved.smart.add(v * 3);
			saved.twoD.add(i % 3 + 0.5, v / 2.0 + 2);
			saved.kpi.add(i, v);
			// Only even i, at half-step times 0.5, 2.5, ..., 38.5, so mean's 20 points never share
			// an x with kpi's integer times.
			if (i % 2 == 0)
				saved.mean.add(i + 0.5, v);
		}
		File file = File.createTempFile("results", ".txt");
		file.deleteOnExit();
		ParamReader.saveExperiment(saved, file, null);

		// Empty fields: each item is built from its section of the file
		Results opened = new Results();
		// kpi, mean and plot are left as built, so their fresh empty instances are what must hold
		// the read data, and the plot still refers to them.
		opened.data = null;
		opened.stats = null;
		opened.timeStats = null;
		opened.simple = null;
		opened.smart = null;
		opened.twoD = null;
		ParamReader.loadExperiment(opened, file, null);

		assertEquals(20, opened.data.size());
		assertEquals(saved.data.getY(19), opened.data.getY(19), 0);
		// Unlike the data set, the statistics keep all 40 values in their count.
		assertEquals(40, opened.stats.count());
		assertEquals(saved.stats.max(), opened.stats.max(), 0);
		assertEquals(saved.timeStats.integral(), opened.timeStats.integral(), 1e-3);
		assertEquals(40, opened.simple.count());
		assertEquals(saved.simple.getCDF(2), opened.simple.getCDF(2), 0);
		assertEquals(saved.simple.getPDFOutsideLow(), opened.simple.getPDFOutsideLow(), 0);
		assertEquals(saved.smart.getXMin(), opened.smart.getXMin(), 0);
		assertEquals(saved.smart.getPDF(4), opened.smart.getPDF(4), 0);
		assertEquals(saved.twoD.getCDF(1, 2), opened.twoD.getCDF(1, 2), 0);
		assertEquals(20, opened.kpi.size());
		assertEquals(20, opened.mean.size());
		// Point 19 comes from i = 38: x = 38.5 and v = 266 % 11 - 3 = -1.
		assertEquals(saved.mean.getX(19), opened.mean.getX(19), 0);
		assertEquals(saved.mean.getY(19), opened.mean.getY(19), 0);

		File again = File.createTempFile("results", ".txt");
		again.deleteOnExit();
		ParamReader.saveExperiment(opened, again, null);
		// Any value the reader drops or rounds would show as a difference between the two texts.
		assertEquals(new String(Files.readAllBytes(file.toPath())), new String(Files.readAllBytes(again.toPath())));
	}
}
