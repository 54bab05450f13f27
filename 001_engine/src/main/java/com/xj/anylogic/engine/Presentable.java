package com.xj.anylogic.engine;

import com.xj.anylogic.engine.analysis.Chart;
import com.xj.anylogic.engine.analysis.Chart2DPlot;
import com.xj.anylogic.engine.analysis.DataItem;
import com.xj.anylogic.engine.analysis.DataSet;
import com.xj.anylogic.engine.analysis.Histogram;
import com.xj.anylogic.engine.analysis.Histogram2D;
import com.xj.anylogic.engine.analysis.Histogram2DData;
import com.xj.anylogic.engine.analysis.HistogramData;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.OwnerRestorable;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.PresentationHelper;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;
import com.xj.anylogic.engine.presentation.ReplicatedShape;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeControl;
import com.xj.anylogic.engine.presentation.ShapeControlManager;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * This is the base class for objects that can be shown on the diagram in AnyLogic
 */
public abstract class Presentable implements Serializable {
	private static final long serialVersionUID = 4139754851030496823L;
	private static final int [] emptyContent = new int[0];
	public static final int SHAPE_GROUP = 0;
	public static final int SHAPE_PIXEL = 1;
	public static final int SHAPE_LINE = 2;
	public static final int SHAPE_POLYLINE = 3;
	public static final int SHAPE_CURVE = 4;
	public static final int SHAPE_ARC = 5;
	public static final int SHAPE_RECTANGLE = 6;
	public static final int SHAPE_ROUNDED_RECTANGLE = 7;
	public static final int SHAPE_OVAL = 8;
	public static final int SHAPE_TEXT = 9;
	public static final int SHAPE_IMAGE = 10;
	public static final int SHAPE_CAD = 11;
	public static final int SHAPE_BUTTON = 12;
	public static final int SHAPE_CHECKBOX = 13;
	public static final int SHAPE_RADIOBUTTONS = 14;
	public static final int SHAPE_SLIDER = 15;
	public static final int SHAPE_TEXTFIELD = 16;
	public static final int SHAPE_COMBOBOX = 17;
	public static final int SHAPE_EMBEDDED_OBJECT = 18;
	public static final int SHAPE_CHART_STACK = 19;
	public static final int SHAPE_CHART_PIE = 20;
	public static final int SHAPE_CHART_BAR = 21;
	public static final int SHAPE_CHART_PLOT = 22;
	public static final int SHAPE_CHART_TIME_PLOT = 23;
	public static final int SHAPE_CHART_TIME_STACK = 24;
	public static final int SHAPE_CHART_TIME_COLOR = 25;
	public static final int SHAPE_CHART_HISTOGRAM = 26;
	public static final int SHAPE_CHART_HISTOGRAM2D = 27;
	public static final int SHAPE_LISTBOX = 28;
	public static final int SHAPE_FILECHOOSER = 29;
	public static final int SHAPE_PROGRESSBAR = 30;
	public static final int LINE_STYLE_SOLID = 0;
	public static final int LINE_STYLE_DOTTED = 1;
	public static final int LINE_STYLE_DASHED = 2;
	public static final int ALIGNMENT_LEFT = 0;
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	
	public abstract Engine getEngine();
	
	public final Presentation getPresentation() {
		return getEngine().getPresentation();
	}

	public Experiment<?> getExperiment() {
		return getEngine().getExperiment();
	}
	
	/**
	 * Returns a persistent shape object that captures all appearance properties of a presentation or model layer shape 
	 * for each of the shapes in the animation.
	 * When getPersistentShape(shapeIndex) returns null, shape appearance is defined dynamically through calls to
	 * methods like getShapeType(shapeIndex), getShapeX(shapeIndex, replicaIndex), getShapeFillColor(shapeIndex, replicaIndex) etc.  
	 * @param shapeIndex the index of a shape, or -1 for the model layer
	 */
	public Object getPersistentShape(int shapeIndex) {
		// Returning null here makes every shape use the dynamic getShape* methods. Subclasses
		// return a Shape, ReplicatedShape or ShapeGroup to take over drawing and hit tests for
		// that index.
		return null;
	}
	
	
	/**
	 * Returns the name of the shape with the given index in the animation. 
	 */
	public String getNameOfShape(int shapeIndex) {
		// Subclasses that have shapes must override this. The base assertion fires if it is ever
		// reached with assertions enabled.
		assert(false);
		return null;
	}
	
	/**
	 * Returns the type of the shape with the given index in the animation.
	 */
	public int getShapeType(int shapeIndex) {
		assert(false);
		return 0;
	}
	
	/** 
	 * Returns the number of replications of the shape with the given index in the animation.
	 */
	public int getShapeReplication(int shapeIndex) {
		// A value of 1 takes the single-instance path with replica index 0. Larger values make
		// drawing and hit tests loop over every replica.
		return 1;
	}
	
	/**
	 * Returns the shape group's content as indexes of shapes in the animation.
	 */
	public int [] getShapeGroupContent(int shapeIndex) {
		// A shared empty array means a shape with no group content draws nothing and yields no
		// hits, and the owner-restore walk treats it as a leaf.
		return emptyContent;
	}

	/**
	 * Returns an ActiveObject or ActiveObjectCollection embedded into the animation shape.
	 * The coordinates used to draw the given ActiveObject or ActiveObjectCollection are of the shape that holds it.
	 */
	public Object getShapeEmbeddedObject(int shapeIndex) {
		assert(false);
		return null;
	}
	
	/**
	 * Returns an ActiveObject embedded into the animation shape.
	 * The coordinates used to draw the given ActiveObject are of the shape that holds it.
	 */
	public final ActiveObject getShapeEmbeddedObject(int shapeIndex, int replicationIndex) {
		// The embedded value is either a single ActiveObject, returned as is for every replica, or
		// an ActiveObjectCollection indexed by the replica.
		Object eo = getShapeEmbeddedObject(shapeIndex);
		if (eo == null)
			return null;
		if (eo instanceof ActiveObject)
			return (ActiveObject)eo;
		else
			return ((ActiveObjectCollection)eo).get(replicationIndex);
	}

	/**
	 * Returns whether the shape with the given index in the animation is visible.
	 * The drawing in presentation or model layer, mouse clicking and all other similar operations take this into account.
	 */
	public boolean isShapeVisible(int shapeIndex) {
	    return true;
	}

	/**
	 * Returns whether the shape is public.
	 * When only public shapes are requested, non-public shapes are skipped in drawing and mouse clicking.
	 */
	public boolean isShapePublic(int shapeIndex) {
	    return true;
	}

	/**
	 * Returns x-coordinate of the shape with the given index in the animation.
	 */
	public double getShapeX(int shapeIndex, int replicaIndex) {
		return 0.0;
	}

	public final double getShapeX(int shapeIndex) {
	    return getShapeX(shapeIndex, 0);
	}

	/**
	 * Returns y-coordinate of the shape with the given index in the animation.
	 */
	public double getShapeY(int shapeIndex, int replicaIndex) {
	    return 0.0;
	}

	public final double getShapeY(int shapeIndex) {
		return getShapeY(shapeIndex, 0);
	}
	
	/**
	 * Returns rotation of the shape with the given index in the animation.
	 */
	public double getShapeRotation(int shapeIndex, int replicaIndex) {
		return 0.0;
	}

	public final double getShapeRotation(int shapeIndex) {
		return getShapeRotation(shapeIndex, 0);
	}

	/**
	 * Returns scaleX of the shape with the given index in the animation.
	 */
	public double getShapeScaleX(int shapeIndex, int replicaIndex) {
		return 1.0;
	}

	public final double getShapeScaleX(int shapeIndex) {
		return getShapeScaleX(shapeIndex, 0);
	}

	/**
	 * Returns scaleY of the shape with the given index in the animation.
	 */
	public double getShapeScaleY(int shapeIndex, int replicaIndex) {
		return 1.0;
	}

	public final double getShapeScaleY(int shapeIndex) {
		return getShapeScaleY(shapeIndex, 0);
	}

	
	/**
	 * Returns fill color of the shape with the given index in the animation.
	 */
	public Color getShapeFillColor(int shapeIndex, int replicaIndex) {
		// A null fill color is passed through to the drawing helpers unchanged.
		return null;
	}

	public final Color getShapeFillColor(int shapeIndex) {
		return getShapeFillColor(shapeIndex, 0);
	}

	/**
	 * Returns line color of the shape with the given index in the animation.
	 */
	public Color getShapeLineColor(int shapeIndex, int replicaIndex) {
		return UtilitiesColor.BLACK;
	}

	public final Color getShapeLineColor(int shapeIndex) {
		return getShapeLineColor(shapeIndex, 0);
	}

