package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * The Plot class represents a 2D XY-graph with linear scales, grid lines and tick labels for both X and Y axes.
 */
public class Plot extends Chart2DPlot {

    private static final long serialVersionUID = -3081404804951469020L;

    // data minimum and maximum over all data sets
    private double dataMinX, dataMaxX, dataMinY, dataMaxY;

    // axes scales
    private com.xj.anylogic.engine.analysis.AxisScale axisX, axisY;

    /**
     * Constructor from specific parameters.
     *
     * @param scaleTypeX  - scale type for X axis
     * @param minimumX    - if scale type for X axis is fixed,
     *                      horizontal minimum
     * @param maximumX    - if scale type for X axis is fixed,
     *                      horizontal maximum
     * @param dataSets    list of data set sources for the chart
     * @param titles      list of titles for these data sets
     * @param appearances list of appearances
     */
    public Plot(
        // all required fields from base class
        Presentable presentable,
        boolean isPublic,
        int x,
        int y,
        int width,
        int height,
        Color backgroundColor,
        Color borderColor,
        int picLeft,
        int picTop,
        int picPixelWidth,
        int picPixelHeight,
        Color picBackgroundColor,
        Color picBorderColor,
        Color legendTextColor,
        int legendPixelSize,
        int legendPos,
        // specific fields
        int scaleTypeX,
        double minimumX,
        double maximumX,
        int scaleTypeY,
        
        double minimumY,
        double maximumY,
        int gridPositionX,
        int gridPositionY,
        Color gridLineColor,
        Color gridTextColor,
        
        List<DataSet> dataSets,
        List<String> titles,
        List<Chart2DPlot.Appearance> appearances) {

        super(
            // mandatory fields
            presentable,
            isPublic,
            x,
            y,
            width,
            height,
            backgroundColor,
            borderColor,
            picLeft,
            picTop,
            picPixelWidth,
            picPixelHeight,
            picBackgroundColor,
            picBorderColor,
            legendTextColor,
            legendPixelSize,
            legendPos,
            // specific fields
            scaleTypeY,
            minimumY,
            maximumY,
            gridPositionX,
            gridPositionY,
            gridLineColor,
            gridTextColor,
            // defaults
            dataSets,
            titles,
            appearances);

        // specific fields
        properties.scaleTypeX = scaleTypeX;
        properties.minimumX = minimumX;
        properties.maximumX = maximumX;

        // Runs after the X settings are stored because it checks them. With a fixed X or Y scale
        // and a shown axis, it also replaces minimum and maximum by the axis' rounded bounds.
        validateDataSets();
    }

    /**
     * Constructor.
     *
     * @param presentable - the animation object of this plot.
     * @param id          - first identifier of the chart settings
     * @param index       - second identifier of the chart settings
     */
    public Plot(Presentable presentable, int id, int index) {
        super(presentable, id, index);
        validateDataSets();
    }

    // --------------------------------------------------------------------------------------------------- 

    /**
     * Refresh plot
     */
    @Override
    public void refresh() {
        // collect data limits
        dataMinX = Double.POSITIVE_INFINITY;
        dataMaxX = Double.NEGATIVE_INFINITY;
        dataMinY = Double.POSITIVE_INFINITY;
        dataMaxY = Double.NEGATIVE_INFINITY;

        DataSet ds;
        int i;
        // Each limit starts at the opposite infinity so the first finite bound wins. A bound that
        // is infinite in its own direction is skipped, so with no data sets, or only such bounds,
        // min stays +∞ and max stays -∞.
        for (i = 0; i < dataSets.size(); i++) {
            ds = dataSets.get(i);
            if ((ds.getXMin() < dataMinX) && (ds.getXMin() != Double.NEGATIVE_INFINITY))
                dataMinX = ds.getXMin();
            if ((ds.getXMax() > dataMaxX) && (ds.getXMax() != Double.POSITIVE_INFINITY))
                dataMaxX = ds.getXMax();
            if ((ds.getYMin() < dataMinY) && (ds.getYMin() != Double.NEGATIVE_INFINITY))
                dataMinY = ds.getYMin();
            if ((ds.getYMax() > dataMaxY) && (ds.getYMax() != Double.POSITIVE_INFINITY))
                dataMaxY = ds.getYMax();
        }

        // Data have been collected, now update axes:
        if ((axisX != null) && (properties.scaleTypeX == SCALE_AUTO))
            axisX.setRange(dataMinX, dataMaxX);
        // Only scale type 0 follows the data on each refresh. With type 1 the range fixed in
        // validateDataSets is kept.
        if ((axisY != null) && (properties.scaleTypeY == SCALE_AUTO))
            axisY.setRange(dataMinY, dataMaxY);

        // And update the rest via superclass refresh:
        super.refresh();
    }

