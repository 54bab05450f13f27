/*
 * Builds each chart type from fixed data and paints it off-screen through draw. It then checks, by
 * counting exact pixel colours, that every series colour shows inside the plot area, and checks
 * the tab-separated text that the chart's copyToClipboard returns. The helpers dataSet, list and
 * item build the constructor arguments. Inside draw, the component must be given its bounds before
 * refresh and printAll, so it has a size to paint at.
 */
package com.xj.anylogic.engine.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

import com.xj.anylogic.engine.Utilities;

/**
 * Each chart kind drawn the way a view shows it: the chart's component sized to the chart and
 * painted, here into an image. All charts are 300 x 200 with the picture at (40, 10), 240 x 140,
 * and the legend below.
 */
public class ChartsTest {
	/**
	 * The series colours differ from the white, black and gray passed as background, frame, text
	 * and grid colours, so each count in draw belongs to one series.
	 */
	static final Color RED = new Color(200, 0, 0), BLUE = new Color(0, 0, 200), GREEN = new Color(0, 150, 0);
	static final Color WHITE = Color.WHITE, BLACK = Color.BLACK, GRAY = Color.GRAY;

	/** Paints the chart and returns how many pixels of each colour lie inside the picture. */
	static int[] draw(Chart chart, Color... colors) {
		// The component gets the chart's full 300 x 200 bounds before refresh and printAll;
		// printAll paints the component and its children into the image's graphics, so no window
		// is needed.
		JComponent component = chart.getJComponent();
		component.setBounds(0, 0, 300, 200);
		chart.refresh();
		// In an ARGB image, unpainted pixels stay fully transparent, while Color.getRGB carries
		// alpha 255, so only opaque painted pixels can match.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		component.printAll(g);
		g.dispose();
		int[] counts = new int[colors.length];
		// Scans x 41..279 and y 11..149: the picture spans x 40..279 and y 10..149, so its left
		// edge column and top row are skipped and the legend below y 150 is left out. A pixel
		// counts only on an exact RGB match, so blended anti-aliased edges add nothing.
		for (int x = 41; x < 280; x++) {
			for (int y = 11; y < 150; y++) {
				for (int i = 0; i < colors.length; i++) {
					if (image.getRGB(x, y) == colors[i].getRGB()) {
						counts[i]++;
					}
				}
			}
		}
		return counts;
	}

	/**
	 * Each colour needs more than 20 matching pixels, so a few stray edge pixels cannot pass for a
	 * drawn series; the failure message lists all counts.
	 */
	static void assertVisible(int[] counts) {
		for (int i = 0; i < counts.length; i++) {
			assertTrue("colour " + i + " drawn: " + Arrays.toString(counts), counts[i] > 20);
		}
	}

	/**
	 * Reads the arguments as x, y pairs into a data set of capacity 100; an odd count throws
	 * ArrayIndexOutOfBoundsException at the missing y.
	 */
	static DataSet dataSet(double... xy) {
		DataSet ds = new DataSet(100);
		for (int i = 0; i < xy.length; i += 2) {
			ds.add(xy[i], xy[i + 1]);
		}
		return ds;
	}

	/**
	 * Copies into an ArrayList so the list can be modified, unlike the fixed-size view that
	 * Arrays.asList returns.
	 */
	static <T> List<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	static DataItem item(double value) {
		DataItem item = new DataItem();
		item.setValue(value);
		return item;
	}

	@Test
	public void timeCharts() {
		DataSet queue = dataSet(0, 1, 4, 3, 8, 2);
		TimePlot plot = new TimePlot(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, 10, Chart.SCALE_AUTO, 0, 0, 1, 1, GRAY, BLACK,
				list(queue), list("Queue"), list(new Chart2DPlot.Appearance(RED, true, 1, 3f, 0)));
		assertVisible(draw(plot, RED));
		// The text has a header row with an empty first cell and the series name, then one row per
		// point, each ending in a tab; the point (4, 3) appears as its two formatted numbers.
		String text = plot.copyToClipboard();
		assertTrue(text, text.startsWith("\tQueue\t\n"));
		assertTrue(text, text.contains(Utilities.format(4) + "\t" + Utilities.format(3) + "\t\n"));

		TimeStackChart stack = new TimeStackChart(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, 10, Chart.SCALE_AUTO, 0, 1, 1, GRAY, BLACK,
				list(dataSet(0, 2, 8, 2), dataSet(0, 1, 8, 3)), list("A", "B"), list(RED, BLUE));
		assertVisible(draw(stack, RED, BLUE));
		assertTrue(stack.copyToClipboard().startsWith("\tA\tB\t\n"));

		// Values above 2 map to red and the rest to blue: the series 1, 3, 3 is blue from time 0
		// to 5 and red after that, so both colours must show.
		TimeColorChart.ColorMap map = new TimeColorChart.ColorMap() {
			@Override
			public Color colorFromDouble(double d) {
				return d > 2 ? RED : BLUE;
			}
		};
		TimeColorChart colors = new TimeColorChart(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, 10, 0.8, 1, GRAY, BLACK, list(dataSet(0, 1, 5, 3, 9, 3)), list("State"), map);
		assertVisible(draw(colors, RED, BLUE));
		assertTrue(colors.copyToClipboard().startsWith("\tState\t\n"));
	}

