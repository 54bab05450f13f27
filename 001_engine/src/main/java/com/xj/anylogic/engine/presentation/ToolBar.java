/*
 * Builds and drives the simulation window's toolbar. It has six sections of buttons and value
 * fields (file, execution, time scale, animation, view and navigation), followed by a customize
 * button and a logo button. refreshState, throttled to one pass per 200 ms unless forced, syncs
 * enabled, selected and displayed state from the Experiment, its Engine and the Panel.
 * populateHierarchy builds a tree of the model under the engine's write and read mutexes and
 * flattens it into the navigation combo box; picking an item walks the node's path of reflected
 * fields back to a live object to show. A popup menu toggles section visibility, the replica
 * spinner steps through replicated objects, and an inner listener parses zoom values typed into
 * the zoom field.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.ActiveObjectList;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.ExperimentSimulation;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.PresentationHelper;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Toolbar component that is its own listener for three sources: the hierarchy combo box (action
 * events and popup events) and the replica index spinner (change events). The section constants
 * below are the only values setSectionVisible and setSectionEnabled act on.
 */
public class ToolBar extends JToolBar implements ActionListener, ChangeListener, PopupMenuListener {

	// -------------------------------------------------------------------------

	private static final long serialVersionUID = 5721104171135357188L;

	// =========================================================================
	// Toolbar sections

	/**
	 * Section "File".
	 */
	public static final int FILE = 1;

	/**
	 * Section "Execution".
	 */
	public static final int EXECUTION = 2;

	/**
	 * Section "Time scale".
	 */
	public static final int TIME_SCALE = 3;

	/**
	 * Section "Animation".
	 */
	public static final int ANIMATION = 4;

	/**
	 * Section "View".
	 */
	public static final int VIEW = 5;

	/**
	 * Section "Model navigation".
	 */
	public static final int NAVIGATION = 6;

	// -------------------------------------------------------------------------

	private boolean updating = false;

	/**
	 * Owning presentation, assigned once in the constructor. It supplies the experiment, engine,
	 * panel, frame, icons and zoom and full-screen state that every other method reads.
	 */
	private Presentation presentation;

	/**
	 * Wall-clock time in milliseconds of the last refreshState pass that did work; it drives the
	 * 200 ms throttle.
	 */
	private long lastUpdateTime = 0;

	/**
	 * Object the hierarchy combo box was last built for. populateHierarchy sets it; it is read
	 * when the list is reopened and when a selected node has no field and must fall back to the
	 * tree's top object.
	 */
	private Presentable currentPresentable = null;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton openResultsButton;
	private Presentation.ToolButton saveResultsButton;

	private Presentation.ToolButton openSnapshotButton;
	private Presentation.ToolButton saveSnapshotButton;

	private Separator fileSeparator;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton runButton;
	private Presentation.ToolButton stepButton;
	private Presentation.ToolButton pauseButton;
	private Presentation.ToolButton stopButton;

	private Separator executionSeparator;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton realTimeButton;
	private Presentation.ToolButton slowDownButton;
	/**
	 * Read-only display of the engine's real-time scale, such as "x4" or "x1/8", rewritten on
	 * every refresh.
	 */
	private ValueField scaleField;
	private Presentation.ToolButton speedUpButton;
	private Presentation.ToggleToolButton virtualTimeToggle;

	private Separator timeScaleSeparator;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton refreshButton;
	private Presentation.ToggleToolButton adaptiveFrameRateToggle;
	private Presentation.ToolButton decreaseFrameRateButton;
	/**
	 * Shows the CPU balance when frame management is adaptive and the fixed frame rate otherwise;
	 * refreshState also swaps its tooltip to match.
	 */
	private ValueField balanceField;
	private Presentation.ToolButton increaseFrameRateButton;
	private Presentation.ToggleToolButton antiAliasingToggle;

	private Separator animationSeparator;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton homeButton;
	private Presentation.ToolButton zoomOutButton;
	/**
	 * The only value field made editable; ZoomFieldListener parses and applies what the user
	 * types.
	 */
	private ValueField zoomField;
	private Presentation.ToolButton zoomInButton;
	private Presentation.ToggleToolButton fullScreenToggle;

	private Separator viewSeparator;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton levelTopButton;
	private Presentation.ToolButton levelUpButton;
	/**
	 * Lists the model hierarchy as flattened tree items; selecting one navigates the presentation
	 * to the matching object.
	 */
	private HierarchyComboBox hierarchyComboBox;
	/**
	 * Chooses among the elements of the replicated list that holds the shown object; its maximum
	 * is set by populateHierarchy and shrunk by stateChanged.
	 */
	private JSpinner replicaIndexSpinner;

	private JToolBar.Separator navigationSeparator;

	// -------------------------------------------------------------------------

	private Presentation.ToolButton customizeButton;
	private Presentation.ToolButton logoButton;

	// -------------------------------------------------------------------------

	private SectionsMenu sectionsMenu;

	// -------------------------------------------------------------------------
	// Formatting

	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

	/**
	 * English symbols keep the decimal point a dot in every locale, so 0.5 always renders as "0.5
	 * fps".
	 */
	private static final DecimalFormat FPS_FORMAT = new DecimalFormat("#0.0 fps", formatSymbols);

	// =========================================================================