    // --------------------------------------------------------------------------------------------------- 

    private void validateDataSets() {
        // Scale type 1 is a fixed range and must be non-empty. Equal bounds would make rx or ry
        // zero, and paintBackground divides by them.
        if (properties.scaleTypeX == SCALE_FIXED)
            if (properties.minimumX >= properties.maximumX)
                throw new RuntimeException("minimumX must be < maximumX");
        if (properties.scaleTypeY == SCALE_FIXED)
            if (properties.minimumY >= properties.maximumY)
                throw new RuntimeException("minimumY must be < maximumY");

        // A grid position of 0 means no axis. axisX then stays null, and paintBackground maps
        // points with the raw data or fixed limits instead of rounded ones.
        if (properties.gridPositionX != GRID_NONE) {
            axisX = new com.xj.anylogic.engine.analysis.AxisScale(
                3, properties.gridPositionX,
                PresentationDefaults.defaultFont(),
                properties.gridLineColor, properties.gridTextColor, true);
            // Initial size only; paintBackground resizes the axis to the actual content area on
            // every paint.
            axisX.setSize(properties.picWidth, properties.picHeight);
            switch(properties.scaleTypeX) {
                case SCALE_AUTO:
                    break; // handled in refresh
                case SCALE_FIXED:
                    axisX.setRange(properties.minimumX, properties.maximumX);
                    // Overwriting the fixed bounds with the rounded ones keeps the point mapping
                    // in paintBackground aligned with the drawn ticks.
                    properties.minimumX = axisX.getNiceMin();
                    properties.maximumX = axisX.getNiceMax();
                    break;
                default:
                    // Only types 0 and 1 are accepted, and only checked when the axis is shown.
                    throw new RuntimeException("Invalid scale type for X axis: " + properties.scaleTypeX);
            }
        }

        if (properties.gridPositionY != GRID_NONE) {
            axisY = new com.xj.anylogic.engine.analysis.AxisScale(
                    4, properties.gridPositionY,
                PresentationDefaults.defaultFont(),
                properties.gridLineColor, properties.gridTextColor, true);
            axisY.setSize(properties.picWidth, properties.picHeight);
            switch(properties.scaleTypeY) {
                case SCALE_AUTO:
                    break; // handled in refresh
                case SCALE_FIXED:
                    axisY.setRange(properties.minimumY, properties.maximumY);
                    properties.minimumY = axisY.getNiceMin();
                    properties.maximumY = axisY.getNiceMax();
                    break;
                default:
                    throw new RuntimeException("Invalid scale type for Y axis: " + properties.scaleTypeY);
            }
        }
    }

