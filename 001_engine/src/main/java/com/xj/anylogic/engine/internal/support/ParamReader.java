/*
 * Saves an experiment's charts and statistics items to a semicolon-separated text file and loads
 * them back. saveExperiment finds the experiment's chart and SectionWriter fields by reflection.
 * It writes each chart, in field-name order, as a header naming the chart and its items, then an
 * appearance or colour block, then the data, and afterwards writes each remaining SectionWriter
 * field as its own section. loadExperiment walks the same layout with a one-line look-ahead. It
 * matches names to fields, creates missing items through resolveItem and readItem, and adds the
 * items back to their charts. readItem works out an item's class from the first lines of its body
 * while the LineReader is remembering, so the body can be read again. The number, colour and
 * prefix helpers serve both directions, and each operation runs inside the engine's model mutexes.
 */
package com.xj.anylogic.engine.internal.support;

import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.analysis.BarChart;
import com.xj.anylogic.engine.analysis.Chart;
import com.xj.anylogic.engine.analysis.Chart1D;
import com.xj.anylogic.engine.analysis.Chart2DPlot;
import com.xj.anylogic.engine.analysis.ChartItem;
import com.xj.anylogic.engine.analysis.DataItem;
import com.xj.anylogic.engine.analysis.DataSet;
import com.xj.anylogic.engine.analysis.Histogram;
import com.xj.anylogic.engine.analysis.Histogram2D;
import com.xj.anylogic.engine.analysis.Histogram2DData;
import com.xj.anylogic.engine.analysis.HistogramData;
import com.xj.anylogic.engine.analysis.HistogramSimpleData;
import com.xj.anylogic.engine.analysis.HistogramSmartData;
import com.xj.anylogic.engine.analysis.PieChart;
import com.xj.anylogic.engine.analysis.Plot;
import com.xj.anylogic.engine.analysis.StackChart;
import com.xj.anylogic.engine.analysis.StatisticsContinuous;
import com.xj.anylogic.engine.analysis.StatisticsDiscrete;
import com.xj.anylogic.engine.analysis.TimeColorChart;
import com.xj.anylogic.engine.analysis.TimePlot;
import com.xj.anylogic.engine.analysis.TimeStackChart;
import com.xj.anylogic.engine.internal.progress.ProgressJobs;

