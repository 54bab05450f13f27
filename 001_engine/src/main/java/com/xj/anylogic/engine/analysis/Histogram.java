/*
 * Draws one or more one-dimensional histograms inside a chart area as PDF bars, an optional CDF
 * polyline and an optional mean line. The histograms, titles and appearances lists are parallel by
 * index. The constructors call validateLayout to check this and to build the axis scales, and
 * adding or removing a histogram keeps the three lists aligned. refresh gathers the common x range
 * and the largest PDF, stored as a percentage, and passes them to the axis scales; paintBackground
 * then uses the scales' rounded bounds to map every histogram into pixels. When there is a
 * selection, unselected histograms are painted gray first so selected ones land on top.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.SettingsHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Histogram extends Chart {
	private static final long serialVersionUID = 7136519752178127449L;

	/**
	 * validateLayout also installs this list as the base chart's item list, so both refer to the
	 * same list object.
	 */
	private List<HistogramData> histograms;

	/**
	 * One appearance per histogram, at the same index as its data and title.
	 */
	private List<Appearance> appearances;

	/**
	 * Set by refresh: the union of all histograms' x ranges, and the largest PDF value multiplied
	 * by 100 so the y axis reads in percent.
	 */
	private double xMin, xMax, maxPdf;

	private AxisScale xGrid, yGrid;

	/**
	 * Scratch rectangle reused for every filled bar; it is transient, so readObject recreates it
	 * after deserialization.
	 */
	private transient Rectangle2D.Double frame = new Rectangle2D.Double();

	public Histogram(Presentable presentable, boolean isPublic, int x, int y, int width, int height,
					 Color backgroundColor, Color borderColor, int picLeft, int picTop,
					 int picPixelWidth, int picPixelHeight, Color picBackgroundColor, Color picBorderColor,
					 Color legendTextColor, int legendPixelSize, int legendPos,
					 int xGridPosition, int yGridPosition, Color gridColor, Color gridTextColor,
					 boolean showPDF, boolean showCDF, boolean showMean, double relativeBarWidth,
					 List<HistogramData> histograms, List<String> titles, List<Appearance> appearances) {
		super(presentable, isPublic, x, y, width, height,
				backgroundColor, borderColor, picLeft, picTop,
				picPixelWidth, picPixelHeight, picBackgroundColor, picBorderColor,
				legendTextColor, legendPixelSize, legendPos, titles);
		properties.showPDF = showPDF;
		properties.showCDF = showCDF;
		properties.showMean = showMean;
		properties.relativeBarWidth = relativeBarWidth;
		properties.gridPositionX = xGridPosition;
		properties.gridPositionY = yGridPosition;
		properties.gridLineColor = gridColor;
		properties.gridTextColor = gridTextColor;
		// With no list supplied, both lists start empty and the appearances argument is ignored;
		// otherwise the caller's lists are stored directly, so later additions also change the
		// caller's lists.
		if (histograms == null) {
			this.histograms = new ArrayList<HistogramData>();
			this.appearances = new ArrayList<Appearance>();
		} else {
			this.histograms = histograms;
			this.appearances = appearances;
		}
		validateLayout();
	}

	/**
	 * Loads the datasets and their appearances from the presentable by shape id and index.
	 */
	public Histogram(Presentable presentable, int id, int index) {
		super(presentable, id, index);
		this.histograms = this.presentable.getShapeChartHistograms(id, index);
		this.appearances = this.presentable.getShapeChartHistogramOptions(id, index);
		validateLayout();
	}

	public void addHistogram(HistogramData histogram, String title, Color lowPercentileColor,
							 Color highPercentileColor, Color pdfColor, Color cdfColor, float cdfLineWidth, Color meanColor) {
		addHistogram(histogram, title, new Appearance(lowPercentileColor, highPercentileColor, pdfColor, cdfColor, cdfLineWidth, meanColor));
	}

	/**
	 * Appends to all three parallel lists together before registering the legend item, so index i
	 * means the same histogram in each list.
	 */
	public void addHistogram(HistogramData histogram, String title, Appearance appearance) {
		histograms.add(histogram);
		titles.add(title);
		this.appearances.add(appearance);
		addItem(title);
		refreshIfNotRunning();
	}

	@Override
	protected int doRemove(ChartItem item) {
		// The base class returns the removed item's index, or a negative value when nothing was
		// removed; only in the first case is the appearance at that index dropped, which keeps the
		// lists aligned.
		int itemIndex = super.doRemove(item);
		if (itemIndex >= 0) {
			appearances.remove(itemIndex);
			refreshIfNotRunning();
		}
		return itemIndex;
	}

	public Appearance getAppearance(int histogram) {
		return appearances.get(histogram);
	}

	@Override
	public void refresh() {
		// Starting from the infinities lets the first histogram set both ends; with no histograms
		// the range stays infinite and paintBackground draws no bars.
		this.xMin = Double.POSITIVE_INFINITY;
		this.xMax = Double.NEGATIVE_INFINITY;
		this.maxPdf = 0;
		for (HistogramData histogram : histograms) {
			if (histogram.getXMin() < this.xMin) {
				this.xMin = histogram.getXMin();
			}
			if (histogram.getXMax() > this.xMax) {
				this.xMax = histogram.getXMax();
			}
			if (histogram.getMaxPDF() > this.maxPdf) {
				this.maxPdf = histogram.getMaxPDF();
			}
		}
		// PDF values are fractions, so scaling by 100 matches the y axis percent labels; for
		// example, a largest PDF of 0.25 gives a y range of 0 to 25.
		this.maxPdf *= 100;
		if (this.xGrid != null) {
			this.xGrid.setRange(xMin, xMax);
		}
		if (this.yGrid != null) {
			this.yGrid.setRange(0, maxPdf);
		}
		super.refresh();

	}

	/**
	 * Rejects null entries and mismatched list lengths up front, so later index lookups into the
	 * three lists stay in step.
	 */
	private void validateLayout() {
		for (HistogramData histogram : histograms) {
			if (histogram == null) {
				throw new RuntimeException("A null histogram data has been added to the chart.");
			}
		}
		if (titles.size() != histograms.size() || appearances.size() != histograms.size()) {
			throw new RuntimeException("The number of histogram data, titles and appearances must be the same");
		}
		this.items = histograms;
		if (this.properties.gridPositionX != GRID_NONE) {
			this.xGrid = new AxisScale(3, this.properties.gridPositionX, PresentationDefaults.getGridFont(), properties.gridLineColor, properties.gridTextColor, true);
			this.xGrid.setSize(properties.picWidth, properties.picHeight);
		}
		if (this.properties.gridPositionY != GRID_NONE) {
			this.yGrid = new AxisScale(4, this.properties.gridPositionY, PresentationDefaults.getGridFont(), properties.gridLineColor, properties.gridTextColor, true);
			this.yGrid.setSize(properties.picWidth, properties.picHeight);
			// Formats y tick labels as whole numbers followed by a literal percent sign, which
			// matches the range scaled in refresh.
			this.yGrid.setPattern("#0'%'");
		}
		// Adds one legend item per title in list order, so legend item i refers to histogram i.
		for (int i = 0; i < histograms.size(); i++) {
			addItem(titles.get(i));
		}
	}

	@Override
	protected final void paintBackground(Graphics2D g2, int chartWidth, int chartHeight) {
		super.paintBackground(g2, chartWidth, chartHeight);
		if (this.xGrid != null) {
			this.xGrid.setSize(chartWidth, chartHeight);
		}
		if (this.yGrid != null) {
			this.yGrid.setSize(chartWidth, chartHeight);
		}

		if (histograms.size() > 0) {
			g2.setClip(0, 0, chartWidth, chartHeight);
			// When an axis exists, its rounded bounds rather than the raw data range define the
			// visible window, so bars line up with tick marks; the y bound is divided back from
			// percent to a PDF fraction.
			double xMinShown = (this.xGrid == null) ? xMin : this.xGrid.getNiceMin();
			double xMaxShown = (this.xGrid == null) ? xMax : this.xGrid.getNiceMax();
			double pdfMaxShown = ((this.yGrid == null) ? maxPdf : this.yGrid.getNiceMax()) / 100;
			if (!hasSelection()) {
				for (int i = 0; i < histograms.size(); i++) {
					drawBars(g2, i, false, xMinShown, xMaxShown, pdfMaxShown, chartWidth, chartHeight);
				}
			} else {
				// Unselected histograms are drawn gray first, so the selected ones drawn in the
				// next loop are painted over them.
				for (int i = 0; i < histograms.size(); i++) {
					if (!isSelected(i)) {
						drawBars(g2, i, true, xMinShown, xMaxShown, pdfMaxShown, chartWidth, chartHeight);
					}
				}
				for (int i = 0; i < histograms.size(); i++) {
					if (isSelected(i)) {
						drawBars(g2, i, false, xMinShown, xMaxShown, pdfMaxShown, chartWidth, chartHeight);
					}
				}
			}
			// The clip keeps bars inside the plot area and is removed before the axes are drawn.
			g2.setClip(null);
		}

		if (this.xGrid != null) {
			this.xGrid.draw(g2);
		}
		if (this.yGrid != null) {
			this.yGrid.draw(g2);
		}
	}

	private void drawBars(Graphics2D g2, int histIndex, boolean isGray, double minToShow, double maxToShow, double maxPdfToShow,
						  int chartWidth, int chartHeight) {
		HistogramData histogram = histograms.get(histIndex);
		Appearance appearance = appearances.get(histIndex);
		// A histogram with no samples draws nothing, not even its mean line.
		if (histogram.count() == 0) {
			return;
		}
		// Only the intervals from getFirstIndex onward, getActiveCount of them, are drawn, spread
		// evenly over the histogram's own x range.
		int firstData = histogram.getFirstIndex();
		int afterLastData = firstData + histogram.getActiveCount();

		// histX is the pixel of this histogram's xMin in the shown window, and each interval gets
		// histWidth divided by the active count, with the bar centered and barMargin on each side;
		// for example, width 200, window 0..10, a histogram over 0..10 with 5 intervals and
		// relativeBarWidth 0.5 give 40 px intervals and 20 px bars starting at 10, 50, 90.
		double histX = (histogram.getXMin() - minToShow) / (maxToShow - minToShow) * chartWidth;
		double histWidth = (histogram.getXMax() - histogram.getXMin()) / (maxToShow - minToShow) * chartWidth;
		double histBarWidth = histWidth / histogram.getActiveCount();
		double barWidth = histBarWidth * this.properties.relativeBarWidth;
		double barMargin = (histBarWidth - barWidth) / 2.0;

		if (this.properties.showPDF) {
			for (int iDataIndex = firstData; iDataIndex < afterLastData; iDataIndex++) {
				int x = (int) (histX + (iDataIndex - firstData) * histBarWidth + barMargin);
				// Height is the PDF's share of the shown maximum, drawn upward from the bottom
				// edge; for example, a PDF of 0.15 under a shown maximum of 0.3 fills half the
				// chart height.
				double pdfHeight = (histogram.getPDF(iDataIndex) / maxPdfToShow) * chartHeight;
				drawBar(g2, histogram, appearance, iDataIndex, x, barWidth, pdfHeight, isGray, chartHeight);
			}
		}

		// One segment per interval runs from the CDF at its left edge (zero for the first
		// interval, the previous interval's CDF otherwise) to the CDF at its right edge, with y
		// flipped so that 1 is the top.
		if (histogram.cdfEnabled && this.properties.showCDF) {
			g2.setColor(isGray ? gainsboroColor : appearance.cdfColor);
			g2.setStroke(appearance.cdfStroke);
			for (int iDataIndex = firstData; iDataIndex < afterLastData; iDataIndex++) {
				int x = (int) (histX + (iDataIndex - firstData) * histBarWidth);
				int y = (int) (chartHeight * (1 - ((iDataIndex == firstData) ? 0 : histogram.getCDF(iDataIndex - 1))));
				int x2 = x + (int) histBarWidth;
				int y2 = (int) (chartHeight * (1 - histogram.getCDF(iDataIndex)));

				g2.drawLine(x, y, x2, y2);
			}
		}

		if (this.properties.showMean) {
			// The mean is placed proportionally within this histogram's own pixel span and is
			// drawn with the CDF stroke.
			int meanX = (int) (histX + (histogram.mean() - histogram.getXMin()) / (histogram.getXMax() - histogram.getXMin()) * histWidth);
			g2.setColor(isGray ? gainsboroColor : appearance.meanColor);
			g2.setStroke(appearance.cdfStroke);
			g2.drawLine(meanX, 0, meanX, chartHeight);
		}
	}

	private void drawBar(Graphics2D g2, HistogramData histogram, Appearance appearance, int barIndex, double x, double barWidth, double barHeight, boolean isGray, int chartHeight) {
		Color color;
		// Percentile colors apply only to non-gray bars of histograms with both CDF and
		// percentiles enabled: bars before the low percentile index take the low color, bars after
		// the high index take the high color, and bars in between take the PDF color.
		if (!isGray && histogram.cdfEnabled && histogram.percentilesEnabled) {
			if (barIndex < histogram.lowPercentileIndex) {
				color = appearance.lowPercentColor;
			} else if (barIndex == histogram.lowPercentileIndex) {
				double pdfWidth = barWidth / 2;
				g2.setColor(appearance.lowPercentColor);
				frame.setFrame(x, chartHeight - barHeight, pdfWidth, barHeight);
				g2.fill(frame);
				g2.setColor((barIndex == histogram.highPercentileIndex) ? appearance.highPercentColor : appearance.pdfColor);
				frame.setFrame(x + pdfWidth, chartHeight - barHeight, pdfWidth, barHeight);
				g2.fill(frame);
				return;
			} else if (histogram.lowPercentileIndex < barIndex && barIndex < histogram.highPercentileIndex) {
				color = appearance.pdfColor;
			} else if (barIndex == histogram.highPercentileIndex) {
				double pdfWidth = barWidth / 2;
				g2.setColor(appearance.pdfColor);
				frame.setFrame(x, chartHeight - barHeight, pdfWidth, barHeight);
				g2.fill(frame);
				g2.setColor(appearance.highPercentColor);
				frame.setFrame(x + pdfWidth, chartHeight - barHeight, pdfWidth, barHeight);
				g2.fill(frame);
				return;
			} else {
				color = appearance.highPercentColor;
			}
		} else {
			color = isGray ? gainsboroColor : appearance.pdfColor;
		}

		g2.setColor(color);
		frame.setFrame(x, chartHeight - barHeight, barWidth, barHeight);
		g2.fill(frame);

		if (isGray) {
			g2.setColor(whiteSmokeColor);
			g2.setStroke(PresentationDefaults.getOutlineStroke());
			g2.draw(frame);
		}
	}

	@Override
	protected final void paintItem(Graphics2D g2, int item) {
		HistogramData histogram = histograms.get(item);
		Appearance appearance = appearances.get(item);

		int x = 5;
		int y = 10;
		g2.setColor((histogram.cdfEnabled && histogram.percentilesEnabled) ? appearance.lowPercentColor : appearance.pdfColor);
		g2.fillRect(x, y, 2, 4);
		y -= 3;
		x += 2;
		g2.setColor(appearance.pdfColor);
		g2.fillRect(x, y, 2, 7);
		x += 2;
		g2.fillRect(x, y - 2, 2, 9);
		x += 2;
		g2.fillRect(x, y - 1, 2, 8);
		x += 2;
		g2.fillRect(x, y + 1, 2, 6);
		x += 2;
		g2.setColor((histogram.cdfEnabled && histogram.percentilesEnabled) ? appearance.highPercentColor : appearance.pdfColor);
		g2.fillRect(x, y + 3, 2, 4);
	}

	/**
	 * Transient fields come back null from deserialization, so the scratch rectangle must be
	 * created again here.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.frame = new Rectangle2D.Double();
	}

	/**
	 * Colors and CDF stroke for one histogram; the same stroke also draws the mean line. It can be
	 * written to and restored from a string settings map, and it serializes the stroke as its line
	 * width.
	 */
	public static class Appearance extends SettingsHandler implements Serializable {
		private static final long serialVersionUID = 1284306480267868680L;
		
		Color lowPercentColor, highPercentColor, pdfColor, cdfColor, meanColor;

		/**
		 * BasicStroke is not serializable, so it is transient, and writeObject and readObject
		 * carry only its line width.
		 */
		transient BasicStroke cdfStroke;
		
		public Appearance(Color lowPercentileColor, Color highPercentileColor,
						  Color pdfColor, Color cdfColor, float cdfLineWidth, Color meanColor) {
			this.lowPercentColor = lowPercentileColor;
			this.highPercentColor = highPercentileColor;
			this.pdfColor = pdfColor;
			this.cdfColor = cdfColor;
			this.cdfStroke = new BasicStroke(cdfLineWidth);
			this.meanColor = meanColor;
		}

		@Override
		protected final void applySettings(Map<String, String> settings) {
			// The keys written here must match those that restoreSettings reads back.
			settings.put("Low percent color", ParamReader.colorToString(lowPercentColor));
			settings.put("High percent color", ParamReader.colorToString(highPercentColor));
			settings.put("PDF color", ParamReader.colorToString(pdfColor));
			settings.put("CDF color", ParamReader.colorToString(cdfColor));
			settings.put("CDF line width", ParamReader.formatDouble(cdfStroke.getLineWidth()));
			settings.put("Mean color", ParamReader.colorToString(meanColor));
		}

		@Override
		protected final void restoreSettings(Map<String, String> rawSettings) {
			// Every key is required, but fields are assigned as they are read, so a missing later
			// key throws after the earlier fields have already changed.
			try {
				String colorStr;
				if ((colorStr = rawSettings.get("Low percent color")) == null) {
					throw new Exception("Couldn't find 'Low percent color'");
				}
				lowPercentColor = ParamReader.parseColor(colorStr);
				if ((colorStr = rawSettings.get("High percent color")) == null) {
					throw new Exception("Couldn't find 'High percent color'");
				}
				highPercentColor = ParamReader.parseColor(colorStr);
				if ((colorStr = rawSettings.get("PDF color")) == null) {
					throw new Exception("Couldn't find 'PDF color'");
				}
				pdfColor = ParamReader.parseColor(colorStr);
				if ((colorStr = rawSettings.get("CDF color")) == null) {
					throw new Exception("Couldn't find 'CDF color'");
				}
				cdfColor = ParamReader.parseColor(colorStr);
				if ((colorStr = rawSettings.get("CDF line width")) == null) {
					throw new Exception("Couldn't find 'CDF line width'");
				}
				cdfStroke = new BasicStroke((float)ParamReader.parseDouble(colorStr));
				if ((colorStr = rawSettings.get("Mean color")) == null) {
					throw new Exception("Couldn't find 'Mean color'");
				}
				meanColor = ParamReader.parseColor(colorStr);
			} catch (Throwable ex) {
				// rethrow passes the original throwable on unwrapped, checked or not; the throw
				// keyword here only satisfies the compiler, because rethrow never returns.
				throw rethrow(ex);
			}
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			// The width is written after the default fields, and readObject must read it back at
			// the same position.
			out.writeFloat(cdfStroke.getLineWidth());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			float cdfLineWidth = in.readFloat();
			this.cdfStroke = new BasicStroke(cdfLineWidth);
		}

		// Rethrows any throwable, checked ones included, without declaring it
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
