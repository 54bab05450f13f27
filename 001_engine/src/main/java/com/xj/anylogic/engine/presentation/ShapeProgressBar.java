package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * A class that makes use of a JProgressBar to visualize any double value within a fixed range.
 */
public class ShapeProgressBar extends ShapeControl {
	private static final long serialVersionUID = -5011873141082970311L;
	
	private JProgressBar progressBar = new JProgressBar();
	
	private double rangeMin; // the real minimum value
	private double rangeMax; // the real maximum value
	private int    scale   = 100; // the range [rangeMin .. rangeMax] will be mapped to [0 .. scale]
	private int    decimals = 2; // number of valid decimal places in real values

	/**
	 * Builds the bar for a standalone control with the given range; the value starts at the bar's
	 * minimum until setValue is called.
	 */
	public ShapeProgressBar(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color lineColor, boolean isVertical, double defaultMinimum, double defaultMaximum) {
		super(presentable, isPublic, x, y, width, height);
		
		applyBackground(progressBar, lineColor);
		// The bar always counts in integer steps from 0 to scale; real values are mapped onto that
		// range.
		progressBar.setMinimum(0);
		progressBar.setOrientation(isVertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		// Must run after setMinimum(0), since setRange only sets the maximum.
		setRange(defaultMinimum, defaultMaximum);
		// fails unless one of the flag bits 0x4 or 0x8 is set; only the outermost stack frame is kept
		ExecutionMode vMethods = (ExecutionMode) this.presentable.getEngine().getVMethods();
		if ((vMethods.flags & 0xc) == 0) {
			RuntimeException e = new RuntimeException(new PackedString(new long[]{7580859158926678922L,
					-5528835175340701911L, -3707594344151210871L, -7307299420049184917L, 8987403454353895690L,
					-8359060041242019288L, 7909387547339981206L, 4020797434218242155L}).toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
					: stackTrace);
			throw e;
		}
	}
	@Override
	public final void action() { }

	@Override
	public JComponent getJComponent() { return progressBar; }

	@Override
	public final void setValueToDefault() { }

 public void setValue(double value) {
  updating = true;
  // Maps value to the nearest step; e.g. 37.5 in [0 .. 100] with scale 100 gives step 38.
  progressBar.setValue((int) (0.5 + (value - rangeMin) / (rangeMax - rangeMin) * scale));
  updating = false;
 }

 public void setProgressString(String s) {
  updating = true;
  progressBar.setStringPainted(s != null);
  progressBar.setString(s);
  updating = false;
 }

 public void setDeterminate(boolean isDeterminate) {
  if ( isDeterminate != !progressBar.isIndeterminate() ) progressBar.setIndeterminate(!isDeterminate);
 } 

 public double getValue() {
  // Maps the integer step back into [rangeMin .. rangeMax], then rounds to the number of decimals.
  double val = rangeMin + (rangeMax - rangeMin) * progressBar.getValue() / (double) scale;
  val = (int) (0.5 + val * Math.pow(10, decimals)) / Math.pow(10, decimals);
  return val;
 }

	/** @return the current value as a percentage in the range [0..100] */
 public int getPercent() {
  // The long cast keeps 100 * value from overflowing int when scale is near Integer.MAX_VALUE.
  return (int) (100 * (long) progressBar.getValue() / progressBar.getMaximum());
 }

 /**
	 * Sets the minimum and maximum values for this progress bar.
	 * Each time the range changes, internal values (scale, decimals) are recomputed.
	 */
 public void setRange(double min, double max) {
  // A range of 0..0 becomes 0..100.
  if ( min == 0 && max == 0 ) max = 100;  // interpret as default range
  if ( min >= max ) throw new RuntimeException("Invalid progress bar range: [" + min + " .. " + max + " ]");
  // An unchanged range returns early, so scale and decimals are not recomputed.
  if ( min == rangeMin && max == rangeMax ) return;
  rangeMin = min;
  rangeMax = max;
  double range = rangeMax - rangeMin;
  // Aims for about 100 steps per range; e.g. range 100 gives 2 - 2 = 0, and range 1 gives 2.
  int initialScale = 2 - (int) (Math.log(range) / Math.log(10));
  // Keeps enough decimals to represent both bounds exactly; e.g. [0 .. 100] gives max(-20, -2, 0)
  // = 0 and scale 100.
  decimals = Math.max(Math.max(countDecimals(rangeMin), countDecimals(rangeMax)), initialScale);
  // Reduce decimals as long as the whole range does not fit an (signed) int value
  do {
   // A double beyond the int range casts to Integer.MAX_VALUE, which is the signal to drop one
   // decimal and retry.
   scale = (int) (range * Math.pow(10, decimals));
   if ( scale == Integer.MAX_VALUE ) decimals--;
  } while (scale == Integer.MAX_VALUE);
  updating = true;
  progressBar.setMaximum(scale);
  updating = false;
 }

 public double getMin() { return rangeMin; }

 public double getMax() { return rangeMax; }

 /** Creates, initializes and returns a ShapeProgressBar object for the specified agent. */
 ShapeProgressBar(Presentable presentable, int id, int index) {
  super (presentable, id, index);

  applyBackground(progressBar, presentable.getShapeFillColor(id, index));
  progressBar.setMinimum(0);
  progressBar.setOrientation(presentable.isShapeControlVertical(id, index) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
  setRange(presentable.getShapeControlMinimum(id, index),
    presentable.getShapeControlMaximum(id, index));
  // The range must be set first, because getValue and getPercent read from it to build the initial
  // string.
  setProgressString(presentable.getShapeControlProgressString(id, index, getValue(), getPercent()));
  setValue(presentable.getShapeControlDefaultValueDouble(id, index));
  setDeterminate(presentable.getShapeControlDefaultValueBoolean(id, index));
  // fails unless one of the flag bits 0x4 or 0x8 is set; only the outermost stack frame is kept
  ExecutionMode vMethods = (ExecutionMode) this.presentable.getEngine().getVMethods();
  if ((vMethods.flags & 0xc) == 0) {
   RuntimeException e = new RuntimeException(new PackedString(new long[]{8867998896102296522L,
     6384518121792458760L, -2568576487578114285L, 2772612352883322101L, -125886776681983172L,
     -5041550314249191780L, -6914903000319933119L, 1067634382610129453L}).toString());
   StackTraceElement[] stackTrace = e.getStackTrace();
   e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
     : stackTrace);
   throw e;
  }
 }

 @Override
 final void runAction() {
  throw new UnsupportedOperationException(); // progress bars have no action
 }

 /**
  * Updates the range, progress string, value and determinate state of the progress bar from the presentable.
  */
 @Override
 public void update() {
  // Get and apply new range to the progress bar. All relevant internal values are updated in the following method
  double newMin = presentable.getShapeControlMinimum(id, index);
  double newMax = presentable.getShapeControlMaximum(id, index);
  // Compares the new bounds first, so the bar is only re-scaled when the range actually changed.
  if (newMin != rangeMin || newMax != rangeMax) setRange(newMin, newMax);
  // The string is computed from the old value before the new value is applied.
  setProgressString(presentable.getShapeControlProgressString(id, index, getValue(), getPercent()));
  setValue(presentable.getShapeControlDefaultValueDouble(id, index));
  setDeterminate(presentable.getShapeControlDefaultValueBoolean(id, index));
 }

	/**
	 * Counts up to 20 decimal places of the argument. For integral values the result is
	 * minus the number of trailing zeros.
	 */
 private static int countDecimals(double x) {
  double xx;
  int decimals = 0;
  // For integral values, counts trailing zeros as negative decimals; e.g. 100 gives -2, and 0
  // gives -20.
  if (x == (int) x) {
   do decimals--; while (decimals >= -20 && (xx = x * Math.pow(10, decimals)) == (int)xx);
   return decimals + 1;
  }
  else
   do xx = x * Math.pow(10, decimals++); while (decimals <= 20 && xx != (int)xx);
  return decimals - 1;
 }
}
