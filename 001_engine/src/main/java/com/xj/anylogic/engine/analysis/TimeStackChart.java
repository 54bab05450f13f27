/*
 * Draws data sets as stacked areas over a time window of width maximumX that slides to follow the
 * largest X. At each X present in any data set, every series' value is taken at that X, either
 * exactly or by linear interpolation, and added onto the series below it. The band between two
 * consecutive X values is then filled as one quadrilateral per series. seriesColors is kept
 * parallel to dataSets: addDataSet appends a color, doRemove drops the color at the removed index,
 * and the first constructor rejects a count mismatch. In SCALE_AUTO mode, refresh() sets the Y
 * axis to 0 up to the sum of each series' maximum. SCALE_100_PERCENT instead rescales each edge to
 * the stack total at that X. Painting throws on negative Y values or decreasing X values.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeStackChart extends Chart2D {
  private static final long serialVersionUID = -2225974088372403325L;
  
  /**
   * Sum of every data set's finite YMax, which bounds the stack from above; the real peak can be
   * lower when the maxima occur at different times.
   */
  private double totalY;

  private double timeOffset;
  private AxisScale timeAxis;
  private AxisScale valueAxis;
  
  private List<Color> seriesColors;
  
  /**
   * Scratch arrays shared by every quadrilateral: index 0 is the bottom and index 1 the top at the
   * left edge, index 2 the top and index 3 the bottom at the right edge.
   */
  private int[] xPoints = new int[4];
  private int[] yPoints = new int[4];

  public TimeStackChart(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight, Color picBackgroundColor, Color picBorderColor, Color legendTextColor, int legendPixelSize, int legendPos, double maximumX, int scaleTypeY, double maximumY, int gridPositionX, int gridPositionY, Color gridLineColor, Color gridTextColor, List<DataSet> dataSets, List<String> titles, List<Color> seriesColors) {
    super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor, picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor, picBorderColor, legendTextColor, legendPixelSize, legendPos, scaleTypeY, 0.0, maximumY, gridPositionX, gridPositionY, gridLineColor, gridTextColor, dataSets, titles);
    this.properties.maximumX = maximumX;
    // A null color list becomes empty, so the size check below passes only if there are also no
    // data sets.
    if (seriesColors == null)
      this.seriesColors = new ArrayList<Color>();
    else
      this.seriesColors = seriesColors;
    if (this.seriesColors.size() != this.dataSets.size())
      throw new RuntimeException("Chart data sets are inconsistent with their visual appearances\nProbably some data sets are missing");
    validateDataSets();
  }
  
  public TimeStackChart(Presentable presentable, int id, int index) {
    super(presentable, id, index);
    this.seriesColors = this.presentable.getShapeChartDataColors(id, index);
    validateDataSets();
  }
  
  public void addDataSet(DataSet dataSet, String header, Color color) {
    // The color is appended before the data set, so both lists have the same length by the time
    // refresh runs.
    seriesColors.add(color);
    super.addDataSet(dataSet, header);
    refreshIfNotRunning();
  }
  
  public void addDataSet(DataSet dataSet) {
    addDataSet(dataSet, "Data set", UtilitiesColor.royalBlue);
  }
  
  @Override
  protected int doRemove(ChartItem chartItem) {
    int index;
    if ((index = super.doRemove(chartItem)) < 0)
      return index;
    else {
      // Removing the color at the same index keeps colors matched to their data sets.
      seriesColors.remove(index);
      refreshIfNotRunning();
      return index;
    }
  }
  
  public Color getColor(int series) {
    return seriesColors.get(series);
  }
  
  @Override
  public void refresh() {
    if (dataSets.size() > 0) {
      double firstX = Double.NEGATIVE_INFINITY;
      totalY = 0.0;
      for (int i = 0; i < dataSets.size(); i ++) {
        DataSet dataSet;
        if ((dataSet = dataSets.get(i)).getXMax() > firstX) {
          firstX = dataSet.getXMax();
        }
        // Here I use the max of the data set's values
        if (dataSet.getYMax() != Double.POSITIVE_INFINITY)
          totalY += dataSet.getYMax();
      }
      timeOffset = firstX < properties.maximumX ? 0.0 : firstX - properties.maximumX;
      if (timeAxis != null)
        timeAxis.setRange(timeOffset, timeOffset + properties.maximumX);
      if (valueAxis != null) {
        switch (properties.scaleTypeY) {
        case SCALE_AUTO:
          valueAxis.setRange(0.0, totalY);
          break;
        }
      }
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
    if (properties.scaleTypeY == SCALE_FIXED && properties.maximumY <= 0.0)
      throw new RuntimeException("maximumY must be > 0");
    if (properties.gridPositionX != GRID_NONE) {
      timeAxis = new AxisScale(3, properties.gridPositionX, PresentationFonts.getDefaultFont(), properties.gridLineColor, properties.gridTextColor, true);
      timeAxis.setRange(0.0, properties.maximumX);
      timeAxis.setSize(properties.picWidth, properties.picHeight);
      timeOffset = 0.0;
    }
    if (properties.gridPositionY != GRID_NONE) {
      valueAxis = new AxisScale(4, properties.gridPositionY, PresentationFonts.getDefaultFont(), properties.gridLineColor, properties.gridTextColor, true);
      valueAxis.setSize(properties.picWidth, properties.picHeight);
      switch (properties.scaleTypeY) {
      case SCALE_AUTO:
        break;
      case SCALE_FIXED:
        valueAxis.setRange(0.0, properties.maximumY);
        // Painting reads maximumY directly in SCALE_FIXED mode, so the rounded bound keeps the
        // areas aligned with the axis.
        properties.maximumY = valueAxis.getNiceMax();
        break;
      case SCALE_100_PERCENT:
        // The axis is fixed at 0 to 100 with a percent sign; refresh() never changes it, because
        // it adjusts only SCALE_AUTO.
        valueAxis.setPattern("#'%'");
        valueAxis.setRange(0.0, 100.0);
        break;
      default:
        throw new RuntimeException("Invalid scale type for Y axis: " + properties.scaleTypeY);
      }
    }
  }

  @Override
  protected final void paintBackground(Graphics2D g, int width, int height) {
    super.paintBackground(g, width, height);
    
    if (timeAxis != null)
      timeAxis.setSize(width, height);
    if (valueAxis != null)
      valueAxis.setSize(width, height);
    
    if (dataSets.size() > 0) {
      g.setClip(0, 0, width, height);
      
      final double xMin = timeAxis == null ? timeOffset : timeAxis.getNiceMin();
      final double xMax = timeAxis == null ? (timeOffset + properties.maximumX) : timeAxis.getNiceMax();
      
      double yMax = 0;
      switch (properties.scaleTypeY) {
      case SCALE_FIXED:
        yMax = properties.maximumY;
        break;
      case SCALE_AUTO:
        yMax = valueAxis == null ? totalY : valueAxis.getNiceMax();
        break;
      }

      final double xRange = xMax - xMin;
      
      // Current point index in each data set
      int[] currentSeries = new int[dataSets.size()];
      // Current cumulative Ys on the last and current steps
      double[] lastCum = new double[dataSets.size()];
      double[] currentCum = new double[dataSets.size()];
      
      // An index of -1 means no point of that series has been reached yet; its first Y is then
      // used as the value.
      Arrays.fill(currentSeries, -1);
      double lastX = 0.0;
      boolean firstBar = true;
      // Each pass takes the smallest next X across all series, which merges their time points in
      // order; the loop ends when every series is exhausted and newX stays infinite.
      for (;;) {
        // Find the next X value in data sets
        double newX = Double.POSITIVE_INFINITY;
        // Advancing the minimal next X
        for (int i = 0; i < dataSets.size(); i ++) {
          DataSet dataSet = dataSets.get(i);
          int nextIndex = currentSeries[i] + 1;
          if (dataSet.size() > nextIndex && dataSet.getX(nextIndex) < newX)
            newX = dataSet.getX(nextIndex);
        }
        // lastX starts at 0, so a first X value below 0 also throws here.
        if (newX < lastX)
          throw new RuntimeException("DataSet X (time) values cannot decrease in TimeStackChart");
        else if (newX == Double.POSITIVE_INFINITY)
          break;
        // Fill in the current segment in Y
        for (int i = 0; i < dataSets.size(); i ++) {
          double barBottom = i == 0 ? 0.0 : currentCum[i - 1];
          double barTop;
          DataSet dataSet = dataSets.get(i);
          int currentIndex = currentSeries[i] + 1;
          // Only series whose next point lies exactly at newX advance; the others keep their index
          // and get an interpolated or held value.
          if (dataSet.size() > currentIndex && dataSet.getX(currentIndex) == newX)
            currentSeries[i] = currentIndex;
          currentIndex = currentSeries[i];
          if (currentIndex < 0) {
            barTop = dataSet.size() > 0 ? dataSet.getY(0) : 0.0;
            if (barTop < 0.0)
              throw new RuntimeException("Negative Y values in a dataset of TimeStackChart");
          }
          else if (newX <= dataSet.getX(currentIndex) || currentIndex == dataSet.size() - 1) {
            barTop = dataSet.getY(currentIndex);
            if (barTop < 0.0)
              throw new RuntimeException("Negative Y values in a dataset of TimeStackChart");
          }
          else {
            // Between currentIndex and currentIndex + 1
            double top1 = dataSet.getY(currentIndex);
            double top2 = dataSet.getY(currentIndex + 1);
            if (top1 < 0.0 || top2 < 0.0)
              throw new RuntimeException("Negative Y values in a dataset of TimeStackChart");
            barTop = top1 + (top2 - top1) * (newX - dataSet.getX(currentIndex)) / (dataSet.getX(currentIndex + 1) - dataSet.getX(currentIndex));
          }
          // currentCum[i] is the total of series 0 to i at newX, so it is also the bottom of
          // series i+1.
          currentCum[i] = barBottom + barTop;
        }
        // Paint the last segment
        if (!firstBar) {
          xPoints[0] = xPoints[1] = (int) ((lastX - xMin) / xRange * width);
          xPoints[2] = xPoints[3] = (int) ((newX - xMin) / xRange * width);
          // An invisible band is still followed by the swap below, so the next band starts from
          // correct cumulative values.
          if (xPoints[2] < 0 || xPoints[0] > width || xPoints[0] == xPoints[2]) {
            // The segment is invisible
          }
          else
          for (int i = 0; i < dataSets.size(); i ++) {
            // In percent mode, each edge is scaled by its own stack total, so the top series
            // always reaches y = 0 at both edges.
            if (properties.scaleTypeY == SCALE_100_PERCENT)
              yMax = lastCum[dataSets.size() - 1];
            // Example: height 200, yMax 10 and lastCum [3, 7] put series 1's left edge between y =
            // 140 (bottom) and y = 60 (top).
            yPoints[0] = (int) (height - (i == 0 ? 0.0 : lastCum[i - 1]) / yMax * height);
            yPoints[1] = (int) (height - lastCum[i] / yMax * height); 
            if (properties.scaleTypeY == SCALE_100_PERCENT)
              yMax = currentCum[dataSets.size() - 1];
            yPoints[3] = (int) (height - (i == 0 ? 0.0 : currentCum[i - 1]) / yMax * height);
            yPoints[2] = (int) (height - currentCum[i] / yMax * height); 
            // Unselected bands are grey, with a light line along their top edge only.
            if (hasSelection() && !isSelected(i)) {
              g.setColor(gainsboroColor);
              g.fillPolygon(xPoints, yPoints, 4);
              g.setColor(whiteSmokeColor);
              g.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
            }
            else
            {
              g.setColor(seriesColors.get(i));
              g.fillPolygon(xPoints, yPoints, 4);
            }
          }
        }
        
        lastX = newX;
        // Swap
        double[] swap = lastCum;
        lastCum = currentCum;
        currentCum = swap;
        firstBar = false;
      }
      g.setClip(null);
    }

    if (timeAxis != null)
      timeAxis.draw(g);
    if (valueAxis != null)
      valueAxis.draw(g);
  }
  
  /**
   * Finds a series' value at newX using the same rules as the per-series loop in paintBackground:
   * the first Y before any point is reached, the exact or held Y at or after the last point, and
   * linear interpolation between points.
   */
  private static double yAtTime(DataSet dataSet, int index, double newX) {
    if (index < 0) {
      double result = dataSet.size() > 0 ? dataSet.getY(0) : 0.0;
      if (result < 0.0)
        throw new RuntimeException("Negative Y values in a dataset of TimeStackChart");
      return result;
    }
    else if (newX <= dataSet.getX(index) || index == dataSet.size() - 1) {
      double result = dataSet.getY(index);
      if (result < 0.0)
        throw new RuntimeException("Negative Y values in a dataset of TimeStackChart");
      return result;
    }
    else {
      // Between index and index + 1
      double top1 = dataSet.getY(index);
      double top2 = dataSet.getY(index + 1);
      if (top1 < 0.0 || top2 < 0.0)
        throw new RuntimeException("Negative Y values in a dataset of TimeStackChart");
      // Interpolating linearly
      double barTop = top1 + (top2 - top1) * (newX - dataSet.getX(index)) / (dataSet.getX(index + 1) - dataSet.getX(index));
      return barTop;
    }
  }

  @Override
  protected final void paintItem(Graphics2D g, int columnIndex) {
    // The legend entry is a small swatch in the series' color.
    g.setColor(seriesColors.get(columnIndex));
    g.fillRect(5, 7, 12, 7);
  }
}
