/*
 * Draws each data item as one bar in a row of equal slots, scaled against a value range that
 * always contains zero. The constructors and validateLayout fix the scale mode and, when a grid is
 * shown, build an AxisScale. refresh runs after items are added or removed: it recomputes the min,
 * max and total of the item values, moves an automatic axis to them and rebuilds the legend texts.
 * paintBackground then turns those stored bounds into a zero baseline and one rectangle per item.
 * In 100 percent mode, bars are scaled against the total of all values instead of the largest one.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Bar chart.
 */
public class BarChart extends Chart1D
{
	private static final long serialVersionUID = -4169997974951063449L;

	/** Minimum of 0 and the values found in data items. */
	private double minValue;

	/** Maximum of 0 and the values found in data items. */
	private double maxValue;

	/** The sum of all data item values. */
	private double totalValue;
	
	/**
	 * Reused for every bar on each paint; because it is transient, readObject rebuilds it after
	 * deserialization.
	 */
	private transient Rectangle2D.Double barRectangle = new Rectangle2D.Double();
	
	/**
	 * Stays null when gridPositionX is GRID_NONE; painting then uses minValue and maxValue
	 * directly in auto mode and draws no axis.
	 */
	private AxisScale axis;
	
	/**
	 * Class constructor.
	 */
	public BarChart(Presentable presentable, boolean isPublic, int x, int y,
			int width, int height, Color backgroundColor, Color borderColor, int picLeft,
			int picTop, int picPixelWidth, int picPixelHeight, Color picBackgroundColor,
			Color picBorderColor, Color legendTextColor, int legendPixelSize,
			int legendPos, int barDirection, int scaleTypeX,
			double minimumX, double maximumX, double relativeBarWidth, 
			int gridPositionX, Color gridLineColor, Color gridTextColor,
			List<DataItem> dataItems, List<String> titles, List<Color> colors)
	{
		super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor,
				picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor,
				picBorderColor, legendTextColor, legendPixelSize, legendPos, dataItems, titles, colors);
		