    @Override
    protected final void paintBackground(Graphics2D g, int width, int height)  {
        super.paintBackground(g, width, height);

        // Resized before the axis is drawn, since its ticks and labels depend on the current area.
        if (axisX != null)
            axisX.setSize(width, height);
        if (axisY != null)
            axisY.setSize(width, height);

        // With no data sets only the axes are drawn.
        if (dataSets.size() > 0) {

            // set clipping
            g.setClip(0, 0, width, height);

            // get current limits for X and Y axes:
            double minX = 0;
            double maxX = 0;
            double minY = 0;
            double maxY = 0;

            switch(properties.scaleTypeX) {
                case SCALE_AUTO:
                    // The same rounded bounds the axis shows are used, so series line up with grid
                    // lines. Without an axis the raw data limits are used.
                    minX = (axisX == null) ? dataMinX : axisX.getNiceMin();
                    maxX = (axisX == null) ? dataMaxX : axisX.getNiceMax();
                    break;
                case SCALE_FIXED:
                    minX = properties.minimumX;
                    maxX = properties.maximumX;
                    break;
            }
            
            switch(properties.scaleTypeY) {
                case SCALE_AUTO:
                    minY = (axisY == null) ? dataMinY : axisY.getNiceMin();
                    maxY = (axisY == null) ? dataMaxY : axisY.getNiceMax();
                    break;
                case SCALE_FIXED:
                    minY = properties.minimumY;
                    maxY = properties.maximumY;
                    break;
            }

            // Spans used as divisors in drawSeries. Example: minX = 0, rx = 50, width = 200 maps x
            // = 10 to pixel 40.
            double rx = maxX - minX;
            double ry = maxY - minY;

            if (!hasSelection()) {
                // no requests for highlighting or hovering -> just plot all data (default case)
                for (int i = 0; i < dataSets.size(); i++) {
                    drawSeries(g, i, false, minX, rx, minY, ry, width, height);
                }
            } else {
                // highlighting or hovering requested
                int i;
                // draw shadow series
                for (i = 0; i < dataSets.size(); i++) {
                    // Non-highlighted series are painted first in the shadow colour, so
                    // highlighted ones end up on top.
                    if (!isSelected(i))
                        drawSeries(g, i, true, minX, rx, minY, ry, width, height);
                }

                // draw 'main' series
                for (i = 0; i < dataSets.size(); i++) {
                    if (isSelected(i))
                        drawSeries(g, i, false, minX, rx, minY, ry, width, height);
                }
            }

            // remove clipping
            g.setClip(null);
        }

        // Axes are drawn after the clip is removed and after the series, so they cover the data.
        if (axisX != null)
            axisX.draw(g);
        if (axisY != null)
            axisY.draw(g);
    }

    private void drawSeries(Graphics2D g, int seriesIndex, boolean shadow, double minX, double rx, double minY, double ry, int width, int height) {

        DataSet ds = dataSets.get(seriesIndex);
        Appearance a = appearances.get(seriesIndex);
        int length;
        // An empty data set draws nothing.
        if ((length = ds.size()) == 0)
            return;

        g.setColor(shadow ? gainsboroColor : a.color);
        g.setStroke(a.stroke);

        // screen coordinates of the previous (x1, y1) and the current (x2, y2) point
        int i2, x2, y2, x1, y1, i = 0;
        // The cast truncates toward zero.
        x1 = (int) ((ds.getX(0) - minX) / rx * width);
        // Screen y grows downward, hence the subtraction from height. Example: minY = 0, ry = 10,
        // height = 100 puts y = 3 at pixel 70.
        y1 = (int) (height - (ds.getY(0) - minY) / ry * height);

        // Draw first point
        if ((a.pointStyle != POINT_NONE) && isWithin(x1, y1, width, height))
            drawPoint(g, x1, y1, a.pointStyle);

        i2 = i;
        // i2 tracks the last processed index, so the loop visits indices 1 to length - 1 once
        // each.
        while (i2 < (length - 1)) {
            i++;
            x2 = (int) ((ds.getX(i) - minX) / rx * width);
            y2 = (int) (height - (ds.getY(i) - minY) / ry * height);

            // Skip points that fall on the same screen position as the previous one
            if ((x2 == x1) && (y2 == y1)) {
                x1 = x2;
                y1 = y2;
                i2 = i;
                continue;
            }

            // A segment is drawn when at least one end is inside the area. A segment whose both
            // ends lie outside is not drawn, even if it crosses the area.
            if (a.drawLine && (isWithin(x1, y1, width, height) || isWithin(x2, y2, width, height))) {
                // Interpolation 1 draws a straight segment. Any other value draws a step:
                // horizontal at the previous y, then vertical to the new y.
                switch(a.interpolation) {
                    case INTERPOLATION_LINEAR:
                        g.drawLine(x1, y1, x2, y2);
                        break;
                    default:
                        g.drawLine(x1, y1, x2, y1);
                        g.drawLine(x2, y1, x2, y2);
                }
            }
            if ((a.pointStyle != POINT_NONE) && isWithin(x2, y2, width, height))
                drawPoint(g, x2, y2, a.pointStyle);
            i2 = i;
            x1 = x2;
            y1 = y2;
        }
    }
}
