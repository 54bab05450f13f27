/*
 * Builds a row of ten labels, one per section and indexed by the section constants, then the
 * garbage collector button, glue, and the customize button at the right end. refreshState reads
 * the experiment, its engine and the panel from the Presentation and rewrites every label's text,
 * with unforced calls limited to one per 200 ms. Whether a section is shown is held only by its
 * label: the pop-up menu reads it each time it opens and writes it back through setSectionVisible
 * when an item is toggled.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Status bar shown below the model view. It shows the experiment state and the engine counters in
 * ten sections that can be shown or hidden, like the toolbar's sections.
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = -6403167305786131027L;

	// =========================================================================
	// Status bar sections

	public static final int STATE = 0;

	public static final int TIME = 1;

	public static final int DATE = 2;

	public static final int STEP = 3;

	public static final int EVENTS = 4;

	public static final int RUN = 5;

	public static final int PROGRESS = 6;

	public static final int RUN_TIME = 7;

	public static final int FRAME_RATE = 8;

	public static final int MEMORY = 9;

	/**
	 * The order must match the section constants: index i is the tooltip of sections[i] and the
	 * text of menu item i, and the array's length sets the size of both arrays.
	 */
	private static final String[] SECTION_NAMES = { "Experiment state", "Model time", "Model date", "Step",
			"Events scheduled", "Run count", "Progress", "Run time", "Frame rate", "Memory" };

	// -------------------------------------------------------------------------

	private final Presentation presentation;

	/**
	 * Starting at 0 means the first unforced refresh always runs, since the current time is far
	 * more than 200 ms past it.
	 */
	private long lastUpdateTime = 0;

	private final JLabel[] sections = new JLabel[SECTION_NAMES.length];

	private final Presentation.ToolButton gcButton;

	private final Presentation.ToolButton customizeButton;

	private final SectionsMenu sectionsMenu = new SectionsMenu();

	// -------------------------------------------------------------------------
	// Formatting

	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

	/**
	 * Up to three decimals and no grouping separator, with English symbols whatever the default
	 * locale: 12.3456 gives "12.346", 5.0 gives "5".
	 */
	private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#0.###", formatSymbols);

	/**
	 * One decimal followed by a literal " s": 1234 ms becomes 1.234 and shows as "1.2 s".
	 */
	private static final DecimalFormat SECONDS_FORMAT = new DecimalFormat("#0.0 s", formatSymbols);

	/**
	 * Short date with medium time, always in English.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT,
			DateFormat.MEDIUM, Locale.ENGLISH);

	// =========================================================================

	StatusBar(Presentation p) {
		presentation = p;
		// BoxLayout places components in the order they are added: labels 0 to 9, the GC button
		// right after the memory label, glue that takes the free width, then the customize button.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new JLabel();
			sections[i].setToolTipText(SECTION_NAMES[i]);
			sections[i].setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY),
					BorderFactory.createEmptyBorder(0, 6, 0, 6)));
			add(sections[i]);
		}
		// The garbage collector button belongs to the memory section
		gcButton = presentation.new ToolButton(presentation.garbageCollectionIcon, "GC", "Collect garbage");
		add(gcButton);
		add(Box.createHorizontalGlue());
		customizeButton = presentation.new ToolButton(presentation.customizeIcon, "CustomizeStatusBar", "Customize status bar");
		add(customizeButton);
		// Right-clicking anywhere on the bar opens the same menu that showSectionsMenu opens at
		// the customize button.
		setComponentPopupMenu(sectionsMenu);
	}

	/**
	 * Shows/hides the specified section.
	 * @param section status bar section number, 0 to 9.
	 * @param visible if {@code true}, then the section to be shown.
	 */
	public void setSectionVisible(int section, boolean visible) {
		// A section number outside 0 to 9 is ignored rather than thrown on.
		if (section < 0 || section >= sections.length) return;
		sections[section].setVisible(visible);
		// The GC button is shown and hidden together with the memory section.
		if (section == MEMORY) gcButton.setVisible(visible);
	}

	/**
	 * Called once the presentable is shown: fills the sections.
	 */
	final void initialize() {
		refreshState(true);
	}

	/**
	 * Updates the sections from the experiment, engine and panel.
	 * @param force whether the update must be done now, without respecting the refresh rate.
	 */
	final void refreshState(boolean force) {
		// At most one unforced update per 200 ms, as in the toolbar
		long currentTime = System.currentTimeMillis();
		// With the last update at 1000 ms, an unforced call at 1150 returns here (150 < 200) and
		// one at 1200 goes on; a forced call always goes on and restarts the window.
		if (!force && ((currentTime - lastUpdateTime) < 200)) return;
		lastUpdateTime = currentTime;
		// -----------------------------------------------------------------------------------------
		Experiment<?> experiment = presentation.getExperiment();
		Engine engine = experiment.getEngine();
		Panel panel = presentation.getPanel();
		// -----------------------------------------------------------------------------------------
		ImageIcon stateIcon;
		String stateText;
		// Any state value not listed falls to the default, shown as "Please wait...".
		switch (experiment.getState()) {
		case Engine.IDLE:
			stateIcon = presentation.idleIcon;
			stateText = "Idle";
			break;
		case Engine.PAUSED:
			stateIcon = presentation.pausedIcon;
			stateText = "Paused";
			break;
		case Engine.RUNNING:
			stateIcon = presentation.runningIcon;
			stateText = "Running";
			break;
		case Engine.FINISHED:
			stateIcon = presentation.finishedIcon;
			stateText = "Finished";
			break;
		case Engine.ERROR:
			stateIcon = presentation.errorIcon;
			stateText = "Error";
			break;
		default:
			stateIcon = presentation.pleaseWaitIcon;
			stateText = "Please wait...";
		}
		sections[STATE].setIcon(stateIcon);
		sections[STATE].setText(stateText);
		// -----------------------------------------------------------------------------------------
		int modelType = engine.getModelType();
		// No icon for an unknown model type, the discrete icon for discrete models, and the
		// continuous icon for every other type.
		sections[TIME].setIcon(modelType == Engine.MODEL_TYPE_UNKNOWN ? null
				: modelType == Engine.MODEL_TYPE_DISCRETE ? presentation.discreteIcon : presentation.continuousIcon);
		sections[TIME].setText("Time: " + NUMBER_FORMAT.format(engine.time()));
		sections[DATE].setText(DATE_FORMAT.format(engine.date()));
		sections[STEP].setText("Step: " + engine.getStep());
		sections[EVENTS].setText("Events: " + engine.getEventCount());
		sections[RUN].setText("Run: " + engine.getRunCount());
		double progress = experiment.getProgress();
		// A negative progress means none is known and shows "-"; otherwise the fraction is rounded
		// to a percent, so 0.456 shows "46%".
		sections[PROGRESS].setText("Progress: " + (progress < 0 ? "-" : Math.round(progress * 100) + "%"));
		sections[RUN_TIME].setText("Run time: " + SECONDS_FORMAT.format(engine.getRunTimeMillis() / 1000.0));
		// -----------------------------------------------------------------------------------------
		// The rate the frame loop gives: one frame per drawing plus the wait after it
		sections[FRAME_RATE].setText("FPS: " + NUMBER_FORMAT.format(
				Math.round(10000.0 / (panel.frameDelay() + panel.lastPaintMillis)) / 10.0));
		Runtime runtime = Runtime.getRuntime();
		// Shifting right by 20 turns bytes into whole mebibytes, dropping the remainder:
		// 300,000,000 bytes shows as 286M.
		long used = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
		sections[MEMORY].setText("Memory: " + used + "M of " + (runtime.maxMemory() >> 20) + "M");
	}

	final void showSectionsMenu() {
		// The menu opens at the customize button's top-left corner, in the bar's coordinates.
		sectionsMenu.show(this, customizeButton.getX(), customizeButton.getY());
	}

	// =========================================================================
	// Pop-up menu controlling status bar sections visibility

	private final class SectionsMenu extends JPopupMenu implements ActionListener {

		private static final long serialVersionUID = 4725317290581130453L;

		private final JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[SECTION_NAMES.length];

		SectionsMenu() {
			for (int i = 0; i < items.length; i++) {
				items[i] = new JCheckBoxMenuItem(SECTION_NAMES[i]);
				items[i].addActionListener(this);
				add(items[i]);
			}
		}

		@Override
		public void show(Component invoker, int x, int y) {
			for (int i = 0; i < items.length; i++) {
				// The check marks are synced from the labels each time the menu opens, so sections
				// hidden or shown through setSectionVisible elsewhere appear correctly.
				items[i].setSelected(sections[i].isVisible());
			}
			super.show(invoker, x, y);
		}

		@Override
		public final void actionPerformed(ActionEvent event) {
			for (int i = 0; i < items.length; i++) {
				// The item that fired is found by identity, and its index is the section number
				// whose visibility takes the item's new state.
				if (items[i] == event.getSource()) setSectionVisible(i, items[i].isSelected());
			}
		}
	}
}