	@Test
	public void plotDrawsSeriesAndGreysUnselectedOnes() {
		DataSet a = dataSet(0, 0, 5, 10, 10, 5), b = dataSet(0, 5, 10, 0);
		Plot plot = new Plot(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, Chart.SCALE_AUTO, 0, 0, Chart.SCALE_AUTO, 0, 0, 1, 1, GRAY, BLACK,
				list(a, b), list("a", "b"), list(new Chart2DPlot.Appearance(RED, true, 1, 3f, 0),
						new Chart2DPlot.Appearance(BLUE, true, 1, 3f, 0)));
		assertVisible(draw(plot, RED, BLUE));
		// Selecting series a greys the other one: b's blue disappears and b is drawn in gainsboro,
		// while a keeps its red.
		plot.selectItem(0, true);
		int[] counts = draw(plot, RED, BLUE, Chart.gainsboroColor);
		assertEquals(0, counts[1]);
		assertTrue(Arrays.toString(counts), counts[0] > 20 && counts[2] > 20);
		// A plot's clipboard text gives each series' name followed by its data set's own text.
		assertEquals("a\n" + a + "\nb\n" + b + "\n", plot.copyToClipboard());
	}

	@Test
	public void barPieAndStackCharts() {
		BarChart bars = new BarChart(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0, 100, 0.6, 1, GRAY, BLACK,
				list(item(1), item(3)), list("one", "three"), list(RED, BLUE));
		assertVisible(draw(bars, RED, BLUE));
		assertEquals("one\t" + Utilities.format(1) + "\nthree\t" + Utilities.format(3) + "\n", bars.copyToClipboard());

		PieChart pie = new PieChart(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, list(item(1), item(3)), list("one", "three"), list(RED, BLUE));
		assertVisible(draw(pie, RED, BLUE));
		// The pie row carries the value and its share of the total: 3 out of 1 + 3 is 0.75.
		assertTrue(pie.copyToClipboard().endsWith("three\t" + Utilities.format(3) + "\t" + Utilities.format(0.75) + "\n"));

		StackChart stack = new StackChart(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 100, 0.6, 1, GRAY, BLACK,
				list(item(1), item(3)), list("one", "three"), list(RED, BLUE));
		int[] counts = draw(stack, RED, BLUE);
		assertVisible(counts);
		// the segments' lengths follow the values
		assertTrue(Arrays.toString(counts), counts[1] > 2 * counts[0]);
		// The first row shows the value 1 and its share 0.25 of the total 4.
		assertTrue(stack.copyToClipboard().startsWith("one\t" + Utilities.format(1) + "\t" + Utilities.format(0.25) + "\n"));
	}

	@Test
	public void histogramCharts() {
		// Ten bins of width 1 over 0..10, with 0.1 low and 0.1 high percentiles; the values 0,
		// 0.1, ..., 9.9 put ten into each bin.
		HistogramSimpleData data = new HistogramSimpleData(10, 0, 10, true, true, 0.1, 0.1);
		for (int i = 0; i < 100; i++) {
			data.add(i / 10.0);
		}
		Histogram histogram = new Histogram(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, 1, 1, GRAY, BLACK, true, false, false, 0.8,
				list((HistogramData) data), list("Delay"), list(new Histogram.Appearance(GREEN, BLUE, RED, BLACK, 1f, BLACK)));
		// percentile bars in the low and high colours, the rest in the PDF colour
		assertVisible(draw(histogram, GREEN, RED, BLUE));
		assertEquals("Delay\n" + data + "\n", histogram.copyToClipboard());

		Histogram2DData data2D = new Histogram2DData(4, 0, 4, 5, 0, 5, null);
		for (int i = 0; i < 100; i++) {
			// x takes the four bin centres 0.5..3.5, and y, as 7i mod 5, takes the five centres
			// 0.5..4.5. Since i mod 20 fixes both, each of the 20 cells gets 5 of the 100 values.
			data2D.add(i % 4 + 0.5, (i * 7) % 5 + 0.5);
		}
		Histogram2D histogram2D = new Histogram2D(null, true, 0, 0, 300, 200, null, null, 40, 10, 240, 140, WHITE, BLACK, BLACK,
				30, Chart.SOUTH, 1, 1, GRAY, BLACK, false, list(data2D), list("Load"), list(new Histogram2D.Appearance(RED)));
		assertVisible(draw(histogram2D, RED));
		assertEquals("Load\n" + data2D + "\n", histogram2D.copyToClipboard());
	}
}