	/**
	 * Returns line width of the shape with the given index in the animation.
	 */
	public double getShapeLineWidth(int shapeIndex, int replicaIndex) {
		return 1.0;
	}

	public final double getShapeLineWidth(int shapeIndex) {
		return getShapeLineWidth(shapeIndex, 0);
	}

	/**
	 * Returns line style of the shape with the given index in the animation.
	 */
	public int getShapeLineStyle(int shapeIndex, int replicaIndex) {
		return Presentable.LINE_STYLE_SOLID;
	}

	public final int getShapeLineStyle(int shapeIndex) {
		return getShapeLineStyle(shapeIndex, 0);
	}

	/**
	 * Returns dx of the line shape with the given index in the animation.
	 */
	public double getShapeLineDx(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0.0;
	}

	public final double getShapeLineDx(int shapeIndex) {
		return getShapeLineDx(shapeIndex, 0);
	}

	/**
	 * Returns dy of the line shape with the given index in the animation.
	 */
	public double getShapeLineDy(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0.0;
	}
	
	public final double getShapeLineDy(int shapeIndex) {
		return getShapeLineDy(shapeIndex, 0);
	}

	/**
	 * Returns width of the shape with the given index in the animation.
	 */
	public double getShapeWidth(int shapeIndex, int replicaIndex) {
		// Default size of 200 by 100 is used by rectangles, images, CAD shapes and controls when a
		// subclass does not override it.
		return 200;
	}

	public final double getShapeWidth(int shapeIndex) {
		return getShapeWidth(shapeIndex, 0);
	}

	/**
	 * Returns height of the shape with the given index in the animation.
	 */
	public double getShapeHeight(int shapeIndex, int replicaIndex) {
		return 100;
	}

	public final double getShapeHeight(int shapeIndex) {
		return getShapeHeight(shapeIndex, 0);
	}

	/**
	 * Returns x-radius of the shape with the given index in the animation.
	 */
	public double getShapeRadiusX(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0.0;
	}

	public final double getShapeRadiusX(int shapeIndex) {
		return getShapeRadiusX(shapeIndex, 0);
	}

	/**
	 * Returns y-radius of the shape with the given index in the animation.
	 */
	public double getShapeRadiusY(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0.0;
	}

	public final double getShapeRadiusY(int shapeIndex) {
		return getShapeRadiusY(shapeIndex, 0);
	}

	/**
	 * Returns arc start angle of the shape with the given index in the animation.
	 */
	public double getShapeArcStartAngle(int shapeIndex, int replicaIndex) {
		return 0.0;
	}

	public final double getShapeArcStartAngle(int shapeIndex) {
		return getShapeArcStartAngle(shapeIndex, 0);
	}

	/**
	 * Returns arc angle of the shape with the given index in the animation.
	 */
	public double getShapeArcAngle(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0.0;
	}

	public final double getShapeArcAngle(int shapeIndex) {
		return getShapeArcAngle(shapeIndex, 0);
	}

	/**
	 * Returns the number of points of the shape with the given index in the animation (used for polylines and curves).
	 */
	public int getShapeNPoints(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0;
	}

	public final int getShapeNPoints(int shapeIndex) {
		return getShapeNPoints(shapeIndex, 0);
	}

	/**
	 * Returns dx-coordinates of the shape with the given index in the animation.
	 */
	public double [] getShapePointsDx(int shapeIndex, int replicaIndex) { 		
		assert(false);
		return null;
	}

	public final double [] getShapePointsDx(int shapeIndex) {
		return getShapePointsDx(shapeIndex, 0);
	}

	/**
	 * Returns dy-coordinates of the shape with the given index in the animation.
	 */
	public double [] getShapePointsDy(int shapeIndex, int replicaIndex) { 	
		assert(false);
		return null;
	}

	public final double [] getShapePointsDy(int shapeIndex) {
		return getShapePointsDy(shapeIndex, 0);
	}

	/**
	 * Returns whether the polyline or curve shape is closed.
	 */
	public boolean isShapeClosed(int shapeIndex, int replicaIndex) {
		return false;
	}

	public final boolean isShapeClosed(int shapeIndex) {
		return isShapeClosed(shapeIndex, 0);
	}

	/**
	 * Returns the text associated with the given index of the animation text shape (called only for text shapes).
	 */
	public Object getShapeText(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}

	public final Object getShapeText(int shapeIndex) {
		return getShapeText(shapeIndex, 0);
	}

	/**
	 * Returns font of the shape with the given index in the animation (only used for text shapes). 
	 */
	public Font getShapeFont(int shapeIndex, int replicaIndex) {
		return PresentationDefaults.defaultFont();
	}

	public final Font getShapeFont(int shapeIndex) {
		return getShapeFont(shapeIndex, 0);
	}

	/**
	 * Returns text alignment of the shape with the given index in the animation (only used for text shapes).
	 */
	public int getShapeTextAlignment(int shapeIndex, int replicaIndex) {
		return Presentable.ALIGNMENT_LEFT;
	}

	public final int getShapeTextAlignment(int shapeIndex) {
		return getShapeTextAlignment(shapeIndex, 0);
	}

	/**
	 * Returns the package prefix used when searching for an image shape (called only for image shapes).
	 */
	public String getShapePackagePrefix(int shapeIndex) {
		assert(false);
		return "";
	}

	/**
	 * Returns names of all image files used by the shape with the given index (called only for image shapes).
	 */
	public String [] getShapeImageFileNames(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}

	public final String [] getShapeImageFileNames(int shapeIndex) {
		return getShapeImageFileNames(shapeIndex, 0);
	}

	/**
	 * Returns the name of the CAD file used for the shape with this index (called for CAD shapes only).
	 */
	public String getShapeCADFileName(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}

	/**
	 * Returns the names of the visible layers of the CAD file.
	 */
	public String[] getShapeCADVisibleLayerNames(int shapeIndex, int replicaIndex) {
		assert(false);
		return new String[0];
	}

	public final String getShapeCADFileName(int shapeIndex) {
		return getShapeCADFileName(shapeIndex, 0);
	}

	/**
	 * Returns whether CAD file is drawn in negative mode.
	 */
	public boolean isShapeCADNegative(int shapeIndex, int replicaIndex) {
		assert(false);
		return false;
	}

	public boolean isShapeCADNegative(int shapeIndex) {
		return isShapeCADNegative(shapeIndex, 0);
	}

	/**
	 * Returns the index of the image to show among the image file names of this shape.
	 */
	public int getShapeImageNumber(int shapeIndex, int replicaIndex) {
		return 0;
	}

	public final int getShapeImageNumber(int shapeIndex) {
		return getShapeImageNumber(shapeIndex, 0);
	}
	
	/**
	 * Returns whether the control shape is enabled.
	 */
	public boolean isShapeControlEnabled(int shapeIndex, int replicaIndex) {
		return true;
	}

	public final boolean isShapeControlEnabled(int shapeIndex) {
		return isShapeControlEnabled(shapeIndex, 0);
	}
	
	/**
	 * Returns minimum value of a control
	 */
	public double getShapeControlMinimum(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0;
	}

	public final double getShapeControlMinimum(int shapeIndex) {
		return getShapeControlMinimum(shapeIndex,0);
	}
	
	/**
	 * Returns maximum value of a control
	 */
	public double getShapeControlMaximum(int shapeIndex, int replicaIndex) {
		assert(false);
		return 0;
	}

	public final double getShapeControlMaximum(int shapeIndex) {
		return getShapeControlMaximum(shapeIndex,0);
	}
	
	/**
	 * Returns whether a control is vertical
	 */
	public boolean isShapeControlVertical(int shapeIndex, int replicaIndex) {
		return false;
	}

	public final boolean isShapeControlVertical(int shapeIndex) {
		return isShapeControlVertical(shapeIndex,0);
	}

	/**
	 * Returns the texts of the control items
	 */
	public String [] getShapeControlTexts(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}

	public final String [] getShapeControlTexts(int shapeIndex) {
		return getShapeControlTexts(shapeIndex,0);
	}

	/**
	 * @return [i] - texts of the i-th row of the table
	 */
	public String [][] getShapeControlTexts2D(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}	

	public final String [][] getShapeControlTexts2D(int shapeIndex) {
		return getShapeControlTexts2D(shapeIndex,0);
	}	

	/**
	 * Returns the type of a control to be associated with the given shape 
	 */
	public int getShapeControlType(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return 0;
	}

	public final int getShapeControlType(int shapeIndex) {
		return getShapeControlType(shapeIndex,0);
	}

	/**
	 * Returns whether more than one item can be selected in the list box or the table
	 */
	public boolean getShapeControlMultipleSelectionMode(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return false;
	}

