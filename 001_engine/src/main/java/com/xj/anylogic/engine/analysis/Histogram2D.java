/*
 * Draws one or more two-dimensional histograms as grids of filled cells, one column per x interval
 * and one row per y interval, inside a chart area. Datasets, titles and appearances are parallel
 * lists checked by validateLayout. updateRange recomputes the common x and y ranges for the axis
 * scales on construction and on every add or remove; this class does not recompute them on
 * refresh. Each cell's color is one step of a 20-step alpha ramp of the dataset's color, chosen
 * either by the cell's count relative to its column maximum or, when envelopes are drawn, by the
 * envelope band reached in the column. Unselected datasets are painted gray beneath selected ones.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Histogram2D extends Chart {

	private static final long serialVersionUID = 1021799467860292723L;

	/**
	 * validateLayout also installs this list as the base chart's item list.
	 */
	private List<Histogram2DData> histograms;

	/**
	 * One appearance per dataset, at the same index as its data and title.
	 */
	private List<Appearance> appearances;

	/**
	 * The union of all datasets' ranges, maintained by updateRange.
	 */
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	
	private AxisScale xGrid, yGrid;

	public Histogram2D(Presentable presentable,
					   boolean isPublic, int x, int y, int width, int height,
					   Color backgroundColor, Color borderColor, int picLeft, int picTop,
					   int picPixelWidth, int picPixelHeight, Color picBackgroundColor, Color picBorderColor,
					   Color legendTextColor, int legendPixelSize, int legendPos,
					   int xGridPosition, int yGridPosition, Color gridColor, Color gridTextColor,
					   boolean drawEnvelopes, List<Histogram2DData> histograms, List<String> titles, List<Appearance> appearances) {
		super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor,
				picLeft, picTop, picPixelWidth, picPixelHeight,
				picBackgroundColor, picBorderColor, legendTextColor, legendPixelSize, legendPos, titles);
		this.properties.gridPositionX = xGridPosition;
		this.properties.gridPositionY = yGridPosition;
		this.properties.gridLineColor = gridColor;
		this.properties.gridTextColor = gridTextColor;
		this.properties.drawEnvelopes = drawEnvelopes;
		// With no list supplied, both lists start empty and the appearances argument is ignored;
		// otherwise the caller's lists are stored directly.
		if (histograms == null) {
			this.histograms = new ArrayList<Histogram2DData>();
			this.appearances = new ArrayList<Appearance>();
		} else {
			this.histograms = histograms;
			this.appearances = appearances;
		}
		validateLayout();
	}

	public Histogram2D(Presentable presentable, int id, int index) {
		super(presentable, id, index);
		this.histograms = this.presentable.getShapeChartHistograms2D(id, index);
		this.appearances = this.presentable.getShapeChartHistogram2DOptions(id, index);
		validateLayout();
	}

	/**
	 * Builds the color ramp from the single color, then recomputes the axis ranges before
	 * refreshing.
	 */
	public void addHistogram2D(Histogram2DData histogram, String title, Color color) {
		histograms.add(histogram);
		titles.add(title);
		appearances.add(new Appearance(color));
		addItem(title);
		updateRange();
		refreshIfNotRunning();
	}

	@Override
	public int doRemove(ChartItem item) {
		// Recomputes the ranges after a removal so the axes fit the remaining datasets.
		int itemIndex = super.doRemove(item);
		if (itemIndex >= 0) {
			appearances.remove(itemIndex);
			updateRange();
			refreshIfNotRunning();
		}
		return itemIndex;
	}

	public Color getColor(int histogram) {
		Appearance appearance = appearances.get(histogram);
		if (appearance != null) {
			return appearance.color;
		}
		return null;
	}

	private void validateLayout() {
		for (Histogram2DData histogram : histograms) {
			if (histogram == null) {
				throw new RuntimeException("A null histogram data has been added to the chart.");
			}
		}
		if (titles.size() != histograms.size() || appearances.size() != histograms.size()) {
			throw new RuntimeException("The number of histogram 2D data, titles and appearances must be the same");
		}
		items = histograms;
		if (this.properties.gridPositionX != GRID_NONE) {
			xGrid = new AxisScale(3, this.properties.gridPositionX, PresentationDefaults.getGridFont(), properties.gridLineColor, properties.gridTextColor, true);
			xGrid.setSize(properties.picWidth, properties.picHeight);
		}
		if (this.properties.gridPositionY != GRID_NONE) {
			yGrid = new AxisScale(4, this.properties.gridPositionY, PresentationDefaults.getGridFont(), properties.gridLineColor, properties.gridTextColor, true);
			yGrid.setSize(properties.picWidth, properties.picHeight);
		}
		for (int i = 0; i < histograms.size(); i++) {
			addItem(titles.get(i));
		}
		updateRange();
	}

	private void updateRange() {
		// With no datasets, the previous range values are left unchanged.
		if (histograms.size() == 0) {
			return;
		}
		this.xMin = Double.POSITIVE_INFINITY;
		this.xMax = Double.NEGATIVE_INFINITY;
		this.yMin = Double.POSITIVE_INFINITY;
		this.yMax = Double.NEGATIVE_INFINITY;
		for (Histogram2DData histogram : histograms) {
			if (histogram.getXMin() < this.xMin) {
				this.xMin = histogram.getXMin();
			}
			if (histogram.getXMax() > this.xMax) {
				this.xMax = histogram.getXMax();
			}
			if (histogram.getYMin() < this.yMin) {
				this.yMin = histogram.getYMin();
			}
			if (histogram.getYMax() > this.yMax) {
				this.yMax = histogram.getYMax();
			}
		}
		if (this.xGrid != null) {
			this.xGrid.setRange(xMin, xMax);
		}
		if (this.yGrid != null) {
			this.yGrid.setRange(yMin, yMax);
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
			// When axes exist, their rounded bounds replace the raw ranges, so cells align with
			// the tick marks.
			double xMinShown = (this.xGrid == null) ? xMin : this.xGrid.getNiceMin();
			double xMaxShown = (this.xGrid == null) ? xMax : this.xGrid.getNiceMax();
			double yMinShown = (this.yGrid == null) ? yMin : this.yGrid.getNiceMin();
			double yMaxShown = (this.yGrid == null) ? yMax : this.yGrid.getNiceMax();
			if (!hasSelection()) {
				for (int i = 0; i < histograms.size(); i++) {
					drawHistogram(g2, i, false, xMinShown, xMaxShown, yMinShown, yMaxShown, chartWidth, chartHeight);
				}
			} else {
				for (int i = 0; i < histograms.size(); i++) {
					if (!isSelected(i)) {
						drawHistogram(g2, i, true, xMinShown, xMaxShown, yMinShown, yMaxShown, chartWidth, chartHeight);
					}
				}
				for (int i = 0; i < histograms.size(); i++) {
					if (isSelected(i)) {
						drawHistogram(g2, i, false, xMinShown, xMaxShown, yMinShown, yMaxShown, chartWidth, chartHeight);
					}
				}
			}
			g2.setClip(null);
		}

		if (this.xGrid != null) {
			this.xGrid.draw(g2);
		}
		if (this.yGrid != null) {
			this.yGrid.draw(g2);
		}
	}

	private void drawHistogram(Graphics2D g2, int histIndex, boolean isGray, double minToShowX, double maxToShowX,
			double minToShowY, double maxToShowY, int chartWidth, int chartHeight) {
		Histogram2DData histogram = histograms.get(histIndex);
		Appearance appearance = appearances.get(histIndex);
		
		// histX is the pixel of this dataset's xMin, and histY is the pixel of its yMin measured
		// from the top, so rows stack upward from histY; each cell is the dataset's pixel span
		// divided by its interval count.
		double histX = (histogram.getXMin() - minToShowX) / (maxToShowX - minToShowX) * chartWidth;
		double histWidth = (histogram.getXMax() - histogram.getXMin()) / (maxToShowX - minToShowX) * chartWidth;
		double histY = (1 - (histogram.getYMin() - minToShowY) / (maxToShowY - minToShowY)) * chartHeight;
		double histHeight = (histogram.getYMax() - histogram.getYMin()) / (maxToShowY - minToShowY) * chartHeight;
		double rectWidth = histWidth / histogram.getNumberOfXIntervals();
		double rectHeight = histHeight / histogram.getNumberOfYIntervals();

		for (int x = 0; x < histogram.getNumberOfXIntervals(); x++) {
			int xCount = histogram.count(x);
			// Columns with no samples are left blank.
			if (xCount == 0) {
				continue;
			}
			int envelopeCount = histogram.envelopes.length;
			// the envelope reached so far is carried on from one y interval to the next
			int lastEnvelope = envelopeCount;
			for (int y = 0; y < histogram.getNumberOfYIntervals(); y++) {
				int count = histogram.counts[x][y];
				int cumulativeCount = histogram.cumulativeCounts[x][y];
				Color c;
				if (this.properties.drawEnvelopes) {
					// The cumulative count includes this cell, so zero means the cell lies below
					// every sample in the column, and a full count with an empty cell means it
					// lies above them all; both cases are left blank.
					if (cumulativeCount == 0 || (cumulativeCount == xCount && count == 0)) {
						continue;
					}
					if (!isGray) {
						// bin1 and bin2 are the column's cumulative share just below and just
						// above this cell.
						double bin1 = ((double) (cumulativeCount - count)) / (double) xCount;
						double bin2 = ((double) cumulativeCount) / (double) xCount;
						// The color starts from the band reached so far: a lower edge inside this
						// cell changes the band and recolors this cell, while an upper edge
						// changes it only for later cells. For example, with envelopes {0.5} and
						// edges at 0.25 and 0.75, a cell spanning 0.2 to 0.3 sets lastEnvelope to
						// 0 and gets colorAt(1). Cells stay that dark through one spanning 0.7 to
						// 0.8, which sets lastEnvelope to 1, so later cells get colorAt(0).
						c = appearance.colorAt((envelopeCount - lastEnvelope) / (double) envelopeCount);
						for (int env = envelopeCount - 1; env >= 0; env--) {
							double edge = (1 - histogram.envelopes[env]) / 2;
							if (bin1 <= edge && edge <= bin2) {
								lastEnvelope = env;
								c = appearance.colorAt((envelopeCount - lastEnvelope) / (double) envelopeCount);
							}
						}
						for (int env = 0; env < envelopeCount; env++) {
							double edge = (1 + histogram.envelopes[env]) / 2;
							if (bin1 <= edge && edge <= bin2) {
								lastEnvelope = env + 1;
							}
						}
					} else {
						c = gainsboroColor;
					}
				} else {
					if (count == 0) {
						continue;
					}
					if (!isGray) {
						// Without envelopes, the shade is the cell's count over its column's
						// maximum count, so the fullest cell in each column gets the last step.
						c = appearance.colorAt(count / (double) histogram.maxCounts[x]);
					} else {
						c = gainsboroColor;
					}
				}
				g2.setColor(c);
				// Positions are truncated to pixels and sizes are rounded up, so neighbouring
				// cells overlap by at most a pixel instead of leaving gaps.
				g2.fillRect((int) (histX + x * rectWidth), (int) (histY - (y + 1) * rectHeight), (int) Math.ceil(rectWidth), (int) Math.ceil(rectHeight));
			}
		}
	}

	@Override
	protected final void paintItem(Graphics2D g2, int item) {
		Appearance appearance = appearances.get(item);
		g2.setColor(appearance.colors[4]);
		g2.fillRect(5, 7, 12, 2);
		g2.setColor(appearance.colors[9]);
		g2.fillRect(5, 9, 12, 2);
		g2.setColor(appearance.colors[12]);
		g2.fillRect(5, 11, 12, 2);
		g2.setColor(appearance.colors[19]);
		g2.fillRect(5, 13, 12, 2);
	}

	/**
	 * Holds the base color and a 20-step ramp of it whose alpha rises from 1/20 to 20/20 of the
	 * base alpha.
	 */
	public static class Appearance implements Serializable {
		private static final long serialVersionUID = 8348281538379876451L;

		Color color;
		Color[] colors = new Color[20];

		public Appearance(Color color) {
			this.color = color;
			float r = color.getRed() / 255.0f;
			float g = color.getGreen() / 255.0f;
			float b = color.getBlue() / 255.0f;
			float a = color.getAlpha() / 255.0f;
			for (int i = 0; i < colors.length; i++) {
				// Step i has alpha (i + 1)/20 times the base alpha; for example, an opaque base
				// gives 0.05 at step 0 and 1.0 at step 19.
				float alpha = (float)(i + 1) / (colors.length);
				colors[i] = new Color(r, g, b, alpha * a);
			}
		}

		/**
		 * Maps a position in 0..1 to a step; for example, 0.5 gives step 10, and 1.0 would give
		 * index 20, which is clamped to step 19.
		 */
		final Color colorAt(double position) {
			return colors[Math.min(colors.length - 1, (int) (position * colors.length))];
		}
	}
}
