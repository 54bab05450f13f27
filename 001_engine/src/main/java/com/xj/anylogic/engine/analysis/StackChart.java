package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * A chart of summarized values. StackChart draws a bar with multiple sub-bars 
 * representing the value of each data source.
 */
public class StackChart extends Chart1DSum {

    private static final long serialVersionUID = -3894497970184958190L;

    /**
     * Scratch rectangle reused for every segment. It is transient, so readObject recreates it
     * after deserialization.
     */
    private transient Rectangle2D.Double barRect = new Rectangle2D.Double();

    // axis scale
    private AxisScale axisX;

    /**
     * Constructor from specific parameters.
     *
     * @param barDirection bar direction
     * @param scaleTypeX - scale type
     * @param maximumX - if scale type is fixed,
     *                 maximum of scale
     * @param relativeBarWidth bar width relative to the chart size
     * @param gridPositionX     grid position
     * @param gridLineColor grid line color
     * @param gridTextColor grid text color
     * @param dataItems list that specifies value of each data item
     * @param titles list that specifies a name of each data item
     * @param colors list that specifies a color of each data item
     */
    public StackChart(
            // required params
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
            // specific params
            int barDirection,
            int scaleTypeX, double maximumX,
            double relativeBarWidth,
            int gridPositionX,
            Color gridLineColor, Color gridTextColor,
            // data source (defaults)
            List<DataItem> dataItems,
            List<String> titles,
            List<Color> colors) {
        super(
                // required params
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
                // basic params,
                dataItems,
                titles,
                colors);

        properties.barDirection = barDirection;
        properties.scaleTypeX = scaleTypeX;
        properties.maximumX = maximumX;
        properties.relativeBarWidth = relativeBarWidth;
        properties.gridPositionX = gridPositionX;
        properties.gridLineColor = gridLineColor;
        properties.gridTextColor = gridTextColor;

        // Runs after the settings above are stored because it reads and validates them.
        initSums();
    }

    /**
     * Constructor.
     *
     * @param presentable the animation object of this chart.
     * @param id          first identifier of the chart settings
     * @param index       second identifier of the chart settings
     */
    public StackChart(Presentable presentable, int id, int index) {
        super(presentable, id, index);
        initSums();
    }

    /**
     * Refresh plot
     */
    @Override
    public void refresh() {

        validateLayout();

        // Auto scale (type 0) spans 0 to the current sum and is recomputed on every refresh.
        if (axisX != null) {
            if (properties.scaleTypeX == SCALE_AUTO)
                axisX.setRange(0, sum);
        }

        super.refresh();
    }

    private void initSums() {

        // A negative maximum is rejected whatever the scale type; zero passes.
        if (properties.maximumX < 0)
            throw new RuntimeException("Maximum cannot be negative: " + properties.maximumX);

        if (properties.gridPositionX != GRID_NONE) {
            axisX = new AxisScale(properties.barDirection, properties.gridPositionX,
                PresentationDefaults.defaultFont(),
                properties.gridLineColor, properties.gridTextColor, true);
            axisX.setSize(properties.picWidth, properties.picHeight);
            switch(properties.scaleTypeX) {
                case SCALE_AUTO:
                    break; // will be delegated to refresh
                case SCALE_FIXED:
                    axisX.setRange(0, properties.maximumX);
                    // The fixed maximum is replaced by the rounded one so segment lengths match
                    // the ticks.
                    properties.maximumX = axisX.getNiceMax();
                    break;
                case SCALE_100_PERCENT:
                    // Type 2 is a percent axis from 0 to 100, with labels suffixed by a percent
                    // sign.
                    axisX.setPattern("#'%'");
                    axisX.setRange(0.0, 100.0);
                    break;
                default:
                    throw new RuntimeException("Invalid scale type: " + properties.scaleTypeX);
            }
        }
    }

    @Override
    protected final void paintBackground(Graphics2D g, int width, int height)  {
        super.paintBackground(g, width, height);

        if (axisX != null)
            axisX.setSize(width, height);

        // Nothing but the axis is drawn when the sum is not positive, which also avoids dividing
        // by a zero sum.
        if (dataItems.size() > 0 && sum > 0) {

            g.setClip(0, 0, width, height);

            // bar dimensions ("thickness" being parallel to bar axis, "width" perpendicular to it)
            double barWidth, barOffset;

            // Directions 1 and 4 stack along the height (see setRect below). Example: width 200,
            // relativeBarWidth 0.5 gives barWidth 100 and barOffset 50, centring the bar.
            if ((properties.barDirection == NORTH) || (properties.barDirection == SOUTH)) {
                barWidth = width * properties.relativeBarWidth;
                barOffset = (width - barWidth) / 2;
            } else {
                barWidth = height * properties.relativeBarWidth;
                barOffset = (height - barWidth) / 2;
            }

            double filledSoFar = 0;
            double thickness = 0;

            double d;
            for (int i = 0; i < dataItems.size(); i++) {
                d = dataItems.get(i).getValue();

                // Full bar length times this item's share. Example: height 300, d = 20, rounded
                // max 100 gives 60 px.
                thickness = ((properties.barDirection == NORTH) || (properties.barDirection == SOUTH)) ? height : width;
                switch (properties.scaleTypeX) {
                    case SCALE_AUTO:
                        thickness *= d / ((axisX == null) ? sum : axisX.getNiceMax());
                        break;
                    case SCALE_FIXED:
                        thickness *= d / properties.maximumX;
                        break;
                    case SCALE_100_PERCENT:
                        // Used directly as a fraction of the full length.
                        thickness *= percentages.get(i).doubleValue();
                        break;
                }

                switch (properties.barDirection) {
                    // 3 stacks from the left, 2 from the right, 1 from the top and 4 from the
                    // bottom.
                    case EAST:
                        barRect.setRect(filledSoFar, barOffset, thickness, barWidth);
                        break;

                    case WEST:
                        barRect.setRect(width - filledSoFar - thickness, barOffset, thickness, barWidth);
                        break;

                    case SOUTH:
                        barRect.setRect(barOffset, filledSoFar, barWidth, thickness);
                        break;

                    case NORTH:
                        barRect.setRect(barOffset, height - filledSoFar - thickness, barWidth, thickness);
                        break;

                    default:
                        throw new RuntimeException("Invalid bar direction: " + properties.barDirection);
                }

                // highlighting or hover
                if (isSelected(i) || !hasSelection()) {
                    g.setColor(colors.get(i));
                    g.fill(barRect);
                } else {
                    // shadow is active and this particular value is not highlighted
                    g.setColor(StackChart.gainsboroColor);
                    g.fill(barRect);
                    g.setColor(whiteSmokeColor);
                    g.setStroke(PresentationDefaults.defaultStroke());
                    g.draw(barRect);
                }

                // Accumulated so each segment starts where the previous one ended.
                filledSoFar += thickness;
            }

            g.setClip(null);
        }
        if (axisX != null)
            axisX.draw(g);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back null, so the scratch rectangle is rebuilt.
        barRect = new Rectangle2D.Double();
    }
}