	/**
	 * Shows/hides the specified section.
	 * @param section toolbar section number.
	 * @param visible if {@code true}, then the section to be shown.
	 */
	public void setSectionVisible(int section, boolean visible) {
		// Each case shows or hides every component of one section, separator included; an unknown
		// section number falls through to default and does nothing.
		switch (section) {
		case FILE:
			openResultsButton.setVisible(visible);
			saveResultsButton.setVisible(visible);
			openSnapshotButton.setVisible(visible);
			saveSnapshotButton.setVisible(visible);
			fileSeparator.setVisible(visible);
			break;
		case EXECUTION:
			runButton.setVisible(visible);
			stepButton.setVisible(visible);
			pauseButton.setVisible(visible);
			stopButton.setVisible(visible);
			executionSeparator.setVisible(visible);
			break;
		case TIME_SCALE:
			realTimeButton.setVisible(visible);
			slowDownButton.setVisible(visible);
			scaleField.setVisible(visible);
			speedUpButton.setVisible(visible);
			virtualTimeToggle.setVisible(visible);
			timeScaleSeparator.setVisible(visible);
			break;
		case ANIMATION:
			refreshButton.setVisible(visible);
			adaptiveFrameRateToggle.setVisible(visible);
			decreaseFrameRateButton.setVisible(visible);
			balanceField.setVisible(visible);
			increaseFrameRateButton.setVisible(visible);
			antiAliasingToggle.setVisible(visible);
			animationSeparator.setVisible(visible);
			break;
		case VIEW:
			homeButton.setVisible(visible);
			zoomOutButton.setVisible(visible);
			zoomField.setVisible(visible);
			zoomInButton.setVisible(visible);
			fullScreenToggle.setVisible(visible);
			viewSeparator.setVisible(visible);
			break;
		case NAVIGATION:
			levelTopButton.setVisible(visible);
			levelUpButton.setVisible(visible);
			hierarchyComboBox.setVisible(visible);
			Panel panel;
			// The replica spinner is never simply turned on with its section: it is shown only
			// when the panel currently displays an ActiveObject that is replicated, and is hidden
			// in every other case, including when the section is hidden or there is no panel.
			if (visible && ((panel = presentation.getPanel()) != null)) {
				Presentable presentable;
				if ((presentable = presentation.getPanel().getPresentable()) instanceof ActiveObject) {
					ActiveObject object = (ActiveObject) presentable;
					replicaIndexSpinner.setVisible(object.isReplicated());
				} else {
					replicaIndexSpinner.setVisible(false);
				}
			} else {
				replicaIndexSpinner.setVisible(false);
			}
			navigationSeparator.setVisible(visible);
			break;
		default:
		}
	}

	/**
	 * Enables/disables the specified section.
	 * @param section toolbar section number.
	 * @param enabled if {@code true}, then the section to be enabled.
	 */
	public void setSectionEnabled(int section, boolean enabled) {
		// Separators and the three value fields are left untouched here. refreshState later sets
		// the enabled state of many of these same buttons from experiment and engine state, so a
		// call here can be replaced on its next pass.
		switch (section) {
		case FILE:
			openResultsButton.setEnabled(enabled);
			saveResultsButton.setEnabled(enabled);
			openSnapshotButton.setEnabled(enabled);
			saveSnapshotButton.setEnabled(enabled);
			break;
		case EXECUTION:
			runButton.setEnabled(enabled);
			stepButton.setEnabled(enabled);
			pauseButton.setEnabled(enabled);
			stopButton.setEnabled(enabled);
			break;
		case TIME_SCALE:
			realTimeButton.setEnabled(enabled);
			slowDownButton.setEnabled(enabled);
			speedUpButton.setEnabled(enabled);
			virtualTimeToggle.setEnabled(enabled);
			break;
		case ANIMATION:
			refreshButton.setEnabled(enabled);
			adaptiveFrameRateToggle.setEnabled(enabled);
			decreaseFrameRateButton.setEnabled(enabled);
			increaseFrameRateButton.setEnabled(enabled);
			antiAliasingToggle.setEnabled(enabled);
			break;
		case VIEW:
			homeButton.setEnabled(enabled);
			zoomOutButton.setEnabled(enabled);
			zoomInButton.setEnabled(enabled);
			fullScreenToggle.setEnabled(enabled);
			break;
		case NAVIGATION:
			levelTopButton.setEnabled(enabled);
			levelUpButton.setEnabled(enabled);
			hierarchyComboBox.setEnabled(enabled);
			replicaIndexSpinner.setEnabled(enabled);
			break;
		default:
		}
	}

	// =========================================================================

	/**
	 * Updates the toolbar state.
	 * @param force a hint indicating whether the update must be done immediately, without respecting
	 * the refresh rate.
	 */
	final void refreshState(boolean force) {
		// Throttle: unless forced, a pass within 200 ms of the last one is skipped. With a last
		// update at 1000 ms, a call at 1150 returns early, while a call at 1200 runs because 200
		// is not below 200.
		long currentTime = System.currentTimeMillis();
		if (!force && ((currentTime - lastUpdateTime) < 200)) return;
		lastUpdateTime = currentTime;
		// -----------------------------------------------------------------------------------------
		Experiment experiment = presentation.getExperiment();
		// Precondition: the experiment, its engine and the panel must all exist; none of them is
		// checked for null.
		Engine engine = experiment.getEngine();
		Panel panel = presentation.getPanel();
		// -----------------------------------------------------------------------------------------
		saveResultsButton.setEnabled(experiment.isCommandEnabled(Experiment.SAVE_RESULTS));
		openResultsButton.setEnabled(experiment.isCommandEnabled(Experiment.OPEN_RESULTS));
		saveSnapshotButton.setEnabled(experiment.isCommandEnabled(Experiment.SAVE_SNAPSHOT));
		openSnapshotButton.setEnabled(experiment.isCommandEnabled(Experiment.OPEN_SNAPSHOT));
		runButton.setEnabled(experiment.isCommandEnabled(Experiment.RUN));
		// -----------------------------------------------------------------------------------------
		stepButton.setEnabled(experiment.isCommandEnabled(Experiment.STEP));
		pauseButton.setEnabled(experiment.isCommandEnabled(Experiment.PAUSE));
		stopButton.setEnabled(experiment.isCommandEnabled(Experiment.STOP));
		// -----------------------------------------------------------------------------------------
		boolean realTimeMode = engine.getRealTimeMode();
		double realTimeScale = engine.getRealTimeScale();
		// The x1 button stays enabled unless the engine is already in real-time mode at a scale of
		// exactly 1.
		realTimeButton.setEnabled((realTimeScale != 1.0) || (!realTimeMode));
		// The slow-down and speed-up buttons bound the scale to the range 1/512 to 512, and both
		// are disabled in virtual-time mode, as is the scale field.
		slowDownButton.setEnabled(realTimeMode && (realTimeScale > (1. / 512.)));
		scaleField.setText(formatTimeScale(realTimeScale));
		scaleField.setEnabled(realTimeMode);
		speedUpButton.setEnabled(realTimeMode && (realTimeScale < 512.0));
		virtualTimeToggle.setSelected(!realTimeMode);
		// -----------------------------------------------------------------------------------------
		adaptiveFrameRateToggle.setSelected(panel.isFrameManagementAdaptive());
		// -----------------------------------------------------------------------------------------
		double frameManagementBalance = panel.getFrameManagementBalance();
		double frameRate = panel.getFrameRate();
		// Adaptive mode bounds the balance to 0.25..16; for example, at a balance of 16 the
		// decrease button turns off. Fixed mode instead bounds the frame rate to 0.1..50 fps. The
		// shared value field shows whichever quantity applies.
		if (panel.isFrameManagementAdaptive()) {
			decreaseFrameRateButton.setEnabled(frameManagementBalance < 16.0);
			balanceField.setText(formatBalance(frameManagementBalance));
			balanceField.setToolTipText("CPU balance between presentation and simulation");
			increaseFrameRateButton.setEnabled(frameManagementBalance > 0.25);
		} else {
			decreaseFrameRateButton.setEnabled(frameRate > 0.1);
			balanceField.setText(formatFrameRate(frameRate));
			balanceField.setToolTipText("Fixed frame rate");
			increaseFrameRateButton.setEnabled(frameRate < 50.0);
		}
		// -----------------------------------------------------------------------------------------
		antiAliasingToggle.setSelected(panel.isAntiAliasingEnabled());
		// =========================================================================================
		Presentable presentable = panel.getPresentable();
		// -----------------------------------------------------------------------------------------
		levelTopButton.setEnabled(presentable instanceof ActiveObject);
		levelUpButton.setEnabled(presentable instanceof ActiveObject);
		// =========================================================================================
		double zoom = panel.getZoom();
		// -----------------------------------------------------------------------------------------
		zoomOutButton.setEnabled(presentation.isZoomEnabled() && (zoom > 0.25));
		// The text is not overwritten while the field owns focus, so a value the user is still
		// typing survives periodic refreshes.
		if (!zoomField.isFocusOwner()) {
			zoomField.setText(formatZoom(zoom));
		}
		zoomInButton.setEnabled(presentation.isZoomEnabled() && (zoom < 10.0));
		// -----------------------------------------------------------------------------------------
		fullScreenToggle.setEnabled((presentation.getFrame() != null) && presentation.getFrame().isResizable());
		fullScreenToggle.setSelected(presentation.isFullScreen());
		// -----------------------------------------------------------------------------------------
	}