	public final boolean getShapeControlMultipleSelectionMode(int shapeIndex) {
		return getShapeControlMultipleSelectionMode(shapeIndex,0);
	}	

	/**
	 * Returns the default value of the control as a boolean
	 */
	public boolean getShapeControlDefaultValueBoolean(int shapeIndex, int replicaIndex) {
	    return false;
	}

	public final boolean getShapeControlDefaultValueBoolean(int shapeIndex) {
		return getShapeControlDefaultValueBoolean(shapeIndex,0);
	}

	/**
	 * Returns the default value of the control as an integer
	 */
	public int getShapeControlDefaultValueInt(int shapeIndex, int replicaIndex) {
	    return 0;
	}

	public final int getShapeControlDefaultValueInt(int shapeIndex) {
		return getShapeControlDefaultValueInt(shapeIndex,0);
	}

	/**
	 * Returns the default value of the control as a double
	 */
	public double getShapeControlDefaultValueDouble(int shapeIndex, int replicaIndex) {
	    return 0;
	}

	public final double getShapeControlDefaultValueDouble(int shapeIndex) {
		return getShapeControlDefaultValueDouble(shapeIndex,0);
	}

	/**
	 * Returns the default value of the control as a string
	 */
	public String getShapeControlDefaultValueString(int shapeIndex, int replicaIndex) {
	    return null;
	}

	public final String getShapeControlDefaultValueString(int shapeIndex) {
		return getShapeControlDefaultValueString(shapeIndex,0);
	}

	/**
	 * Returns the String to be shown on the progress bar
	 */
	public String getShapeControlProgressString(int shapeIndex, int replicaIndex, double value, int valueUnit) {
	    return null;
	}

	public final String getShapeControlProgressString(int shapeIndex, double value, int valueUnit) {
		return getShapeControlProgressString(shapeIndex,0,value,valueUnit);
	}

	/**
     * Called when a button is pressed or a listbox item is double-clicked.
     */
    public void executeShapeControlAction(int shapeIndex, int replicaIndex) {
    }
    
    /**
     * Called when value of a checkbox is changed.
     */
    public void executeShapeControlAction(int shapeIndex, int replicaIndex, boolean value) {
    }
    
    /**
     * Called when value of a radio button or a combo box is changed.
     */
    public void executeShapeControlAction(int shapeIndex, int replicaIndex, int value) {
    }
    
    /**
     * Called when value of a slider is changed.
     */
    public void executeShapeControlAction(int shapeIndex, int replicaIndex, double normalizedValue) {
    }

    /**
     * Called when value of a text field is changed.
     */
    public void executeShapeControlAction(int shapeIndex, int replicaIndex, String value) {
    }
    
    /**
     * Called when value of a list box is changed.
     * @param value - one value
     * @param values - several values
     */
    public void executeShapeControlAction(int shapeIndex, int replicaIndex, String value, String [] values) {
    }

    /**
     * Called when the table or listbox selection is changed.
     * @param selection the selected indexes
     */
    public void onSelectionChanged(int shapeIndex, int replicaIndex, int[] selection, boolean changedByGUI) {
    }
    
    /**
     * Called when an item is removed from the control.
     */
    public void onItemRemoved(int shapeIndex, int replicaIndex, int index, boolean notifyListeners) { 
    }

