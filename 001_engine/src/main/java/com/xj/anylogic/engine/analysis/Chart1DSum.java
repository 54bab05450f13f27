/*
 * Adds to the one-dimensional chart a total of all item values and each item's share of it, kept
 * in a percentages list parallel to the data items. Shares start at 0, with a 100.0% legend
 * suffix. validateLayout recomputes the total and the shares and rewrites the legends. Adding and
 * removing items keep the list aligned and refresh when the model is not running.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for charts that display axis values as sum or percentage of total values.
 */
public abstract class Chart1DSum extends Chart1D
{
	private static final long serialVersionUID = 779053203586275851L;

	protected double sum;
	/**
	 * Despite the name, these are fractions from 0 to 1, one per data item at the same index.
	 */
	protected List<Double> percentages = new ArrayList<Double>();
	
	@Override
	public String copyToClipboard()
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < dataItems.size(); i++)
			buffer.append(titles.get(i)).append("\t").append(dataItems.get(i)).append("\t").append(Utilities.format(percentages.get(i).doubleValue())).append("\n");
		String s = buffer.toString();
		Utilities.copyToClipboard(s);
		return s;
	}
	
	public Chart1DSum(Presentable presentable, boolean isPublic, int x, int y, int width, int height,
			Color backgroundColor, Color borderColor, int picLeft, int picTop,
			int picPixelWidth, int picPixelHeight, Color picBackgroundColor,
			Color picBorderColor, Color legendTextColor, int legendPixelSize,
			int legendPos, List<DataItem> dataItems, List<String> titles, List<Color> colors)
	{
		super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor,
				picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor,
				picBorderColor, legendTextColor, legendPixelSize, legendPos, dataItems, titles, colors);
		initSums();
	}

	public Chart1DSum(Presentable presentable, int id, int index)
	{
		super(presentable, id, index);
		initSums();
	}
	
	@Override
	public void addDataItem(DataItem item, String label, Color theColor)
	{
		super.addDataItem(item, label, theColor);
		// The new item's share is 0 until the next recomputation.
		percentages.add(0.0);
		if (properties.legendPos != NONE)
		{
			int index = dataItems.size() - 1;
			setLegendText(index, getLegendText(index) + " (100.0%)");
		}
		refreshIfNotRunning();
	}

	@Override
	protected int doRemove(ChartItem item)
	{
		int index = super.doRemove(item);
		if (index >= 0)
		{
			percentages.remove(index);
			refreshIfNotRunning();
		}
		return index;
	}
	
	private void initSums()
	{
		// One zero share is stored per loaded item so that set() in validateLayout has an index to
		// write to.
		for (int i = 0; i < dataItems.size(); i++)
            percentages.add(0.0);
        
		if (properties.legendPos != NONE)
		{
			for (int i = 0; i < dataItems.size(); i++)
				setLegendText(i, getLegendText(i) + " (100.0%)");
		}
	}
	
	/**
	 * Recomputes the total and each item's share of it, updating the legend texts.
	 */
	protected final void validateLayout()
	{
		this.sum = 0;
		for (int i = 0; i < dataItems.size(); i++)
		{
			DataItem sv = dataItems.get(i);
			double val = sv.getValue();
			if (properties.legendPos != NONE)
				setLegendText(i, titles.get(i) + ": "
						+ Utilities.format(val));
			sum += val;
		}

		for (int i = 0; i < dataItems.size(); i++)
		{
			// Values 1 and 3 give a sum of 4 and shares 0.25 and 0.75, shown as 25 and 75 percent.
			// A total of 0 or less leaves every share at 0 and the legends without a percentage.
			if (sum > 0)
			{
				percentages.set(i, dataItems.get(i).getValue() / sum);
				if (properties.legendPos != NONE)
					setLegendText(i, getLegendText(i) + " ("
							+ decimalFormat.format(100 * (percentages.get(i))) + "%)");
			}
			else
			{
				percentages.set(i, 0.0);
			}
		}
	}


}