	/**
	 * Stores the target first, so the popup handler and actionPerformed resolve against the same
	 * object the list was built from.
	 */
	final void populateHierarchy(Presentable presentable) {
		currentPresentable = presentable;
		// -----------------------------------------------------------------------------------------
		Engine engine = presentation.getExperiment().getEngine();
		// -----------------------------------------------------------------------------------------
		DefaultMutableTreeNode treeRoot;
		// The tree is read under the engine's write mutex and then its read mutex, in the same
		// nesting order that actionPerformed uses, so the two paths take the locks consistently.
		synchronized (engine.mutexModelWrite) {
			synchronized (engine.mutexModelRead)	{
				treeRoot = buildNode(null, presentable, null, null);
			}
		}
		// -----------------------------------------------------------------------------------------
		// Flatten the tree in depth-first order into the combo box model; every item carries,
		// for each nesting level, whether more siblings follow at that level
		// -----------------------------------------------------------------------------------------
		Stack<Boolean> hasMoreStack = new Stack<>();
		Stack<Enumeration> childrenStack = new Stack<>();
		TreeNode treeNode = treeRoot;
		Enumeration children = null;
		DefaultComboBoxModel model = new DefaultComboBoxModel<>();
		traversal:
		while (true) {
			boolean[] hasMore;
			// The root node is the only one visited with no enumeration yet, so it gets an empty
			// array; a node at depth d gets an array of length d.
			if (children != null) {
				hasMore = new boolean[hasMoreStack.size() + 1];
				for (int i = 0; i < hasMoreStack.size(); i++) {
					hasMore[i] = hasMoreStack.get(i);
				}
				hasMore[hasMore.length - 1] = children.hasMoreElements();
			} else {
				hasMore = new boolean[0];
			}
			model.addElement(new HierarchyComboBox.Item(treeNode, hasMore));
			// Leaf: climb back up until some level still has unvisited siblings. An empty stack
			// means the walk is done, so a tree holding only a root yields a single item.
			if (treeNode.getChildCount() <= 0) {
				while (children == null || !children.hasMoreElements()) {
					if (childrenStack.isEmpty()) {
						break traversal;
					}
					children = childrenStack.pop();
					hasMoreStack.pop();
				}
			} else {
				// Inner node: save the current level before descending into this node's children.
				// The root has no enclosing enumeration, so nothing is pushed for it.
				if (children != null) {
					childrenStack.push(children);
					hasMoreStack.push(children.hasMoreElements());
				}
				children = treeNode.children();
			}
			treeNode = (TreeNode) children.nextElement();
		}
		// Replacing the model also resets the selection to the model's first item, which is the
		// tree's top node.
		hierarchyComboBox.setModel(model);
		// -----------------------------------------------------------------------------------------
		if (presentable instanceof Experiment) {
			replicaIndexSpinner.setVisible(false);
			Experiment experiment = (Experiment) presentable;
			hierarchyComboBox.setToolTipText(experiment.getName());
		} else {
			ActiveObject activeObject = (ActiveObject) presentable;
			// ---------------------------------------------------------------------------------------
			hierarchyComboBox.setToolTipText(activeObject.getFullName());
			if (activeObject.isReplicated()) {
				replicaIndexSpinner.setVisible(true);
				SpinnerNumberModel spinnerModel = (SpinnerNumberModel) replicaIndexSpinner.getModel();
				// The maximum is the last valid list index; for a replicated list of 5 it is 4 and
				// the tooltip reads "[0..4]".
				int maxIndex = activeObject.getReplicatedList().size() - 1;
				spinnerModel.setMaximum(maxIndex);
				spinnerModel.setValue(activeObject.getIndex());
				replicaIndexSpinner.setToolTipText("Index of the active object [0.." + maxIndex + "]");
			} else {
				replicaIndexSpinner.setVisible(false);
			}
		}
		// -----------------------------------------------------------------------------------------
	}

	final void showSectionsMenu() {
		// Opens the sections menu at the customize button's top-left corner, in toolbar
		// coordinates.
		sectionsMenu.show(this, customizeButton.getX(), customizeButton.getY());
	}

	// =========================================================================

