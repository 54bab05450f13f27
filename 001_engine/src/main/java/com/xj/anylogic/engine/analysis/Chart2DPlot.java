package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.SettingsHandler;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class of 2D charts that draw data sets with a separate appearance for each data set
 */

public abstract class Chart2DPlot extends Chart2D {

	
	// -------------------------- inner classes -------------------------- //

	/**
	 * Appearance of a data set
	 */
	public static class Appearance extends SettingsHandler implements Serializable {
		
		/**
		 * Constructor
		 * 
		 * @param color color of the data points
		 * @param drawLine <code>true</code> if the lines are drawn between consecutive points
		 * @param interpolation interpolation type for lines, <code>0</code> denotes step-wise
		 * and <code>1</code> denotes linear
		 * @param strokeWidth width of the line (if it is drawn)
		 * @param pointStyle style of points, <code>0</code> denotes a lack of points, 1 a square shape,
		 * 2 a circular shape and 3 a triangular shape
		 */
		public Appearance(Color color, boolean drawLine, int interpolation, float strokeWidth, int pointStyle) {
			this.color = color;
			this.drawLine = drawLine;
			this.interpolation = interpolation;
			this.stroke = new BasicStroke(strokeWidth);
			this.pointStyle = pointStyle;
		}
		
		
		// ******************** data fields ******************** //

		/**
		 * Line color and points color
		 */
		Color color;
		
		/**
		 * Flag whether to draw lines
		 */
		boolean drawLine;
		
		/**
		 * Interpolation type, 0 stands for step-wise interpolation, 1 for linear interpolation
		 */
		int interpolation;
		
		/**
		 * Stroke of the line
		 */
		transient BasicStroke stroke;
		
		/**
		 * Style of points, 0 means no points, 1 - square shape, 2 - circular shape, 3 - triangular shape
		 */
		int pointStyle;
		
		private static final long serialVersionUID = 7443426896864212118L;

		
		
		// ******************** private methods ******************** //

		private void writeObject(ObjectOutputStream oos) throws IOException {
			oos.defaultWriteObject();
            // BasicStroke is not serializable, so the stroke is transient and only its width is
            // written after the default fields; readObject must read in the same order.
            oos.writeFloat(stroke.getLineWidth());
        }

        private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        	ois.defaultReadObject();
            // Rebuilds the transient stroke from the width written by writeObject; other stroke
            // attributes return to BasicStroke defaults.
            stroke = new BasicStroke(ois.readFloat());
        }
        
        
        // ******************** implementation of interface methods ******************** //

        
		@Override
		protected final void applySettings(Map<String, String> table) {
			table.put("Color", ParamReader.colorToString(this.color));
			table.put("Drawing line", this.drawLine ? "\"Enabled\"" : "\"Disabled\"");
			// Any interpolation other than 0 is written as "Linear", so restoreSettings reads back
			// only 0 or 1.
			table.put("Interpolation type", this.interpolation == INTERPOLATION_STEP ? "\"Step\"" : "\"Linear\"");
			table.put("Line width", ParamReader.formatDouble(this.stroke.getLineWidth()));
			switch(this.pointStyle) {
				case POINT_SQUARE:
					table.put("Point style", "\"Square\"");
					break;
				case POINT_CIRCLE:
					table.put("Point style", "\"Circle\"");
					break;
				case POINT_TRIANGLE:
					table.put("Point style", "\"Triangle\"");
					break;
				// Styles outside 1..3 are written as "None" and read back as 0.
				default: 
					table.put("Point style", "\"None\"");
					break;
			}
		}

		
		@Override
		protected final void restoreSettings(Map<String, String> table) {
			
			String value = table.get("Color");
			if (value == null) {
				throw rethrow(new Exception("Couldn't find '" + "Color" + "'"));
			}
			this.color = ParamReader.parseColor(value);
			
			value = table.get("Drawing line");
			if (value == null) {
				throw rethrow(new Exception("Couldn't find '" + "Drawing line" + "'"));
			}
			value = ParamReader.unquote(value);
			// Unlike the other keys, the comparison is case-sensitive, so "enabled" turns line
			// drawing off.
			this.drawLine = "Enabled".equals(value);
			
			// The null check runs after unquote, so it works only if unquote passes null through;
			// any value other than "Step", in any case, becomes linear.
			value = ParamReader.unquote(table.get("Interpolation type"));
			if (value == null) {
				throw rethrow(new Exception("Couldn't find '" + "Interpolation type" + "'"));
			}
			if("Step".equalsIgnoreCase(value)) {
				this.interpolation = INTERPOLATION_STEP;
			}
			else {
				this.interpolation = INTERPOLATION_LINEAR;
			}
			
			value = table.get("Line width");
			if (value == null) {
				throw rethrow(new Exception("Couldn't find '" + "Line width" + "'"));
			}
			this.stroke = new BasicStroke((float) ParamReader.parseDouble(value));
			
			// No null check here: a missing key reaches the final else and fails with the same
			// "Couldn't find" message as an unknown style.
			value = ParamReader.unquote(table.get("Point style"));
			if("Circle".equalsIgnoreCase(value)) {
				this.pointStyle = POINT_CIRCLE;
			}
			else if("Square".equalsIgnoreCase(value)) {
				this.pointStyle = POINT_SQUARE;
			}
			else if("Triangle".equalsIgnoreCase(value)) {
				this.pointStyle = POINT_TRIANGLE;
			}
			else if("None".equalsIgnoreCase(value)) {
				this.pointStyle = POINT_NONE;
			}
			else
				throw rethrow(new Exception("Couldn't find '" + "Point style" + "'"));
			
		}


