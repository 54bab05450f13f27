/*
 * Keeps data items, their titles and their colors as parallel lists with matching indexes, and
 * shares the item list with the base chart as its items. Both constructors check that the lists
 * match and register one legend text of the form "title: value" per item. addDataItem and doRemove
 * keep the three lists in step, and paintItem draws each legend swatch in the item's color.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for one dimensional charts.
 *
 */
public abstract class Chart1D extends Chart
{
	private static final long serialVersionUID = 4316363062680510302L;
	
	/**
	 * validateLayout also assigns this list to the base items field, so both fields refer to the
	 * same list.
	 */
	protected List<DataItem> dataItems;
	protected List<Color> colors;

	@Override
	public String copyToClipboard()
	{
		// Writes one line per item: the title, a tab, then the item's string form.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < dataItems.size(); i++)
			buffer.append(titles.get(i)).append("\t").append(dataItems.get(i)).append("\n");
		String s = buffer.toString();
		Utilities.copyToClipboard(s);
		return s;
	}

	/**
	 * Class constructor.
	 */
	public Chart1D(Presentable presentable, boolean isPublic, int x, int y,
			int width, int height, Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight, 
			Color picBackgroundColor, Color picBorderColor, Color legendTextColor, 
			int legendPixelSize, int legendPos, 
			List<DataItem> dataItems, List<String> titles, List<Color> colors)
	{
		super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor, picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor,
				picBorderColor, legendTextColor, legendPixelSize, legendPos,titles);

		// If no data items are given, empty item and color lists are created; otherwise the given
		// lists are stored as they are, not copied.
		if (dataItems == null)
		{
			this.dataItems = new ArrayList<DataItem>();
			this.colors = new ArrayList<Color>();
		}
		else
		{
			this.dataItems = dataItems;
			this.colors = colors;
		}
		validateLayout();
	}
	
	public Chart1D(Presentable presentable, int id, int index)
	{
		super(presentable, id, index);
		dataItems = this.presentable.getShapeChartDataItems(id, index);
		colors = this.presentable.getShapeChartDataColors(id, index);
		validateLayout();
	}
	
	public void addDataItem(DataItem item, String label, Color color)
	{
		dataItems.add(item);
		titles.add(label);
		colors.add(color);
		// Appends to all three parallel lists before adding the legend text, so their indexes stay
		// aligned.
		addItem(label + ": " + Utilities.format(item.getValue()));
	}
	
	/**
	 * Adds a data item with a default title and color.
	 */
	public void addDataItem(DataItem item)
	{
		addDataItem(item, "Data item", UtilitiesColor.royalBlue);
	}

	@Override
	protected int doRemove(ChartItem item)
	{
		int index = super.doRemove(item);
		// The base removal returns the item's index, or a negative value when the item is absent;
		// the color at that index is dropped to keep colors aligned with items.
		if (index >= 0)
			colors.remove(index);
		return index;
	}
	
	public Color getColor(int index)
	{
		return colors.get(index);
	}

	/**
	 * The chart data items should have already been loaded. Validates
	 * parameters. Passed colors list must be of the same size so it can be
	 * accepted as OK.
	 *
	 * @throws RuntimeException
	 *             if the number of titles doesn't equals the number of samples.
	 */
	private void validateLayout()
	{
		for (DataItem value : dataItems)
		{
			if (value == null)
				throw new RuntimeException("A null data item has been added to the chart.");
		}

		// Throws if any list differs in size, for example three items with two colors.
		if (colors.size() != dataItems.size() || titles.size() != dataItems.size())
			throw new RuntimeException("The number of chart data items, titles and colors must be the same");
		
		this.items = dataItems;
		for (int i = 0; i < dataItems.size(); i++)
			super.addItem(titles.get(i) + ": " + Utilities.format(dataItems.get(i).getValue()));
	}

	
	/**
	 * Draws items legend elements.
	 */
	@Override
	protected final void paintItem(Graphics2D g2d, int itemIndex)
	{
		g2d.setColor(colors.get(itemIndex));
		// The legend swatch is a 12 by 7 rectangle at (5, 7) in the item's color.
		g2d.fillRect(5, 7, 12, 7);
	}
	
}