	/**
	 * Returns chart properties
	 */
	public Chart.Properties getShapeChartProperties(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a list of data items (values or elements)
	 */
	public ArrayList<DataItem> getShapeChartDataItems(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a list of data sets
	 */
	public ArrayList<DataSet> getShapeChartDataSets(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}
	
	/**
	 * Returns a list of histograms (data values)
	 */
	public ArrayList<HistogramData> getShapeChartHistograms(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a list of 2D histograms (data values)
	 */
	public ArrayList<Histogram2DData> getShapeChartHistograms2D(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a list of data titles
	 */
	public ArrayList<String> getShapeChartDataTitles(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a list of data colors
	 */
	public ArrayList<Color> getShapeChartDataColors(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a list of data 2d plot appearances
	 */
	public ArrayList<Chart2DPlot.Appearance> getShapeChartDataPlotOptions(int shapeIndex, int replicaIndex) {
	    assert(false);
	    return null;
	}

	/**
	 * Returns a color for value or histogram chart.
	 */
	public Color getShapeChartColorFromDouble(int shapeIndex, int replicaIndex, double mappedValue) {
		// Non-negative values map to blue and negative values to red.
		return mappedValue >= 0? UtilitiesColor.BLUE : UtilitiesColor.RED;
	}

	/**
	 * Returns a list of 1D histogram specific options.
	 */
	public ArrayList<Histogram.Appearance> getShapeChartHistogramOptions(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}

	/**
	 * Returns a list of 2D histogram specific options.
	 */
	public ArrayList<Histogram2D.Appearance> getShapeChartHistogram2DOptions(int shapeIndex, int replicaIndex) {
		assert(false);
		return null;
	}

	/**
	 * Returns null when there is no engine or presentation, for example before the presentation
	 * exists, so callers must handle null.
	 */
	public ShapeControlManager getShapeControlManager() {
		Engine se = getEngine();
		if (se == null)
			return null;
		Presentation presentation = getEngine().getPresentation();
		if (presentation == null)
			return null;
		return presentation.getPanel().getShapeControlManager();
	}
	
	/**
	 * Returns the ShapeControl of the given shape 
	 */
	public ShapeControl getShapeControl(int shapeIndex, int replicaIndex) {
		ShapeControlManager cm = getShapeControlManager();
		if (cm == null)
			return null;
		return cm.findControl(this, shapeIndex, replicaIndex);
	}

	public ShapeControl getShapeControl(int shapeIndex) {
		return getShapeControl(shapeIndex, 0);
	}
	
	/**
	 * Sets control's value to default
	 * @param shapeIndex index of the shape in the original list of shapes
	 * @param replicaIndex index of the shape replica, 0 if the shape isn't replicated
	 */
	public void setControlValueToDefault(int shapeIndex, int replicaIndex){
		ShapeControlManager cm = getShapeControlManager();
		if (cm != null){
			cm.setControlValueToDefalt(this, shapeIndex, replicaIndex);
		}
	}

	public void setControlValueToDefault(int shapeIndex){
		setControlValueToDefault(shapeIndex, 0);
	}
	
	/**
	 * Draws in the presentation layer.
	 */
	public final void drawPresentation(Panel panel, Graphics2D g2, boolean publicShapesOnly) {
		// The transform is saved and restored so that drawing the layer leaves the caller's
		// Graphics2D unchanged.
		AffineTransform t = g2.getTransform();
		Object sh = getPersistentShape(0);
		if (sh == null) {
            drawShape(0, panel, g2, t, publicShapesOnly);
		} else
            ((Shape)sh).draw(panel,g2,t,publicShapesOnly);
		g2.setTransform(t);
	}

	/**
	 * Draws in the model layer 
	 */
	public final void drawModel(Panel panel, Graphics2D g2, boolean publicShapesOnly) {
		AffineTransform t = g2.getTransform();
		Object sh  = getPersistentShape(-1);
		if (sh == null) {
		    drawShape(-1, panel, g2, t, publicShapesOnly);
		} else
            ((Shape)sh).draw(panel,g2,t, publicShapesOnly);

		g2.setTransform(t);
		// The stroke is reset after the model layer so that extra model elements do not inherit a
		// stroke left by the last shape.
		g2.setStroke(PresentationDefaults.defaultStroke());
		drawModelElements(panel, g2, publicShapesOnly);
	}
	
	/**
	 * Draws additional elements after the model layer has been drawn 
	 */
	public void drawModelElements(Panel panel, Graphics2D g2, boolean publicShapesOnly) {
    }
	
	/**
	 * @return whether point x;y taken relative to (0;0) is inside the bounding box of a model element.
	 */
	public static boolean modelElementContains(double x, double y, double cx, double cy) {
		return PresentationDefaults.modelElementContains(x, y, cx, cy);
	}

	/**
	 * A callback called when the shape group with the given index in the animation is drawn
	 */
	public void onShapeGroupDraw(int shapeIndex, int replicationIndex, Panel panel, Graphics2D g2d) {}
	
	
	/**
	 * Called when on animation click.
	 * @param ax - x coordinate where user clicked
 	 * @param ay - y coordinate where user clicked
	 * @return true if this component has processed the click and wants to prevent it to be processed further
	 */
	public final boolean onClickPresentationAt(double ax, double ay, boolean publicShapesOnly){
		return clickShapeAt(true, ax, ay, publicShapesOnly);
	}

	/**
	 * @param ax - x coordinate where user clicked
 	 * @param ay - y coordinate where user clicked
   	 * @return - true if click was executed
   	 */
	public final boolean onClickIconAt(double ax, double ay, boolean publicShapesOnly){
		return clickShapeAt(false, ax, ay, publicShapesOnly) || iconContains(ax, ay);
	}
	
	/**
	 * @return true if the point (x,y) is inside click bounding box of presentation layer of this component
	 */
	public final boolean presentationContains(double x, double y) {
		return containsPoint(true, x, y);
	}
	
	/**
	 * Returns whether the point (x,y) is inside the icon (model layer) of this object.
	 */
	public final boolean iconContains(double x, double y) {
		return containsPoint(false, x, y);
	}

	/**
	 * Obsoleted.
	 */
    @Deprecated
	public boolean onClickModelAt(Panel panel, double ax, double ay, boolean publicShapesOnly) {
		return false;
	}

	/**
	 * Called when on animation click.
	 * @param ax - x coordinate where user clicked
	 * @param ay - y coordinate where user clicked
	 * @return true if this component has processed the click and wants to prevent it to be processed further
	 */
	public boolean onClickModelAt(Panel panel, double ax, double ay, int i, boolean publicShapesOnly) {
		// Delegates to the deprecated overload, so subclasses overriding either one still receive
		// the click. The index argument is dropped.
		return onClickModelAt(panel, ax, ay, publicShapesOnly);
	}

	/**
	 * @param ax - x coordinate where user clicked relative to the shape
	 * @param ay - y coordinate where user clicked relative to the shape
	 */
	public boolean onShapeClick(int shapeIndex, int replicaIndex, double ax, double ay) {
	    return false;
	}
	

	public final void drawShape(int shapeIndex, Panel panel, Graphics2D g2, AffineTransform t, boolean publicShapesOnly) {
		// Non-public shapes are skipped only when drawing public shapes only. Otherwise, every
		// visible shape is drawn.
		if (publicShapesOnly && !isShapePublic(shapeIndex))
			return;
		if (!isShapeVisible(shapeIndex))
		    return;
		// Replicas are drawn in index order 0..n-1, so a higher replica is painted over a lower
		// one. The click tests walk the replicas in reverse for this reason.
		int replication = getShapeReplication(shapeIndex);
		if (replication == 1)
			drawShapeInstance(shapeIndex, 0, panel, g2, t, publicShapesOnly);
		else {
			for (int k = 0; k < replication; k++)
            	drawShapeInstance(shapeIndex, k, panel, g2, t, publicShapesOnly);
     	}
	}
	
    private final void drawShapeInstance(int shapeIndex, int replicationIndex, Panel panel, Graphics2D g2, AffineTransform t, boolean publicShapesOnly) {
        double sx = getShapeX(shapeIndex, replicationIndex);
        double sy = getShapeY(shapeIndex, replicationIndex);
        double srotation = getShapeRotation(shapeIndex, replicationIndex);
        double scaleX = getShapeScaleX(shapeIndex, replicationIndex);
        double scaleY = getShapeScaleY(shapeIndex, replicationIndex);
	    // The check runs before the type switch, so no shape type, including groups and embedded
	    // objects, is drawn at zero scale.
	    if (scaleX == 0 || scaleY == 0) // a zero scale draws nothing
	        return;
        switch (getShapeType(shapeIndex)) {
        case Presentable.SHAPE_PIXEL:
            PresentationDefaults.drawPixel(g2, t, sx, sy, getShapeFillColor(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_RECTANGLE:
            PresentationDefaults.drawRectangle(g2, t, sx, sy, srotation, scaleX, scaleY,
                    getShapeLineColor(shapeIndex, replicationIndex), 
                    getShapeFillColor(shapeIndex, replicationIndex), 
                    getShapeWidth(shapeIndex, replicationIndex), 
                    getShapeHeight(shapeIndex, replicationIndex),
                    getShapeLineWidth(shapeIndex, replicationIndex), 
                    getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_OVAL:
            PresentationDefaults.drawOval(g2, t, sx, sy, srotation, scaleX, scaleY,
                    getShapeLineColor(shapeIndex, replicationIndex), 
                    getShapeFillColor(shapeIndex, replicationIndex), 
                    getShapeRadiusX(shapeIndex, replicationIndex), 
                    getShapeRadiusY(shapeIndex, replicationIndex),
                    getShapeLineWidth(shapeIndex, replicationIndex), 
                    getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_LINE:
            PresentationDefaults.drawLine(g2, t, sx, sy, srotation, scaleX, scaleY,
                            getShapeLineColor(shapeIndex, replicationIndex), 
                            getShapeLineDx(shapeIndex, replicationIndex), 
                            getShapeLineDy(shapeIndex, replicationIndex), 
                            getShapeLineWidth(shapeIndex, replicationIndex), 
                            getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_POLYLINE:
            PresentationDefaults.drawPolyline(g2, t, sx, sy, srotation, scaleX, scaleY,
                            getShapeLineColor(shapeIndex, replicationIndex), 
                            getShapeFillColor(shapeIndex, replicationIndex), 
                            getShapeNPoints(shapeIndex, replicationIndex),  
                            getShapePointsDx(shapeIndex, replicationIndex), 
                            getShapePointsDy(shapeIndex, replicationIndex), 
                            isShapeClosed(shapeIndex, replicationIndex),  
                            getShapeLineWidth(shapeIndex, replicationIndex), 
                            getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_CURVE:
            PresentationDefaults.drawCurve(g2, t, sx, sy, srotation, scaleX, scaleY,
                            getShapeLineColor(shapeIndex, replicationIndex), 
                            getShapeFillColor(shapeIndex, replicationIndex), 
                            getShapeNPoints(shapeIndex, replicationIndex),  
                            getShapePointsDx(shapeIndex, replicationIndex), 
                            getShapePointsDy(shapeIndex, replicationIndex), 
                            isShapeClosed(shapeIndex, replicationIndex),  
                            getShapeLineWidth(shapeIndex, replicationIndex), 
                            getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_TEXT:
            PresentationDefaults.drawText(g2,t,sx,sy,srotation,scaleX,scaleY,
            		getShapeFillColor(shapeIndex, replicationIndex), 
            		SnapshotUtils.toText(getShapeText(shapeIndex, replicationIndex)), 
            		getShapeFont(shapeIndex, replicationIndex),
            		getShapeTextAlignment(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_BUTTON:
        case Presentable.SHAPE_CHECKBOX:
        case Presentable.SHAPE_RADIOBUTTONS:
        case Presentable.SHAPE_SLIDER:
        case Presentable.SHAPE_TEXTFIELD:
        case Presentable.SHAPE_COMBOBOX:
        case Presentable.SHAPE_CHART_PIE:
        case Presentable.SHAPE_CHART_BAR:
        case Presentable.SHAPE_CHART_PLOT:
        case Presentable.SHAPE_CHART_TIME_PLOT:
        case Presentable.SHAPE_CHART_TIME_STACK:
        case Presentable.SHAPE_CHART_TIME_COLOR:
        case Presentable.SHAPE_CHART_STACK:
        case Presentable.SHAPE_CHART_HISTOGRAM:
        case Presentable.SHAPE_CHART_HISTOGRAM2D:
        case Presentable.SHAPE_FILECHOOSER:
        case Presentable.SHAPE_PROGRESSBAR:
        case Presentable.SHAPE_LISTBOX:
            PresentationDefaults.drawControl(panel, g2, t, sx, sy, scaleX, scaleY, this, shapeIndex, replicationIndex);
            break;
        case Presentable.SHAPE_GROUP:
            // The group transform is applied to g2 itself, not passed along, so members are drawn
            // in the group's local coordinates. drawShapeGroupContent restores the saved transform
            // afterwards.
            PresentationDefaults.applyTransform(g2,t,sx,sy,srotation,scaleX,scaleY);
            drawShapeGroupContent(shapeIndex, replicationIndex, panel, g2, publicShapesOnly);
            break;
        case Presentable.SHAPE_IMAGE:
            PresentationDefaults.drawImage(panel, g2, t, sx, sy, srotation, scaleX, scaleY, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex),
            		this,getShapePackagePrefix(shapeIndex), 
            		getShapeImageFileNames(shapeIndex, replicationIndex) [getShapeImageNumber(shapeIndex, replicationIndex)]);
            break;
        case Presentable.SHAPE_CAD:
			PresentationDefaults.drawCAD(panel, g2, t, sx, sy, srotation, scaleX, scaleY, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex),
                    this,
                    getShapePackagePrefix(shapeIndex), 
                    getShapeCADFileName(shapeIndex, replicationIndex),
                    getShapeCADVisibleLayerNames(shapeIndex, replicationIndex),
                    isShapeCADNegative(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_ROUNDED_RECTANGLE:
            PresentationDefaults.drawRoundedRectangle(g2, t, sx, sy, srotation, scaleX, scaleY,
            		getShapeLineColor(shapeIndex, replicationIndex), 
            		getShapeFillColor(shapeIndex, replicationIndex), 
            		getShapeWidth(shapeIndex, replicationIndex), 
            		getShapeHeight(shapeIndex, replicationIndex),
            		getShapeRadiusX(shapeIndex, replicationIndex),
                    getShapeLineWidth(shapeIndex, replicationIndex), 
                    getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_ARC:
            PresentationDefaults.drawArc(g2, t, sx, sy, srotation, scaleX, scaleY,
                    getShapeLineColor(shapeIndex, replicationIndex), 
                    getShapeFillColor(shapeIndex, replicationIndex), 
                    getShapeRadiusX(shapeIndex, replicationIndex), 
                    getShapeRadiusY(shapeIndex, replicationIndex),
                    getShapeArcStartAngle(shapeIndex, replicationIndex),
                    getShapeArcAngle(shapeIndex, replicationIndex),
                    getShapeLineWidth(shapeIndex, replicationIndex), 
                    getShapeLineStyle(shapeIndex, replicationIndex));
            break;
        case Presentable.SHAPE_EMBEDDED_OBJECT:
            // An embedded object slot may be empty for some replica, and then nothing is drawn for
            // it.
            if (getShapeEmbeddedObject(shapeIndex, replicationIndex) != null){
                 PresentationDefaults.applyTransform(g2,t,sx,sy,srotation,scaleX,scaleY);
                getShapeEmbeddedObject(shapeIndex, replicationIndex).drawPresentation(panel,g2,true); 
            }
            break;
        default:
            assert(false);
        }
    }
	
	
	private final void drawShapeGroupContent(int shapeIndex, int replicationIndex, Panel panel, Graphics2D g2, boolean publicShapesOnly) {
		// The transform at the start of the group (already moved into group coordinates) is handed
		// to every member. It is restored before onShapeGroupDraw, so the callback sees the group
		// transform rather than whatever the last member left behind.
		AffineTransform t = g2.getTransform();
		int [] shapes = getShapeGroupContent(shapeIndex);
		if (shapes != null)
			for (int i = 0; i < shapes.length; i++) {
				Object sh = getPersistentShape(shapes[i]);
                if (sh == null) 
                	drawShape(shapes[i], panel, g2, t, publicShapesOnly);
                else {
                	// A non-null persistent member must be either a Shape or a ReplicatedShape.
                	// Any other object fails the cast.
                	if (sh instanceof Shape)
                		((Shape)sh).draw(panel, g2, t, publicShapesOnly);
                	else
                		((ReplicatedShape)sh).draw(panel, g2, t, publicShapesOnly);
                }
            }
		g2.setTransform(t);
        onShapeGroupDraw(shapeIndex, replicationIndex, panel, g2);
	}
	
	//When presentationLayer is true, considers all the shapes in the presentation layer.
	//Otherwise, in the model layer.
	private boolean clickShapeAt(boolean presentationLayer, double ax, double ay, boolean publicShapesOnly) {
		// Index 0 is the presentation layer root and -1 the model layer root.
		int si = presentationLayer ? 0 : -1;
		Object sh = getPersistentShape(si);
		if (sh instanceof ShapeGroup)
			return ((ShapeGroup)sh).onClickAt(ax, ay, publicShapesOnly);
		else {
			double sx = getShapeX(si, 0);
			double sy = getShapeY(si, 0);
			double srotation = getShapeRotation(si, 0);
			// The click point is converted into root-local coordinates with scale 1.0. Root
			// scaling is not applied here.
			return clickShapeGroupAt(si,
					PresentationDefaults.toLocalX(ax, ay, sx, sy, srotation, 1.0), 
					PresentationDefaults.toLocalY(ax, ay, sx, sy, srotation, 1.0), publicShapesOnly);
		}
	}

	/**
	 * @param ax - x coordinate where user clicked relative to the entity drawing point
 	 * @param ay - y coordinate where user clicked relative to the entity drawing point
   	 * @return - true if click was executed
   	 */
	public final boolean onShapeClickAt(int shapeIndex, double ax, double ay, boolean publicShapesOnly) {
		// Unlike drawShape, clicks filter non-public shapes according to the publicShapesOnly
		// argument.
		if (publicShapesOnly && !isShapePublic(shapeIndex))
            return false;
		if (!isShapeVisible(shapeIndex))
		    return false;
        int replication = getShapeReplication(shapeIndex);
		if (replication == 1) 
			return clickShapeInstanceAt(shapeIndex, 0, ax, ay, publicShapesOnly);

		// Embedded objects held as a collection that is not an ActiveObjectList are tried from the
		// first replica. All other replicated shapes are tried from the last replica, so the
		// topmost drawn replica wins.
		if (getShapeType(shapeIndex) == Presentable.SHAPE_EMBEDDED_OBJECT
			&& !(getShapeEmbeddedObject(shapeIndex) instanceof ActiveObjectList)) {
			for (int k = 0; k < replication; k++) {
				if (clickShapeInstanceAt(shapeIndex, k, ax, ay, publicShapesOnly))
                	return true;
			}
			return false;
		} else {
			for (int k = replication - 1; k >= 0; k--) {
				if (clickShapeInstanceAt(shapeIndex, k, ax, ay, publicShapesOnly))
					return true;
			}
		}
        return false;
	}

	private boolean clickShapeInstanceAt(int shapeIndex, int replicationIndex, double ax, double ay, boolean publicShapesOnly) {
		double sx = getShapeX(shapeIndex, replicationIndex);
		double sy = getShapeY(shapeIndex, replicationIndex);
		double srotation = getShapeRotation(shapeIndex, replicationIndex);
		double scaleX = getShapeScaleX(shapeIndex, replicationIndex);
		double scaleY = getShapeScaleY(shapeIndex, replicationIndex);
		// localX is kept in a temporary because toLocalY still needs the original ax. Overwriting
		// ax first would shift the y result.
		double localX = PresentationDefaults.toLocalX(ax, ay, sx, sy, srotation, scaleX);
        ay = PresentationDefaults.toLocalY(ax, ay, sx, sy, srotation, scaleY);
        ax = localX;

		boolean hit = false;
		switch (getShapeType(shapeIndex)) {
		case Presentable.SHAPE_GROUP:
			return clickShapeGroupAt(shapeIndex, ax, ay, publicShapesOnly);
		case Presentable.SHAPE_PIXEL:
		case Presentable.SHAPE_LINE:
			// Pixels and lines never take clicks.
			return false;
		case Presentable.SHAPE_POLYLINE:
			hit = PresentationDefaults.polylineContains(ax, ay, getShapeNPoints(shapeIndex, replicationIndex), 
					getShapePointsDx(shapeIndex, replicationIndex), getShapePointsDy(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_CURVE:
			hit = PresentationDefaults.curveContains(ax, ay, getShapeNPoints(shapeIndex, replicationIndex), 
							getShapePointsDx(shapeIndex, replicationIndex), getShapePointsDy(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_ARC:
			hit = PresentationDefaults.arcContains(ax, ay, getShapeRadiusX(shapeIndex, replicationIndex), 
					getShapeRadiusY(shapeIndex, replicationIndex),
					getShapeArcStartAngle(shapeIndex, replicationIndex), 
					getShapeArcAngle(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_RECTANGLE:
			hit = PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_ROUNDED_RECTANGLE:
			hit = PresentationDefaults.roundedRectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), 
					getShapeHeight(shapeIndex, replicationIndex), getShapeRadiusX(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_OVAL:
			hit = PresentationDefaults.ovalContains(ax, ay, getShapeRadiusX(shapeIndex, replicationIndex), getShapeRadiusY(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_TEXT:
			hit = PresentationDefaults.textContains(ax, ay, SnapshotUtils.toText(getShapeText(shapeIndex, replicationIndex)), 
					getShapeFont(shapeIndex, replicationIndex), getShapeTextAlignment(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_EMBEDDED_OBJECT: 
			ActiveObject rc = getShapeEmbeddedObject(shapeIndex, replicationIndex);
			// Embedded objects handle the click themselves in their own presentation coordinates,
			// and onShapeClick is not called for them.
			return rc != null && rc.onClickPresentationAt(ax, ay, publicShapesOnly);	
		case Presentable.SHAPE_IMAGE:
			hit = PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_CAD:
			hit = PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
			break;
		case Presentable.SHAPE_BUTTON:
		case Presentable.SHAPE_CHECKBOX:
		case Presentable.SHAPE_RADIOBUTTONS:
		case Presentable.SHAPE_SLIDER:
		case Presentable.SHAPE_TEXTFIELD:
		case Presentable.SHAPE_COMBOBOX:
		case Presentable.SHAPE_CHART_STACK: 
		case Presentable.SHAPE_CHART_PIE: 
		case Presentable.SHAPE_CHART_BAR: 
		case Presentable.SHAPE_CHART_PLOT: 
		case Presentable.SHAPE_CHART_TIME_PLOT:
		case Presentable.SHAPE_CHART_TIME_STACK:
		case Presentable.SHAPE_CHART_TIME_COLOR:
		case Presentable.SHAPE_CHART_HISTOGRAM: 
		case Presentable.SHAPE_CHART_HISTOGRAM2D: 
		case Presentable.SHAPE_FILECHOOSER:
		case Presentable.SHAPE_LISTBOX:
			hit = PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
			break;
		default:
			assert(false);
		}
		// onShapeClick runs only for a hit. Its return value decides whether the click is
		// consumed.
		return hit ? onShapeClick(shapeIndex, replicationIndex, ax, ay) : false;
	}

    private final boolean clickShapeGroupAt(int shapeIndex, double ax, double ay, boolean publicShapesOnly) {
		int [] sgcontents = getShapeGroupContent(shapeIndex);
	    // Members are tested last to first, which is the reverse of drawing order, so the shape
	    // painted on top gets the click first.
	    for (int si = sgcontents.length-1; si >= 0; --si) {
	    	Object sh = getPersistentShape(sgcontents[si]);
	    	if (sh == null) {
	    		if (onShapeClickAt(sgcontents[si], ax, ay, publicShapesOnly))
	    			return true;
	    	} else {
	    		if (sh instanceof Shape) {
	        		if (((Shape)sh).onClickAt(ax,ay,publicShapesOnly))
	    				return true;
	    		} else {
	        		if (((ReplicatedShape)sh).onClickAt(ax,ay,publicShapesOnly))
	    				return true;
	        	}
		    }
	    }
	    return false;
    }

  //When presentationLayer is true, considers all the shapes in the presentation layer.
    //Otherwise, in the model layer.
    private boolean containsPoint(boolean presentationLayer, double ax, double ay) {
    	int si = presentationLayer ? 0 : -1;
    	Object sh = getPersistentShape(si);
    	if (sh instanceof ShapeGroup)
    		return ((ShapeGroup)sh).contains(ax, ay);
    	else {
	    	double sx = getShapeX(si, 0);
	    	double sy = getShapeY(si, 0);
	    	double srotation = getShapeRotation(si, 0);
    		// The containment test uses the same root-local conversion as clicks, with scale 1.0.
    		return contains(si, PresentationDefaults.toLocalX(ax, ay, sx, sy, srotation, 1.0), PresentationDefaults.toLocalY(ax, ay, sx, sy, srotation, 1.0));
    	}
    }

    /**
     * @param ax - x coordinate relative to the entity drawing point
 	 * @param ay - y coordinate relative to the entity drawing point
   	 * @return - true if (ax,ay) is inside the shape with the given index
   	 */
	public final boolean contains(int shapeIndex, double ax, double ay) {
	    // Unlike drawing and clicking, this test ignores whether the shape is public.
	    if (!isShapeVisible(shapeIndex))
	        return false;
	    int replication = getShapeReplication(shapeIndex);
		if (replication == 1) 
			return shapeInstanceContains(shapeIndex, 0, ax, ay);
        for (int k = 0; k < replication; k++) {
        	if (shapeInstanceContains(shapeIndex, k, ax, ay))
                return true;
        }
		return false;
	}

    private boolean shapeInstanceContains(int shapeIndex, int replicationIndex, double ax, double ay) {
        double sx = getShapeX(shapeIndex, replicationIndex);
        double sy = getShapeY(shapeIndex, replicationIndex);
        double srotation = getShapeRotation(shapeIndex, replicationIndex);
        double scaleX = getShapeScaleX(shapeIndex, replicationIndex);
        double scaleY = getShapeScaleY(shapeIndex, replicationIndex);
    	// ax is saved before it is overwritten so that toLocalY receives the original coordinate.
    	double localX = PresentationDefaults.toLocalX(ax, ay, sx, sy, srotation, scaleX);
    	ay = PresentationDefaults.toLocalY(ax, ay, sx, sy, srotation, scaleY);
    	ax = localX;
    	switch (getShapeType(shapeIndex)) {
    	case Presentable.SHAPE_GROUP:
    		return containsInShapeGroup(shapeIndex, ax, ay);
    	case Presentable.SHAPE_PIXEL:
    	case Presentable.SHAPE_LINE:
    		return false;
    	case Presentable.SHAPE_POLYLINE:
    		return PresentationDefaults.polylineContains(ax, ay, getShapeNPoints(shapeIndex, replicationIndex), 
    				getShapePointsDx(shapeIndex, replicationIndex), 
    				getShapePointsDy(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_CURVE:
    		return PresentationDefaults.curveContains(ax, ay, getShapeNPoints(shapeIndex, replicationIndex), 
    				getShapePointsDx(shapeIndex, replicationIndex), 
    				getShapePointsDy(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_ARC:
    		return PresentationDefaults.arcContains(ax, ay, getShapeRadiusX(shapeIndex, replicationIndex), 
    				getShapeRadiusY(shapeIndex, replicationIndex),
    				getShapeArcStartAngle(shapeIndex, replicationIndex), 
    				getShapeArcAngle(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_RECTANGLE:
    		return PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), 
    				getShapeHeight(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_ROUNDED_RECTANGLE:
    		return PresentationDefaults.roundedRectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), 
    				getShapeHeight(shapeIndex, replicationIndex), 
    				getShapeRadiusX(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_OVAL:
    		return PresentationDefaults.ovalContains(ax, ay, getShapeRadiusX(shapeIndex, replicationIndex), 
    				getShapeRadiusY(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_TEXT:
    		return PresentationDefaults.textContains(ax, ay, SnapshotUtils.toText(getShapeText(shapeIndex, replicationIndex)), 
    				getShapeFont(shapeIndex, replicationIndex), 
    				getShapeTextAlignment(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_EMBEDDED_OBJECT:
    		ActiveObject rc = getShapeEmbeddedObject(shapeIndex, replicationIndex);
    		return rc != null && rc.presentationContains(ax, ay);	
    	case Presentable.SHAPE_IMAGE:
    		return PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_CAD:
    		return PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
    	case Presentable.SHAPE_BUTTON:
    	case Presentable.SHAPE_CHECKBOX:
    	case Presentable.SHAPE_RADIOBUTTONS:
    	case Presentable.SHAPE_SLIDER:
    	case Presentable.SHAPE_TEXTFIELD:
    	case Presentable.SHAPE_COMBOBOX:
    	case Presentable.SHAPE_CHART_STACK: 
    	case Presentable.SHAPE_CHART_PIE: 
    	case Presentable.SHAPE_CHART_BAR: 
    	case Presentable.SHAPE_CHART_PLOT: 
    	case Presentable.SHAPE_CHART_TIME_PLOT:
    	case Presentable.SHAPE_CHART_TIME_STACK:
		case Presentable.SHAPE_CHART_TIME_COLOR:
    	case Presentable.SHAPE_CHART_HISTOGRAM: 
    	case Presentable.SHAPE_CHART_HISTOGRAM2D: 
    	case Presentable.SHAPE_FILECHOOSER:
    	case Presentable.SHAPE_LISTBOX:
    		return PresentationDefaults.rectangleContains(ax, ay, getShapeWidth(shapeIndex, replicationIndex), getShapeHeight(shapeIndex, replicationIndex));
		default:
			assert(false);
			return false;
		}
	}

	private final boolean containsInShapeGroup(int shapeIndex, double ax, double ay) {
		int [] sgcontent = getShapeGroupContent(shapeIndex);
	    // Members are checked in reverse drawing order and stop at the first hit.
	    for (int si = sgcontent.length-1; si >= 0; --si) {
	    	Object sh = getPersistentShape(sgcontent[si]);
	    	if (sh == null) {
	    		if (contains(sgcontent[si], ax, ay))
	    			return true;
	    	} else {
	    		if (sh instanceof Shape) {
	    			if (((Shape)sh).contains(ax,ay))
	    				return true;
	    		} else {
	        		if (((ReplicatedShape)sh).contains(ax,ay))
	        			return true;
	    		}
		    }
	    }
	    return false;
    }
			
	/**
	 * All icon helpers below pass a brief text summary of the referenced object. Function and
	 * table-function icons pass text but no object summary.
	 */
	public void drawPlainVariable(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object ref, boolean forSnapshot) {
		PresentationDefaults.drawPlainVariableIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(ref), forSnapshot);
	}
	
	
	public void drawCollection(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object ao) {
		PresentationDefaults.drawCollectionIcon(panel, g2,x,y,labelDx,labelDy,name, Utilities.briefInfoOn(ao));
	}

	public void drawFunction(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String text) {
		PresentationDefaults.drawFunctionIcon(panel,g2,x,y,labelDx,labelDy, text, null);
	}

	public void drawTableFunction(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String text) {
		PresentationDefaults.drawTableFunctionIcon(panel,g2,x,y,labelDx,labelDy, text, null);
	}

	public void drawDataset(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d) {
		PresentationDefaults.drawDatasetIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	public void drawDatabase(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d){
		PresentationDefaults.drawDatabaseIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	public void drawQuery(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d){
		PresentationDefaults.drawQueryIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	public void drawKeyValueTable(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d){
		PresentationDefaults.drawKeyValueTableIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	public void drawInsert(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d){
		PresentationDefaults.drawInsertIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	public void drawUpdate(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d){
		PresentationDefaults.drawUpdateIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	public void drawTextFile(Panel panel, Graphics2D g2, int x, int y, int labelDx, int labelDy, String name, Object d){
		PresentationDefaults.drawTextFileIcon(panel, g2,x,y,labelDx,labelDy,name,Utilities.briefInfoOn(d));
	}
	
	/**
	 * Writes custom data to the stream; does nothing by default.
	 */
	public void writeCustomData(ObjectOutputStream out) { }

	/**
	 * Reads custom data written in {@link #writeCustomData(ObjectOutputStream)}
	 */
	public void readCustomData(ObjectInputStream in) { }

	/**
	 * Restores the owner references of the persistent shapes of both layers and then reads custom data.
	 * If the class of this object (skipping anonymous subclasses) does not equal targetClass,
	 * this function returns right away.  
	 * @param in the object input stream
	 * @param targetClass the class whose instances are processed
	 */
	public void finishReadObject_xjal(ObjectInputStream in, Class<? extends Presentable> targetClass) {
		// Anonymous subclasses are unwrapped to their nearest named superclass first, so an
		// anonymous instance is handled by the call that names the class it extends. Any other
		// class returns at once without touching shapes or reading custom data.
		Class<? extends Presentable> insiderClass = getClass();
		while (insiderClass.isAnonymousClass())
			insiderClass = (Class<? extends Presentable>)insiderClass.getSuperclass();
		if (!insiderClass.equals(targetClass))
			return;
		Presentable owner = this;
		Stack<Object> ownerStack = new Stack<Object>();
		Stack<Integer> indexStack = new Stack<Integer>();
		// layer -1 is the model layer, layer 0 the presentation layer
		for (int shapeIndex = -1; shapeIndex <= 0; ++shapeIndex) {
			// A non-empty stack here means the previous layer's walk ended early. It is cleared so
			// leftover frames cannot leak into this layer.
			if (!ownerStack.isEmpty()) {
				assert(false);
				ownerStack.clear();
			}
			if (!indexStack.isEmpty()) {
				assert(false);
				indexStack.clear();
			}
			// The walk starts either from a persistent ShapeGroup's shape list, as an iterator, or
			// from the group-content index array of the layer. These are the two ways a layer can
			// be described.
			Object sh = owner.getPersistentShape(shapeIndex);
			Object worklist = null;
			int k = -1;
			if (sh instanceof ShapeGroup) {
				ShapeGroup sg = ((ShapeGroup)sh);
				// The root group gets its owner before its children are visited, so the whole tree
				// under a layer ends up owned by this object.
				sg.restoreOwner(owner);
				worklist = sg.getShapes().iterator();
			} else
				worklist = owner.getShapeGroupContent(shapeIndex);
	    	// An iterative depth-first walk over a tree whose nodes may be ReplicatedShape, int[]
	    	// (shape indexes) or Iterator (ShapeGroup members). Each level stores its position
	    	// differently: k for ReplicatedShape and int[], the iterator's own cursor for
	    	// Iterator. Only the first two push onto indexStack, and the pop at the end restores k
	    	// only for those kinds. Keeping the two stacks aligned depends on this rule.
	    	while (true) {
	    		if (worklist instanceof ReplicatedShape) {
	    			ReplicatedShape ss = (ReplicatedShape)worklist;
    				// The pre-increment resumes at the element after the one saved on indexStack.
    				// A fresh level starts with k = -1, so its first element is 0.
    				while (++k < ss.size()) {
    					Shape s = ss.get(k);
    					if (s instanceof OwnerRestorable)
        					((OwnerRestorable)s).restoreOwner(owner);
    					if ((Object)s instanceof ReplicatedShape) {
    						ReplicatedShape ss1 = (ReplicatedShape)(Object)s;
    						// Empty child replicas are skipped rather than pushed, so popping
    						// never returns into a level with nothing left to do.
    						if (ss1.size() <= 0)
    							continue;
    							// Saves this replica list and the position of the child being
    							// entered, then descends into the child.
    							ownerStack.push(worklist);
    							indexStack.push(k);
    							worklist = ss1;
    							k = -1;
    							break;
    					} else if (s instanceof ShapeGroup) {
    						List<?> sgshapes = ((ShapeGroup)s).getShapes();
    						if (sgshapes.isEmpty())
    							continue;
    						ownerStack.push(worklist);
    						indexStack.push(k);
    						worklist = sgshapes.iterator();
    						k = -1;
    						break;
    					}
    				}
	    			// If the inner loop broke out to descend, k is still below size and the outer
	    			// loop continues with the child. If the list was used up, k equals size and
	    			// control falls through to pop the parent.
	    			if (k < ss.size())
	    				continue;
	    		}
	    		else if (worklist instanceof int[]) {
	    			int [] indexes = (int [])worklist;
	    			// ok turns false only when the walk descends, which tells the outer loop to
	    			// restart on the new worklist instead of popping.
	    			boolean ok = true;
	    			while (++k < indexes.length) {
	    				int shapeIndex1 = indexes[k];
        				// Each index may name a persistent shape (Shape, ReplicatedShape or
        				// ShapeGroup). If it names no persistent shape, it is treated as a dynamic
        				// shape whose own group content is walked below.
        				Object sh1 = owner.getPersistentShape(shapeIndex1);
        				if (sh1 instanceof OwnerRestorable)
        					((OwnerRestorable)sh1).restoreOwner(owner);
        				if ((sh1 instanceof ReplicatedShape)) {
        					ReplicatedShape ss1 = (ReplicatedShape)sh1;
        					if (ss1.size() <= 0)
        						continue;
    						ownerStack.push(worklist);
    						indexStack.push(k);
    						worklist = ss1;
    						k = -1;
    						ok = false;
    						break;
        				} else if (sh1 instanceof ShapeGroup) {
        					List<?> sgshapes = ((ShapeGroup)sh1).getShapes();
        					if (sgshapes.isEmpty())
        						continue;
    		    			ownerStack.push(worklist);
    		    			indexStack.push(k);
        					worklist = sgshapes.iterator();
        					k = -1;
        					ok = false;
        					break;
        				}
           				// Reached only for a shape that is neither a replica list nor a
           				// ShapeGroup. A plain index with no content, or null content, is a leaf
           				// and is skipped.
           				int [] sh_indexes = owner.getShapeGroupContent(shapeIndex1);
           				if (sh_indexes == null || sh_indexes.length <= 0)
           					continue;
	    				ownerStack.push(worklist);
	    				indexStack.push(k);
	    				worklist = sh_indexes;
	    				k = -1;
	    				ok = false;
	    				break;
	    			}
	    			if (!ok)
	    				continue;
	    		} else if (worklist instanceof Iterator<?>) {
    				Iterator<?> shapes = (Iterator<?>)worklist;
    				boolean restart = false;
    				while (shapes.hasNext()) {
    					// The iterator advances by itself, so no index is pushed for this level. A
    					// ShapeGroup child descends into its list, and an Integer entry descends
    					// into that shape's group content.
    					Object o = shapes.next();
    					if (o instanceof OwnerRestorable)
    						((OwnerRestorable)o).restoreOwner(owner);
    					if (o instanceof ReplicatedShape) {
    						ReplicatedShape ss1 = (ReplicatedShape)o;
    	 					if (ss1.size() <= 0)
    	 						continue;
							ownerStack.push(worklist);
							worklist = ss1;
							k = -1;
							restart = true;
							break;
    					} else if (o instanceof ShapeGroup) {
    						List<?> sgshapes = ((ShapeGroup)o).getShapes();
    						if (sgshapes.isEmpty())
    							continue;
        					ownerStack.push(worklist);
        					worklist = sgshapes.iterator();
        					k = -1;
        					restart = true;
        					break;
    					} else if (o instanceof Integer) {
    						int shapeIndex1 = (Integer)o;
    						int [] sh_indexes = owner.getShapeGroupContent(shapeIndex1);
    						if (sh_indexes == null || sh_indexes.length <= 0)
    							continue;
	    					ownerStack.push(worklist);
	    					worklist = sh_indexes;
	    					k = -1;
	    					restart = true;
	    					break;
    					}
    				}
    				if (restart)
    					continue;
    			}
    			else
    				assert(false);
	    		// Climbing back up: restore the parent worklist. ReplicatedShape and int[] levels
	    		// also restore k. An Iterator level resumes from its own cursor. When the owner
	    		// stack is empty the layer is finished.
	    		if (!ownerStack.isEmpty()) {
	    			worklist = ownerStack.pop();
	    			if (worklist instanceof ReplicatedShape || worklist instanceof int[]) {
	    				if (!indexStack.isEmpty()) {
	    					k = indexStack.pop();
	    					continue;
	    				} else
	    					assert(false);
	    			} else
	    				continue;
    			}
	    		break;
	    	} 
		}
		// Custom data is read only after the owners of both layers are restored, so readCustomData
		// can rely on shapes being attached to this object.
		readCustomData(in);
	}
	
	/**
	 * Checks that the current presentation helper declares the expected method and then activates it.
	 * Does nothing when the presentation is in mode 1.
	 */
	final void verifyRuntime() {
		// In presentation mode 1 the check is skipped and the helper is not activated.
		if (getPresentation() != null && getPresentation().getMode() == 1)
			return;
		PresentationHelper ph0 = PresentationHelper.current();
		// Only a non-default helper class is checked. It must declare a method whose return type
		// and single parameter type match the packed class names. Otherwise an exception is thrown
		// before setActive is reached.
		if (!ph0.getClass().equals(PresentationHelper.DefaultPresentationHelper.class)) {
			boolean exists = false;
			for (Method m0 : ph0.getClass().getDeclaredMethods())
				if (new PackedString(new long[]{6165805810671186299L, -5376523879650696500L, 271027055574790327L,
						-5072888793892778154L, 1620124294843050570L, 4725656075854048191L, -2689566163347794633L}).toString()
						.equals(m0.getReturnType().getName()) && m0.getParameterTypes().length == 1
						&& new PackedString(new long[]{-5093366974195968293L, -382710041367908288L}).toString()
						.equals(m0.getParameterTypes()[0].getName())) {
					exists = true;
					break;
				}
			if (!exists)
				throw SnapshotUtils.prepareException(new RuntimeException(new PackedString(new long[]{-7682978905403516233L,
						4917615181390652727L, 9065420992879016192L}).toString()));
		}
		ph0.setActive(true);
	}
	
	/**
	 * Restores the owner references of the persistent shapes of both layers.
	 */
	private final void restoreOwners() {
		// Performs the same two-layer owner restoration walk as finishReadObject_xjal, without the
		// class filter and without reading custom data. Any change to the walk must be made in
		// both places.
		Presentable owner = this;
		Stack<Object> ownerStack = new Stack<Object>();
		Stack<Integer> indexStack = new Stack<Integer>();
		// layer -1 is the model layer, layer 0 the presentation layer
		for (int shapeIndex = -1; shapeIndex <= 0; ++shapeIndex) {
			if (!ownerStack.isEmpty()) {
				assert(false);
				ownerStack.clear();
			}
			if (!indexStack.isEmpty()) {
				assert(false);
				indexStack.clear();
			}
			Object sh = owner.getPersistentShape(shapeIndex);
			Object worklist = null;
			int k = -1;
			if (sh instanceof ShapeGroup) {
				ShapeGroup sg = ((ShapeGroup)sh);
				sg.restoreOwner(owner);
				worklist = sg.getShapes().iterator();
			} else
				worklist = owner.getShapeGroupContent(shapeIndex);
	    	// Iterative depth-first walk. ReplicatedShape and int[] levels save k on indexStack.
	    	// Iterator levels keep their position in the iterator and push nothing onto
	    	// indexStack.
	    	while (true) {
	    		if (worklist instanceof ReplicatedShape) {
	    			ReplicatedShape ss = (ReplicatedShape)worklist;
    				while (++k < ss.size()) {
    					Shape s = ss.get(k);
    					if (s instanceof OwnerRestorable)
        					((OwnerRestorable)s).restoreOwner(owner);
    					if ((Object)s instanceof ReplicatedShape) {
    						ReplicatedShape ss1 = (ReplicatedShape)(Object)s;
    						if (ss1.size() <= 0)
    							continue;
    							ownerStack.push(worklist);
    							indexStack.push(k);
    							worklist = ss1;
    							k = -1;
    							break;
    					} else if (s instanceof ShapeGroup) {
    						List<?> sgshapes = ((ShapeGroup)s).getShapes();
    						if (sgshapes.isEmpty())
    							continue;
    						ownerStack.push(worklist);
    						indexStack.push(k);
    						worklist = sgshapes.iterator();
    						k = -1;
    						break;
    					}
    				}
	    			// k below size means the loop broke out to descend into a child. Otherwise
	    			// this list is finished and the parent is popped.
	    			if (k < ss.size())
	    				continue;
	    		}
	    		else if (worklist instanceof int[]) {
	    			int [] indexes = (int [])worklist;
	    			boolean ok = true;
	    			while (++k < indexes.length) {
	    				int shapeIndex1 = indexes[k];
        				Object sh1 = owner.getPersistentShape(shapeIndex1);
        				if (sh1 instanceof OwnerRestorable)
        					((OwnerRestorable)sh1).restoreOwner(owner);
        				if ((sh1 instanceof ReplicatedShape)) {
        					ReplicatedShape ss1 = (ReplicatedShape)sh1;
        					if (ss1.size() <= 0)
        						continue;
    						ownerStack.push(worklist);
    						indexStack.push(k);
    						worklist = ss1;
    						k = -1;
    						ok = false;
    						break;
        				} else if (sh1 instanceof ShapeGroup) {
        					List<?> sgshapes = ((ShapeGroup)sh1).getShapes();
        					if (sgshapes.isEmpty())
        						continue;
    		    			ownerStack.push(worklist);
    		    			indexStack.push(k);
        					worklist = sgshapes.iterator();
        					k = -1;
        					ok = false;
        					break;
        				}
           				// A dynamic shape with null or empty group content is a leaf and needs no
           				// descent.
           				int [] sh_indexes = owner.getShapeGroupContent(shapeIndex1);
           				if (sh_indexes == null || sh_indexes.length <= 0)
           					continue;
	    				ownerStack.push(worklist);
	    				indexStack.push(k);
	    				worklist = sh_indexes;
	    				k = -1;
	    				ok = false;
	    				break;
	    			}
	    			if (!ok)
	    				continue;
	    		} else if (worklist instanceof Iterator<?>) {
    				Iterator<?> shapes = (Iterator<?>)worklist;
       				boolean restart = false;
       				while (shapes.hasNext()) {
       					Object o = shapes.next();
    					if (o instanceof OwnerRestorable)
    						((OwnerRestorable)o).restoreOwner(owner);
       					if (o instanceof ReplicatedShape) {
    						ReplicatedShape ss1 = (ReplicatedShape)o;
    	 					if (ss1.size() <= 0)
    	 						continue;
							ownerStack.push(worklist);
							worklist = ss1;
							k = -1;
							restart = true;
	    					break;
       					} else if (o instanceof ShapeGroup) {
    						List<?> sgshapes = ((ShapeGroup)o).getShapes();
    						if (sgshapes.isEmpty())
    							continue;
        					ownerStack.push(worklist);
        					worklist = sgshapes.iterator();
        					k = -1;
        					restart = true;
        					break;
       					} else if (o instanceof Integer) {
    						int shapeIndex1 = (Integer)o;
    						int [] sh_indexes = owner.getShapeGroupContent(shapeIndex1);
    						if (sh_indexes == null || sh_indexes.length <= 0)
    							continue;
	    					ownerStack.push(worklist);
	    					worklist = sh_indexes;
	    					k = -1;
	    					restart = true;
	    					break;
    					}
    				}
    				if (restart)
    					continue;
    			}
    			else
    				assert(false);
	    		// Restores the parent worklist, and also k for ReplicatedShape or int[] levels. An
	    		// Iterator level resumes from its own cursor.
	    		if (!ownerStack.isEmpty()) {
	    			worklist = ownerStack.pop();
	    			if (worklist instanceof ReplicatedShape || worklist instanceof int[]) {
	    				if (!indexStack.isEmpty()) {
	    					k = indexStack.pop();
	    					continue;
	    				} else
	    					assert(false);
	    			} else
	    				continue;
    			}
	    		break;
	    	} 
		}
	}
	
}