		properties.barDirection = barDirection;
		properties.scaleTypeX = scaleTypeX;
        properties.minimumX = minimumX;
		properties.maximumX = maximumX;
		properties.relativeBarWidth = relativeBarWidth;
		properties.gridPositionX = gridPositionX;
		properties.gridLineColor = gridLineColor;
		properties.gridTextColor = gridTextColor;
		// Runs after the grid and scale settings are stored above, because it reads them to build
		// the axis.
		validateLayout();
	}

	public BarChart(Presentable presentable, int id, int index)
	{
		super(presentable, id, index);
		validateLayout();
	}

	/**
	 * Override to refresh.
	 */
	@Override
	public void addDataItem(DataItem item, String label, Color color)
	{
		super.addDataItem(item, label, color);
		refreshIfNotRunning();
	}

	@Override
	protected int doRemove(ChartItem item)
	{
		int index = super.doRemove(item);
		// A negative index means the item was not in the chart, so nothing is recomputed.
		if (index >= 0)
			refreshIfNotRunning();
		return index;
	}


	/**
	 * Computes the chart axis scale based on data items.
	 */
	@Override
	public void refresh()
	{
		// Starting min and max at 0 keeps 0 inside the range. Values 5 and 12 give min 0 and max
		// 12, while values -4 and 3 give min -4 and max 3.
		this.minValue = 0;
		this.maxValue = 0;
		this.totalValue = 0;
		for (int i = 0; i < dataItems.size(); i++)
		{
			DataItem dp = dataItems.get(i);
			double v = dp.getValue();
			totalValue += v;
			if (v < minValue)
				minValue = v;
			if (v > maxValue)
				maxValue = v;
		}

		if (axis != null && properties.scaleTypeX == SCALE_AUTO)
			//includes 0
			axis.setRange(minValue, maxValue);
        
		if (properties.legendPos != NONE)
		{
			for (int i = 0; i < dataItems.size(); i++)
			{
				DataItem dp = dataItems.get(i);
				double v = dp.getValue();
				setLegendText(i, titles.get(i) + ": " + Utilities.format(v));
				// In 100 percent mode each legend also gets the item's share of the total; values
				// 30 and 70 give 30 and 70 percent.
				if (properties.scaleTypeX == SCALE_100_PERCENT)
					setLegendText(i, getLegendText(i) + " ("
							+ decimalFormat.format(v * 100.0 / totalValue) + "%)");
			}
		}
		super.refresh();
	}

	/**
	 * Validates layout parameters.
	 */
	private void validateLayout()
	{
        // The bounds must bracket zero because bars grow from a zero baseline; [-10, 50] passes,
        // but [5, 50] is rejected.
        if (properties.maximumX < 0 || 0 < properties.minimumX)
            throw new RuntimeException("The interval [minimum,maximum] must contain 0");
        
		// Create axis scale.
		if (properties.gridPositionX != GRID_NONE)
		{
			axis = new AxisScale(properties.barDirection, properties.gridPositionX,
					PresentationDefaults.getDefaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			axis.setSize(properties.picWidth, properties.picHeight);
			switch (properties.scaleTypeX)
			{
			case SCALE_AUTO:
				break;
			// The axis snaps a fixed range to its nice bounds, and these are written back so
			// painting uses the same bounds as the grid labels.
			case SCALE_FIXED:
				axis.setRange(properties.minimumX, properties.maximumX);
				properties.minimumX = axis.getNiceMin();
				properties.maximumX = axis.getNiceMax();
				break;
			case SCALE_100_PERCENT:
				axis.setPattern("#'%'");
				axis.setRange(0, 100);
				break;
			default:
				throw new RuntimeException("Invalid scale type: " + properties.scaleTypeX);
			}
		}

		// Appends a 100.0% suffix to each legend; refresh later replaces the whole text with the
		// computed share.
		if (properties.legendPos != NONE
				&& properties.scaleTypeX == SCALE_100_PERCENT)
			for (int i = 0; i < dataItems.size(); i++)
				setLegendText(i, getLegendText(i) + " (100.0%)");
	}

	/**
	 * Draws the chart bars and axis scale.
	 */
	@Override
	protected final void paintBackground(Graphics2D g2d, int width, int height)
	{
		super.paintBackground(g2d, width, height);

		// The axis is resized to the current picture size on every paint, since that size may
		// differ from the one used in validateLayout.
		if (axis != null)
			axis.setSize(width, height);
		if (dataItems.size() > 0)
		{
			g2d.setClip(0, 0, width, height);

			double x = 0.0;
            // Bars divide the side across the bar direction: height for EAST and WEST, width for
            // NORTH and SOUTH. With 300 pixels, 3 items and relativeBarWidth 0.6, each slot is
            // 100, each bar is 60, and an offset of 20 centers the bar in its slot.
            double barSize = (properties.barDirection != NORTH && properties.barDirection != SOUTH)? height : width;
            double barStep = barSize/dataItems.size();
            barSize = barStep * properties.relativeBarWidth;
            double offset = (barStep-barSize)/2;
			//min and max scale values
			double min = 0.0;
			double max = 0.0;
			double scale;
			switch (properties.scaleTypeX)
			{
			case SCALE_AUTO:
				// When an axis exists, auto mode uses its nice bounds so bars line up with the
				// grid lines; otherwise it uses the raw min and max from refresh.
				min = (axis == null) ? minValue : axis.getNiceMin();
				max = (axis == null) ? maxValue : axis.getNiceMax();
				break;
			case SCALE_FIXED:
				min = properties.minimumX;
				max = properties.maximumX;
				break;
			case SCALE_100_PERCENT:
				// Bar length here is the value over the total, so a value equal to the total fills
				// the whole picture.
				min = 0;
				max = totalValue;
				break;
			default :
				break;
			}
			scale = max - min;

			double baseline = 0;
            // The baseline is the pixel position of value 0. For NORTH with min -10, max 30 and
            // height 200, scale is 40 and the baseline is 30/40*200 = 150; SOUTH measures from the
            // other edge, giving 10/40*200 = 50.
            switch (properties.barDirection)
            {
			case SOUTH:
                baseline = -min / scale * height;
			    break;
			case WEST:
                baseline = max / scale * width;
                break;
			case EAST:
                baseline = -min / scale * width;
                break;
			case NORTH:
                baseline = max / scale * height;
                break;
		    default :
                throw new RuntimeException("Invalid bar direction: " + properties.barDirection);
            }
			
			// Paint the bars.
			for (int i = 0; i < dataItems.size(); i++)
			{
				DataItem dp = dataItems.get(i);
				double value = dp.getValue();

				double barSpread = (properties.barDirection != NORTH && properties.barDirection != SOUTH)? width : height; 
				// Signed length in pixels along the bar direction; with spread 200 and scale 40,
				// value 20 gives 100 and value -10 gives -50.
				double barLength = value * barSpread / scale;
				
				switch (properties.barDirection)
				{
				case SOUTH:
					// SOUTH and EAST start positive bars at the baseline, so only negative bars
					// are shifted back by their absolute length to keep the rectangle size
					// positive.
					barRectangle.setRect(x + offset, 
                    		 			 baseline - (barLength < 0 ? -barLength : 0), 
                    		 			 barSize, 
                    		 			 Math.abs(barLength));
					break;
				case WEST:
					barRectangle.setRect(baseline - (barLength >= 0 ? barLength : 0),
										 x + offset, 
                    		 			 Math.abs(barLength), 
                    		 			 barSize);
					break;
				case EAST:
					barRectangle.setRect(baseline - (barLength < 0 ? -barLength : 0), 
										 x + offset, 
                    		 			 Math.abs(barLength), 
                    		 			 barSize);
					break;
				case NORTH:
					// NORTH and WEST shift positive bars back instead; at baseline 150, value 20
					// gives y 50 and height 100, and value -10 gives y 150 and height 50.
					barRectangle.setRect(x + offset, 
									     baseline - (barLength >= 0 ? barLength : 0),
									     barSize, 
                    		 			 Math.abs(barLength));
					break;
				default:
                    break;
				}

				// While any item is selected, unselected bars get a gray fill and a light outline;
				// selected bars, and all bars when nothing is selected, use the item's own color.
				boolean selected = isSelected(i);

				//apply selection settings
				if (!selected && hasSelection())
				{
					g2d.setColor(gainsboroColor);
					g2d.fill(barRectangle);
					g2d.setColor(whiteSmokeColor);
					g2d.setStroke(PresentationDefaults.getDefaultStroke());
					g2d.draw(barRectangle);
				}
				else
				{
					g2d.setColor(colors.get(i));
					g2d.fill(barRectangle);
				}
				x += barStep;
			}
			// The clip is cleared before the axis is drawn, so the axis is not limited to the
			// picture area.
			g2d.setClip(null);
		}
        if (axis != null)
            axis.draw(g2d);
	}

    /**
     * Restores the transient rectangle, which default deserialization leaves null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {
    	in.defaultReadObject();
        barRectangle = new Rectangle2D.Double();
    }	
}