import lombok.SneakyThrows;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ParamReader {

	/**
	 * Text written for NaN. parseDouble compares against it only after both number formats have
	 * failed to parse the input.
	 */
	private static final String NAN_TEXT =                              //$NON-NLS-1$
		new PackedString(new long[] {-650002318969434771L, 6795532736629019446L, 5713458393130149172L}).toString();
	/**
	 * Text written for positive infinity, recognised again by parseDouble through an exact equals
	 * match.
	 */
	private static final String POSITIVE_INFINITY_TEXT =                //$NON-NLS-1$
		new PackedString(new long[] {6414994533837566960L, -5641261843473505660L, -4819932179531500151L}).toString();
	/**
	 * Text written for negative infinity, recognised again by parseDouble through an exact equals
	 * match.
	 */
	private static final String NEGATIVE_INFINITY_TEXT =                //$NON-NLS-1$
		new PackedString(new long[] {-4987143087773996912L, -7258755648677308910L, -1098367311652628239L}).toString();
	/**
	 * Shared static formats used by both formatDouble and parseDouble. DecimalFormat instances are
	 * not synchronized, so these must not be used from several threads at once.
	 */
	private static final DecimalFormat plainFormat;
	private static final DecimalFormat scientificFormat;

	static {
		// Grouping is turned off, so the output has no thousands separators and keeps at most
		// three fraction digits: 1234.56789 becomes "1234.568". The symbols come from the default
		// locale, so the decimal separator in the file follows that locale.
		plainFormat = new DecimalFormat("#,##0.###");                   //$NON-NLS-1$
		plainFormat.setGroupingUsed(false);
		// Keeps one integer digit and up to three fraction digits in the mantissa: 12345678901
		// becomes "1.235E10" and 0.0005 becomes "5E-4".
		scientificFormat = new DecimalFormat("0.###E0");                //$NON-NLS-1$
		scientificFormat.setGroupingUsed(false);
	}

	/**
	 * Gives the three special values their fixed texts first, because DecimalFormat would print
	 * its own locale symbols for them. Ordinary values then go through one of the two formats.
	 */
	public static String formatDouble(double value) {
		if (value == Double.NEGATIVE_INFINITY) {
			return NEGATIVE_INFINITY_TEXT;
		}

		if (value == Double.POSITIVE_INFINITY) {
			return POSITIVE_INFINITY_TEXT;
		}

		if (Double.isNaN(value)) {
			return NAN_TEXT;
		}

		// Scientific notation is used for magnitudes above 9999999999 or nonzero magnitudes below
		// 0.001. Zero stays plain "0", 0.001 stays "0.001", and 0.0009 becomes "9E-4".
		if (Math.abs(value) > 9999999999d || (Math.abs(value) < 0.001d && value != 0)) {
			return scientificFormat.format(value);
		}

		return plainFormat.format(value);
	}

	@SneakyThrows
	public static double parseDouble(String string) {
		try {
			return plainFormat.parse(string).doubleValue();
		}
		catch (Exception ex) {
		}

		try {
			return scientificFormat.parse(string).doubleValue();
		}
		catch (Exception ex) {
		}

		if (NEGATIVE_INFINITY_TEXT.equals(string)) {
			return Double.NEGATIVE_INFINITY;
		}

		if (POSITIVE_INFINITY_TEXT.equals(string)) {
			return Double.POSITIVE_INFINITY;
		}

		if (NAN_TEXT.equals(string)) {
			return Double.NaN;
		}

		// The message ends with the rejected input followed by a closing quote character.
		throw new Exception(new PackedString(new long[] {7413489206105889220L, 4289303122247444374L, 894728306516478859L,
			3620985818307176924L, 6752077834235911645L, -3358292174501624189L, 42665775326744905L}).toString() + string + '"');
	}

	/**
	 * Produces the quoted form, for example "\"#FFFF0000\"" for opaque red.
	 */
	public static String colorToString(Color color) {
		return colorToString(color, true);
	}

	/**
	 * getRGB packs alpha, red, green and blue into one int. toHexString prints it unsigned without
	 * leading zeros, so opaque colours give eight digits, while a fully transparent pure blue
	 * gives "#FF". parseColor reads both forms back to the same colour.
	 */
	private static String colorToString(Color color, boolean quotes) {
		return (quotes ? "\"" : "") + "#" + Integer.toHexString(color.getRGB()).toUpperCase(Locale.ENGLISH) + (quotes ? "\"" : "");
	}

	/**
	 * Reverses colorToString and accepts the value with or without quotes and with or without '#'.
	 */
	public static Color parseColor(String string) {
		string = unquote(string);
		if (string.startsWith("#")) {
			string = string.substring(1);
		}

		// Parsing as a long lets eight hex digits with alpha at 0x80 or above fit. For "FFFF0000"
		// that is 4294901760, which is above Integer.MAX_VALUE, so 2^32 is subtracted to give
		// -65536. The true flag keeps the alpha byte.
		long argb = Long.parseLong(string, 16);
		return new Color((int) (argb > Integer.MAX_VALUE ? argb - 0x100000000L : argb), true);
	}

	/**
	 * Writes the file in two phases under the model write mutex. First, each non-null chart field
	 * is written in name order, and the items it holds are crossed off leftItems. Then every
	 * SectionWriter field still left is written as a standalone section. When a job is given,
	 * progress is reported as the share of named items already written.
	 */
	@SneakyThrows
	public static void saveExperiment(Experiment experiment, File file, ProgressJobs.DialogJob job) {
		((ExecutionMode) experiment.getEngine().getVMethods()).ensureValid();

		synchronized (experiment.getEngine().mutexModelWrite) {
			// Opens the file for writing, replacing any previous content, before any field is
			// read.
			PrintWriter writer = new PrintWriter(file);
			// The sink hands the same writer to each item's writeBody, so item bodies land between
			// the chart lines in file order.
			PrintWriterSink sink = new PrintWriterSink(writer);

			try {
				// getDeclaredFields returns only the fields declared by the experiment's own
				// class, not those it inherits.
				Field[] fields = experiment.getClass().getDeclaredFields();
				// names maps each item object to its field name. leftItems holds items not yet
				// written. The TreeMap keeps charts sorted by field name, which fixes their order
				// in the file.
				Map<SectionWriter, String> names = new HashMap<SectionWriter, String>();
				Set<SectionWriter> leftItems = new HashSet<SectionWriter>();
				SortedMap<String, Chart> charts = new TreeMap<String, Chart>();

				// A field is checked against both kinds, so a type that is both a chart and a
				// SectionWriter lands in both collections.
				for (Field f : fields) {
					if (SectionWriter.class.isAssignableFrom(f.getType())) {
						// Access is granted only for the read and restored in the finally block,
						// so a field that was inaccessible before ends up inaccessible again.
						boolean wasAccessible = f.isAccessible();
						if (!wasAccessible) {
							f.setAccessible(true);
						}

						try {
							SectionWriter item = (SectionWriter) f.get(experiment);
							if (item != null) {
								// Keys are the item objects themselves. If one object sits in two
								// fields, the later field's name wins, and leftItems still holds
								// it once.
								names.put(item, f.getName());
								leftItems.add(item);
							}
						}
						finally {
							if (!wasAccessible) {
								f.setAccessible(false);
							}
						}
					}

					if (Chart.class.isAssignableFrom(f.getType())) {
						boolean wasAccessible = f.isAccessible();
						if (!wasAccessible) {
							f.setAccessible(true);
						}

						try {
							String name = f.getName();
							Chart chart = (Chart) f.get(experiment);
							if (chart != null) {
								charts.put(name, chart);
							}
						}
						finally {
							if (!wasAccessible) {
								f.setAccessible(false);
							}
						}
					}
				}

				charts: for (Map.Entry<String, Chart> chartEntry : charts.entrySet()) {
					String name = chartEntry.getKey();
					Chart chart = chartEntry.getValue();

					Class<?> type = null;
					Class<?> chartClass = chart.getClass();
					// chartTypeNames is a HashMap, so the candidate classes are tried in no fixed
					// order, and the first class the chart's class is assignable to becomes its
					// type.
					for (Class<?> mayBeType : chartTypeNames().keySet()) {
						if (mayBeType.isAssignableFrom(chartClass)) {
							type = mayBeType;
							break;
						}
					}

					// A chart of none of the listed kinds is skipped entirely and writes nothing.
					if (type == null) {
						assert false;
						continue;
					}

					// The header line reads, for a TimePlot field c holding items a and b:
					// "c:TimePlot";"Item";"a";"b". The loader splits it at ';' and at the first
					// ':' of the first cell.
					writer.print('"');
					writer.print(name);
					writer.print(':');
					writer.print(type.getSimpleName());
					writer.print('"');
					writer.print(';');
					writer.print('"');
					writer.print("Item");

					for (int i = 0; i < chart.getCount(); i++) {
						String itemName = names.get(chart.get(i));
						if (itemName == null) {
							// An item that is not held by any field gets a synthetic name, for
							// example "_c_item_0" for the first item of chart c.
							itemName = "_" + name + "_item_" + i;
						}

						writer.print('"');
						writer.print(';');
						writer.print('"');
						writer.print(itemName);
					}

					writer.println('"');
					// An empty chart is followed by one blank line and nothing else. The loader
					// sees a header with only two cells and consumes exactly that blank line.
					if (chart.getCount() == 0) {
						writer.println();
						continue charts;
					}

					if (chart instanceof Chart1D) {
						Chart1D chart1D = (Chart1D) chart;

						// The leading ';' leaves the first cell empty, so the "Color" label lines
						// up under "Item", for example ;"Color";"#FFFF0000";"#FF0000FF". The false
						// flag avoids doubled quotes, because the quotes are printed here.
						writer.print(';');
						writer.print('"');
						writer.print("Color");
						for (int i = 0; i < chart.getCount(); i++) {
							writer.print('"');
							writer.print(';');
							writer.print('"');
							writer.print(colorToString(chart1D.getColor(i), false));
						}

						writer.println('"');
					} else if (chart instanceof TimeColorChart) {
						// Time colour charts write no appearance row; only the blank line below
						// follows their header.
						;
					} else if (chart instanceof Histogram2D) {
						Histogram2D histogram2D = (Histogram2D) chart;

						writer.print(';');
						writer.print('"');
						writer.print("Color");
						for (int i = 0; i < chart.getCount(); i++) {
							writer.print('"');
							writer.print(';');
							writer.print('"');
							writer.print(colorToString(histogram2D.getColor(i), false));
						}

						writer.println('"');
					} else if (chart instanceof TimeStackChart) {
						TimeStackChart timeStackChart = (TimeStackChart) chart;

						writer.print(';');
						writer.print('"');
						writer.print("Color");
						for (int i = 0; i < chart.getCount(); i++) {
							writer.print('"');
							writer.print(';');
							writer.print('"');
							writer.print(colorToString(timeStackChart.getColor(i), false));
						}

						writer.println('"');
					} else {
						// Each item's appearance fills its own sorted map through SettingsHandler,
						// so keys come out in alphabetical order.
						@SuppressWarnings("unchecked")
						SortedMap<String, String>[] options = new SortedMap[chart.getCount()];
						for (int i = 0; i < options.length; i++) {
							options[i] = new TreeMap<String, String>();
						}

						if (chart instanceof Chart2DPlot) {
							Chart2DPlot chart2DPlot = (Chart2DPlot) chart;

							for (int i = 0; i < options.length; i++) {
								((SettingsHandler) chart2DPlot.getAppearance(i)).applySettings(options[i]);
							}
						} else if (chart instanceof Histogram) {
							Histogram histogram = (Histogram) chart;

							for (int i = 0; i < options.length; i++) {
								((SettingsHandler) histogram.getAppearance(i)).applySettings(options[i]);
							}
						} else {
							assert false;
						}

						// The keys of the first item drive the rows, and each row reads
						// ;"key";v1;v2. Values are printed without quotes, and an item lacking a
						// key prints "null".
						if (options.length > 0) {
							for (String key : options[0].keySet()) {
								writer.print(';');
								writer.print('"');
								writer.print(key);
								writer.print('"');
								for (int i = 0; i < options.length; i++) {
									writer.print(';');
									writer.print(options[i].get(key));
								}

								writer.println();
							}
						}
					}

					// This blank line ends the appearance block. The loader reads it with its
					// separator read, or uses it to stop its key-row loop.
					writer.println();

					// A TimePlot is written as one table. The first column is the merged time of
					// all series, followed by one column per series and, when needed, a second
					// group of columns holding only exact points.
					if (chart instanceof TimePlot) {
						Collection<double[]> rows = new ArrayList<double[]>();
						List<Boolean[]> startModes = null;
						// Each item of a TimePlot is cast to DataSet, so a TimePlot item of any
						// other kind stops the save with a ClassCastException.
						DataSet[] data = new DataSet[chart.getCount()];

						for (int i = 0; i < data.length; i++) {
							DataSet dataSet = (DataSet) chart.get(i);
							data[i] = dataSet;
							leftItems.remove(dataSet);

							if (job != null && !names.isEmpty()) {
								// Progress is the share of named items already consumed. With 4
								// named items and 1 left, 100 - 1*100/4 gives 75. The long
								// multiply keeps the product from overflowing.
								job.reportPercent(100 - (int) (leftItems.size() * 100L / names.size()));
							}
						}

						// offsets[i] is the index of the last point of series i already used, and
						// -1 means no point has been used yet.
						int[] offsets = new int[data.length];
						Arrays.fill(offsets, -1);

						// Each pass picks the smallest next x across all series, which is a k-way
						// merge. It relies on each series' x values being non-decreasing, and it
						// ends when every series is used up.
						while (true) { /* BIG LOOP */
                            double time = 0;
							boolean selected = false;
							for (int i = 0; i < data.length; i++) {
								DataSet child = data[i];

								if (child.size() > 0 && offsets[i] + 1 < child.size()) {
									if (!selected || child.getX(offsets[i] + 1) < time) {
										time = child.getX(offsets[i] + 1);
										selected = true;
									}
								}
							}

							if (!selected) { /* BIG LOOP BREAK */
								break;
							}

							// Every series whose next x equals the chosen time advances together,
							// so equal times from several series share one row.
							for (int i = 0; i < data.length; i++) {
								DataSet child = data[i];

								if (offsets[i] + 1 < child.size() && child.getX(offsets[i] + 1) == time) {
									offsets[i]++;
								}
							}

		                    double[] row = new double[1 + data.length];
							row[0] = time;
							Boolean[] startMode = null;

	                        for (int i = 0; i < data.length; i++) {
	                        	DataSet child = data[i];

	                            int current = offsets[i];

	                            // The series has not started at this time, so a null flag leaves
	                            // its cell empty in both column groups.
	                            if (current < 0) {
									if (startMode == null) {
										startMode = new Boolean[data.length];
										Arrays.fill(startMode, Boolean.FALSE);
									}

									startMode[i] = null;
								}
	                            else {
									// A point exactly at this time is copied as is, and its flag
									// stays FALSE, so the value appears in both groups.
									if (child.getX(current) == time) {
										row[i + 1] = child.getY(current);
									}
									else if (current < child.size() - 1) {
										if (startMode == null) {
											startMode = new Boolean[data.length];
											Arrays.fill(startMode, Boolean.FALSE);
										}

										startMode[i] = Boolean.TRUE;
										double dx = child.getX(current + 1) - child.getX(current);
			                            double dy = child.getY(current + 1) - child.getY(current);
			                            row[i + 1] = child.getY(current) + dy * (time - child.getX(current)) / dx;
									}
									else {
										if (startMode == null) {
											startMode = new Boolean[data.length];
											Arrays.fill(startMode, Boolean.FALSE);
										}

										startMode[i] = null;
									}
								}
	                        }

	                        // Flag arrays are built lazily and stored by row index. Earlier rows
	                        // that needed none are padded with null, which later means every cell
	                        // of that row is written.
	                        if (startMode != null) {
								if (startModes == null) {
									startModes = new ArrayList<Boolean[]>();
								}

								while (startModes.size() < rows.size()) {
									startModes.add(null);
								}

								startModes.add(startMode);
							}

	                        rows.add(row);
                        } /* BIG LOOP END */

						for (int i = 0; i < chart.getCount(); i++) {
							String title = chart.getTitle(i);
							writer.print(';');
							writer.print('"');
							writer.print(title);
							writer.print('"');
						}

						// The titles are repeated for the exact-point group only when some row had
						// a flag array.
						if (startModes != null) {
							for (int i = 0; i < chart.getCount(); i++) {
								String title = chart.getTitle(i);
								writer.print(';');
								writer.print('"');
								writer.print(title);
								writer.print('"');
							}
						}

						writer.println();

						int index = 0;
						for (double[] row : rows) {
							writer.print(formatDouble(row[0]));

							// Rows beyond the last flagged row, or every row when no flags were
							// made, get null flags and print all their values.
							Boolean[] flags = startModes != null && index < startModes.size() ? startModes.get(index) : null;
							for (int i = 1; i < row.length; i++) {
								writer.print(';');
								// The first group prints exact and interpolated values; a null
								// flag, meaning before the start or after the end, leaves the cell
								// empty.
								if (flags == null || flags[i - 1] != null) {
									writer.print(formatDouble(row[i]));
								}
							}

							if (startModes != null) {
								for (int i = 1; i < row.length; i++) {
									writer.print(';');
									// The second group prints only the values that fall exactly on
									// a point.
									if (flags == null || Boolean.FALSE.equals(flags[i - 1])) {
										writer.print(formatDouble(row[i]));
									}
								}
							}

							index++;
							writer.println();
						}

						writer.println();
					}
					else if (chart instanceof Chart1D) {
						Chart1D chart1D = (Chart1D) chart;
						for (int i = 0; i < chart.getCount(); i++) {
							DataItem dataItem = (DataItem) chart1D.get(i);
							writer.print('"');
							writer.print(chart1D.getTitle(i));
							writer.print('"');
							writer.print(';');
							writer.println(formatDouble(dataItem.getValue()));

							// Here progress is computed before the item is crossed off, so it lags
							// one item behind the other branches.
							if (job != null && !names.isEmpty()) {
								job.reportPercent(100 - (int) (leftItems.size() * 100L / names.size()));
							}

							leftItems.remove(dataItem);
						}

						writer.println();
					}
					else {
						// All other kinds write a quoted title line and let the item write its own
						// body through the sink.
						for (int i = 0; i < chart.getCount(); i++) {
							ChartItem chartItem = chart.get(i);

							writer.print('"');
							writer.print(chart.getTitle(i));
							writer.println('"');
							chartItem.writeBody(sink, true);
							leftItems.remove(chartItem);

							if (job != null && !names.isEmpty()) {
								job.reportPercent(100 - (int) (leftItems.size() * 100L / names.size()));
							}
						}

					}
				}

				// Items not shown by any chart are sorted by field name so their order in the file
				// is stable.
				SortedMap<String, SectionWriter> leftItemMap = new TreeMap<String, SectionWriter>();
				for (SectionWriter item : leftItems) {
					String name = names.get(item);
					if (name == null) {
						assert false;
						continue;
					}

					leftItemMap.put(name, item);
				}

				for (Map.Entry<String, SectionWriter> entry : leftItemMap.entrySet()) {
					// The name is printed without quotes and holds no ':'. That is how the loader
					// tells an item section from a chart header.
					writer.println(entry.getKey());
					SectionWriter item = entry.getValue();
					item.writeBody(sink, true);
					leftItems.remove(item);

					if (job != null && !names.isEmpty()) {
						job.reportPercent(100 - (int) (leftItems.size() * 100L / names.size()));
					}
				}

				assert leftItems.isEmpty();
			}
			finally {
				writer.close();
			}
		}
	}

	@SneakyThrows
	@SuppressWarnings("rawtypes")
	public static void loadExperiment(Experiment experiment, File file, ProgressJobs.DialogJob job) {
		((ExecutionMode) experiment.getEngine().getVMethods()).ensureValid();

		// Both model mutexes are held, read first and then write, for the whole load.
		synchronized (experiment.getEngine().mutexModelRead) {
			synchronized (experiment.getEngine().mutexModelWrite) {
				LineReader reader = new LineReader(new FileReader(file));

				try {
					Field[] fields = experiment.getClass().getDeclaredFields();
					// items maps names to the items already loaded in this run. It drives progress
					// and stops a shared DataSet from being filled twice.
					Map<String, SectionWriter> items = new HashMap<String, SectionWriter>();
					int totalItems = 0;

					// Only chart and SectionWriter fields can be matched by name, and totalItems
					// counts the SectionWriter fields as the progress denominator.
					Map<String, Field> namedFields = new HashMap<String, Field>();
					for (Field f : fields) {
						Class<?> type = f.getType();
						boolean itemContainer = SectionWriter.class.isAssignableFrom(type);

						if (Chart.class.isAssignableFrom(type) || itemContainer) {
							namedFields.put(f.getName(), f);
						}

						if (itemContainer) {
							totalItems ++;
						}
					}

					// One-line look-ahead. An item's readBody returns the line that follows its
					// body, and the next pass uses that line instead of reading a new one.
					String prevLine = null;
					// Splits on ';' and swallows any whitespace around it.
					Pattern pattern = Pattern.compile("\\s*\\;\\s*");
					Map<Class<?>, String> types = chartTypeNames();
					// Maps each chart kind to the item class it expects, used when no field fixes
					// an item's type.
					Map<Class<?>, Class<?>> itemTypes = new HashMap<Class<?>, Class<?>>();

					itemTypes.put(BarChart.class, DataItem.class);
					itemTypes.put(PieChart.class, DataItem.class);
					itemTypes.put(StackChart.class, DataItem.class);

					itemTypes.put(Plot.class, DataSet.class);
					itemTypes.put(TimePlot.class, DataSet.class);
					itemTypes.put(TimeColorChart.class, DataSet.class);
					itemTypes.put(TimeStackChart.class, DataSet.class);

					itemTypes.put(Histogram.class, HistogramData.class);
					itemTypes.put(Histogram2D.class, Histogram2DData.class);

					lines:
					while (true) {
						// Blank lines between sections are skipped. Reaching the end here is the
						// normal way the load finishes.
						if (prevLine == null) {
							do {
								prevLine = reader.readLine();
								if (prevLine == null) {
									items.clear();
									break lines;
								}
							}
							while (prevLine.length() == 0);
						}

						if (prevLine.indexOf(':') < 0) {
							String itemName = unquote(prevLine);
							prevLine = null;

							Field field = namedFields.get(itemName);
							if (field == null) {
								Utilities.traceln(new PackedString(new long[] {-4320815424227294817L, 3835376487797728530L, 7213898766154972930L, -4131510689373117397L, 6684688069294586113L, -8872972120656936026L, -7415932383163472222L, -2208203815607667804L, 2068526201383733654L, -7237946878289644725L, -6853556743325921981L}).toString() + itemName);
								continue;
							}

							SectionWriter retrieved;
							boolean makeAccessible = !field.isAccessible();
							if (makeAccessible) {
								field.setAccessible(true);
							}

							try {
								Object value = field.get(experiment);
								// An existing field value is reused. Otherwise readItem reads
								// ahead in the body to pick the class, and the new item is stored
								// in the field.
								if (value instanceof SectionWriter) {
									retrieved = (SectionWriter) value;
								}
								else {
									retrieved = readItem(reader, field.getType());
									field.set(experiment, retrieved);
								}
							}
							finally {
								if (makeAccessible) {
									field.setAccessible(false);
								}
							}

							// readBody returns the line after the body, which becomes the
							// look-ahead for the next section.
							prevLine = retrieved.readBody(reader);
							items.put(itemName, retrieved);

							if (job != null && totalItems > 0) {
								job.reportPercent((int) (items.size() * 100L / totalItems));
							}

							continue;
						}

						// For the header "c:TimePlot";"Item";"a";"b", the cells after unquoting
						// are c:TimePlot, Item, a and b, and item i is named by cell i + 2.
						String[] splitted = pattern.split(prevLine);
						prevLine = null;
						for (int j = 0; j < splitted.length; j++) {
							splitted[j] = unquote(splitted[j]);
						}

						int index = splitted[0].indexOf(':');
						if (index < 0) {
							assert false;
							continue;
						}

						String chartName = splitted[0].substring(0, index);
	                    Field field = namedFields.get(chartName);
	                    // A matching field that is not a chart is ignored. The chart's lines are
	                    // then still read, so parsing stays in step, but nothing is added.
	                    if (field != null && !Chart.class.isAssignableFrom(field.getType())) {
	                    	field = null;
	                    }

	                    boolean wasAccessible = field != null && !field.isAccessible();
						if (wasAccessible) {
	                    	field.setAccessible(true);
	                    }

						Chart chart;
	                    try {
	                    	chart = field != null ? (Chart) field.get(experiment) : null;
	                    }
	                    finally {
	                    	if (wasAccessible) {
	                    		field.setAccessible(false);
	                    	}
	                    }

	                    // The class of the actual chart is preferred, then the field's declared
	                    // type, and null when there is no field.
	                    Class<?> chartClass = chart != null ? chart.getClass() : (field != null ? field.getType() : null);
	                    if (chart == null) {
	                		Utilities.traceln(new PackedString(new long[] {-5371079587260199491L, -4115806821149650770L, 1281729363984869540L, -7811109094052722797L, -8330360466122184023L, -3814257779640352617L, -3287741254607555419L, 5992971406927372396L, 8655466255668953081L, 868180036441727236L, 2034450632974788974L}).toString() + chartName); //$NON-NLS-1$
	                	}
	                	else {
	                		// Existing items are removed so that the loaded ones replace them
	                		// rather than add to them.
	                		chart.removeAll();
	                	}

						Class<?> type = null;
						String prefix = null;

						String expectedType = splitted[0].substring(index + 1);
						// The text after ':' must equal one of the names from chartTypeNames,
						// otherwise the load fails just below.
						for (Map.Entry<Class<?>, String> entry2 : types.entrySet()) {
							if (expectedType.equals(entry2.getValue())) {
								type = entry2.getKey();
								break;
							}
						}

						if (type == null) {
							throw new Exception(new PackedString(new long[] {1492098654596305571L, -7077691134197156888L, -8181579349411909850L, 2382562895272252926L, -7105707031733529601L, -1555736871317084136L, -4985818630534358419L}).toString());
						}

						Class<?> chartItemType = itemTypes.get(type);

	                    // The chart in the experiment must be of the same kind as the file says.
	                    // For example, a Plot field cannot take a TimePlot section.
	                    if (chartClass != null) {
							for (Class<?> mayBeType : types.keySet()) {
								if (mayBeType.isAssignableFrom(chartClass)) {
									if (!mayBeType.equals(type)) {
										throw new Exception(new PackedString(new long[] {-4813378268078542689L, 4493606691780210700L, 1349341826813626925L, -6957042486441490566L, 8098080053276758209L, 5158378748209792122L, 1535349789147048821L}).toString() + mayBeType.getSimpleName() + new PackedString(new long[] {-1684940635251618465L, -5387759170538403986L, -7174166726191734069L, -2173821052996072083L, 8663879660968627682L}).toString() + type.getSimpleName() + ")"); //$NON-NLS-1$
									}

									break;
								}
							}
	                    }

						if (splitted.length < 2) {
							throw new Exception(new PackedString(new long[] {210587577596104363L, -867148500711878224L, 2461343720033961909L, -4379042239598281686L, -4472734688407186187L, -7913760175032003149L}).toString());
						}
						else if (splitted.length == 2) {
							if (reader.readLine() == null) {
								throw createEofException();
							}

							continue;
						}

						// options[i] holds the colour or appearance for the item named by
						// splitted[i + 2].
						Object[] options = new Object[splitted.length - 2];

						if (Chart1D.class.isAssignableFrom(type) ||
							Histogram2D.class.isAssignableFrom(type) ||
							TimeStackChart.class.isAssignableFrom(type)) {

							// The colour row must have as many cells as the header, with "Color"
							// in the second cell, because the first cell is empty. The blank line
							// after it is then consumed.
							String[] splittedLine = pattern.split(reader.readLine());
							if (splittedLine.length != splitted.length || !"Color".equals(unquote(splittedLine[1]))) { //$NON-NLS-1$
								throw new Exception(new PackedString(new long[] {-7617264396432626933L, -5244214733691936120L, -2829579947409397778L, -4452073943547984361L, -9142122387284737072L}).toString());
							}

							for (int i = 0; i < options.length; i++) {
								options[i] = parseColor(splittedLine[i + 2]);
							}

							if (reader.readLine() == null) {
								throw createEofException();
							}
						}
						else if (TimeColorChart.class.isAssignableFrom(type)) {
							if (reader.readLine() == null) {
								throw createEofException();
							}
						}
						else {
							// Reads rows of the form ;"key";v1;v2 until a blank line. The limit -1
							// keeps empty trailing values, and an empty or repeated key is
							// rejected.
							for (int i = 0; i < options.length; i++) {
								options[i] = new TreeMap<String, String>();
							}

							while (true) {
								String line = reader.readLine();
								if (line == null) {
									throw createEofException();
								}

								if (line.length() == 0) {
									break;
								}

								String[] splittedLine = pattern.split(line, -1);

								if (splittedLine.length != splitted.length || splittedLine[1].length() == 0 ||
										((Map<String, String>) options[0]).containsKey(splittedLine[1])) {
									throw new Exception(new PackedString(new long[] {-5811193580853008655L, -4651385632462994094L, -1851987615515389997L, 2530781055268697110L, 3034458244256151260L, -9153688461531962757L, 6913970051029673251L}).toString());
								}

								String key = unquote(splittedLine[1]);

								for (int i = 0; i < options.length; i++) {
									@SuppressWarnings("unchecked")
									Map<String, String> opt = (Map<String, String>) options[i];
									opt.put(key, unquote(splittedLine[i + 2]));
								}
							}

							// Each item starts from a fresh default appearance, which
							// restoreSettings then overwrites with the keys read from the file.
							for (int i = 0; i < options.length; i++) {
								SettingsHandler settingsHandler = null;
								if (Chart2DPlot.class.isAssignableFrom(type)) {
									settingsHandler = new Chart2DPlot.Appearance(Color.BLACK, true, 1, 1f, 0);
								}
								else if (Histogram.class.isAssignableFrom(type)) {
									settingsHandler = new Histogram.Appearance(Color.GREEN, Color.RED, Color.BLUE, Color.BLACK, 1f, Color.MAGENTA);
								}
								else {
									assert false;
								}

								settingsHandler.restoreSettings((Map<String, String>) options[i]);
								options[i] = settingsHandler;
							}
						}

						/* Real work actually starts here */

						if (Chart1D.class.isAssignableFrom(type)) {
							Chart1D chart1D = (Chart1D) chart;

							// Each item takes one line, "title";value, split at the first ';'.
							// When the chart is missing, the lines are still consumed, but no item
							// is created.
							for (int i = 0; i < options.length; i++) {
								String line = reader.readLine();
								if (line == null) {
									throw createEofException();
								}

								int index2 = line.indexOf(';');
								if (index2 < 0) {
									throw new Exception(new PackedString(new long[] {486566000975457993L, -6681261614696197407L, -4581291243932273202L, 5008615181853429428L, 3497853988917979711L, 2350694717081475195L, 6832000441625265569L, 1010622753972649972L, -4578663604074866299L}).toString());
								}

								if (chart1D != null) {
									DataItem newItem = (DataItem) resolveItem(experiment, splitted[i + 2], chartItemType, reader, items, namedFields);
									newItem.setValue(parseDouble(line.substring(index2 + 1)));
									chart1D.addDataItem(newItem, unquote(line.substring(0, index2)), (Color) options[i]);
									if (job != null && totalItems > 0) {
										job.reportPercent((int) (items.size() * 100L / totalItems));
									}
								}
							}

							// Consumes the blank line that ends the chart section.
							if (reader.readLine() == null) {
								throw createEofException();
							}
						}
						else if (TimePlot.class.isAssignableFrom(type)) {
							TimePlot timePlot = (TimePlot) chart;

							String line = reader.readLine();
							if (line == null) {
								throw createEofException();
							}

							String[] splittedLine = pattern.split(line, -1);
							// The title row needs a time cell plus one title per item. For two
							// items, at least 3 cells are required.
							if (splittedLine.length < options.length + 1) {
								throw new Exception(new PackedString(new long[] {-2477130774123983578L, 2768665356830982057L, 1826060347581149958L, -3251252398800520000L, -8833158234609247188L, 7772662378038144009L, 4400135641571322955L, -3011872975841165037L, 6666637964132544973L, -5495220272498362866L}).toString() + (options.length+1));
							}

							String[] names2 = new String[options.length];

							for (int i = 0; i < names2.length; i++) {
								names2[i] = unquote(splittedLine[i + 1]);
							}

							// rawData[0] collects the time strings and rawData[i] the cells of
							// series i. sizes counts the non-empty cells and becomes the initial
							// capacity of a new DataSet.
							List<?>[] rawData = new List[options.length + 1];
							for (int i = 0; i < rawData.length; i++) {
								rawData[i] = new ArrayList<Object>();
							}

							int[] sizes = new int[options.length];
							Arrays.fill(sizes, 0);

							while (true) {
								line = reader.readLine();
								if (line == null) {
									throw createEofException();
								}

								if (line.length() == 0) {
									break;
								}

								splittedLine = pattern.split(line, -1);
								if (splittedLine.length < rawData.length) {
									throw new Exception(new PackedString(new long[] {3772644573997886733L, 6246127535790260657L, 1772696852344130652L, 6830092367235653889L, 267365908852361763L, 6167904479213852049L, -1099407380563759231L, 9162401639366848685L, 1925662164049303901L, -7118875102279101282L}).toString() + rawData.length);
								}

								((List<String>) rawData[0]).add(splittedLine[0]);

								// The limit -1 keeps trailing empty cells, so every row has all its
								// columns. The last rawData.length - 1 cells are taken as the y values.
								// When the saved file has two column groups, these are the
								// exact-point columns.
								int offset = splittedLine.length - rawData.length;
								// For two series and a file with both column groups, each row has
								// 5 cells, so the offset is 5 - 3 = 2, and i = 1, 2 read cells 3
								// and 4.
								for (int i = 1; i < rawData.length; i++) {
									String s = splittedLine[i + offset];
									if (s.length() > 0) {
										sizes[i - 1]++;
									}

									((List<String>) rawData[i]).add(s);
								}
							}

							for (int i = 0; i < options.length; i++) {
								String fieldName = splitted[i + 2];
								DataSet dataSet = (DataSet) items.get(fieldName);
								if (dataSet == null) {
									Field field2 = namedFields.get(fieldName);
									if (field2 != null && !DataSet.class.isAssignableFrom(field2.getType())) {
										field2 = null;
									}

									// A DataSet is made only when there is a chart to hold it or a
									// field to keep it. Otherwise the column is read but dropped.
									if (chart != null || field2 != null) {
										boolean makeAccessible = field2 != null && !field2.isAccessible();
										if (makeAccessible) {
											field2.setAccessible(true);
										}

										try {
											if (field2 != null) {
												dataSet = (DataSet) field2.get(experiment);
											}

											if (dataSet == null) {
												dataSet = new DataSet(sizes[i]);
												if (field2 != null) {
													field2.set(experiment, dataSet);
												}
											}
										}
										finally {
											if (makeAccessible) {
												field2.setAccessible(false);
											}
										}
									}
								}

								if (dataSet != null) {
									// put returns null only the first time this name appears
									// during the load. A DataSet shared by several charts is
									// therefore reset and filled once, and later charts only add
									// it.
									if (items.put(fieldName, dataSet) == null) {
										dataSet.reset();

										@SuppressWarnings("unchecked")
										List<String> xColumn = (List<String>) rawData[0];
										@SuppressWarnings("unchecked")
										List<String> yColumn = (List<String>) rawData[i + 1];

										for (int j = 0; j < yColumn.size(); j++) {
											String yString = yColumn.get(j);
											// An empty cell means the series has no point at that
											// time, so no point is added.
											if (yString.length() > 0) {
												dataSet.add(parseDouble(xColumn.get(j)), parseDouble(yColumn.get(j)));
											}
										}
									}

									if (timePlot != null) {
										timePlot.addDataSet(dataSet, names2[i], (Chart2DPlot.Appearance) options[i]);
									}
								}
							}

							if (job != null && totalItems > 0) {
								job.reportPercent((int) (items.size() * 100L / totalItems));
							}
						}
						else {
							// Each item takes a title line, with blank lines before it skipped,
							// followed by the item's own body.
							for (int i = 0; i < options.length; i++) {
								String line;
								do {
	                                line = reader.readLine();
	                                if (line == null) {
										break;
									}
                                } while (line.length() == 0);

								String chartItemName = unquote(line);
								if (chartItemName == null) {
									throw createEofException();
								}

								// resolveItem may call readItem, which reads ahead in the body
								// while the reader is remembering, so readBody can then read the
								// body itself.
								SectionWriter parsedItem = resolveItem(experiment, splitted[i + 2], chartItemType, reader, items, namedFields);
								parsedItem.readBody(reader);

								// Items whose class does not suit the chart are traced and
								// skipped.
								if (chart instanceof Chart1D) {
									Chart1D chart1D = (Chart1D) chart;

									if (parsedItem instanceof DataItem) {
										chart1D.addDataItem((DataItem) parsedItem, chartItemName, Color.blue);
									}
									else {
										Utilities.traceln(new PackedString(new long[] {5381107085072675690L, 1793352380014499036L, 1115023434543358783L, 3553445347688627685L, 1007527946281105177L, 5963643700948210810L, 7728126811844385149L, -8720008062705446620L, 4023927990845071471L, 5278201062675953076L, 8727095558628730448L, 1411446450243464982L, 2601530503471678468L, 2671492877908884712L}).toString() + parsedItem);
										continue;
									}
								}
								else if (chart instanceof Histogram) {
									Histogram histogram2 = (Histogram) chart;

									if (parsedItem instanceof HistogramData) {
										histogram2.addHistogram((HistogramData) parsedItem, chartItemName, (Histogram.Appearance) options[i]);
									}
									else {
										Utilities.traceln(new PackedString(new long[] {5638918677124815169L, 3300314673252124566L, -3431486252853575435L, -891338319732684511L, -1241425318112212790L, 6623817736877592005L, -8157467813172944910L, -2378505530254166293L, -5295882251738713659L, -5955874316806024651L, -2972359259885616766L, -2232862529639517049L, -1081592320472515532L, 8844500295720915304L, 6005637414446268082L}).toString() + parsedItem);
									}
								}
								else if (chart instanceof Histogram2D) {
									Histogram2D histogram2d = (Histogram2D) chart;

									if (parsedItem instanceof Histogram2DData) {
										histogram2d.addHistogram2D((Histogram2DData) parsedItem, chartItemName, (Color) options[i]);
									}
									else {
										Utilities.traceln(new PackedString(new long[] {525411719172547434L, 8886170728220298962L, -1828529284904111951L, -7352407751514854261L, -6217340605609329344L, -8977607806030570646L, 8480550157955800768L, -3789145699755183783L, 556315833814674558L, -3765005407282765654L, 1462695777506889446L, -4341041678630926737L, -3054475812071518236L, -6806309843855430793L, -886431317633064307L}).toString() + parsedItem);
										continue;
									}
								}
								else if (parsedItem instanceof DataSet) {
									DataSet dataSet2 = (DataSet) parsedItem;

									if (chart instanceof Chart2DPlot) {
										Chart2DPlot chart2D = (Chart2DPlot) chart;
										chart2D.addDataSet(dataSet2, chartItemName, (Chart2DPlot.Appearance) options[i]);
									}
									else if (chart instanceof TimeColorChart) {
										TimeColorChart timeColorChart = (TimeColorChart) chart;
										timeColorChart.addDataSet(dataSet2, chartItemName);
									}
									else if (chart instanceof TimeStackChart) {
										TimeStackChart timeStackChart = (TimeStackChart) chart;
										timeStackChart.addDataSet(dataSet2, chartItemName, (Color) options[i]);
									}
									else {
										assert false;
									}
								}
								else {
									Utilities.traceln(new PackedString(new long[] {-3509520091774259733L, 8905004615629376804L, 6028274787807588389L, -6255601931819184641L, -1935465238552333531L, 6249791757833244281L, -4939878142514339409L, 1406613719465443766L, -492655945340793121L, 7132190261233852812L, -5262172609088116757L, -9173340182931825017L, 1482921400478086286L, 6002473140765377484L}).toString() + parsedItem);
									continue;
								}

								if (job != null && totalItems > 0) {
									job.reportPercent((int) (items.size() * 100L / totalItems));
								}
							}
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					// The reported line is the underlying line count minus the lines still
					// buffered ahead. With 40 lines read, 5 buffered and position 3, it reports
					// 38. NullPointerException text is added to the message because its own
					// message may be empty.
					throw new Exception(new PackedString(new long[] {7869476317712085773L, -7810518688677125018L, -4107798099378354045L, -1369593071392100560L}).toString() + (reader.reader.getLineNumber() - (reader.buffer.size() - reader.position)) + new PackedString(new long[] {5587679250540248411L, 2820861770769308750L}).toString() + (ex instanceof NullPointerException ? (ex.toString() + " ") : ex instanceof NumberFormatException ? new PackedString(new long[] {2475559377721507228L, 8619693340200082213L, 2474445013117812641L, 3347608134672605498L}).toString() : "") + ex.getMessage()); //$NON-NLS-1$
				}
				finally {
					reader.close();
				}
			}
		}
	}

	/**
	 * Returns the item already loaded under this name, or the field's current value, or a new item
	 * from readItem. The result is stored in the field, when there is one, and in items. A field
	 * that is not a SectionWriter is ignored, and the field's declared type is preferred over the
	 * suggested type.
	 */
	@SneakyThrows
	private static SectionWriter resolveItem(Experiment<?> experiment, String itemName, Class<?> suggestedType, LineReader reader, Map<String, SectionWriter> items, Map<String, Field> namedFields) {
		SectionWriter retrieved = items.get(itemName);
		if (retrieved == null) {
			Field field = namedFields.get(itemName);
			if (field != null && !SectionWriter.class.isAssignableFrom(field.getType())) {
				field = null;
			}

			boolean wasAccessible = field != null && !field.isAccessible();
			if (wasAccessible) {
				field.setAccessible(true);
			}

			try {
		        if (field != null) {
		        	retrieved = (SectionWriter) field.get(experiment);
		        }

				if (retrieved == null) {
					retrieved = readItem(reader, field != null ? field.getType() : suggestedType);
					if (field != null) {
						field.set(experiment, retrieved);
					}
				}
		    }
		    finally {
		    	if (wasAccessible) {
		    		field.setAccessible(false);
		    	}
		    }

			items.put(itemName, retrieved);
		}
		return retrieved;
	}

	/**
	 * Builds a new map on each call. The names are the type texts written after ':' in chart
	 * headers.
	 */
	private static Map<Class<?>, String> chartTypeNames() {
		Map<Class<?>, String> names = new HashMap<Class<?>, String>();
		names.put(BarChart.class, "BarChart"); //$NON-NLS-1$
		names.put(PieChart.class, "PieChart"); //$NON-NLS-1$
		names.put(StackChart.class, "StackChart"); //$NON-NLS-1$
		names.put(Plot.class, "Plot"); //$NON-NLS-1$
		names.put(TimePlot.class, "TimePlot"); //$NON-NLS-1$
		names.put(TimeColorChart.class, "TimeColorChart"); //$NON-NLS-1$
		names.put(TimeStackChart.class, "TimeStackChart"); //$NON-NLS-1$
		names.put(Histogram.class, "Histogram"); //$NON-NLS-1$
		names.put(Histogram2D.class, "Histogram2D"); //$NON-NLS-1$
		return names;
	}

	public static Exception createEofException() {
		return new Exception(new PackedString(new long[] {2958872503631448594L, -3869908456997022921L, -7183676130553987101L, 7011210163053052620L}).toString()); //$NON-NLS-1$
	}

	/**
	 * Picks the class of a new item by reading its first lines, testing statistics, data set,
	 * histogram and 2D histogram in that order. A DataItem needs no reading and returns before the
	 * reader is touched.
	 */
	@SneakyThrows
	private static SectionWriter readItem(LineReader reader, Class<?> suggestedType) {
		if (DataItem.class.isAssignableFrom(suggestedType)) {
			return new DataItem();
		}

		try {
			// drop the lines already consumed and start remembering from the current position
			if (reader.remembering) {
				throw new IllegalStateException("Already has remembered line");
			}

			reader.remembering = true;
			// When all buffered lines are used, the buffer is cleared; otherwise only the unread
			// tail is kept. With 5 buffered lines and position 3, the last 2 remain.
			if (reader.position >= reader.buffer.size()) {
				reader.buffer.clear();
			}
			else if (reader.position > 0) {
				reader.buffer = new ArrayList<>(reader.buffer.subList(reader.position, reader.buffer.size()));
			}

			reader.position = 0;

			String firstLine = reader.readLine();
			if (firstLine == null) {
				throw createEofException();
			}

			// With a known type, the first line must agree with it. A DataSet type whose body
			// starts with "Count" fails here with Unrecognized format.
			boolean loadStatistics = checkFormat(suggestedType != null,
					suggestedType != null &&
						(StatisticsDiscrete.class.isAssignableFrom(suggestedType) ||
						 StatisticsContinuous.class.isAssignableFrom(suggestedType)),
					firstLine.startsWith("\"Count\";"));

			if (loadStatistics) {
				// The seventh line of a statistics block tells the two kinds apart: a line
				// starting with "Integral" means continuous statistics.
				for (int i = 0; i < 6; i++) {
					firstLine = reader.readLine();
					if (firstLine == null) {
						throw createEofException();
					}
				}

				if (firstLine.startsWith("\"Integral\";")) { //$NON-NLS-1$
					return new StatisticsContinuous();
				}
				else {
					return new StatisticsDiscrete();
				}
			}

			boolean loadData = checkFormat(suggestedType != null,
					suggestedType != null && DataSet.class.isAssignableFrom(suggestedType),
					firstLine.startsWith("\"x\";\"y\""));

			if (loadData) {
				// i counts the data rows after the header until the blank line. Three rows give a
				// DataSet with capacity 3.
				for (int i = 0;; i++) {
					String line = reader.readLine();
					if (line == null) {
						throw createEofException();
					}

					if (line.length() == 0) {
						return new DataSet(i);
					}
				}
			}

			boolean loadHistogram = checkFormat(suggestedType != null,
					suggestedType != null && HistogramData.class.isAssignableFrom(suggestedType),
					firstLine.startsWith("\"Values Range\";"));

			if (loadHistogram) {
				Pattern pattern = Pattern.compile("\\s*\\;\\s*"); //$NON-NLS-1$

				// Any range text other than "Fixed" selects automatic ranging.
				boolean autoRange = !"Fixed".equals(parseStringAfter("\"Values Range\";", firstLine));

				int numIntervals = parseIntAfter("\"Number Of Intervals\";", reader.readLine()); //$NON-NLS-1$
				boolean percentilesEnabled = "Enabled".equalsIgnoreCase(parseStringAfter("\"Percentiles\";", reader.readLine())); //$NON-NLS-1$
				// These values are used only when the file has percentiles disabled.
				double lowPercentile = 0.1;
				double highPercentile = 0.1;

				if (percentilesEnabled) {
					lowPercentile = parseDoubleAfter("\"Low Percent\";", reader.readLine()); //$NON-NLS-1$
					highPercentile = parseDoubleAfter("\"High Percent\";", reader.readLine()); //$NON-NLS-1$
				}

				HistogramData histogram = null;

				try {
					if (autoRange) {
						double initialIntervalWidth = parseDoubleAfter("\"Initial Interval Width\";", reader.readLine()); //$NON-NLS-1$

						// Skips nine fixed lines. The column count of the next line then tells
						// whether the CDF column is written: more than 3 cells means true.
						for (int i = 9; i > 0; i--) {
							if (reader.readLine() == null) {
								throw createEofException();
							}
						}

						String expectedStartingLine = reader.readLine();
						String[] splitted = pattern.split(expectedStartingLine);
						boolean cdfEnabled = splitted.length > 3;

						histogram = new HistogramSmartData(
								numIntervals,
								initialIntervalWidth,
								cdfEnabled,
								percentilesEnabled,
								lowPercentile,
								highPercentile);
					}
					else {
						for (int i = 9; i > 0; i--) {
							if (reader.readLine() == null) {
								throw createEofException();
							}
						}

						// After nine skipped lines, the column header line decides CDF: more than
						// 3 cells means the CDF column is present.
						boolean cdfEnabled = pattern.split(reader.readLine()).length > 3;

				    	String expectedStartingLine = reader.readLine();
				    	// The first cell of the first data row gives the lower bound.
				    	String minDataSetString = expectedStartingLine.substring(0, expectedStartingLine.indexOf(';'));
				    	double minDataSet = parseDouble(minDataSetString);

				    	String line;
				    	// Keeps the last non-blank row. At the end of the file, readLine gives
				    	// null, and the resulting NullPointerException is caught below as
				    	// end-of-file.
				    	while ((line = reader.readLine()).length() != 0) {
				    		expectedStartingLine = line;
				    	}

				    	// The second cell of the last row gives the upper bound. For a last row
				    	// "5;10;0.2", this reads 10.
				    	int maxDataSetIndex = expectedStartingLine.indexOf(';') + 1;
				    	String maxDataSetString = expectedStartingLine.substring(maxDataSetIndex, expectedStartingLine.indexOf(';', maxDataSetIndex));
				    	double maxDataSet = parseDouble(maxDataSetString);

						histogram = new HistogramSimpleData(
								numIntervals,
								minDataSet,
								maxDataSet,
								cdfEnabled,
								percentilesEnabled,
								lowPercentile,
								highPercentile);
					}
				}
				catch (NullPointerException ex) { // not enough data
					throw createEofException();
				}
				catch (IndexOutOfBoundsException ex) { // broken file format
					throw new Exception(new PackedString(new long[] {1674713065899068322L, 257181610897552196L, 8022205310406469009L, -1724028937887821266L, 1499833687182667800L, 4889223845627860112L, -6990204746128317122L, 6906900575481636795L, -2119110530948060972L}).toString());
				}

				return histogram;
			}

			boolean loadHistogram2D = checkFormat(suggestedType != null,
					suggestedType != null && Histogram2DData.class.isAssignableFrom(suggestedType),
					firstLine.startsWith("\"Envelopes\";"));

			if (loadHistogram2D) {
				Pattern pattern = Pattern.compile("\\s*\\;\\s*"); //$NON-NLS-1$

				int numXCat = -1;
				double minXArgument = 0;
				double maxXArgument = 0;
				int numYCat = -1;
				double minYArgument = 0;
				double maxYArgument = 0;

				try {
					// In the line after the header, each cell after the first two is an X
					// category, and the third cell holds min X. A line with 7 cells gives 5
					// categories.
					String line = reader.readLine();
					String[] splitted = pattern.split(line);
					numXCat = splitted.length - 2;
					minXArgument = parseDouble(splitted[2]);

					line = reader.readLine();
					// Max X is the last cell of the next line.
					maxXArgument = parseDouble(line.substring(line.lastIndexOf(';') + 1));

					line = reader.readLine();
					// Max Y is the first cell of the next line.
					maxYArgument = parseDouble(line.substring(0, line.indexOf(';')));

					String next;
			    	while ((next = reader.readLine()).length() != 0) {
			    		line = next;
			    		// The count starts at -1, so three further non-blank rows give 2 Y
			    		// categories. Min Y is then the second cell of the last of those rows.
			    		numYCat++;
			    	}

					int begin = line.indexOf(';') + 1;
					minYArgument = parseDouble(line.substring(begin, line.indexOf(';', begin)));
				}
				catch (NullPointerException ex) { // not enough data
					throw createEofException();
				}
				catch (IndexOutOfBoundsException ex) { // broken file format
					throw new Exception(new PackedString(new long[] {-3406381210560230689L, -1851526271717866324L, -8530187410729327788L, 6532436779877741705L, -333751380498122877L, 8253410228823125492L, 2992471939087688359L, 6960764383398715288L, 780183088372712484L}).toString());
				}

				Histogram2DData histogram2D = new Histogram2DData(
						numXCat,
						minXArgument,
						maxXArgument,
						numYCat,
						minYArgument,
						maxYArgument,
						null);
				return histogram2D;
			}

			throw new Exception(new PackedString(new long[] {-7518349806193108624L, -1693155259745655379L, 293007671527224793L, 4932767003503637722L, -9152314795732918212L, 3907983117208008188L, -4302533777228506066L}).toString());
		}
		finally {
			// Runs on every exit from the try, including exceptions, so the remembering started
			// above is always handed to forget.
			reader.forget(true);
		}
	}

	/**
	 * When reading is true, a mismatch throws and the expected value is returned. Otherwise either
	 * flag selects the kind. Both callers in this class pass true whenever a type is given.
	 */
	private static boolean checkFormat(boolean reading, boolean expectedType, boolean actualType) throws Exception {
		if (reading) {
			if (expectedType != actualType) {
				throw new Exception("Unrecognized format");  //$NON-NLS-1$
			}

			return expectedType;
		}
		else {
			return expectedType || actualType;
		}
	}

	/**
	 * The message drops the last character of the prefix, so prefixes are expected to end with
	 * ';'.
	 */
	private static void checkPrefix(String prefix, String string) throws Exception {
		if (!string.startsWith(prefix)) {
			throw new Exception(new PackedString(new long[] {-3886816168271652719L, -2876091162878137039L, 7141372559656695840L, 6571505239508880625L}).toString() + prefix.substring(0, prefix.length() - ";".length()) + new PackedString(new long[] {6143748164901258028L, 2119778858926842466L, 639325696609028785L}).toString() + string); //$NON-NLS-1$
		}
	}

	/**
	 * A null line is what readLine gives at the end, so it is reported as end-of-file rather than
	 * as a missing prefix.
	 */
	@SneakyThrows
	public static double parseDoubleAfter(String prefix, String string) {
		if (string == null) {
			throw createEofException();
		}

		checkPrefix(prefix, string);
		return parseDouble(string.substring(prefix.length()));
	}

	/**
	 * Integer.parseInt accepts no quotes or spaces: "\"Number Of Intervals\";20" gives 20, and
	 * "\"Number Of Intervals\";\"20\"" throws NumberFormatException.
	 */
	@SneakyThrows
	public static int parseIntAfter(String prefix, String string) {
		if (string == null) {
			throw createEofException();
		}

		checkPrefix(prefix, string);
		return Integer.parseInt(string.substring(prefix.length()));
	}

	/**
	 * The value loses its quotes only when it both starts and ends with one. "\"Values
	 * Range\";\"Fixed\"" gives Fixed.
	 */
	public static String parseStringAfter(String prefix, String string) throws Exception {
		if (string == null) {
			throw createEofException();
		}

		checkPrefix(prefix, string);

		if (string.length() >= prefix.length() + 2 && string.charAt(prefix.length()) == '\"' &&
			string.charAt(string.length() - 1) == '\"') {
			return string.substring(prefix.length() + 1, string.length() - 1);
		}
		else {
			return string.substring(prefix.length());
		}
	}

	/**
	 * Strips one pair of outer quotes and leaves inner quotes alone. A lone '"' or an unquoted
	 * text is returned as it is.
	 */
	public static String unquote(String quoted) {
		if (quoted == null) {
			return null;
		}

		if (quoted.length() >= 2 && quoted.charAt(0) == '\"' && quoted.charAt(quoted.length() - 1) == '\"') {
			return quoted.substring(1, quoted.length() - 1);
		}

		return quoted;
	}

	private static char SEPARATOR_CHAR = ';';
	private static String SEPARATOR = ";";                      //$NON-NLS-1$
}
