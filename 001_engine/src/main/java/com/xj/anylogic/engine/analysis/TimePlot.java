/*
 * Draws each data set as a line or step curve, with optional point markers, over a time window of
 * width maximumX that slides to follow the largest X. refresh() recomputes the window offset and,
 * in SCALE_AUTO mode, the Y extent across all data sets, and passes both to the axes.
 * paintBackground maps points to pixels using the axes' rounded ranges, or the raw values when an
 * axis is absent. Both constructors run validateDataSets, which rejects a non-positive window or a
 * fixed Y range whose minimum is not below its maximum. When any series is selected, unselected
 * series are drawn grey before the selected ones.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

public class TimePlot extends Chart2DPlot {
  private static final long serialVersionUID = -5064208791699955583L;

  /**
   * Y extent over all data sets, ignoring infinite bounds; it is filled in by refresh() and stays
   * at +/- infinity when there are no data sets.
   */
  private double dataMinY;
  private double dataMaxY;

  private double timeOffset;
  private AxisScale timeAxis;
  private AxisScale valueAxis;

  public TimePlot(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight, Color picBackgroundColor, Color picBorderColor, Color legendTextColor, int legendPixelSize, int legendPos, double maximumX, int scaleTypeY, double minimumY, double maximumY, int gridPositionX, int gridPositionY, Color gridLineColor, Color gridTextColor, List<DataSet> dataSets, List<String> titles, List<Appearance> appearances) {
    super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor, picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor, picBorderColor, legendTextColor, legendPixelSize, legendPos, scaleTypeY, minimumY, maximumY, gridPositionX, gridPositionY, gridLineColor, gridTextColor, dataSets, titles, appearances);
    this.properties.maximumX = maximumX;
    validateDataSets();
  }
  
  public TimePlot(Presentable presentable, int id, int index) {
    super(presentable, id, index);
    validateDataSets();
  }
  
  @Override
  public void refresh() {
    double firstX = Double.NEGATIVE_INFINITY;
    dataMinY = Double.POSITIVE_INFINITY;
    dataMaxY = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < dataSets.size(); i ++) {
      DataSet dataSet;
      if ((dataSet = dataSets.get(i)).getXMax() > firstX)
        firstX = dataSet.getXMax();
      // Infinite bounds are skipped so they cannot stretch the automatic Y range.
      if (dataSet.getYMin() < dataMinY && dataSet.getYMin() != Double.NEGATIVE_INFINITY)
        dataMinY = dataSet.getYMin();
      if (dataSet.getYMax() > dataMaxY && dataSet.getYMax() != Double.POSITIVE_INFINITY)
        dataMaxY = dataSet.getYMax();
    }
    timeOffset = firstX < properties.maximumX ? 0.0 : firstX - properties.maximumX;
    if (timeAxis != null)
      timeAxis.setRange(timeOffset, timeOffset + properties.maximumX);
    if (valueAxis != null) {
      // Only SCALE_AUTO moves the Y axis here; a fixed range is set once in validateDataSets.
      switch (properties.scaleTypeY) {
      case SCALE_AUTO:
        valueAxis.setRange(dataMinY, dataMaxY);
        break;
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
    if (properties.scaleTypeY == SCALE_FIXED && properties.minimumY >= properties.maximumY)
      throw new RuntimeException("minimumY must be < maximumY");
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
        valueAxis.setRange(properties.minimumY, properties.maximumY);
        // Painting reads minimumY and maximumY directly in SCALE_FIXED mode. Replacing them with
        // the axis's rounded bounds keeps the curves aligned with the drawn ticks.
        properties.minimumY = valueAxis.getNiceMin();
        properties.maximumY = valueAxis.getNiceMax();
        break;
      default:
        // Unknown scale types are rejected here only when a Y grid is configured.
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
      
      double yMin = 0;
      double yMax = 0;
      switch (properties.scaleTypeY) {
      case SCALE_FIXED:
        yMin = properties.minimumY;
        yMax = properties.maximumY;
        break;
      case SCALE_AUTO:
        // Without a Y axis, the raw data extent is used, so the curves touch the top and bottom
        // edges.
        yMin = valueAxis == null ? dataMinY : valueAxis.getNiceMin();
        yMax = valueAxis == null ? dataMaxY : valueAxis.getNiceMax();
        break;
      }
      
      final double xRange = xMax - xMin;
      final double yRange = yMax - yMin;
      if (!hasSelection())
        for (int i = 0; i < dataSets.size(); i++)
          drawSeries(g, i, false, xMin, xRange, yMin, yRange, width, height);
      else {
        for (int i = 0; i < dataSets.size(); i++)
          if (!isSelected(i)) {
            drawSeries(g, i, true, xMin, xRange, yMin, yRange, width, height);
          }
        for (int i = 0; i < dataSets.size(); i++)
          if (isSelected(i)) {
            drawSeries(g, i, false, xMin, xRange, yMin, yRange, width, height);
          }
      }
      g.setClip(null);
    }
    
    if (timeAxis != null)
      timeAxis.draw(g);
    if (valueAxis != null)
      valueAxis.draw(g);
  }
  
  /**
   * Pixel mapping is x = (X - xMin)/xRange*width and y = height - (Y - yMin)/yRange*height, so
   * larger Y is drawn higher. Example: xMin 0, xRange 100, width 400, X 25 gives x = 100; yMin 0,
   * yRange 10, height 200, Y 2.5 gives y = 150.
   */
  private void drawSeries(Graphics2D g, int series, boolean inactive, double xMin, double xRange, double yMin, double yRange, int width, int height) {
    DataSet dataSet = dataSets.get(series);
    Appearance appearance = appearances.get(series);
    int size;
    if ((size = dataSet.size()) == 0)
      return;
    g.setColor(inactive ? gainsboroColor : appearance.color);
    g.setStroke(appearance.stroke);
    int newX;
    int newY;
    int lastX = (newX = (int) ((dataSet.getX(0) - xMin) / xRange * width));
    int lastY = (newY = (int) (height - (dataSet.getY(0) - yMin) / yRange * height));
    // The first point has no incoming segment, so only its marker is drawn here.
    if (appearance.pointStyle != POINT_NONE && isWithin(newX, newY, width, height))
      drawPoint(g, newX, newY, appearance.pointStyle);
    for (int i = 0, n = size - 1; i < n; i ++) {
      newX = (int) ((dataSet.getX(i + 1) - xMin) / xRange * width);
      newY = (int) (height - (dataSet.getY(i + 1) - yMin) / yRange * height);
      // The order check compares pixel columns after truncation, so it catches only a decrease
      // that moves the point to an earlier column.
      if (newX < lastX)
        throw new RuntimeException("DataSet X (time) values cannot decrease in ChartTimePlot:\n" + dataSet.getX(i) + " must be <= " + dataSet.getX(i + 1));
      else if (newX != lastX || newY != lastY) {
        // A segment is drawn only if at least one endpoint is inside the area; the clip set in
        // paintBackground trims the part that lies outside.
        if (appearance.drawLine && (isWithin(lastX, lastY, width, height) || isWithin(newX, newY, width, height)))
          switch(appearance.interpolation) {
          case INTERPOLATION_LINEAR:
            g.drawLine(lastX, lastY, newX, newY);
            break;
          // Step mode holds the previous Y to the new X, then draws a vertical line to the new Y.
          default:
            // Step interpolation
            g.drawLine(lastX, lastY, newX, lastY);
            g.drawLine(newX, lastY, newX, newY);
          }
        if (appearance.pointStyle != POINT_NONE && isWithin(newX, newY, width, height))
          drawPoint(g, newX, newY, appearance.pointStyle);
      }
      lastX = newX;
      lastY = newY;
    }
  }
}