		/**
		 * Throws a checked exception without declaring it: the cast to T is unchecked, so the
		 * original exception escapes unwrapped; the return type only lets callers write "throw
		 * rethrow(...)".
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T { throw (T) throwable; }
		
	}
	
	
	// -------------------------- data fields -------------------------- //

	protected List<Appearance> appearances;

	
	// -------------------------- constructors -------------------------- //

	/**
	 * Creates new chart with all data sets and the selected parameters
	 * 
	 * @param presentable parent presentable
	 * @param isPublic whether the chart is public
	 * @param x horizontal offset of the left corner in pixels
	 * @param y vertical offset of the top edge in pixels
	 * @param width width in pixels
	 * @param height height in pixels
	 * @param backgroundColor background color
	 * @param borderColor border color
	 * @param picLeft horizontal offset of the chart picture in pixels
	 * @param picTop vertical offset of the chart picture in pixels
	 * @param picPixelWidth width of the chart picture in pixels
	 * @param picPixelHeight height of the chart picture in pixels
	 * @param picBackgroundColor background color of the chart picture
	 * @param picBorderColor border color of the chart picture
	 * @param legendTextColor text color of the legend
	 * @param legendPixelSize size of the legend in pixels
	 * @param legendPos position of the legend
	 * @param scaleTypeY scale type of the vertical axis
	 * @param minimumY vertical minimum if the scale type is fixed
	 * @param maximumY vertical maximum if the scale type is fixed
	 * @param gridPositionX grid position of the X axis
	 * @param gridPositionY grid position of the Y axis
	 * @param gridLineColor color of grid lines
	 * @param gridTextColor color of grid text
	 * @param dataSets chart's data
	 * @param titles names of data sets
	 * @param appearances appearances of data sets
	 */
	public Chart2DPlot(
			Presentable presentable,
			boolean isPublic,
			int x, int y, int width, int height,
			Color backgroundColor, Color borderColor,
			int picLeft, int picTop, int picPixelWidth, int picPixelHeight,
			Color picBackgroundColor, Color picBorderColor, Color legendTextColor, int legendPixelSize,
			int legendPos, int scaleTypeY,
			double minimumY, double maximumY,
			int gridPositionX, int gridPositionY,
			Color gridLineColor, Color gridTextColor,
			List<DataSet> dataSets, List<String> titles,
			List<Appearance> appearances
			) {
		super(
				presentable, isPublic,
				x, y, width, height,
				backgroundColor, borderColor,
				picLeft, picTop, picPixelWidth, picPixelHeight,
				picBackgroundColor, picBorderColor, legendTextColor, legendPixelSize,
				legendPos, scaleTypeY,
				minimumY, maximumY,
				gridPositionX, gridPositionY,
				gridLineColor, gridTextColor,
				dataSets, titles
				);
		
		// A null list is allowed only when there are no data sets; validateDataSets then requires
		// both lists to have the same length.
		if(appearances == null) this.appearances = new ArrayList<Appearance>();
		else this.appearances = appearances;
		
		validateDataSets();
		
	}

	/**
	 * Creates a new chart with parameters specified in the chart settings of presentable
	 * 
	 * @param presentable parent presentable
	 * @param id first identifier of the chart settings
	 * @param index second identifier of the chart settings
	 */
	public Chart2DPlot(Presentable presentable, int id, int index) {
		super(presentable, id, index);
		// Appearances come from the presentable's stored settings and must match the data sets
		// loaded by the super constructor, or validateDataSets throws.
		this.appearances = this.presentable.getShapeChartDataPlotOptions(id, index);
		validateDataSets();
	}

	
	// -------------------------- public methods -------------------------- //

	/**
	 * Adds a data set to the chart
	 */
	public void addDataSet(DataSet dataSet, String name, Color color, boolean drawLine, int interpolation, float strokeWidth, int pointStyle) {
		this.addDataSet(
				dataSet, name,
				new Appearance(
						color, drawLine,
						interpolation, strokeWidth, pointStyle
						)
				);
	}
	
