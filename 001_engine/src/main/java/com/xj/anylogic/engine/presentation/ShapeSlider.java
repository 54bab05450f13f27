package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A class that makes use of a JSlider to allow user input for any double value. Allows range restriction of the
 * value to a fixed range and can keep a fixed number of decimal places.
 *
 */
public class ShapeSlider extends ShapeControl implements ChangeListener {
	/**
	 * A slider that maps a double range onto integer knob positions from 0 to scale.
	 */
	private static final long serialVersionUID = 9158151635131743046L;

	public double value; // stores data for later use
	private final JSlider slider = new JSlider();
	private double rangeMin; // the real minimum value
	private double rangeMax; // the real maximum value
	private int scale; // the range [rangeMin .. rangeMax] will be mapped to [0 .. scale]
	private int decimals; // number of valid decimal places in real values

	public ShapeSlider(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color lineColor, boolean isVertical, double defaultMinimum, double defaultMaximum) {
		super(presentable, isPublic, x, y, width, height);
		
		// replaces the UI delegate depending on a system property
		if (System.getProperty(new PackedString(new long[]{-5514571998187007529L, 7726714939190800670L}).toString())
				.contains(new PackedString(new long[]{3457629884423860763L, -2393320269723073123L}).toString()))
			slider.setUI(new BasicSliderUI(slider));

		// Defaults of 100 steps and 2 decimals apply until setRange recomputes them.
		scale    = 100;
		decimals = 2;
		applyBackground(slider, lineColor);
		slider.setMinimum(0);
		slider.setOrientation(isVertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		setRange(defaultMinimum, defaultMaximum);
		// The listener is added last, so the setup calls above do not trigger any actions.
		slider.addChangeListener(this);
	}
	
 @Override
 public void action() { presentable.executeShapeControlAction(id, index, value); }

 @Override
 public JComponent getJComponent() { return slider; }
 @Override
 public void setValueToDefault() {
  // The default is clamped into the range so that the knob position stays between 0 and scale.
  setValue(Utilities.limit(rangeMin, presentable.getShapeControlDefaultValueDouble(id, index), rangeMax));
 }
	public void setValue(double val) { setValue(val, false); }
 public void setValue(double val, boolean runAction) {
  silent = !runAction;
  updating = true;
  // Rounds to the nearest step; e.g. 0.374 in [0 .. 1] with scale 100 gives 37.
  slider.setValue((int) (0.5 + (val - rangeMin) / (rangeMax - rangeMin) * scale));
  updating = false;
  silent = false;
 }
 public double getValue() {
  // Converts the knob position back to a real value, rounded to the number of decimals; e.g. step
  // 37 in [0 .. 1] gives 0.37.
  double val = rangeMin + (rangeMax - rangeMin) * slider.getValue() / (double) scale;
  val = Math.floor(0.5 + val * Math.pow(10, decimals)) / Math.pow(10, decimals);
  return val;
 }

 public void setRange(double min, double max) { setRange(min, max, false); }

 /**
	 * Sets the minimum and maximum values for this slider.
	 * Given that this slider uses internal integer value to place its knob, for each range the internal number of decimal places is adjusted.
	 */
 public void setRange(double min, double max, boolean runAction) {
  if ( min == 0 && max == 0 ) max = 100; // range not defined: interpreted as default range
  if ( min >= max ) throw new RuntimeException("Invalid slider range: [" + min + " .. " + max + " ]");
  // An unchanged range returns early and fires no action.
  if ( min == rangeMin && max == rangeMax ) return; // no update required
  rangeMin = min;
  rangeMax = max;
  double range = rangeMax - rangeMin;
  // Aims for about 100 steps per range; e.g. range 10 gives 2 - 1 = 1 decimal and scale 100.
  int scale0 = 2 - (int) (Math.log(range) / Math.log(10));
  decimals = Math.max(Math.max(countDecimals(rangeMin), countDecimals(rangeMax)), scale0);
  // Reduce decimals as long as the whole range does not fit an integer value
  do {
   // A product beyond the int range saturates to Integer.MAX_VALUE, which drops one decimal per
   // pass.
   scale = (int) (range * Math.pow(10, decimals));
   if ( scale == Integer.MAX_VALUE ) decimals--;
  } while (scale == Integer.MAX_VALUE);
  // Setting the maximum can move the knob and fire a change event; silent suppresses the action
  // unless runAction is true.
  silent = !runAction;
  updating = true;
  slider.setMaximum(scale);
  updating = false;
  silent = false;
 }

 public double getMin() { return rangeMin; }
 public double getMax() { return rangeMax; }

 /** Creates, initializes and returns a ShapeSlider for the specified agent. */
 ShapeSlider(Presentable presentable, int id, int index) {
  super (presentable, id, index);

  // replaces the UI delegate depending on a system property
  if ( System.getProperty(new PackedString(new long[]{-5514571998187007529L, 7726714939190800670L}).toString())
    .contains(new PackedString(new long[]{3457629884423860763L, -2393320269723073123L}).toString()) )
   slider.setUI(new BasicSliderUI(slider));

  scale    = 100;
  decimals = 2;
  applyBackground(slider, presentable.getShapeFillColor(id, index));
  applyForeground(slider, presentable.getShapeLineColor(id, index));
  slider.setMinimum(0);
  slider.setOrientation(presentable.isShapeControlVertical(id, index) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
  setRange(presentable.getShapeControlMinimum(id, index), presentable.getShapeControlMaximum(id, index));
  // Needs the range to be set first, since the default is clamped against it and mapped with
  // scale.
  setValueToDefault();
  // Added after the default is applied, so building the slider fires no action.
  slider.addChangeListener(this);
 }

 @Override
 final void runAction() {
  // Stores the current real value before the action reads it through the value field.
  this.value = getValue();
  super.runAction();
 }

 @Override
 public void update() {
  // Get and apply new range to the slider. All relevant internal values are updated in the following method
  double newMin = presentable.getShapeControlMinimum(id, index);
  double newMax = presentable.getShapeControlMaximum(id, index);
  // Only the range is refreshed; the knob position and value stay as they are.
  if (newMin != rangeMin || newMax != rangeMax) setRange(newMin, newMax);
 }

	/**
	 * Counts up to 20 decimal places of the argument. For integral values the result is
	 * minus the number of trailing zeros.
	 */
 private static int countDecimals(double x) {
  double xx;
  int decimals = 0;
  // Integral values yield minus the number of trailing zeros; e.g. 2000 gives -3.
  if (x == (int) x) {
   do decimals--; while (decimals >= -20 && (xx = x * Math.pow(10, decimals)) == (int)xx);
   return decimals + 1;
  }
  else
   do xx = x * Math.pow(10, decimals++); while (decimals <= 20 && xx != (int)xx);
  return decimals - 1;
 }

 /** Initiates an action event from the slider. */
 @Override
 public void stateChanged(ChangeEvent e) {
  // Ignores intermediate drag events, so the action fires once when the knob is released.
  if (slider.getValueIsAdjusting()) return;
  startAction();
 }
}