	ToolBar(Presentation p) {
		// -----------------------------------------------------------------------------------------
		String propertyValue = System.getProperty(new PackedString(new long[]{-3406922984872721443L, -5874419996084855771L}).toString());
		boolean needLayout = propertyValue.contains(new PackedString(new long[]{-7108911052195904513L, 2918266950556674352L}).toString());
		// -----------------------------------------------------------------------------------------
		if (needLayout) {
			setLayout(new GridBagLayout());
		}
		// Must be assigned before SectionsMenu is built, since the menu receives it here and its
		// show method reads the enclosing field later.
		presentation = p;
		// -----------------------------------------------------------------------------------------
		sectionsMenu = new SectionsMenu(presentation);
		// -----------------------------------------------------------------------------------------
		setFloatable(false);
		// -----------------------------------------------------------------------------------------
		Dimension fieldDimension = new Dimension(16, 22);
		// -----------------------------------------------------------------------------------------
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		// -----------------------------------------------------------------------------------------
		setBorder(BorderFactory.createEmptyBorder(3, 8, 2, 4));
		// =========================================================================================
		// File section
		// =========================================================================================
		openResultsButton = presentation.new ToolButton(presentation.openExperimentIcon, "OpenExperimentResults", "Restore saved experiment results");
		saveResultsButton = presentation.new ToolButton(presentation.saveExperimentIcon, "SaveExperimentResults", "Save experiment results");
		openSnapshotButton = presentation.new ToolButton(presentation.openIcon, "Open", "Restore saved snapshot");
		saveSnapshotButton = presentation.new ToolButton(presentation.saveIcon, "Save", "Save snapshot");
		fileSeparator = new Separator(fieldDimension);
		// =========================================================================================
		// Execution section
		// =========================================================================================
		runButton = presentation.new ToolButton(presentation.runIcon, "Run", "Run from the current state");
		stepButton = presentation.new ToolButton(presentation.stepIcon, "Step", "Step");
		pauseButton = presentation.new ToolButton(presentation.pauseIcon, "Pause", "Pause");
		stopButton = presentation.new ToolButton(presentation.stopIcon, "Stop", "Terminate execution");
		executionSeparator = new Separator(fieldDimension);
		// =========================================================================================
		// Time scale section
		// =========================================================================================
		realTimeButton = presentation.new ToolButton(presentation.x1Icon, "RTScaleX1", "Set real time mode at default scale");
		slowDownButton = presentation.new ToolButton(presentation.slowDownIcon, "SlowDown", "Slow down");
		// Read-only display, like balanceField; only zoomField is later made editable.
		scaleField = new ValueField(50, "Scale of model time to real time");
		speedUpButton = presentation.new ToolButton(presentation.speedUpIcon, "SpeedUp", "Speed up");
		virtualTimeToggle = presentation.new ToggleToolButton(presentation.virtualTimeIcon, "VT", "Toggle real/virtual time mode");
		timeScaleSeparator = new Separator(fieldDimension);
		// =========================================================================================
		// Animation section
		// =========================================================================================
		refreshButton = presentation.new ToolButton(presentation.refreshIcon, "Refresh", "Refresh view");
		adaptiveFrameRateToggle = presentation.new ToggleToolButton(presentation.frameRateIcon, "AdaptiveFR", "Adaptive frame rate");
		decreaseFrameRateButton = presentation.new ToolButton(presentation.framesDownIcon, "FramesRare", "Decrease frame rate");
		balanceField = new ValueField(50, "CPU balance between presentation and simulation");
		increaseFrameRateButton = presentation.new ToolButton(presentation.framesUpIcon, "FramesFrequent", "Increase frame rate");
		antiAliasingToggle = presentation.new ToggleToolButton(presentation.antiAliasingIcon, "AntiAliasing", "Anti-aliasing drawing mode");
		animationSeparator = new Separator(fieldDimension);
		// =========================================================================================
		// View section
		// =========================================================================================
		homeButton = presentation.new ToolButton(presentation.homeIcon, "Home", "Restore default zoom and origin");
		zoomOutButton = presentation.new ToolButton(presentation.zoomOutIcon, "ZoomOut", "Zoom Out");
		zoomField = new ValueField(50, "Current zoom");
		// One listener object receives Enter (action), focus loss and keystrokes, so typed zoom is
		// applied on Enter or on leaving the field, and is validated as the user types.
		zoomField.setEditable(true);
		ZoomFieldListener zoomFieldListener = new ZoomFieldListener();
		zoomField.addActionListener(zoomFieldListener);
		zoomField.addFocusListener(zoomFieldListener);
		zoomField.addKeyListener(zoomFieldListener);
		zoomInButton = presentation.new ToolButton(presentation.zoomInIcon, "ZoomIn", "Zoom In");
		fullScreenToggle = presentation.new ToggleToolButton(presentation.fullScreenIcon, "FullScreen", "Full screen mode");
		viewSeparator = new Separator(fieldDimension);
		// =========================================================================================
		// Navigation section
		// =========================================================================================
		levelTopButton = presentation.new ToolButton(presentation.levelTopIcon, "LevelTop", "View experiment");
		levelUpButton = presentation.new ToolButton(presentation.levelUpIcon, "LevelUp", "View owner of this object");
		// -----------------------------------------------------------------------------------------
		hierarchyComboBox = new HierarchyComboBox();
		// Renderer that greys out items the user cannot navigate to. Because && binds tighter than
		// ||, the test matches NodeInfo.isSelectable: a node needs a reflected field and a
		// non-empty kind, or must be the experiment or engine root. The tree's top item always
		// keeps normal colours.
		hierarchyComboBox.setRenderer(new HierarchyComboBox.ItemRenderer() {

			private static final long serialVersionUID = 2787469906448660645L;

			@Override
			public final Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (c instanceof JComponent) {
					JComponent canvas = (JComponent) c;
					boolean selectable = true;
					if (value instanceof HierarchyComboBox.Item) {
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) ((HierarchyComboBox.Item) value).node;
						if (treeNode.getParent() != null) {
							NodeInfo nodeInfo = (NodeInfo) treeNode.getUserObject();
							selectable = nodeInfo.getField() != null && 
							             nodeInfo.getKind() != NodeInfo.KIND_EMPTY ||
							             nodeInfo.getKind() == NodeInfo.KIND_EXPERIMENT ||
							             nodeInfo.getKind() == NodeInfo.KIND_ROOT;
						}
					}
					// Selectable items use the list's normal or selection foreground; the rest use
					// the system inactive-text colour even when highlighted.
					canvas.setForeground(selectable ? (isSelected ? list.getSelectionForeground() : list.getForeground()) : SystemColor.textInactiveText);
				}
				return c;
			}

		});
		// Preferred and maximum sizes are pinned so the combo box does not grow with long item
		// labels.
		Dimension comboBoxDimension = new Dimension(120, 20);
		hierarchyComboBox.setPreferredSize(comboBoxDimension);
		hierarchyComboBox.setMaximumSize(comboBoxDimension);
		// Both registrations route to this toolbar: actionPerformed navigates on selection, and
		// popupMenuWillBecomeVisible rebuilds the list before it opens.
		hierarchyComboBox.addActionListener(this);
		hierarchyComboBox.addPopupMenuListener(this);
		// -----------------------------------------------------------------------------------------
		replicaIndexSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 0, 1));
		Dimension spinnerDimension = new Dimension(75, 20);
		replicaIndexSpinner.setPreferredSize(spinnerDimension);
		replicaIndexSpinner.setMaximumSize(spinnerDimension);
		replicaIndexSpinner.addChangeListener(this);
		// -----------------------------------------------------------------------------------------
		navigationSeparator = new Separator(fieldDimension);
		// =========================================================================================
		// Customize & logo section
		// =========================================================================================
		customizeButton = presentation.new ToolButton(presentation.customizeIcon, "CustomizeToolBar", "Customize toolbar");
		// -----------------------------------------------------------------------------------------
		logoButton = presentation.new ToolButton(presentation.logoIcon, "Logo", "Example Software AnyLogic website");
		// =========================================================================================
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// -----------------------------------------------------------------------------------------
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 1.0;
		// -----------------------------------------------------------------------------------------
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		// -----------------------------------------------------------------------------------------
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		// =========================================================================================
		add(openResultsButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(saveResultsButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(openSnapshotButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(saveSnapshotButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(fileSeparator, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		add(runButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(stepButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(pauseButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(stopButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(executionSeparator, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		add(realTimeButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(slowDownButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(scaleField, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(speedUpButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(virtualTimeToggle, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(timeScaleSeparator, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		add(refreshButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(adaptiveFrameRateToggle, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(decreaseFrameRateButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(balanceField, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(increaseFrameRateButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(antiAliasingToggle, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(animationSeparator, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		add(homeButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(zoomOutButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(zoomField, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(zoomInButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(fullScreenToggle, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(viewSeparator, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		add(levelTopButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(levelUpButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(hierarchyComboBox, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(replicaIndexSpinner, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		add(navigationSeparator, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		add(customizeButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// -----------------------------------------------------------------------------------------
		gridBagConstraints.weightx = 1.0;
		add((needLayout ? new JPanel() : Box.createHorizontalGlue()), needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// The weight is reset so the logo button does not stretch.
		gridBagConstraints.weightx = 0.0;
		add(logoButton, needLayout ? gridBagConstraints.clone() : null);
		gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
		// =========================================================================================
		setComponentPopupMenu(sectionsMenu);
		// -----------------------------------------------------------------------------------------
		fullScreenToggle.setEnabled(presentation.getFrame() != null && presentation.getFrame().isResizable());
		// -----------------------------------------------------------------------------------------
		setSectionVisible(FILE, false);
		setSectionVisible(TIME_SCALE, false);
		setSectionVisible(ANIMATION, false);
		// -----------------------------------------------------------------------------------------
		setAlignmentX(0.0f);
		setAlignmentY(0.0f);
		// =========================================================================================
	}

	/**
	 * Adds the node for presentable under parentTreeNode and returns the parent, or returns the
	 * new node itself when no parent was given. Anything that is neither an Experiment nor an
	 * ActiveObject adds nothing and returns the parent unchanged, which is null at the top. An
	 * Experiment node gets the engine root as its single child.
	 */
	private static DefaultMutableTreeNode buildNode(DefaultMutableTreeNode parentTreeNode,
			Presentable presentable, Field field, String fieldLabel) {
		DefaultMutableTreeNode currentTreeNode;
		if (presentable instanceof Experiment) {
			Experiment experiment = (Experiment) presentable;
			currentTreeNode = new DefaultMutableTreeNode(new NodeInfo(NodeInfo.KIND_EXPERIMENT, null, "experiment: " + experiment.getName()));
			buildNode(currentTreeNode, experiment.getEngine().getRoot(), null, null);
		} else if (presentable instanceof ActiveObject) {
			ActiveObject activeObject = (ActiveObject) presentable;
			// -------------------------------------------------------------------------------------
			String nodeLabel;
			int nodeKind;
			// A null fieldLabel means this node stands for the object itself: the owner-less root
			// is labelled "name:ClassName". A label means the node stands for a whole collection,
			// and the object passed in is only its first element.
			if (fieldLabel == null) {
				nodeLabel = activeObject.getName();
				if (activeObject.getOwner() == null) {
					nodeKind = NodeInfo.KIND_ROOT;
					nodeLabel += (":" + activeObject.getClass().getSimpleName());
				} else {
					nodeKind = NodeInfo.KIND_OBJECT;
				}
			} else {
				nodeKind = NodeInfo.KIND_LIST;
				nodeLabel = fieldLabel;
			}
			// -------------------------------------------------------------------------------------
			currentTreeNode = new DefaultMutableTreeNode(new NodeInfo(nodeKind, field, nodeLabel));
			// =====================================================================================
			List embeddedObjects = activeObject.getEmbeddedObjects();
			if (embeddedObjects != null) {
				for (Object embeddedObject : embeddedObjects) {
					if (embeddedObject instanceof ActiveObject) {
						// The field parameter is already stored in this node's NodeInfo, so it is
						// reused here as the child's field.
						field = null;
						try {
							ActiveObject embeddedActiveObject = (ActiveObject) embeddedObject;
							// The child is linked to the public field named by getNameOf, because
							// getField finds only public fields. Any failure, whether a missing
							// field or an error inside the recursive build, drops that child and
							// its whole subtree silently.
							field = activeObject.getClass().getField(activeObject.getNameOf(embeddedActiveObject));
							buildNode(currentTreeNode, embeddedActiveObject, field, null);
						} catch (Throwable e) {}
					} else {
						ActiveObjectCollection activeObjectCollection = (ActiveObjectCollection) embeddedObject;
						String collectionName = activeObject.getNameOf(activeObjectCollection);
						int collectionSize = activeObjectCollection.size();
						// For example, a collection "agents" of size 3 is labelled "agents[0..2]",
						// and an empty one "agents[empty]".
						String subtreeLabel = collectionName +
								(collectionSize == 0 ?  "[empty]" : "[0.." + (collectionSize - 1) + "]");
						field = null;
						try {
							// A failed lookup leaves field null, but the collection node is still
							// added; the renderer then greys it and navigation cannot pass through
							// it.
							field = activeObject.getClass().getField(activeObject.getNameOf(activeObjectCollection));
						} catch (Exception e) {}
						if (collectionSize > 0) {
							// A non-empty collection is shown through its first element's
							// structure, with the collection label replacing the element's name.
							buildNode(currentTreeNode, (Presentable) activeObjectCollection.iterator().next(), field, subtreeLabel);
						} else {
							// An empty collection becomes a leaf of kind KIND_EMPTY, which cannot
							// be navigated to.
							currentTreeNode.add(new DefaultMutableTreeNode(new NodeInfo(NodeInfo.KIND_EMPTY, field, subtreeLabel)));
						}
					}
				}
			}
		} else return parentTreeNode;
		// -----------------------------------------------------------------------------------------
		if (parentTreeNode == null) {
			return currentTreeNode;
		} else {
			parentTreeNode.add(currentTreeNode);
			return parentTreeNode;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// -----------------------------------------------------------------------------------------
		HierarchyComboBox selectedHierarchyComboBox = (HierarchyComboBox) event.getSource();
		// -----------------------------------------------------------------------------------------
		if (selectedHierarchyComboBox.getItemCount() == 0) {
			return;
		}
		// -----------------------------------------------------------------------------------------
		if (selectedHierarchyComboBox.getSelectedItem() == null) {
			return;
		}
		// =========================================================================================
		Object selectedItem = selectedHierarchyComboBox.getSelectedItem();
		DefaultMutableTreeNode selectedNode = null;
		if (selectedItem instanceof HierarchyComboBox.Item) {
			HierarchyComboBox.Item selectedModelItem = (HierarchyComboBox.Item) selectedItem;
			selectedNode = (DefaultMutableTreeNode) selectedModelItem.node;
		}
		// =========================================================================================
		if (selectedNode.getParent() == null) {
			return;
		}
		// =========================================================================================
		Object[] userObjects = selectedNode.getUserObjectPath();
		// =========================================================================================
		Engine engine = presentation.getExperiment().getEngine();
		// Same lock order as populateHierarchy: write mutex first, then read mutex.
		synchronized (engine.mutexModelWrite) {
			synchronized (engine.mutexModelRead)	{
				// ---------------------------------------------------------------------------------
				Presentable presentable = null;
				// =================================================================================
				try {
					// Each step turns the object reached so far into the next one. For a path
					// EXPERIMENT, ROOT, OBJECT f1, LIST f2 the walk yields the experiment, then
					// the engine root, then f1 read from the root, then the first element of
					// collection f2 read from that object.
					for (Object userObject : userObjects) {
						if (!(userObject instanceof NodeInfo)) {
							continue;
						}
						NodeInfo nodeInfo = (NodeInfo) userObject;
						// -----------------------------------------------------------------------
						if (nodeInfo.getKind() == NodeInfo.KIND_EXPERIMENT) {
							presentable = presentation.getExperiment();
						} else if (nodeInfo.getKind() == NodeInfo.KIND_ROOT) {
							presentable = engine.getRoot();
						} else if (nodeInfo.getField() == null) {
							if (presentable != null || (currentPresentable instanceof Experiment)) {
								break;
							}
							presentable = currentPresentable;
						} else if (presentable == null) {
							break;
						} else {
							// -------------------------------------------------------------------
							if (nodeInfo.getKind() == NodeInfo.KIND_OBJECT) {
								presentable = (ActiveObject) nodeInfo.getField().get(presentable);
								continue;
							}
							if (nodeInfo.getKind() == NodeInfo.KIND_EMPTY) {
								presentable = null;
								break;
							}
							if (nodeInfo.getKind() != NodeInfo.KIND_LIST) {
								continue;
							}
							// The collection is read again at selection time, so it may differ
							// from when the tree was built; if it is now empty, there is nothing
							// to show.
							ActiveObjectCollection activeObjectCollection = (ActiveObjectCollection) nodeInfo.getField().get(presentable);
							if (activeObjectCollection.isEmpty()) {
								presentable = null;
								break;
							}
							presentable = (Presentable) activeObjectCollection.iterator().next();
							// -------------------------------------------------------------------
						}
					}
				} catch (Exception e) {
					presentable = null;
				}
				// =================================================================================
				if (presentable != null) {
					presentation.setPresentable(presentable);
				} else {
					// When no target was found, the selection returns to the top item so the list
					// does not show an unreachable choice.
					hierarchyComboBox.setSelectedIndex(0);
					hierarchyComboBox.repaint();
				}
				// -----------------------------------------------------------------------------------------
			}
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent event) {}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
		// Hiding and re-showing the popup below fires this callback again; the updating flag makes
		// that nested call return at once.
		if (updating) {
			return;
		}
		if (currentPresentable != null) {
			int comboBoxItemCount = hierarchyComboBox.getItemCount();
			// The list is rebuilt each time it opens so collection sizes and members are current.
			// When the item count changes, the popup is closed and reopened so it is sized for the
			// new list.
			populateHierarchy(currentPresentable);
			if (comboBoxItemCount != hierarchyComboBox.getItemCount()) {
				updating = true;
				hierarchyComboBox.hidePopup();
				hierarchyComboBox.showPopup();
				updating = false;
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Only the replica spinner registers this listener. The panel is expected to show a
		// replicated ActiveObject, which is the only case in which the spinner is visible.
		JSpinner spinner = (JSpinner) event.getSource();
		int     index = ((Integer) spinner.getValue()).intValue();
		ActiveObject  activeObject = (ActiveObject) presentation.getPanel().getPresentable();
		ActiveObjectList replicatedList = activeObject.getReplicatedList();
		int lastIndex = replicatedList.size() - 1;
		// The list may have shrunk since the spinner was set up. For example, with a maximum of 9
		// and only 6 elements left, a value of 9 becomes index 5 and the maximum drops to 5.
		if (index > lastIndex) {
			index = lastIndex;
			((SpinnerNumberModel) spinner.getModel()).setMaximum(new Integer(lastIndex));
			spinner.setToolTipText("Index of the active object [0.." + lastIndex + "]");
		}
		// The selected replica becomes the displayed object.
		presentation.setPresentable((Presentable) replicatedList.get(index));
	}

	// =========================================================================

	// -------------------------------------------------------------------------
	// Formatting

	private static String formatTimeScale(double timeScale) {
		// Scales at or above 1 are truncated to whole numbers, so 4.0 gives "x4" and 2.5 gives
		// "x2". Smaller scales are shown as reciprocals, so 0.25 gives "x1/4".
		if (timeScale >= 1.0) {
			return "x" + (int)timeScale;
		} else {
			return "x1/" + (int)(1.0f / timeScale);
		}
	}

	private static String formatFrameRate(double frameRate) {
		// Below 1 fps one decimal is kept, so 0.5 gives "0.5 fps"; otherwise the rate is rounded,
		// so 24.6 gives "25 fps".
		if (frameRate < 1.0) {
			return FPS_FORMAT.format(frameRate);
		} else {
			return (int) Math.round(frameRate) + " fps";
		}
	}

	private static String formatBalance(double balance) {
		// Balance is shown as a ratio with a 1 on one side: 0.25 gives "4 : 1", 0.3 gives
		// round(3.33) and so "3 : 1", and 2.0 gives "1 : 2".
		if (balance < 1.0) {
			return (int) Math.round(1.0f / balance) + " : 1";
		} else {
			return "1 : " + (int) Math.round(balance);
		}
	}

	private static String formatZoom(double zoom) {
		// Zoom is a factor shown as a rounded percentage; 1.255 gives "126%".
		return (int) Math.round(zoom * 100.0) + "%";
	}

	// -------------------------------------------------------------------------
	// Fixed-size, centered, read-only text field showing a toolbar value

	private final static class ValueField extends JTextField {

		private static final long serialVersionUID = 4143748195635903349L;

		/**
		 * Minimum, preferred and maximum sizes are all 50x20, so the layout can neither stretch
		 * nor shrink the field. Fields start read-only and are centred.
		 */
		ValueField(int unused, String toolTip) {
			Dimension valueFieldDimension = new Dimension(50, 20);
			setMinimumSize(valueFieldDimension);
			setPreferredSize(valueFieldDimension);
			setMaximumSize(valueFieldDimension);
			setHorizontalAlignment(JTextField.CENTER);
			setEditable(false);
			setToolTipText(toolTip);
		}

	}

	// =========================================================================
	// Pop-up menu controlling toolbar sections visibility

	private final class SectionsMenu extends JPopupMenu implements ActionListener {

		private static final long serialVersionUID = 3134695023516730593L;

		private SectionItem fileItem = new SectionItem("File");
		private SectionItem executionItem = new SectionItem("Execution control");
		private SectionItem timeScaleItem = new SectionItem("Time scale");
		private SectionItem animationItem = new SectionItem("Animation setup");
		private SectionItem viewItem = new SectionItem("View");
		private SectionItem navigationItem = new SectionItem("Model navigation");
		/**
		 * Stays null unless PresentationHelper supplies an action; that item runs its own action
		 * and does not report to this menu's listener.
		 */
		private JMenuItem extraItem = null;

		// =====================================================================

		SectionsMenu(Presentation presentation) {
			// -------------------------------------------------------------------------------------
			add(fileItem);
			addSeparator();
			// -------------------------------------------------------------------------------------
			add(executionItem);
			add(timeScaleItem);
			addSeparator();
			// -------------------------------------------------------------------------------------
			add(animationItem);
			add(viewItem);
			add(navigationItem);
			// -------------------------------------------------------------------------------------
			Action extraAction = PresentationHelper.getInstance().createAction(presentation);
			if (extraAction != null) {
				addSeparator();
				extraItem = new JMenuItem(extraAction);
				add(extraItem);
			}
			// -------------------------------------------------------------------------------------
		}

		// =====================================================================

		@Override
		public void show(Component invoker, int x, int y) {
			// -------------------------------------------------------------------------------------
			Experiment experiment = presentation.getExperiment();
			// The time-scale and navigation items are enabled only for an ExperimentSimulation,
			// and shown unchecked otherwise. Only the menu items change; the toolbar components
			// are not hidden here.
			boolean timeScaleAvailable = experiment instanceof ExperimentSimulation;
			// -------------------------------------------------------------------------------------
			fileItem.setSelected(openSnapshotButton.isVisible());
			executionItem.setSelected(runButton.isVisible());
			timeScaleItem.setSelected(timeScaleAvailable && realTimeButton.isVisible());
			timeScaleItem.setEnabled(timeScaleAvailable);
			animationItem.setSelected(adaptiveFrameRateToggle.isVisible());
			viewItem.setSelected(homeButton.isVisible());
			navigationItem.setSelected(timeScaleAvailable && hierarchyComboBox.isVisible());
			navigationItem.setEnabled(timeScaleAvailable);
			// -------------------------------------------------------------------------------------
			super.show(invoker, x, y);
		}

		@Override
		public final void actionPerformed(ActionEvent event) {
			// Only SectionItems register this listener, so the cast holds. A check-box item has
			// already toggled its state when the action fires, so isSelected is the new
			// visibility.
			SectionItem source = (SectionItem) event.getSource();
			// -------------------------------------------------------------------------------------
			boolean visible = source.isSelected();
			// -------------------------------------------------------------------------------------
			if (source == fileItem) {
				setSectionVisible(FILE, visible);
				return;
			}
			if (source == executionItem) {
				setSectionVisible(EXECUTION, visible);
				return;
			}
			if (source == timeScaleItem) {
				setSectionVisible(TIME_SCALE, visible);
				return;
			}
			if (source == animationItem) {
				setSectionVisible(ANIMATION, visible);
				return;
			}
			if (source == viewItem) {
				setSectionVisible(VIEW, visible);
				return;
			}
			if (source == navigationItem) {
				setSectionVisible(NAVIGATION, visible);
				return;
			}
			// -------------------------------------------------------------------------------------
		}

		private final class SectionItem extends JCheckBoxMenuItem {

			private static final long serialVersionUID = -174378769051568888L;

			/**
			 * Each item reports to the enclosing menu, which maps it to its section.
			 */
			SectionItem(String label) {
				super(label);
				addActionListener(SectionsMenu.this);
			}

			private SectionItem(Action action) {
				super(action);
				addActionListener(SectionsMenu.this);
			}

		}

	}

	// =========================================================================
	// Information associated with a tree node in the model hierarchy

	private final static class NodeInfo {

		/**
		 * Node kinds: the experiment at the top, an owner-less engine root, an embedded single
		 * object, a collection represented by its first element, and an empty collection leaf.
		 */
		private static int KIND_EXPERIMENT = 0;
		private static int KIND_ROOT = 1;
		private static int KIND_OBJECT = 2;
		private static int KIND_LIST = 3;
		private static int KIND_EMPTY = 4;

		final int kind;

		/**
		 * Public field on the parent object from which this node's object or collection is read.
		 * It is null for the experiment, for a top node and when the field lookup failed.
		 */
		final Field field;

		private final String text;

		public NodeInfo(int kind, Field field, String text) {
			this.kind = kind;
			this.field = field;
			this.text = text;
		}

		public final int getKind() {
			return kind;
		}

		public final Field getField() {
			return field;
		}

		/**
		 * The node's label, as built in buildNode.
		 */
		public final String toString() {
			return text;
		}

		public final boolean isSelectable() {
			// Same test the combo renderer applies inline to decide whether an item is drawn as
			// navigable.
			return ((field != null) && (kind != KIND_EMPTY)) || (kind == KIND_EXPERIMENT) || (kind == KIND_ROOT);
		}

	}

	// =========================================================================
	// Applies the zoom typed in the zoom-field and highlights the field in case of erroneous zoom value

	private final class ZoomFieldListener implements ActionListener, FocusListener, KeyListener {

		// -------------------------------------------------------------------------------------
		// ToolBar enclosing class reference
		// -------------------------------------------------------------------------------------

		private ToolBar owner = ToolBar.this;

		// =====================================================================================
		// Attributes
		// =====================================================================================

		// -------------------------------------------------------------------------------------
		// Infrastructural
		// -------------------------------------------------------------------------------------

		private Pattern zoomPattern = Pattern.compile("\\s*(\\d{1,9}(?:\\.\\d{1,9})?)\\s*\\%?\\s*");

		/**
		 * Guards against re-entering commitZoom while a commit is still running.
		 */
		private boolean editing = false;

		/**
		 * Background saved before the field was tinted for invalid input; non-null exactly while
		 * the tint is shown.
		 */
		private Color savedBackground = null;

		// =====================================================================================

		@Override
		public final void actionPerformed(ActionEvent event) {
			commitZoom(event);
		}

		/**
		 * Commits on Enter and on focus loss. Invalid text is replaced with the current zoom and
		 * any tint is removed; valid text is applied after clamping.
		 */
		private void commitZoom(AWTEvent event) {
			if (editing) {
				return;
			}
			editing = true;
			// -------------------------------------------------------------------------------------
			ValueField zoomField = (ValueField) event.getSource();
			// -------------------------------------------------------------------------------------
			Panel panel = owner.presentation.getPanel();
			double zoom = parseZoom(zoomField);
			if (Double.isNaN(zoom)) {
				zoomField.setText(formatZoom(panel.getZoom()));
				if (savedBackground != null) {
					zoomField.setBackground(savedBackground);
					savedBackground = null;
				}
			} else {
				// Clamped to the same 0.25..10 range refreshState enforces; "2000%" parses to 20
				// and is cut to 10.
				if (zoom > 10.0) {
					zoom = 10.0;
				} else if (zoom < 0.25) {
					zoom = 0.25;
				}
				panel.setZoom(zoom);
				// Forced so the buttons update at once instead of waiting out the 200 ms throttle.
				owner.refreshState(true);
			}
			// -------------------------------------------------------------------------------------
			if (zoomField.isFocusOwner()) {
				// Moving focus to the toolbar lets later refreshState calls rewrite the field
				// text, which they skip while the field owns focus.
				owner.requestFocus();
			}
			// -------------------------------------------------------------------------------------
			editing = false;
		}

		private double parseZoom(ValueField zoomField) {
			// -------------------------------------------------------------------------------------
			String text = zoomField.getText();
			// -------------------------------------------------------------------------------------
			Matcher matcher = zoomPattern.matcher(text);
			// -------------------------------------------------------------------------------------
			if (!matcher.matches()) {
				return Double.NaN;
			} else {
				try {
					// The captured number is a percentage, so "150" becomes a zoom of 1.5. Any
					// parse failure yields NaN, which callers treat as invalid.
					return Double.parseDouble(matcher.group(1)) / 100.0;
				} catch (Exception e) {
					return Double.NaN;
				}
			}
		}

		@Override
		public final void focusGained(FocusEvent event) {
		}

		@Override
		public final void focusLost(FocusEvent event) {
			commitZoom(event);
		}

		@Override
		public final void keyPressed(KeyEvent event) {
		}

		@Override
		public final void keyReleased(KeyEvent event) {
			highlightZoomField(event);
		}

		@Override
		public final void keyTyped(KeyEvent event) {
			highlightZoomField(event);
		}

		/**
		 * Runs on every typed and released key; the release sees the text with the keystroke
		 * applied. Invalid text saves the original background once and tints the field; valid text
		 * restores it.
		 */
		private void highlightZoomField(KeyEvent event) {
			ValueField zoomField = (ValueField) event.getSource();
			// -------------------------------------------------------------------------------------
			boolean valid = !Double.isNaN(this.parseZoom(zoomField));
			// -------------------------------------------------------------------------------------
			if (valid) {
				if (savedBackground != null) {
					zoomField.setBackground(savedBackground);
					savedBackground = null;
				}
			} else {
				if (savedBackground == null) {
					savedBackground = zoomField.getBackground();
					zoomField.setBackground(UtilitiesColor.lightCoral);
				}
			}
		}

	}

}
