/*
 * Draws each data set as one horizontal row of colored bars over a time window of width
 * properties.maximumX. The window slides to follow the largest X across all data sets. Each bar's
 * color comes from its Y value, through colorMap when one is given and otherwise through the
 * presentable. refresh() moves the window and the time axis range, and paintBackground then maps X
 * values to pixels using that window or the axis's rounded range. When any series is selected, the
 * unselected rows are painted grey first and the selected rows are painted after them.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.util.List;

public class TimeColorChart extends Chart2D {
  private static final long serialVersionUID = -1945226205240078170L;
  
  /**
   * A subclass turns a Y value into a fill color; when a chart has one, colorAt uses it instead of
   * asking the presentable.
   */
  public static abstract class ColorMap implements Serializable {
    private static final long serialVersionUID = -2279736616773309803L;
    public abstract Color colorFromDouble(double d);
  }
  
  /**
   * Left edge of the visible time window; it stays 0 until the largest X exceeds the window width.
   */
  private double timeOffset;
  /**
   * Null when gridPositionX is GRID_NONE; painting then uses timeOffset and maximumX directly.
   */
  private AxisScale timeAxis;
  
  private ColorMap colorMap;

  public TimeColorChart(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight, Color picBackgroundColor, Color picBorderColor, Color legendTextColor, int legendPixelSize, int legendPos, double maximumX, double relativeBarWidth, int gridPositionX, Color gridLineColor, Color gridTextColor, List<DataSet> dataSets, List<String> titles, ColorMap colorMap) {
    super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor, picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor, picBorderColor, legendTextColor, legendPixelSize, legendPos, 0, 0.0, 0.0, gridPositionX, 0, gridLineColor, gridTextColor, dataSets, titles);
    // The super call passes zero Y-scale settings, so the window width and bar thickness are
    // stored here and must be set before validateDataSets checks them.
    this.properties.maximumX = maximumX;
    this.properties.relativeBarWidth = relativeBarWidth;
    this.colorMap = colorMap;
    validateDataSets();
  }
  
  public TimeColorChart(Presentable presentable, int id, int index) {
    super(presentable, id, index);
    validateDataSets();
  }
  
  @Override
  public void addDataSet(DataSet dataSet, String header) {
    super.addDataSet(dataSet, header);
    refreshIfNotRunning();
  }
  
  public void addDataSet(DataSet dataSet) {
    addDataSet(dataSet, "Data set");
  }
  
  @Override
  protected int doRemove(ChartItem chartItem) {
    int index;
    // A negative index means the item was not removed, so nothing is refreshed.
    if ((index = super.doRemove(chartItem)) < 0)
      return index;
    else {
      refreshIfNotRunning();
      return index;
    }
  }
  
  @Override
  public void refresh() {
    if (dataSets.size() > 0) {
      double firstX = Double.NEGATIVE_INFINITY;
      for (DataSet dataSet : dataSets)
        if (dataSet.getXMax() > firstX)
          firstX = dataSet.getXMax();
      // Example: with maximumX 100 and largest X 250, the offset is 150 and the window is [150,
      // 250]; with largest X 60, the offset is 0 and the window is [0, 100].
      timeOffset = firstX < properties.maximumX ? 0.0 : firstX - properties.maximumX;
      if (timeAxis != null)
        timeAxis.setRange(timeOffset, timeOffset + properties.maximumX);
    }
    super.refresh();
  }

  @Override
  public String copyToClipboard() {
    String toCopy;
    Utilities.copyToClipboard(toCopy = getClipboardText());
    return toCopy;
  }

  private void validateDataSets() {
    if (properties.maximumX <= 0.0)
      throw new RuntimeException("timeWindow must be > 0");
    if (properties.gridPositionX != GRID_NONE) {
      timeAxis = new AxisScale(3, properties.gridPositionX, PresentationFonts.getDefaultFont(), properties.gridLineColor, properties.gridTextColor, true);
      timeAxis.setRange(0.0, properties.maximumX);
      timeAxis.setSize(properties.picWidth, properties.picHeight);
      timeOffset = 0.0;
    }
  }
  
  private Color colorAt(double value) {
    if (colorMap != null)
      return colorMap.colorFromDouble(value);
    else
      return presentable.getShapeChartColorFromDouble(id, index, value);
  }

  @Override
  protected final void paintBackground(Graphics2D g, int width, int height) {
    super.paintBackground(g, width, height);
    
    if (timeAxis != null)
      timeAxis.setSize(width, height);
    
    if (dataSets.size() > 0) {
      g.setClip(0, 0, width, height);
      
      // With an axis, the axis's rounded bounds are used, so bars line up with its ticks even if
      // that range is wider than the raw window.
      final double xMin = timeAxis == null ? timeOffset : timeAxis.getNiceMin();
      final double xMax = timeAxis == null ? (timeOffset + properties.maximumX) : timeAxis.getNiceMax();
      final double xRange = xMax - xMin;
      
      if (!hasSelection())
        for (int i = 0; i < dataSets.size(); i++)
          drawBars(g, i, false, xMin, xRange, width, height);
      else {
        // Unselected rows are drawn first so that the selected rows paint over them.
        for (int i = 0; i < dataSets.size(); i++)
          if (!isSelected(i)) {
            drawBars(g, i, true, xMin, xRange, width, height);
          }
        for (int i = 0; i < dataSets.size(); i++)
          if (isSelected(i)) {
            drawBars(g, i, false, xMin, xRange, width, height);
          }
      }
      
      // from here on draw without clipping
      g.setClip(null);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      
      //draw series labels
      g.setColor(properties.legendTextColor);
      for (int i = 0; i < dataSets.size(); i++)
        g.drawString((i)+":", -15, (int) ((i + 0.5) * height / dataSets.size()) + 4);
      
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    
    if (timeAxis != null)
      timeAxis.draw(g);
  }
  
  /**
   * Each row is height/series-count pixels tall, and the bar fills relativeBarWidth of it,
   * centred. For height 200, 4 series and 0.5, a row is 50 px, a bar is 25 px, and series 2 starts
   * at y = (int)(100+12.5) = 112.
   */
  private void drawBars(Graphics2D g, int series, boolean inactive, double from, double duration, int width, int height) {
    DataSet dataSet = dataSets.get(series);
    int size = dataSet.size();
    double actualY = ((double) height / dataSets.size());
    double actualY0 = actualY * properties.relativeBarWidth;
    int y0 = (int) (series * actualY + (actualY - actualY0) / 2.0);
    int actualHeight = (int) actualY0;
    
    int i = 0;
    // Consecutive points with the same color as the run's first point merge into one bar, which
    // ends at the x of the first differing point or of the last point. The last point only closes
    // the final run, so a data set with fewer than two points draws nothing.
    while (i < size - 1) {
      // Draw a sequence of segments with the same color
      int x0 = (int) ((dataSet.getX(i) - from) / duration * width);
      Color c0 = colorAt(dataSet.getY(i));
      do i ++;
      while (i < size - 1 && colorAt(dataSet.getY(i)).equals(c0));
      int actualWidth = (int) ((dataSet.getX(i) - from) / duration * width) - x0;
      if (actualWidth < 0)
        throw new RuntimeException("DataSet X (time) values cannot decrease in ChartTimeColor");
      else if (x0 + actualWidth < 0 || x0 > width || actualWidth == 0)
        continue;
      if (inactive) {
        g.setColor(gainsboroColor);
        g.fillRect(x0, y0, actualWidth, actualHeight);
        g.setColor(whiteSmokeColor);
        g.drawRect(x0, y0, actualWidth, actualHeight);
      } else {
        g.setColor(c0);
        g.fillRect(x0, y0, actualWidth, actualHeight);
      }
    }
  }

  @Override
  protected final void paintItem(Graphics2D g, int columnIndex) {
    // Legend entry: the series index, in the selected text color when that series is selected.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    if (isSelected(columnIndex))
      g.setColor(selectedTextColor);
    else
      g.setColor(properties.legendTextColor);
    g.setFont(PresentationFonts.getDefaultFont());
    g.drawString((columnIndex)+":", 5, 14);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }
}
