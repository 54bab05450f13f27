/*
 * Keeps the ShapeControl objects shown on one Panel and reconciles them with the panel's Swing
 * children. The expected order of calls is: clearMarks unmarks every control, confirmControl marks
 * each control that should be visible, and syncComponents then drops unmarked controls and adds
 * newly marked ones to the panel. On first sight, confirmControl creates a control from the
 * owner's shape type. The inner ActionThread runs a control's action on a separate daemon thread
 * while it holds the engine's write and read model mutexes.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.analysis.BarChart;
import com.xj.anylogic.engine.analysis.Chart;
import com.xj.anylogic.engine.analysis.Histogram;
import com.xj.anylogic.engine.analysis.Histogram2D;
import com.xj.anylogic.engine.analysis.PieChart;
import com.xj.anylogic.engine.analysis.Plot;
import com.xj.anylogic.engine.analysis.StackChart;
import com.xj.anylogic.engine.analysis.TimeColorChart;
import com.xj.anylogic.engine.analysis.TimePlot;
import com.xj.anylogic.engine.analysis.TimeStackChart;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.util.ArrayList;

import javax.swing.JComponent;

public class ShapeControlManager {

	/**
	 * Does nothing when no control matches.
	 */
	public void setControlValueToDefalt(Presentable presObj, int id, int index) {

		ShapeControl cnt;
		if ((cnt = findControl(presObj, id, index)) == null)
			return;

		cnt.setValueToDefault();
	}

	public ShapeControl findControl(Presentable p, int shapeId, int index) {
		// This is a linear search that returns the first control matching the owner reference, id
		// and index.
		for (ShapeControl sc : controls) {
			if (sc.matches(p, shapeId, index)) {
				return sc;
			}
		}

		return null;
	}

	Panel panel;

	ArrayList<ShapeControl> controls = new ArrayList<ShapeControl>();

	ShapeControlManager(Panel panel) {
		this.panel = panel;
	}

	final void clearMarks() {
		for (ShapeControl sc : controls) {
			sc.setConfirmed(false);
		}
	}

	final void syncComponents() {
		// Walking backward means that removing the current element never shifts the elements still
		// to be visited.
		for (int i = controls.size() - 1; i >= 0; i--) {
			ShapeControl sc = controls.get(i);
			if (!sc.isConfirmed()) {
				controls.remove(sc);

				panel.remove(sc.getJComponent());
				sc.setAdded(false);
			} else {
				if (!sc.isAdded()) {
					panel.add(sc.getJComponent());
					sc.setAdded(true);
				}
			}
		}
	}

	/**
	 * A new control's class is chosen from presObj.getShapeType(id): for example SHAPE_SLIDER
	 * creates a ShapeSlider, and an unknown type throws a RuntimeException.
	 */
	public void confirmControl(Presentable presObj, int id, int index, int x, int y, int w, int h) {

		int type = presObj.getShapeType(id);

		ShapeControl sc;
		if ((sc = findControl(presObj, id, index)) == null) {
			switch (type) {
			case Presentable.SHAPE_TEXTFIELD:
				sc = new ShapeTextField(presObj, id, index);
				break;
			case Presentable.SHAPE_BUTTON:
				sc = new ShapeButton(presObj, id, index);
				break;
			case Presentable.SHAPE_CHECKBOX:
				sc = new ShapeCheckBox(presObj, id, index);
				break;
			case Presentable.SHAPE_COMBOBOX:
				sc = new ShapeComboBox(presObj, id, index);
				break;
			case Presentable.SHAPE_LISTBOX:
				sc = new ShapeListBox(presObj, id, index);
				break;
			case Presentable.SHAPE_RADIOBUTTONS:
				sc = new ShapeRadioButtonGroup(presObj, id, index);
				break;
			case Presentable.SHAPE_SLIDER:
				sc = new ShapeSlider(presObj, id, index);
				break;
			case Presentable.SHAPE_FILECHOOSER:
				sc = new ShapeFileChooser(presObj, id, index);
				break;
			case Presentable.SHAPE_PROGRESSBAR:
				sc = new ShapeProgressBar(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_PLOT:
				sc = new Plot(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_PIE:
				sc = new PieChart(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_BAR:
				sc = new BarChart(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_HISTOGRAM:
				sc = new Histogram(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_TIME_PLOT:
				sc = new TimePlot(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_STACK:
				sc = new StackChart(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_TIME_STACK:
				sc = new TimeStackChart(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_TIME_COLOR:
				sc = new TimeColorChart(presObj, id, index);
				break;
			case Presentable.SHAPE_CHART_HISTOGRAM2D:
				sc = new Histogram2D(presObj, id, index);
				break;
			default:
				throw new RuntimeException("Invalid shape control type: " + type); //$NON-NLS-1$
			}
			controls.add(sc);
		} else {
			// A control that is already confirmed in this pass returns here, so bounds, enabled
			// state and update are applied at most once per pass.
			if (sc.isConfirmed()) {
				return;
			}
		}
		sc.setConfirmed(true);

		JComponent jc = sc.getJComponent();
		// setBounds is called only when at least one of x, y, width or height differs.
		if (jc.getX() != x || jc.getY() != y || jc.getWidth() != w || jc.getHeight() != h) {
			jc.setBounds(x, y, w, h);
		}

		boolean enabled = presObj.isShapeControlEnabled(id, index);
		if (jc.isEnabled() != enabled) {
			jc.setEnabled(enabled);
		}

		// update runs last, after the bounds and enabled state are applied.
		sc.update();
	}

	/**
	 * This overload takes a control that was built elsewhere. It adds the control to the list only
	 * if contains finds no equal entry, does not touch the enabled state or call update, and
	 * refreshes charts.
	 */
	public void confirmControl(ShapeControl sc, int x, int y, int w, int h) {

		if (!controls.contains(sc)) {
			controls.add(sc);
		}
		sc.setConfirmed(true);

		JComponent jc = sc.getJComponent();
		if (jc.getX() != x || jc.getY() != y || jc.getWidth() != w || jc.getHeight() != h) {
			jc.setBounds(x, y, w, h);
		}

		if (sc instanceof Chart) {
			((Chart) sc).refresh();
		}
	}

	/** Runs the action of a control in a separate daemon thread */
	final class ActionThread extends Thread {

		private ShapeControl control;

		ActionThread(ShapeControl c) {
			setName("AnyLogic ShapeControl action handler"); //$NON-NLS-1$
			setDaemon(true);

			control = c;
		}

		@Override
		public final void run() {
			// The engine comes from the panel's presentation experiment.
			Engine engine = panel.presentation.getExperiment().getEngine();
			try {
				// The write mutex is always taken before the read mutex.
				synchronized (engine.mutexModelWrite) {
					synchronized (engine.mutexModelRead) {
						Presentable p = control.getPresentable();
						if (p instanceof ActiveObject) {
							ActiveObject pr = (ActiveObject) p;
							// Walks the owner chain to its top; if that top is not the engine
							// root, run returns early and the presentation is not refreshed.
							while (pr.getOwner() != null) {
								pr = pr.getOwner();
							}
							if (pr != engine.getRoot()) {
								// the object is not part of the current model tree
								return;
							}
						}

						control.runAction();
					}
				}
			} catch (Throwable e) {
				// Any Throwable, including Errors, is shown in a dialog and printed; the refresh
				// below still runs.
				panel.presentation.showErrorDialog(SnapshotUtils.describeThrowable(e), "Error in control action");
				e.printStackTrace();
			}

			panel.presentation.refresh();
		}
	}

}
