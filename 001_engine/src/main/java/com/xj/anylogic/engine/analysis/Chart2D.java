/*
 * Holds the data sets of a two-dimensional chart, one title each, and shares the data set list
 * with the base chart as its items. The constructors store or load the list. validateDataSets
 * checks the list against the titles and registers one legend entry per title. getClipboardText
 * exports all sets as one table by merging their points on X.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for two-dimensional function charts.
 */
public abstract class Chart2D extends Chart
{
	private static final long serialVersionUID = -7470567390314284417L;

	protected List<DataSet> dataSets;
		
	/**
	 * Class constructor.
	 */
	public Chart2D(Presentable presentable, boolean isPublic, int x, int y, int width, int height,
			Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight, 
			Color picBackgroundColor, Color picBorderColor, Color legendTextColor, 
			int legendPixelSize, int legendPos, 
			int scaleTypeY, double minimumY, double maximumY, 
			int gridPositionX, int gridPositionY, Color gridLineColor, Color gridTextColor,
			List<DataSet> dataSets, List<String> titles)
	{
		super(presentable, isPublic, x, y, width, height, backgroundColor, borderColor, picLeft, picTop, picPixelWidth, picPixelHeight, picBackgroundColor,
				picBorderColor, legendTextColor, legendPixelSize, legendPos, titles);

		properties.scaleTypeY = scaleTypeY;
        properties.minimumY = minimumY;
		properties.maximumY = maximumY;
		properties.gridPositionX = gridPositionX;
		properties.gridPositionY = gridPositionY;
		properties.gridLineColor = gridLineColor;
		properties.gridTextColor = gridTextColor;
		
		// If no data sets are given, an empty list is created; otherwise the given list is stored
		// as it is.
		if (dataSets == null)
			this.dataSets = new ArrayList<DataSet>();
		else
			this.dataSets = dataSets;
		validateDataSets();
	}
	
	public Chart2D(Presentable presentable, int id, int index)
	{
		super(presentable, id, index);
		dataSets = this.presentable.getShapeChartDataSets(id, index);
		validateDataSets();
	}
	
	protected void addDataSet(DataSet set, String label)
	{
		dataSets.add(set);
		titles.add(label);
		addItem(label);
	}
	
	private void validateDataSets()
	{
		for (DataSet ds : dataSets)
		{
			if (ds == null)
				throw new RuntimeException("A null data set has been added to the chart.");
		}
		if (titles.size() != dataSets.size())
			throw new RuntimeException("The number of chart data sets and titles must be the same");
		// The base items field then refers to the same list as dataSets.
		this.items = dataSets;
		for (int i = 0; i < dataSets.size(); i++)
			super.addItem(titles.get(i));
	}
	
	/**
	 * Builds tab-separated text of all data sets, one row per distinct X value
	 * (at most 1000 rows), interpolating values of data sets lacking that X.
	 */
	protected final String getClipboardText()
	{
		String res = "\t";
		for (String s : titles)
			res += s + "\t";
		res += "\n";
		
		// Organize data points by the X value
		// Index of the last consumed data point of each data set
		int[] nextIndex = new int[dataSets.size()];
		// A value of -1 means no point of that set has been consumed yet.
		Arrays.fill(nextIndex, -1);
		
		double x = Double.POSITIVE_INFINITY;
		
		// Each pass emits one row for the smallest X not yet consumed in any set, like a merge of
		// lists sorted by X. After 1000 rows the loop stops and a note is appended.
		for (int point = 0; point < 1000; point++)
		{
			boolean found = false;
			for (int i = 0; i < dataSets.size(); i++)
			{
				DataSet ds = dataSets.get(i);
				// Because found starts false, the first candidate is always taken; any smaller
				// next X then replaces it.
				if (ds.size() > 0 && nextIndex[i] + 1 < ds.size())
					if (!found || ds.getX(nextIndex[i] + 1) < x)
					{
						x = ds.getX(nextIndex[i] + 1);
						found = true;
					}
			}
			if (!found)
				return res;
			// Mark next points
			for (int i = 0; i < dataSets.size(); i++)
			{
				// Every set whose next point lies exactly at x advances, so equal X values across
				// sets share one row.
				DataSet ds = dataSets.get(i);
				if (nextIndex[i] + 1 < ds.size() && ds.getX(nextIndex[i] + 1) == x)
					nextIndex[i]++;			
			}
			res += Utilities.format(x) + "\t";
			for (int i = 0; i < dataSets.size(); i++)
			{
				DataSet ds = dataSets.get(i);
				int idx = nextIndex[i];
				// A set with no point at or before x gets an empty cell.
				if (idx < 0)
					res += "\t";
				else
				{
					if (ds.getX(idx) == x)	res += Utilities.format(ds.getY(idx)) + "\t";
					else
					{
						// Between two points the value is linearly interpolated; past a set's last
						// point the cell is left empty. For set A with X 0 and 2 and set B with X
						// 1, the rows are 0 (B empty), 1 (A interpolated halfway) and 2 (B empty,
						// since its last point is at 1).
						if (idx < ds.size() - 1)
						{
							// Interpolate
							double x1 = ds.getX(idx + 1) - ds.getX(idx);
							double y1 = ds.getY(idx + 1) - ds.getY(idx);
							double y = ds.getY(idx) + 
									(x - ds.getX(idx)) * y1 / x1;
							res += Utilities.format(y) + "\t";
						}
						else
							res += "\t";
					}
				}
			}
			res += "\n";
		}
		
		// Reached only after 1000 rows, when points may remain unexported.
		res += "... more items available\n";
		
		return res;
	}
}