	/**
	 * Adds a data set to the chart
	 */
	public void addDataSet(DataSet dataSet, String name, Appearance appearance) {
		// The appearance is added before the data set so that both lists keep the same length and
		// index while the super call may repaint.
		this.appearances.add(appearance);
		super.addDataSet(dataSet, name);
		refreshIfNotRunning();
	}
	
	/**
	 * Adds a data set to the chart
	 */
	@Override
	public void addDataSet(DataSet dataSet, String name) {
		// Default appearance: royal blue, line on, linear interpolation, width 1, no points.
		this.addDataSet(dataSet, name, UtilitiesColor.royalBlue, true, INTERPOLATION_LINEAR, 1.0f, POINT_NONE);
	}

	/**
	 * Adds a data set to the chart
	 */
	public void addDataSet(DataSet dataSet) {
		this.addDataSet(dataSet, "Data set", UtilitiesColor.royalBlue, true, 1, 1.0f, 0);
	}
	
	/**
	 * Removes a data set from the chart
	 */
	@Override
	protected int doRemove(ChartItem item) {
		int i;
		// The index returned by the super class is the removed data set's position, so removing
		// the appearance at the same index keeps both lists aligned; a negative value means
		// nothing was removed.
		if((i = super.doRemove(item)) >= 0) {
			this.appearances.remove(i);
			refreshIfNotRunning();
		}
		return i;
	}
	
	/**
	 * Returns the appearance of a data set given by index
	 */
	public Appearance getAppearance(int index) {
		return this.appearances.get(index);
	}
	
	
	// -------------------------- private methods -------------------------- //

	/**
	 * Checks data integrity
	 */
	private void validateDataSets() {
		// Appearances are matched to data sets by index, so a mismatch would give wrong styles or
		// IndexOutOfBounds while painting.
		if (this.appearances.size() != this.dataSets.size())
			throw new RuntimeException("The number of chart data sets and appearances must be the same");
	}

	/**
	 * Draws a point of a specified style
	 * 
	 * @param g2 the graphical context
	 * @param x h-coordinate
	 * @param y v-coordinate
	 * @param type style of point, 0 denotes a lack of points, 1 a square shape,
	 * 2 a circular shape and 3 a triangular shape
	 */
	protected static void drawPoint(Graphics2D g2, int x, int y, int type) {
		
		if(type == POINT_NONE) return;

		switch(type) {
			case POINT_SQUARE:
				// draw square
				g2.fillRect(x - 2, y - 2, 4, 4);
				break;
				
			case POINT_CIRCLE:
				// draw circle
				g2.fillOval(x - 2, y - 2, 4, 4);
				break;
				
			case POINT_TRIANGLE:
				// draw triangle
				synchronized(triangleX) {
					for(int i = 0; i < 3; i++) {
						triangleX[i] += x;
						triangleY[i] += y;
					}
					g2.fillPolygon(triangleX, triangleY, 3);
					for(int i = 0; i < 3; i++) {
						triangleX[i] -= x;
						triangleY[i] -= y;
					}
				}
				break;
		}
		
	}
	/**
	 * Triangle vertex offsets relative to the point's centre, about 6 px wide and 5 px high.
	 */
	private static final int[] triangleX = new int[]{- 3, 0, 3}, triangleY = new int[]{2, -3, 2};

	/**
	 * Checks whether point lies inside a rectangular area
	 * 
	 * @param x h-coordinate of the point
	 * @param y v-coordinate of the point
	 * @param width width of the area
	 * @param height height of the area
	 * @return <code>true</code> if point lies inside the area and <code>false</code> otherwise
	 */
	protected static boolean isWithin(int x, int y, int width, int height) {
		// Both bounds are inclusive, so points on the right and bottom edges count as inside.
		return x >= 0 && x <= width && y >= 0 && y <= height;
	}

	
	// -------------------------- implementation of abstract methods -------------------------- //
	
	@Override
	protected final void paintItem(Graphics2D g2, int index) {
		// Draws the legend sample: a line from x=5 to x=17 at y=10, with points at x=7 and x=14.
		Appearance appearance = this.appearances.get(index);
		g2.setColor(appearance.color);
		if(appearance.drawLine) {
			g2.setStroke(appearance.stroke);
			g2.drawLine(5, 10, 17, 10);
		}
		if(appearance.pointStyle != POINT_NONE) {
			Chart2DPlot.drawPoint(g2, 7, 10, appearance.pointStyle);
			Chart2DPlot.drawPoint(g2, 14, 10, appearance.pointStyle);
		}
	}
	
	// -------------------------- data fields -------------------------- //

	private static final long serialVersionUID = 3638272481138477394L;
	
}
