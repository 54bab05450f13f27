/*
 * Builds and drives the Swing user interface around one running simulation experiment: a toolbar,
 * a drawing panel and a status bar, placed in a frame it creates, a supplied applet or a supplied
 * container. The constructor registers the object with the engine and checks its caller and mode,
 * and start() must follow to lay out the components and show the experiment. The button and menu
 * classes at the end send their action commands to actionPerformed. It dispatches to methods that
 * control the run, real-time scale, frame rate, zoom and full screen, and that save or load
 * through file choosers and progress jobs. Those methods share and update the experiment field,
 * the panel's current presentable and lastDirectory.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.progress.JobFunction;
import com.xj.anylogic.engine.internal.progress.ProgressJobs;
import com.xj.anylogic.engine.internal.support.BrowserLauncher;
import com.xj.anylogic.engine.internal.support.CountingOutputStream;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.ExtensionFileFilter;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PresentationHelper;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.internal.support.Version;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public final class Presentation implements ActionListener {

	/**
	 * Mode codes accepted by the constructor. Each one decides how the container argument is
	 * checked, whether start() adds the toolbar, panel and status bar, and whether getFrame or
	 * getApplet return a value.
	 */
	public static final int MODE_APPLICATION = 0;

	public static final int MODE_APPLET = 1;

	public static final int MODE_COMPONENT = 2;

	/**
	 * Guarded by its own monitor in every method that touches it; getSnapshotListeners hands out
	 * an array copy so notification can add or remove listeners while iterating.
	 */
	private final List<SnapshotEventListener> snapshotListeners = new ArrayList<SnapshotEventListener>(0);

	/**
	 * Parent directory of the last file picked in any chooser; applyChooserDirectory opens the
	 * next chooser there and falls back to the user.dir property while this is still null.
	 */
	private String lastDirectory = null;

	/**
	 * Created on first use by getDateFormat and used only to stamp default save file names with
	 * the pattern yyyy-MM-dd_HH-mm.
	 */
	private DateFormat dateFormat = null;

	/**
	 * 0.5 to the 9th power, 1/512, the lowest real-time scale changeRealTimeScale will step down
	 * to.
	 */
	private static double minRealTimeScale = Math.pow(0.5D, 9D);

	/**
	 * 2 to the 9th power, 512; with halving and doubling between these bounds, a scale of 1
	 * reaches either end in nine clicks.
	 */
	private static double maxRealTimeScale = Math.pow(2D, 9D);

	/**
	 * Evaluates to 1; both the RTScaleX1 command and resetRealTimeScale restore the engine to this
	 * scale.
	 */
	private static double unitRealTimeScale = Math.pow(2D, 0D);

	/**
	 * Lower zoom bound; zoomBy clamps to the range from 0.25 to maxZoom.
	 */
	private static double minZoom = 0.25D;

	/**
	 * 2 to the 4th power, 16, the upper frame-balance bound; starting at minFrameBalance and
	 * doubling gives 0.25, 0.5, 1, 2, 4, 8, 16.
	 */
	private static double maxFrameBalance = Math.pow(2D, 4D);

	/**
	 * Multiplier changeFrameBalance applies per click, doubling toward rarer frames or halving
	 * toward more frequent ones.
	 */
	private static double frameBalanceFactor = Math.pow(2D, 1D);

	private static double smallStep = 0.10D;

	/**
	 * Package-private; it equals the 50 frames per second ceiling that changeFrameRate enforces as
	 * 500 tenths.
	 */
	static double maxFrameRate = 50D;

	private static double defaultFrameBalance = 20D;

	private static double minFrameBalance = 0.25D;

	/**
	 * Upper zoom bound used by zoomBy for both the step checks and the final clamp.
	 */
	private static double maxZoom = 10D;

	/**
	 * Zoom level where zoomBy switches step size: 0.25 per step below it, 0.5 at or above it.
	 */
	private static double unitZoom = 1D;

	/**
	 * Shared by ToolButton and ToggleToolButton so every toolbar button gets the same 2-pixel
	 * inner margin.
	 */
	private static final Insets buttonMargin = new Insets(2, 2, 2, 2);

	/**
	 * Reassigned by restoreFromStream when a loaded snapshot is accepted, so code should read it
	 * through getExperiment at the point of use rather than keep its own copy.
	 */
	Experiment<?> experiment;

	private final int mode;

	/**
	 * A MainFrame built by the constructor in application mode, the caller's JApplet in applet
	 * mode, or the caller's container in component mode.
	 */
	private final Container container;

	private final ToolBar toolBar;

	private final Panel panel;

	private final StatusBar statusBar;

	/**
	 * True between entering and leaving full screen in toggleFullScreen; the four saved fields
	 * below hold the frame geometry captured on entry and are only read back when leaving.
	 */
	private boolean fullScreen = false;

	private Point savedLocation;

	private Dimension savedSize;

	private int savedExtendedState;

	private Dimension savedPanelSize;

	/**
	 * When false, zoomBy returns at once; panning is tracked separately by the panel.
	 */
	private boolean zoomEnabled = true;

	static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Shown on the container around long operations such as step, stop, click handling, snapshot
	 * loading and model writing.
	 */
	static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

	static final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

	static final Cursor resizeCursor = new Cursor(Cursor.SE_RESIZE_CURSOR);

	/**
	 * Small window icon, loaded eagerly because start() falls back to it alone when the multi-icon
	 * call fails.
	 */
	private ImageIcon frameIcon = new ImageIcon(this.getClass().getResource("frame_icon.gif"));

	/**
	 * Loaded lazily by getFrameIcons together with the 48-pixel variant.
	 */
	private ImageIcon frameIcon32 = null;

	private ImageIcon frameIcon48 = null;

	/**
	 * Toolbar, status-bar and inspect icons are loaded once per instance from resources beside
	 * this class and kept package-private for the other classes of this package.
	 */
	ImageIcon openIcon = new ImageIcon(this.getClass().getResource("toolbar_open.gif"));

	ImageIcon saveIcon = new ImageIcon(this.getClass().getResource("toolbar_save.gif"));

	ImageIcon openExperimentIcon = new ImageIcon(this.getClass().getResource("toolbar_open_experiment.gif"));

	ImageIcon saveExperimentIcon = new ImageIcon(this.getClass().getResource(
			"toolbar_save_experiment.gif"));

	ImageIcon runIcon = new ImageIcon(this.getClass().getResource("toolbar_run.gif"));

	ImageIcon stepIcon = new ImageIcon(this.getClass().getResource("toolbar_step.gif"));

	ImageIcon pauseIcon = new ImageIcon(this.getClass().getResource("toolbar_pause.gif"));

	ImageIcon stopIcon = new ImageIcon(this.getClass().getResource("toolbar_stop.gif"));

	ImageIcon x1Icon = new ImageIcon(this.getClass().getResource("toolbar_x1.gif"));

	ImageIcon slowDownIcon = new ImageIcon(this.getClass().getResource("toolbar_slow_down.gif"));

	ImageIcon speedUpIcon = new ImageIcon(this.getClass().getResource("toolbar_speed_up.gif"));

	ImageIcon virtualTimeIcon = new ImageIcon(this.getClass().getResource("toolbar_virtual_time.gif"));

	ImageIcon refreshIcon = new ImageIcon(this.getClass().getResource("toolbar_refresh.gif"));

	ImageIcon frameRateIcon = new ImageIcon(this.getClass().getResource("toolbar_frame_rate.gif"));

	ImageIcon framesDownIcon = new ImageIcon(this.getClass().getResource("toolbar_frames_down.gif"));

	ImageIcon framesUpIcon = new ImageIcon(this.getClass().getResource("toolbar_frames_up.gif"));

	ImageIcon antiAliasingIcon = new ImageIcon(this.getClass().getResource("toolbar_anti_aliasing.gif"));

	ImageIcon levelTopIcon = new ImageIcon(this.getClass().getResource("toolbar_level_top.gif"));

	ImageIcon levelUpIcon = new ImageIcon(this.getClass().getResource("toolbar_level_up.gif"));

	ImageIcon zoomOutIcon = new ImageIcon(this.getClass().getResource("toolbar_zoom_out.gif"));

	ImageIcon zoomInIcon = new ImageIcon(this.getClass().getResource("toolbar_zoom_in.gif"));

	ImageIcon fullScreenIcon = new ImageIcon(this.getClass().getResource("toolbar_full_screen.gif"));

	ImageIcon homeIcon = new ImageIcon(this.getClass().getResource("toolbar_home.gif"));

	ImageIcon customizeIcon = new ImageIcon(this.getClass().getResource("toolbar_customize.gif"));

	ImageIcon logoIcon = new ImageIcon(this.getClass().getResource("toolbar_logo_highlighted.png"));

	ImageIcon idleIcon = new ImageIcon(this.getClass().getResource("status_idle.gif"));

	ImageIcon pausedIcon = new ImageIcon(this.getClass().getResource("status_paused.gif"));

	ImageIcon runningIcon = new ImageIcon(this.getClass().getResource("status_running.gif"));

	ImageIcon finishedIcon = new ImageIcon(this.getClass().getResource("status_finished.gif"));

	ImageIcon errorIcon = new ImageIcon(this.getClass().getResource("status_error.gif"));

	ImageIcon pleaseWaitIcon = new ImageIcon(this.getClass().getResource("status_please_wait.gif"));

	ImageIcon discreteIcon = new ImageIcon(this.getClass().getResource("status_discrete.gif"));

	ImageIcon continuousIcon = new ImageIcon(this.getClass().getResource("status_continuous.gif"));

	ImageIcon garbageCollectionIcon = new ImageIcon(this.getClass().getResource("status_garbage_collection.gif"));

	ImageIcon copyIcon = new ImageIcon(this.getClass().getResource("inspect_copy.gif"));

	ImageIcon closeIcon = new ImageIcon(this.getClass().getResource("inspect_close.gif"));

	/**
	 * Captured once at class initialisation; the LevelUp command checks the presentable's type
	 * only when assertions are enabled.
	 */
	private static boolean assertionsDisabled = !Presentation.class.desiredAssertionStatus();

	public Presentation(Experiment<?> experiment, int mode, Container container) {
		this.experiment = experiment;
		// Registration happens before the caller checks, so the engine already refers to this
		// object even when one of the checks below throws.
		this.experiment.getEngine().setPresentation(this);
		// Construction is only allowed from the expected call chain
		StackTraceElement[] prevExcStack = Thread.currentThread().getStackTrace();
		// Walks the current thread's stack from the top looking for a frame of this class whose
		// method name matches a fixed packed string; i ends at that frame's index or at the stack
		// length when none matches.
		int i = 0;
		while (i < prevExcStack.length) {
			StackTraceElement prevExcEl = prevExcStack[i];
			if (prevExcEl.getClassName().equals(getClass().getCanonicalName())
					&& new PackedString(new long[] { 9117488397211931330l, -8296739743903375711l }).toString()
							.equals(prevExcEl.getMethodName()))
				break;
			i++;
		}
		// No matching frame: construction is refused with a RuntimeException that
		// SnapshotUtils.keepLastFrame prepares before it is thrown.
		if (i >= prevExcStack.length) {
			throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(
						new long[] { -2481659222976057948l, -5540145385745617313l, 2173419315586109041l,
								7548257994495693770l, -5453947033518335699l, -7687813190791465059l,
								-5187083438590640707l, -1846840078991019685l }).toString()));
		}
		// The frame just below the match, at index i + 1, must exist and carry another fixed
		// method name, otherwise construction is refused the same way.
		if (i + 1 >= prevExcStack.length || !new PackedString(new long[] { 1520159578035889228l,
				-8640016862370172547l }).toString().equals(prevExcStack[i + 1].getMethodName())) {
			throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(
						new long[] { 8347541606844314607l, -6259109202233272526l, -6311882081168910272l,
								7429964659980331060l, -1742079544053446324l, -2057106236876744949l,
								6698255916370294746l, -3307233273884274611l }).toString()));
		}
		// Needs a frame at i + 2 and then passes when that frame has a fixed method name, or when
		// the outermost frame of the thread matches one of two fixed class and method pairs; &&
		// binds tighter than ||, so each pair is tested as a unit.
		boolean allowAlienCall = i + 2 < prevExcStack.length
				&& (new PackedString(new long[] { 6887162985964618608l, -5741869871814025570l }).toString()
						.equals(prevExcStack[i + 2].getMethodName())
					|| new PackedString(new long[] { 6357237567463627472l, 308812531794724659l,
							-5346703726804200679l, 7182617045458380211l }).toString()
							.equals(prevExcStack[prevExcStack.length - 1].getClassName())
						&& new PackedString(new long[] { -7979951856332124639l, -3695361194168797222l }).toString()
							.equals(prevExcStack[prevExcStack.length - 1].getMethodName())
					|| new PackedString(new long[] { -1948315782718632705l, 2099514743444967538l,
							-1260464294008078787l, -5210687566966851195l, 4945718224327581234l }).toString()
							.equals(prevExcStack[prevExcStack.length - 1].getClassName())
						&& new PackedString(new long[] { -8968857435381676250l, -5580599260409466407l }).toString()
							.equals(prevExcStack[prevExcStack.length - 1].getMethodName()));
		if (!allowAlienCall) {
			// The refusal keeps only the outermost stack frame in its trace, set by hand below.
			RuntimeException re2 = new RuntimeException(
						new PackedString(
									new long[] { 1767409208287449817l, 1388377606536365081l, 5978636929090773984l,
											8152450538697591453l, 8512376013655264370l, -2986201613156058197l })
										.toString());
			StackTraceElement el = prevExcStack[prevExcStack.length - 1];
			re2.setStackTrace(new StackTraceElement[] { el });
			throw re2;
		}
		this.mode = mode;
		// Each mode validates the container argument; any value other than the three mode
		// constants is rejected.
		switch (mode) {
			case MODE_APPLICATION:
				if (container != null) throw new RuntimeException(
							"In application mode the container parameter must be null");
				// In application mode the frame is created here from the engine's header text,
				// which is why a non-null container is refused.
				this.container = new MainFrame(this,
							this.experiment.getEngine().getHeaderText());
				break;
			case MODE_APPLET:
				if (!(container instanceof JApplet)) throw new RuntimeException(
							"JApplet must be provided in container parameter in applet mode");
				this.container = container;
				((JApplet) container).setName(this.experiment.getEngine().getHeaderText());
				break;
			case MODE_COMPONENT:
				if (container == null) throw new RuntimeException("A container must be provided in component mode");
				this.container = container;
				break;
			default:
				throw new RuntimeException("Incorrect mode specified!");
		}
		// Built after the container is settled; each of the three receives this object, and
		// start() later adds them to the content pane.
		this.toolBar = new ToolBar(this);
		this.statusBar = new StatusBar(this);
		this.panel = new Panel(this);
	}

	public final void start() {
		PresentationHelper presHelper = PresentationHelper.getInstance();
		// Applets skip this helper call; the application and component modes both make it.
		if (getMode() != MODE_APPLET) {
			presHelper.runWithProgress(true);
		}
		if (mode == MODE_APPLICATION) {
			final JFrame frame = (JFrame) this.container;
			// Looks up by reflection a frame method taking a List and passes the 16-, 32- and
			// 48-pixel icons from getFrameIcons; any failure, including the method being absent,
			// falls back to setting the single small icon.
			try {
				Method setIconListMethod = frame.getClass().getMethod(
							new PackedString(new long[] { -2652004290216024015l, -773593682822128386l,
									-2626836087254336845l }).toString(), List.class);
				setIconListMethod.invoke(frame, new Object[] { getFrameIcons() });
			} catch (Throwable t) {
				frame.setIconImage(frameIcon.getImage());
			}
			// Provisional 800 by 600 size so the frame can be shown; setPanelSize below then
			// resizes it around the experiment's window size.
			frame.setSize(800, 600);
			frame.setVisible(true);
		}
		this.container.setCursor(waitCursor);
		// Only the frame and the applet get the three components in a BorderLayout; in component
		// mode nothing is added to the caller's container here.
		if (mode == MODE_APPLICATION || mode == MODE_APPLET) {
			Container contentPane;
			if (mode == MODE_APPLICATION) {
				contentPane = ((JFrame) this.container).getContentPane();
			} else {
				contentPane = ((JApplet) this.container).getContentPane();
			}
			contentPane.setLayout(new BorderLayout());
			contentPane.add(toolBar, "North");
			contentPane.add(panel, "Center");
			contentPane.add(statusBar, "South");
		}
		// Order matters: the panel and toolbar must hold the experiment and the status bar must be
		// initialised before setPanelSize reads their heights and refresh redraws everything.
		panel.showPresentable(experiment);
		toolBar.populateHierarchy(experiment);
		statusBar.initialize();
		setPanelSize(experiment.getWindowWidth(), experiment.getWindowHeight());
		refresh();
		this.container.setCursor(defaultCursor);
		// The engine's pop-up text, when present, is shown only in applet and component modes.
		if (mode != MODE_APPLICATION) {
			String text = experiment.getEngine().getPopUpText();
			if (text != null) {
				showMessageDialog(text);
			}
		}
	}

	public final int getMode() {
		return mode;
	}

	public final Panel getPanel() {
		return panel;
	}

	public final StatusBar getStatusBar() {
		return statusBar;
	}

	public final ToolBar getToolBar() {
		return toolBar;
	}

	public final Container getContainer() {
		return container;
	}

	/**
	 * Null in applet and component modes, where the container is not a frame created here.
	 */
	public final JFrame getFrame() {
		if (mode == MODE_APPLICATION) return (JFrame) container;
		return null;
	}

	/**
	 * Null in application and component modes, even if a component-mode container happens to be an
	 * applet.
	 */
	public final JApplet getApplet() {
		if (mode == MODE_APPLET) return (JApplet) container;
		return null;
	}

	/**
	 * Shows another presentable and rebuilds the hierarchy list. The identity test runs before
	 * null is mapped to the experiment, so passing null while the experiment is already shown
	 * still redraws it.
	 */
	public final void setPresentable(Presentable presentable) {
		Presentable oldPresentable = panel.getPresentable();
		if (presentable == oldPresentable) return;
		if (presentable == null) presentable = experiment;
		panel.showPresentable(presentable);
		toolBar.populateHierarchy(presentable);
		// Moving between two members of one replicated list keeps the current zoom and offsets;
		// any other change resets the view with goHome.
		boolean sameList = isSameReplicatedList(oldPresentable, presentable);
		if (!sameList) panel.goHome();
		panel.refreshView();
		toolBar.refreshState(true);
	}

	/**
	 * Called when an active object is destroyed; if it was on screen, the view falls back to the
	 * root experiment.
	 */
	public final void onActiveObjectDestroyed(ActiveObject ao) {
		if (ao == panel.getPresentable()) setPresentable(experiment);
	}

	public final Experiment<?> getExperiment() {
		return experiment;
	}

	public final boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Sizes the frame so the panel gets the requested inner size. With insets of 30 top and 8
	 * elsewhere, a 40-pixel toolbar, a 20-pixel status bar and a panel of 800 by 600, the frame
	 * becomes 816 by 698. Other modes leave sizing to their host.
	 */
	public final void setPanelSize(int width, int height) {
		if (mode != MODE_APPLICATION) return;
		JFrame frame = (JFrame) container;
		// Validating first lays out the toolbar and status bar so their getHeight values are
		// current.
		frame.validate();
		Insets frameInsets = frame.getInsets();
		int frameWidth = frameInsets.left + width + frameInsets.right;
		int toolBarHeight = toolBar.getHeight();
		int statusBarHeight = statusBar.getHeight();
		int frameHeight = frameInsets.top + toolBarHeight + height + statusBarHeight + frameInsets.bottom;
		frame.setSize(frameWidth, frameHeight);
		frame.validate();
	}

	/**
	 * On the event dispatch thread the modal dialog blocks until closed; from any other thread it
	 * is queued with invokeLater and this call returns at once.
	 */
	public final void showMessageDialog(final String message) {
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(getContainer(), message);
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public final void run() {
					JOptionPane.showMessageDialog(getContainer(), message);
				}
			});
		}
	}

	/**
	 * Same threading rule as showMessageDialog, with an error icon and the given title.
	 */
	public final void showErrorDialog(final String message, final String title) {
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(getContainer(), message, title, JOptionPane.ERROR_MESSAGE);
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public final void run() {
					JOptionPane.showMessageDialog(getContainer(), message, title,
								JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}

	public final void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public final boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public final void setPanningEnabled(boolean enabled) {
		panel.setPanningEnabled(enabled);
	}

	public final boolean isPanningEnabled() {
		return panel.isPanningEnabled();
	}

	/**
	 * Redraws the panel and refreshes the toolbar and status bar with the true argument;
	 * disableControls passes false instead.
	 */
	public final void refresh() {
		panel.refreshView();
		toolBar.refreshState(true);
		statusBar.refreshState(true);
	}

	/**
	 * Unless bit 4 or bit 8 is set in the engine's ExecutionMode flags, an error dialog is shown
	 * and nothing else happens.
	 */
	private void openExperimentResults() {
		if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
			showErrorDialog(
				new PackedString(new long[] { -7071725726507278027l, -7871596113411434748l, -5611161468853669104l,
						1478878553985427944l, 8330573118064164960l, -7361208952212627593l, 558534171312114642l,
						-6356158628322036405l }).toString(),
				new PackedString(new long[] { -3433211604716734507l, -7474561410303995280l, 2991378854044544345l,
						5192879331072639374l, -3538448823775648485l }).toString());
			return;
		}
		try {
			final JFileChooser fc = new JFileChooser();
			// The chooser accepts only the extension filter; withExtension then applies it to
			// whatever name the user typed.
			applyChooserDirectory(fc);
			fc.setDialogTitle(
				new PackedString(
						new long[] { -9091830951677783327l, 3948526511358207292l, 4318208313189259773l,
								-6172708633671833425l }).toString());
			fc.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter filter = new ExtensionFileFilter(
						new PackedString(new long[] { -8188355969624306512l, -8834111491363618323l, -5632290512735289508l,
								5794289147715438509l, 6370814208701044884l }).toString(),
						new PackedString(new long[] { -3990457969496310036l, 4112094255465351301l })
									.toString());
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter);
			// Cancelling returns before the cursor changes or the experiment is stopped.
			if (fc.showOpenDialog(getContainer()) != JFileChooser.APPROVE_OPTION) return;
			File file = fc.getSelectedFile();
			if (fc.getFileFilter() instanceof ExtensionFileFilter) file = ((ExtensionFileFilter) fc.getFileFilter())
							.withExtension(file);
			lastDirectory = file.getParent();
			getContainer().setCursor(waitCursor);
			// The experiment is stopped before SnapshotSaver runs on the chosen file inside a
			// progress dialog.
			stopExperiment();
			ProgressJobs.runWithProgress(
						getContainer(),
						new PackedString(
								new long[] { 6493436142748218724l, -5302440057717955482l, 6100315303283239847l,
										6407149272760925214l, 7705529544006105749l }).toString(),
						new PackedString(new long[] { -4118294869738639178l, 6394819803270435265l })
									.toString(),
						false, -1, new SnapshotSaver(this, file));
		} catch (Throwable t) {
			// Failures from the chooser, the stop or the job are reported with their full cause
			// chain from describeChain.
			showErrorDialog(describeChain(t),
						new PackedString(new long[] { -2115292398744312224l, 5161573700033008553l }).toString());
		}
		// Whether the job succeeded or failed, the view returns to the experiment and the cursor
		// is reset.
		setPresentable(experiment);
		refresh();
		getContainer().setCursor(defaultCursor);
	}

	/**
	 * Same flag test as openExperimentResults guards this method.
	 */
	private void saveExperimentResults() {
		if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
			showErrorDialog(
				new PackedString(new long[] { 2106473171180638537l, 2102888698477292815l, -4023104369287065558l,
						-2482781466147680987l, 7814444727699836268l, -8365373267941810718l, -8216364130278321415l,
						7175940228400070228l }).toString(),
				new PackedString(new long[] { 1472767304647802126l, 1563157898429650951l, 4862383105287673992l,
						124489297620082207l, -5263191452826635009l }).toString());
			return;
		}
		try {
			final JFileChooser fc = new JFileChooser();
			applyChooserDirectory(fc);
			// Proposes a default name built from the sanitized experiment name, a dash, the
			// current date and time in yyyy-MM-dd_HH-mm form, and a .csv suffix.
			fc.setSelectedFile(
						new File(fc.getCurrentDirectory(),
									SnapshotUtils.sanitizeFileName(getExperiment()
												.getName())
												+ " - "
												+ getDateFormat().format(new Date()) + ".csv"));
			fc.setDialogTitle(
				new PackedString(
						new long[] { 3427301522293593936l, 5441459396881684259l, 1414238865721044036l,
								6677212568494063019l }).toString());
			fc.setAcceptAllFileFilterUsed(true);
			ExtensionFileFilter filter = new ExtensionFileFilter(
						new PackedString(new long[] { 300597698597567127l, 1446174054728853416l, -9132311318622710203l,
								-6767800701349879369l, 1683998630612938360l }).toString(),
						new PackedString(new long[] { 161423993371181756l, 7062722433982830713l })
									.toString());
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter);
			// Repeats the save dialog until a file is written or the user cancels; declining to
			// overwrite an existing file sets f to null and shows the dialog again.
			while (true) {
				if (fc.showSaveDialog(getContainer()) == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					if (fc.getFileFilter() instanceof ExtensionFileFilter) f = ((ExtensionFileFilter) fc
								.getFileFilter()).withExtension(f);
					if (f.exists() && JOptionPane.showConfirmDialog(
								getContainer(),
								new PackedString(
											new long[] { 5925292486444250404l, -1619256129615215838l,
													-4468502126952151110l, -7132368395758116064l, -6145372833807634354l,
													-1526900302310725238l }).toString(),
								fc.getDialogTitle(), JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
						f = null;
					}
					if (f != null) {
						lastDirectory = f.getParent();
						final File ff = f;
						ProgressJobs.runWithProgress(
									getContainer(),
									new PackedString(
											new long[] { -4653881191326395661l, 2061753807578208603l,
													2920510921874203753l, -1349928877099821522l, 2014689633697214107l })
												.toString(),
									new PackedString(new long[] { -4118294869738639178l, 6394819803270435265l })
												.toString(),
									false, -1, new JobFunction() {

										@Override
										public final Object apply(ProgressJobs.DialogJob progressDialog) {
											// The experiment and the progress dialog are handed to
											// ParamReader.saveExperiment for the chosen file.
											ParamReader.saveExperiment(experiment, ff,
														progressDialog);
											return Boolean.TRUE;
										}
									});
						break;
					}
				} else {
					break;
				}
			}
		} catch (Throwable t) {
			showErrorDialog(describeChain(t),
						new PackedString(new long[] { 5933953381672584856l, 3558906335489321384l }).toString());
		}
	}

	/**
	 * Same flag test guards loading.
	 */
	private void loadExperimentFrom() {
		if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
			showErrorDialog(
				new PackedString(new long[] { -137308058959713626l, 7508720703623623167l, -4151050984566470847l,
						5863416155077980415l, 8104009606875809939l, -8556083935024542886l, 6367698587537032957l,
						5050248596736631082l }).toString(),
				new PackedString(new long[] { 1798830652863064827l, -3766544846258037682l, 3609961895693658466l,
						2806486423744501659l, 6178426960241264023l }).toString());
			return;
		}
		// Kept outside the try so the chosen file survives into the restore step below.
		File file = null;
		try {
			final JFileChooser fc = new JFileChooser();
			applyChooserDirectory(fc);
			fc.setDialogTitle(
				new PackedString(
						new long[] { 218000282845970042l, 3624753664042545044l, -1217894245979590384l,
								6330194727084178016l }).toString());
			fc.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter filter = new ExtensionFileFilter(
						new PackedString(new long[] { -3216581090100391563l, 6438891165748109443l, -5303617502942096343l,
								5613852998143672387l, 7959381922211395734l }).toString(),
						new PackedString(new long[] { -8750385364245846796l, 5133889899782531451l })
									.toString());
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter);
			if (fc.showOpenDialog(getContainer()) == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile();
				if (fc.getFileFilter() instanceof ExtensionFileFilter) file = ((ExtensionFileFilter) fc.getFileFilter())
									.withExtension(file);
			} else {
				return;
			}
		} catch (Throwable t) {
			showErrorDialog(describeChain(t),
						new PackedString(new long[] { -5076173388906898490l, 6772947885974367641l }).toString());
			t.printStackTrace();
			return;
		}
		lastDirectory = file.getParent();
		try {
			// The file length is passed along as fileSize for the loader.
			restoreFromStream(new FileInputStream(file), file.length());
		} catch (Throwable t) {
			String msg = new PackedString(
						new long[] { 2490009242666474908l, 3791344179179099810l, 6969734311454215694l,
								-1254172253612422253l, 8061085654162141258l, 636639865130909641l, -6646665516758259039l,
								-4692986079587386113l }).toString()
								+ describeChain(t);
			// The extra packed hint is appended to every failure except a missing file.
			boolean isFileNotFound = t instanceof FileNotFoundException;
			if (!isFileNotFound) msg += new PackedString(
							new long[] { 630904577448271682l, 8873721013420411231l, 2105624464303874821l,
									2100144413645767867l, 8731291738119672544l, -1648083002813481915l, 6659273033312270608l,
									-8616701413661247718l, -7750030076090998397l, -7965461914474641142l, 5146841936114938872l,
									-5631242211640447123l, -4947648171523894952l, -2505946722481460478l, -3123971249793985923l })
										.toString();
			showErrorDialog(msg,
						new PackedString(new long[] { 5167273891004671370l, -2407124865247400800l }).toString());
		}
	}

	/**
	 * Reads a snapshot from inputStream and, if accepted, swaps it in for the current experiment.
	 * Holders start with the current engine and presentable; SnapshotLoader, run with a 5000
	 * argument under a progress dialog, fills them along with the version, offsets, zoom and both
	 * callback lists. It throws whatever the job throws, but always restores the default cursor.
	 */
	void restoreFromStream(InputStream inputStream, long fileSize) throws Throwable {
		getContainer().setCursor(waitCursor);
		try {
			String prevExperimentClassName = getExperiment().getClass().getName();
			AtomicReference<Version> loadedVersion = new AtomicReference<Version>();
			AtomicReference<Engine> loadedEngine = new AtomicReference<Engine>(getExperiment().getEngine());
			AtomicReference<Presentable> loadedPresentable = new AtomicReference<Presentable>(panel.getPresentable());
			int[] loadedOffsets = new int[2];
			double[] loadedZoom = new double[1];
			AtomicReference<List> loadedForegroundCallbacksHolder = new AtomicReference<List>();
			AtomicReference<List> loadedBackgroundCallbacksHolder = new AtomicReference<List>();
			ProgressJobs.runWithProgress(
						getContainer(),
						new PackedString(new long[] { -1630378374332789574l, 140217892948519930l, 9192136952073396578l,
								-4260774211202211772l, -7550876375893156341l }).toString(),
						new PackedString(new long[] { -5865936522897992589l, -2379237148197207818l })
									.toString(),
						false, 5000, new SnapshotLoader(this, fileSize, inputStream,
									loadedVersion, prevExperimentClassName, loadedEngine, loadedPresentable, loadedOffsets,
									loadedZoom, loadedForegroundCallbacksHolder,
							loadedBackgroundCallbacksHolder));
			// Relies on the loader having set loadedVersion; a matching version is taken without
			// asking, any other needs a Yes in the warning that names both versions.
			if (loadedVersion.get().equals(Version.CURRENT)
						|| JOptionPane.showConfirmDialog(
							getContainer(),
							new PackedString(
											new long[] { 8882563778651026677l, -5424105029035908798l, -1206584876341195618l,
													3452412552179608156l, -7456013969004266406l, 1390490195630184223l,
													-9057929258981146277l }).toString()
										+ loadedVersion.get()
										+ new PackedString(
											new long[] { 3522402901128483801l, -6243088046072746859l, -5647807220069041454l,
													-502786216635483732l, 4713389438462565257l, 2243832972668914132l,
													-469548487487202661l }).toString()
										+ Version.CURRENT
										+ new PackedString(
											new long[] { 6064013836079494762l, -5579056294030014338l, 7429214474917391293l,
													391916288244001040l, 843153732641605186l, -3965669818071131630l,
													-2119091969759848054l, -9108556140143681074l, 4273030254184263434l,
													-3100292431964494187l, 2264975054758443337l, -8000715278471392639l,
													4008730007664388716l, 2916434611643010203l, -2290169242357614525l })
												.toString(),
							new PackedString(new long[] { -3856108062592984505l, 6874911287601356045l })
										.toString(),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				// The old experiment is stopped (when the stop command is enabled) and destroyed before
				// the loaded experiment replaces it.
				if (experiment.isCommandEnabled(Experiment.STOP)) stopExperiment();
				// Only after the old experiment is destroyed does the field point to the
				// experiment held by the loaded engine.
				experiment.onDestroy();
				experiment = loadedEngine.get().getExperiment();
				Presentable loadedPresentableLoc = loadedPresentable.get();
				// setPresentable also resets the view, so zoom and offsets are applied afterwards
				// to restore the saved view; zoom goes before offsets.
				setPresentable(loadedPresentableLoc);
				panel.setZoom(loadedZoom[0]);
				panel.setOffsets(loadedOffsets[0], loadedOffsets[1]);
				panel.restore(loadedForegroundCallbacksHolder.get(),
							loadedBackgroundCallbacksHolder.get());
				refresh();
				System.gc();
			} else {
				// On refusal the loaded objects are released from the holders before System.gc so
				// the rejected model can be reclaimed.
				loadedEngine.set(null);
				loadedPresentable.set(null);
				loadedForegroundCallbacksHolder.set(null);
				loadedBackgroundCallbacksHolder.set(null);
				System.gc();
			}
		} finally {
			getContainer().setCursor(defaultCursor);
		}
	}

	/**
	 * Same flag test guards saving the model.
	 */
	private void saveModel() {
		if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
			showErrorDialog(
				new PackedString(new long[] { 7155231487703004450l, -8100425400257373569l, 4775956558916069491l,
						-741535864038385964l, 3490971585925606556l, -1648700843191941885l, -8182678655913410934l,
						2845164858250374773l }).toString(),
				new PackedString(new long[] { -6535940045029949198l, 1701109853871027096l, 5252610770755396150l,
						8684922310380470462l, 6478715031845506045l }).toString());
			return;
		}
		try {
			final JFileChooser fc = new JFileChooser();
			applyChooserDirectory(fc);
			// Default name follows saveExperimentResults: sanitized experiment name, a dash, date
			// and time, here with an .als suffix.
			fc.setSelectedFile(
						new File(fc.getCurrentDirectory(),
									SnapshotUtils.sanitizeFileName(getExperiment()
												.getName())
												+ " - "
												+ getDateFormat().format(new Date()) + ".als"));
			fc.setDialogTitle(
				new PackedString(
						new long[] { -598513074745094717l, -5409414727274043038l, 6104451472926951440l,
								-4704128290506666085l }).toString());
			fc.setAcceptAllFileFilterUsed(true);
			ExtensionFileFilter filter = new ExtensionFileFilter(
						new PackedString(new long[] { -1207892542522535332l, 1380438053084990315l, -4344228792274317577l,
								-5010462942098895230l, -2246080614904397104l }).toString(),
						new PackedString(new long[] { -7057547460911900529l, -5986314253598418597l })
									.toString());
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter);
			// Same overwrite-confirmation loop as saveExperimentResults, but the file is written
			// by writeModelFile on this thread's call.
			while (true) {
				if (fc.showSaveDialog(getContainer()) == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					if (fc.getFileFilter() instanceof ExtensionFileFilter) f = ((ExtensionFileFilter) fc
								.getFileFilter()).withExtension(f);
					if (f.exists() && JOptionPane.showConfirmDialog(
								getContainer(),
								new PackedString(
											new long[] { -1939739510227512302l, -73423836983565351l, 8460611963484354310l,
													-4992241360327372758l, 9022783466635572852l, -1058385378467937573l })
												.toString(),
								fc.getDialogTitle(), JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
						f = null;
					}
					if (f != null) {
						lastDirectory = f.getParent();
						writeModelFile(f);
						break;
					}
				} else {
					break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			String message = null;
			// For a NotSerializableException whose message is a class in the experiment's package,
			// that prefix is removed: package model with message model.Agent leaves Agent between
			// the two packed text parts; other messages are shown whole.
			if (t instanceof NotSerializableException) {
				String m = t.getMessage();
				String prefix = getExperiment().getClass().getPackage()
							.getName()
							+ ".";
				if (m.startsWith(prefix)) {
					message = new PackedString(
								new long[] { -3182374479332438267l, -5344125684402007525l, 6760589839536267029l })
								.toString();
					message = message + m.substring(prefix.length());
					message = message
								+ new PackedString(
										new long[] { 5200031258615420872l, 3782549118844904703l, 6612401239568587276l,
												1449311498602514445l, 7226956186352506754l, -2049093805407622850l,
												-8339644881543216945l, -9039200805227854026l, 3214296433654546793l,
												6804283428365054206l, -8058547823939079103l, 7995036211681846742l,
												-804875576182787639l, -5922069698682305979l, -5334471620382393341l,
												-5149781175353372512l, 2987892249698003489l, -7803658234693796885l,
												-256128054509313250l, -722647648023616121l, 2845687277866378131l,
												-3731814105653727643l, -3532085348567041238l, 4232666825375368958l,
												7497616081548204497l, -7382458778512679399l })
									.toString();
				} else {
					message = new PackedString(new long[] { 3935818295370300664l, 3048726391478624348l }).toString();
					message = message + m;
					message = message
								+ new PackedString(
										new long[] { 5023271695741174581l, -4868265792034260361l, 2416717820395648380l,
												7622347627973494674l, -3148987259855223201l, -6724932301915861130l,
												-4885162109079610714l, -1692647420330856476l, -4775128238970288141l,
												-2523294931239860303l, 2639900796374798203l })
									.toString();
				}
			}
			// Any other failure falls back to the exception's cause chain.
			if (message == null) message = describeChain(t);
			showErrorDialog(message,
						new PackedString(new long[] { -5076173388906898490l, 6772947885974367641l }).toString());
		}
	}

	/**
	 * Writes the model to f inside a progress job and always resets the cursor. Exceptions raised
	 * in the job are printed and passed back out unchanged through rethrow.
	 */
	void writeModelFile(File f) throws Throwable {
		try {
			ProgressJobs.runWithProgress(
						getContainer(),
						new PackedString(new long[] { 5586400012626585110l, -5983916923809516920l, 521297947458077821l,
								3432433796993770540l }).toString(),
						new PackedString(new long[] { 7402620551147164366l, 7284615566315217407l })
									.toString(),
						false, -1, new JobFunction() {

							@Override
							public final Object apply(ProgressJobs.DialogJob progressDialog) {
								try {
									try {
										final ProgressJobs.DialogJob progressDialogLoc = progressDialog;
										File fileLoc = f;
										Experiment<?> experiment = Presentation.this
													.getExperiment();
										Engine engine = experiment.getEngine();
										// The engine is paused, then the write and the read mutex
										// are taken in the same order ClickThread uses, so the
										// model does not change while it is serialized.
										engine.pause();
										synchronized (engine.mutexModelWrite) {
											synchronized (engine.mutexModelRead) {
												DataOutputStream dout = null;
												ObjectOutputStream oos = null;
												final AtomicBoolean willShowSizeMessage = new AtomicBoolean(
															false);
												try {
													OutputStream streamLoc = new FileOutputStream(fileLoc);
													// Size reporting is added only when a progress
													// dialog exists to show it.
													if (progressDialogLoc != null) {
														streamLoc = new CountingOutputStream(
																	streamLoc) {

															private static final long MEGABYTE = 1024l * 1024l;

															// First report comes at 5 MB written, then one per
															// further whole megabyte.
															private long nextWarningBytes = 5l * MEGABYTE;

															@Override
															public final void onCountChanged(long count) {
																if (count < nextWarningBytes) return;
																final String message = new PackedString(
																			new long[] { 3798375822632598376l,
																					-4029831106463894793l, 2915017044548749254l,
																					-2623822333209911301l, 3634507378910536355l })
																				.toString()
																				+ (count / MEGABYTE)
																				+ new PackedString(
																						new long[] { 2896632931990438424l, -6159904159408576911l,
																								-5484922269679529556l })
																							.toString();
																progressDialogLoc.reportMessage(message);
																willShowSizeMessage.set(true);
																// Moves the threshold past the current count, so one
																// large write reports once: at 7.3 MB the next
																// report waits for 8 MB.
																while (count >= nextWarningBytes) {
																	nextWarningBytes += MEGABYTE;
																}
															}
														};
													}
													// The plain header, a UTF text with the version and
													// a newline followed by the major and minor version
													// ints, goes straight to the counting stream.
													dout = new DataOutputStream(streamLoc);
													dout.writeUTF(String.valueOf(SnapshotUtils.decodedText)
																+ Version.CURRENT + "\n");
													dout.writeInt(Version.CURRENT.getMajor());
													dout.writeInt(Version.CURRENT.getMinor());
													dout.flush();
													// Cleared after flushing so the finally block does
													// not close the file stream that the gzip object
													// stream still needs.
													dout = null;
													// Everything after the header is gzip-compressed
													// Java serialization on the same underlying file
													// stream.
													oos = new ObjectOutputStream(new GZIPOutputStream(
																new BufferedOutputStream(streamLoc)));
													// The flag test is repeated here, after the file has
													// been opened and the header written.
													if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags
																& 0xc) == 0) {
														RuntimeException re = new RuntimeException(new PackedString(
																	new long[] { 4188529901287761744l, 3917285260343466362l,
																			8673060360021364733l, 6355754344105126076l,
																			5102625730201408743l, -8659584648464621079l,
																			2055154302022478892l, 554286406784140036l,
																			-4402326213696867472l }).toString());
														StackTraceElement[] stack = re.getStackTrace();
														re.setStackTrace(stack.length > 0
																	? new StackTraceElement[] { stack[stack.length - 1] }
																	: stack);
														throw re;
													}
													// Fixed order: class name, engine, experiment, shown
													// presentable, offsetX, offsetY, zoom, then the
													// panel's own data; a loader must read back in
													// exactly this order.
													oos.writeUTF(experiment.getClass().getName());
													oos.writeObject(engine);
													oos.writeObject(experiment);
													oos.writeObject(panel.getPresentable());
													oos.writeInt(panel.getOffsetX());
													oos.writeInt(panel.getOffsetY());
													oos.writeDouble(panel.getZoom());
													panel.write(oos);
												} finally {
													// dout is non-null only if the header step failed;
													// closing oos closes the gzip, buffer and file
													// streams beneath it.
													if (dout != null) dout.close();
													if (oos != null) oos.close();
													// A closing message is reported only if at least one
													// size report was made.
													if (willShowSizeMessage.get()) progressDialogLoc
																.reportMessage(new PackedString(
																			new long[] { 3370845985258667295l, -334008140690596608l,
																					4547768799264575866l, 7466553006981543620l,
																					5049312489277597964l }).toString());
													System.gc();
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										throw e;
									}
									return Boolean.TRUE;
								} catch (Throwable t) {
									// The checked-exception case passes through rethrow, so the
									// job's caller receives the original exception.
									throw rethrow(t);
								}
							}

							// Rethrows a checked exception without declaring it
							@SuppressWarnings("unchecked")
							private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
								throw (T) thrown;
							}
						});
		} finally {
			getContainer().setCursor(defaultCursor);
		}
	}

	/**
	 * Null is rejected, and a listener that is already registered is not added again. The
	 * presentation back-reference set here is what lets notifyErrorListeners remove a listener
	 * flagged autoRemove.
	 */
	public final void addSnapshotEventListener(SnapshotEventListener l) {
		if (l == null) throw new IllegalArgumentException("listener should be not null");
		synchronized (snapshotListeners) {
			if (!snapshotListeners.contains(l)) {
				snapshotListeners.add(l);
				if ((((ExecutionMode) getExperiment().getEngine().getVMethods()).flags & 0xc) == 0) {
					RuntimeException re = new RuntimeException(new PackedString(
								new long[] { -8723810923304416702l, 8719692146957190863l, 3600786199302647693l,
										8339060430233236115l, -1874023347592700947l, -5154108593939577816l,
										395071713662573474l, 8702049924855976669l, -8866404487195821562l }).toString());
					StackTraceElement[] stack = re.getStackTrace();
					re.setStackTrace(stack.length > 0 ? new StackTraceElement[] { stack[stack.length - 1] } : stack);
					throw re;
				}
				l.presentation = this;
			}
		}
	}

	/**
	 * Removing a listener that is not registered, or null, leaves the list unchanged.
	 */
	public final void removeSnapshotEventListener(SnapshotEventListener l) {
		synchronized (snapshotListeners) {
			snapshotListeners.remove(l);
		}
	}

	/**
	 * Copies the list under its lock so callers iterate without holding it.
	 */
	final SnapshotEventListener[] getSnapshotListeners() {
		SnapshotEventListener[] snapshotListeners2;
		synchronized (snapshotListeners) {
			snapshotListeners2 = this.snapshotListeners
						.toArray(new SnapshotEventListener[this.snapshotListeners.size()]);
		}
		return snapshotListeners2;
	}

	/**
	 * Listeners flagged autoRemove are unregistered before they are told about the error. This
	 * is safe because the loop runs over a copy.
	 */
	void notifyErrorListeners(String msg, Throwable t) {
		for (SnapshotEventListener l : getSnapshotListeners()) {
			if (l.autoRemove && l.presentation != null) {
				l.presentation.removeSnapshotEventListener(l);
			}
			l.errorOccured(msg, t);
		}
	}

	/**
	 * Passes the same flag test as the save and load dialogs, but throws instead of showing a
	 * dialog, with a trace cut to the outermost frame; otherwise SaveThread runs on its own thread
	 * and this returns at once.
	 */
	public final void saveSnapshot(String fileName) {
		if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
			RuntimeException re = new RuntimeException(
					new PackedString(
							new long[] { -6458227102592375101l, 6627050865020021096l, -955089332273340041l,
									4779543687993396230l, -8748694540029485409l, 6869188865582044414l, 3846822229570339029l,
									-6068223342556178215l, -6829256384500494766l }).toString());
			StackTraceElement[] stack = re.getStackTrace();
			re.setStackTrace(stack.length > 0 ? new StackTraceElement[] { stack[stack.length - 1] } : stack);
			throw re;
		}
		new SaveThread(this, fileName).start();
	}

	/**
	 * Same flag test and throw as saveSnapshot; otherwise LoadThread loads fileName on its own
	 * thread and this returns before loading completes.
	 */
	public final void loadSnapshot(String fileName) {
		if ((((ExecutionMode) experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
			RuntimeException re = new RuntimeException(
					new PackedString(
							new long[] { -5154984558397193027l, -7334570955618720015l, -1207347883749465594l,
									8022947297835778525l, -4465486427412600794l, 2686753150194610261l, -2291329609200147519l,
									5280395332082625273l, -6071825316782311297l }).toString());
			StackTraceElement[] stack = re.getStackTrace();
			re.setStackTrace(stack.length > 0 ? new StackTraceElement[] { stack[stack.length - 1] } : stack);
			throw re;
		}
		new LoadThread(this, fileName).start();
	}

	/**
	 * True only when both are active objects sharing the same non-null replicated list, such as
	 * two members of one population; every other pairing, including non-object presentables, gives
	 * false.
	 */
	private static boolean isSameReplicatedList(Presentable p1, Presentable p2) {
		if (p1 instanceof ActiveObject && p2 instanceof ActiveObject) {
			ActiveObject ao1 = (ActiveObject) p1;
			ActiveObject ao2 = (ActiveObject) p2;
			return ao1.getReplicatedList() != null && ao1.getReplicatedList() == ao2.getReplicatedList();
		}
		return false;
	}

	/**
	 * A remembered directory that no longer exists, or is not a directory, leaves the chooser at
	 * its own default.
	 */
	private void applyChooserDirectory(JFileChooser fc) {
		String dir = lastDirectory != null ? lastDirectory : System.getProperty("user.dir");
		File f = new File(dir);
		if (f.exists() && f.isDirectory()) fc.setCurrentDirectory(f);
	}

	private DateFormat getDateFormat() {
		if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
		return dateFormat;
	}

	/**
	 * Joins the throwable and each cause on new lines: a RuntimeException wrapping an IOException
	 * with message disk full gives the wrapper line, which already contains the cause's text, and
	 * then a Caused by line for the IOException.
	 */
	private static String describeChain(Throwable t) {
		String res = describeThrowable(t);
		for (Throwable p = t.getCause(); p != null; p = p.getCause())
			res += "\nCaused by: " + describeThrowable(p);
		return res;
	}

	/**
	 * An empty message counts as missing, so only the class name is shown.
	 */
	private static String describeThrowable(Throwable t) {
		return t.getMessage() != null && t.getMessage().length() > 0 ? t.getClass().getName()
					+ ": " + t.getMessage() : t.getClass().getName();
	}

	/**
	 * Runs on the caller's thread with no cursor change, unlike step and stop.
	 */
	final void runExperiment() {
		experiment.run();
		refresh();
	}

	/**
	 * Reached from the Step command on a new thread, so the wait cursor stays up while the step
	 * runs.
	 */
	private void stepExperiment() {
		getContainer().setCursor(waitCursor);
		experiment.step();
		refresh();
		getContainer().setCursor(defaultCursor);
	}

	void pauseExperiment() {
		experiment.pause();
		refresh();
	}

	/**
	 * The view switches to the experiment before it stops, so the panel is no longer showing a
	 * nested object during the stop.
	 */
	final void stopExperiment() {
		getContainer().setCursor(waitCursor);
		setPresentable(experiment);
		experiment.stop();
		refresh();
		getContainer().setCursor(defaultCursor);
	}

	/**
	 * Switches the engine between real-time and virtual-time running and refreshes the toolbar.
	 */
	private void setRealTimeMode2(boolean realTimeMode) {
		experiment.getEngine().setRealTimeMode(realTimeMode);
		toolBar.refreshState(true);
	}

	/**
	 * Doubles or halves the engine's scale within 1/512 to 512: from 1, four clicks up give 16. A
	 * value outside the range snaps to the near bound on the first click toward it, so 0.001
	 * stepped up becomes 1/512; at a bound a click away does nothing.
	 */
	private void changeRealTimeScale(boolean up) {
		Engine engine = experiment.getEngine();
		double sc = engine.getRealTimeScale();
		double newSc;
		if (up) {
			if (sc >= maxRealTimeScale) return;
			if (sc < minRealTimeScale) {
				newSc = minRealTimeScale;
			}
				else {
					newSc = sc * 2;
				}
		} else {
			if (sc <= minRealTimeScale) return;
			if (sc > maxRealTimeScale) {
				newSc = maxRealTimeScale;
			}
				else {
					newSc = sc / 2;
				}
		}
		engine.setRealTimeScale(newSc);
		toolBar.refreshState(true);
	}

	private void resetRealTimeScale() {
		Engine engine = experiment.getEngine();
		engine.setRealTimeScale(unitRealTimeScale);
		toolBar.refreshState(true);
	}

	/**
	 * Turns adaptive frame management on or off; the FramesRare and FramesFrequent commands check
	 * this setting.
	 */
	private void setAdaptiveFrames(boolean adaptive) {
		panel.setFrameManagementAdaptive(adaptive);
		toolBar.refreshState(true);
	}

	/**
	 * Moves the frame balance by the factor of 2 within 0.25 to 16, with the same snap-to-bound
	 * rule as the real-time scale: rare from 4 gives 8, frequent from 0.25 does nothing.
	 */
	private void changeFrameBalance(boolean rare) {
		double fb = panel.getFrameManagementBalance();
		double newFb;
		if (rare) {
			if (fb >= maxFrameBalance) return;
			if (fb < minFrameBalance) {
				newFb = minFrameBalance;
			}
				else {
					newFb = fb * frameBalanceFactor;
				}
		} else {
			if (fb <= minFrameBalance) return;
			if (fb > maxFrameBalance) {
				newFb = maxFrameBalance;
			}
				else {
					newFb = fb / frameBalanceFactor;
				}
		}
		panel.setFrameManagementBalance(newFb);
		toolBar.refreshState(true);
	}

	/**
	 * Works in tenths of a frame per second so the fixed ladder 0.1, 0.5, 1, 2, 5, 10, 15, and up
	 * to 50 compares exactly.
	 */
	private void changeFrameRate(boolean fast) {
		double fr = panel.getFrameRate();
		int mult10FR = (int) Math.round(fr * 10.0d);
		int newMult10FR;
		int min = 1;
		int max = 500;
		if (fast) {
			// Off the ladder, steps are 50 tenths: 7 fps faster gives 12, slower gives 2, and from
			// 2 a slower click gives 1.
			if (mult10FR >= max) return;
			if (mult10FR < min) newMult10FR = min;
				else if (mult10FR == 1) newMult10FR = 5;
				else if (mult10FR == 5) newMult10FR = 10;
				else if (mult10FR == 10) newMult10FR = 20;
				else if (mult10FR == 20) newMult10FR = 50;
				else newMult10FR = mult10FR + 50;
		} else {
			// From 5 fps, slower follows the ladder to 2 and then 1; rates above 50 fps snap down
			// to 50 on the first slower click.
			if (mult10FR <= min) return;
			if (mult10FR > max) newMult10FR = max;
				else if (mult10FR == 50) newMult10FR = 20;
				else if (mult10FR == 20) newMult10FR = 10;
				else if (mult10FR == 10) newMult10FR = 5;
				else if (mult10FR == 5) newMult10FR = 1;
				else newMult10FR = mult10FR - 50;
		}
		panel.setFrameRate(newMult10FR / 10.0d);
		toolBar.refreshState(true);
	}

	/**
	 * Applies the anti-aliasing setting to the panel and refreshes the toolbar.
	 */
	private void setAntiAliasing(boolean antiAliasingEnabled) {
		panel.setAntiAliasingEnabled(antiAliasingEnabled);
		toolBar.refreshState(true);
	}

	/**
	 * Applies up to steps zoom steps in one direction: 0.5 at or above 1 and 0.25 below, so 1
	 * zooms in to 1.5 and out to 0.75. A step that finds the zoom already at a bound ends the
	 * method before setZoom.
	 */
	final void zoomBy(int steps, boolean inOut) {
		if (!zoomEnabled) return;
		double zoom = panel.getZoom();
		for (int i = 1; i <= steps; i++) {
			if (inOut) {
				if (zoom >= maxZoom) return;
				if (zoom < minZoom) {
					zoom = minZoom;
				}
					else {
						zoom += zoom >= unitZoom ? 0.5 : 0.25;
					}
			} else {
				if (zoom <= minZoom) return;
				if (zoom > maxZoom) {
					zoom = maxZoom;
				}
					else {
						zoom -= zoom <= unitZoom ? 0.25 : 0.5;
					}
			}
		}
		// Clamps after the loop since a step may overshoot a bound, for example 9.75 plus 0.5.
		if (zoom > maxZoom) {
			zoom = maxZoom;
		} else if (zoom < minZoom) zoom = minZoom;
		panel.setZoom(zoom);
		if (zoom <= minZoom || zoom >= maxZoom) toolBar.requestFocus();
		toolBar.refreshState(true);
	}

	/**
	 * Resets the panel to its home view and refreshes the toolbar.
	 */
	final void resetView() {
		panel.goHome();
		toolBar.refreshState(true);
	}

	/**
	 * Only frames created in application mode can go full screen; asking for the state already in
	 * effect does nothing.
	 */
	final void toggleFullScreen(boolean on) {
		if (mode != MODE_APPLICATION) return;
		JFrame frame = (JFrame) container;
		if (on && !fullScreen) {
			savedLocation = frame.getLocation();
			savedSize = frame.getSize();
			savedExtendedState = frame.getExtendedState();
			savedPanelSize = panel.getSize();
			// A frame must be made non-displayable with dispose before setUndecorated may change
			// its decoration, then pack makes it displayable again.
			frame.dispose();
			frame.setUndecorated(true);
			frame.pack();
			// When the toolkit cannot maximize a frame (and a display exists), the frame is sized
			// to the whole screen by hand.
			if (!GraphicsEnvironment.isHeadless()
						&& !Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH)) {
				Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
				frame.setLocation(0, 0);
				frame.setSize(size.width, size.height);
			} else {
				frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
			toolBar.setVisible(false);
			statusBar.setVisible(false);
			frame.setVisible(true);
			this.fullScreen = true;
			// Shifts the offsets by half the size gained, keeping the content centred: a panel of
			// 800 by 600 in a 1920 by 1080 frame moves the offsets by 560 and 240.
			int ofsx = panel.getOffsetX() + (frame.getWidth() - savedPanelSize.width) / 2;
			int ofsy = panel.getOffsetY() + (frame.getHeight() - savedPanelSize.height) / 2;
			panel.setOffsets(ofsx, ofsy);
		} else if (!on && fullScreen) {
			// Leaving goes through the same dispose and setUndecorated cycle, restores the saved
			// geometry and shows the bars, but resets the offsets to zero instead of undoing the
			// shift.
			frame.dispose();
			frame.setUndecorated(false);
			frame.pack();
			frame.setLocation(savedLocation);
			frame.setSize(savedSize);
			frame.setExtendedState(savedExtendedState);
			frame.setVisible(true);
			toolBar.setVisible(true);
			statusBar.setVisible(true);
			fullScreen = false;
			toolBar.refreshState(true);
			panel.setOffsets(0, 0);
		} else return;
	}

	/**
	 * In applet mode the applet context opens the page in a new browser window; otherwise
	 * BrowserLauncher opens it and any failure is only printed to standard error.
	 */
	private void openWebsite() {
		String url = "http://www.simengine.example";
		if (mode == MODE_APPLET) {
			URL u = null;
			try {
				u = new URL(url);
			} catch (MalformedURLException e) {
				System.out.println("Could not form URL: " + url);
			}
			((JApplet) container).getAppletContext().showDocument(u, "_blank");
		} else {
			try {
				BrowserLauncher.openUrl(url);
			} catch (Throwable t) {
				System.err.println(t.getMessage());
			}
		}
	}

	/**
	 * The 32- and 48-pixel icons are loaded once and reused; the list always holds the three sizes
	 * from small to large.
	 */
	private List<Image> getFrameIcons() {
		if (frameIcon32 == null) frameIcon32 = new ImageIcon(this.getClass().getResource("frame_icon32.gif"));
		if (frameIcon48 == null) frameIcon48 = new ImageIcon(this.getClass().getResource("frame_icon48.gif"));
		List<Image> res = new ArrayList<Image>(3);
		res.add(frameIcon.getImage());
		res.add(frameIcon32.getImage());
		res.add(frameIcon48.getImage());
		return res;
	}

	/**
	 * Runs the click on a new daemon thread so the caller is not blocked waiting for the engine
	 * locks; the toolbar and panel are refreshed right away, not when the click handler finishes.
	 */
	final void handleClick(double x, double y, int clickType) {
		ClickThread ct = new ClickThread(x, y, clickType);
		ct.start();
		toolBar.refreshState(true);
		panel.refreshView();
	}

	/**
	 * Refreshes the toolbar and status bar with false, the counterpart of the true passed by
	 * refresh.
	 */
	final void disableControls() {
		toolBar.refreshState(false);
		statusBar.refreshState(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// selected is read only from toggle buttons and check menu items; for all other sources it
		// stays false, which matters for VT, AdaptiveFR, AntiAliasing and FullScreen.
		Object source = e.getSource();
		boolean selected = false;
		if (source instanceof ToggleToolButton) {
			ToggleToolButton tb = (ToggleToolButton) source;
			selected = tb.isSelected();
		} else if (source instanceof CheckMenuItem) {
			CheckMenuItem cmi = (CheckMenuItem) source;
			selected = cmi.isSelected();
		}
		String cmd = e.getActionCommand();
		// Carries out the same steps as openExperimentResults: flag test, chooser, stop,
		// SnapshotSaver job, then a return to the experiment view.
		if (cmd == "OpenExperimentResults") {
			Presentation pres = this;
			if ((((ExecutionMode) pres.experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
				pres.showErrorDialog(
					new PackedString(
							new long[] { -7071725726507278027l, -7871596113411434748l, -5611161468853669104l,
									1478878553985427944l, 8330573118064164960l, -7361208952212627593l, 558534171312114642l,
									-6356158628322036405l }).toString(),
					new PackedString(new long[] { -3433211604716734507l, -7474561410303995280l, 2991378854044544345l,
							5192879331072639374l, -3538448823775648485l }).toString());
			} else {
				try {
					final JFileChooser fc = new JFileChooser();
					pres.applyChooserDirectory(fc);
					fc.setDialogTitle(
						new PackedString(
								new long[] { -9091830951677783327l, 3948526511358207292l, 4318208313189259773l,
										-6172708633671833425l }).toString());
					fc.setAcceptAllFileFilterUsed(false);
					ExtensionFileFilter filter = new ExtensionFileFilter(
								new PackedString(
										new long[] { -8188355969624306512l, -8834111491363618323l, -5632290512735289508l,
												5794289147715438509l, 6370814208701044884l }).toString(),
								new PackedString(
										new long[] { -3990457969496310036l, 4112094255465351301l })
											.toString());
					fc.addChoosableFileFilter(filter);
					fc.setFileFilter(filter);
					if (fc.showOpenDialog(pres.getContainer()) != JFileChooser.APPROVE_OPTION) return;
					File file = fc.getSelectedFile();
					if (fc.getFileFilter() instanceof ExtensionFileFilter) file = ((ExtensionFileFilter) fc
								.getFileFilter()).withExtension(file);
					pres.lastDirectory = file.getParent();
					pres.getContainer().setCursor(waitCursor);
					pres.stopExperiment();
					ProgressJobs.runWithProgress(
								pres.getContainer(),
								new PackedString(
										new long[] { 6493436142748218724l, -5302440057717955482l, 6100315303283239847l,
												6407149272760925214l, 7705529544006105749l }).toString(),
								new PackedString(new long[] { -4118294869738639178l, 6394819803270435265l })
											.toString(),
								false, -1, new SnapshotSaver(pres, file));
				} catch (Throwable t) {
					pres.showErrorDialog(describeChain(t),
								new PackedString(new long[] { -2115292398744312224l, 5161573700033008553l })
											.toString());
				}
				pres.setPresentable(pres.experiment);
				pres.refresh();
				pres.getContainer().setCursor(defaultCursor);
			}
		} else if (cmd == "SaveExperimentResults") {
			saveExperimentResults();
		} else if (cmd == "Open") {
			Presentation pres = this;
			if ((((ExecutionMode) pres.experiment.getEngine().getVMethods()).flags & 0xc) == 0) {
				pres.showErrorDialog(
					new PackedString(
							new long[] { -137308058959713626l, 7508720703623623167l, -4151050984566470847l,
									5863416155077980415l, 8104009606875809939l, -8556083935024542886l, 6367698587537032957l,
									5050248596736631082l }).toString(),
					new PackedString(new long[] { 1798830652863064827l, -3766544846258037682l, 3609961895693658466l,
							2806486423744501659l, 6178426960241264023l }).toString());
			} else {
				File file = null;
				try {
					final JFileChooser fc = new JFileChooser();
					pres.applyChooserDirectory(fc);
					fc.setDialogTitle(
						new PackedString(
								new long[] { 218000282845970042l, 3624753664042545044l, -1217894245979590384l,
										6330194727084178016l }).toString());
					fc.setAcceptAllFileFilterUsed(false);
					ExtensionFileFilter filter = new ExtensionFileFilter(
								new PackedString(
										new long[] { -3216581090100391563l, 6438891165748109443l, -5303617502942096343l,
												5613852998143672387l, 7959381922211395734l }).toString(),
								new PackedString(
										new long[] { -8750385364245846796l, 5133889899782531451l })
											.toString());
					fc.addChoosableFileFilter(filter);
					fc.setFileFilter(filter);
					if (fc.showOpenDialog(pres.getContainer()) == JFileChooser.APPROVE_OPTION) {
						file = fc.getSelectedFile();
						if (fc.getFileFilter() instanceof ExtensionFileFilter) file = ((ExtensionFileFilter) fc
									.getFileFilter()).withExtension(file);
					} else {
						return;
					}
				} catch (Throwable t) {
					pres.showErrorDialog(describeChain(t),
								new PackedString(new long[] { -5076173388906898490l, 6772947885974367641l })
											.toString());
					t.printStackTrace();
					return;
				}
				pres.lastDirectory = file.getParent();
				try {
					pres.restoreFromStream(new FileInputStream(file), file.length());
				} catch (Throwable t) {
					String msg = new PackedString(
								new long[] { 2490009242666474908l, 3791344179179099810l, 6969734311454215694l,
										-1254172253612422253l, 8061085654162141258l, 636639865130909641l,
										-6646665516758259039l, -4692986079587386113l }).toString()
										+ describeChain(t);
					boolean isFileNotFound = t instanceof FileNotFoundException;
					if (!isFileNotFound) msg += new PackedString(
									new long[] { 630904577448271682l, 8873721013420411231l, 2105624464303874821l,
											2100144413645767867l, 8731291738119672544l, -1648083002813481915l,
											6659273033312270608l, -8616701413661247718l, -7750030076090998397l,
											-7965461914474641142l, 5146841936114938872l, -5631242211640447123l,
											-4947648171523894952l, -2505946722481460478l, -3123971249793985923l }).toString();
					pres.showErrorDialog(msg,
								new PackedString(new long[] { 5167273891004671370l, -2407124865247400800l })
											.toString());
				}
			}
		} else if (cmd == "Save") {
			saveModel();
		} else if (cmd == "Run") {
			// Run is called on the listener's own thread, while Step, Pause and Stop each start a
			// new thread so the listener returns at once.
			runExperiment();
		} else if (cmd == "Step") {
			new Thread() {

				@Override
				public final void run() {
					stepExperiment();
				}
			}.start();
		} else if (cmd == "Pause") {
			new Thread() {

				@Override
				public final void run() {
					pauseExperiment();
				}
			}.start();
		} else if (cmd == "Stop") {
			new Thread() {

				@Override
				public final void run() {
					stopExperiment();
				}
			}.start();
		} else if (cmd == "RTScaleX1") {
			// Switches to real time and sets the scale to 1 in one command.
			setRealTimeMode2(true);
			experiment.getEngine().setRealTimeScale(unitRealTimeScale);
			toolBar.refreshState(true);
		} else if (cmd == "SlowDown") {
			changeRealTimeScale(false);
		} else if (cmd == "SpeedUp") {
			changeRealTimeScale(true);
		} else if (cmd == "VT") {
			// A selected VT control means virtual time, so real-time mode is set to the opposite.
			setRealTimeMode2(!selected);
		} else if (cmd == "Refresh") {
			refresh();
		} else if (cmd == "AdaptiveFR") {
			panel.setFrameManagementAdaptive(selected);
			toolBar.refreshState(true);
		} else if (cmd == "FramesRare") {
			// With adaptive frames on, rarer frames raise the balance; with them off, the fixed
			// frame rate is lowered instead.
			if (panel.isFrameManagementAdaptive()) {
				changeFrameBalance(true);
			} else
				changeFrameRate(false);
		} else if (cmd == "FramesFrequent") {
			// The reverse of FramesRare: a lower balance, or a higher fixed rate.
			if (panel.isFrameManagementAdaptive()) {
				changeFrameBalance(false);
			} else
				changeFrameRate(true);
		} else if (cmd == "AntiAliasing") {
			panel.setAntiAliasingEnabled(selected);
			toolBar.refreshState(true);
		} else if (cmd == "ZoomOut") {
			zoomBy(1, false);
		} else if (cmd == "ZoomIn") {
			zoomBy(1, true);
		} else if (cmd == "Home") {
			resetView();
		} else if (cmd == "FullScreen") {
			toggleFullScreen(selected);
		} else if (cmd == "LevelTop") {
			setPresentable(experiment);
		} else if (cmd == "LevelUp") {
			// Climbs one level: the shown presentable must be an active object, and one without an
			// owner leads back to the experiment.
			Presentable p = panel.getPresentable();
			if (!assertionsDisabled && !(p instanceof ActiveObject)) throw new AssertionError();
			ActiveObject ao = (ActiveObject) p;
			ActiveObject owner = ao.getOwner();
			setPresentable(owner == null ? experiment : owner);
		} else if (cmd == "CustomizeToolBar") {
			toolBar.showSectionsMenu();
		} else if (cmd == "CustomizeStatusBar") {
			statusBar.showSectionsMenu();
		} else if (cmd == "Logo") {
			// The same page-opening steps as openWebsite.
			String url = "http://www.simengine.example";
			if (mode == MODE_APPLET) {
				URL u = null;
				try {
					u = new URL(url);
				} catch (MalformedURLException e2) {
					System.out.println("Could not form URL: " + url);
				}
				((JApplet) container).getAppletContext().showDocument(u, "_blank");
			} else {
				try {
					BrowserLauncher.openUrl(url);
				} catch (Throwable t) {
					System.err.println(t.getMessage());
				}
			}
		} else if (cmd == "GC") System.gc();
	}

	/**
	 * Carries one click's coordinates and click type from handleClick to a background daemon
	 * thread that cannot keep the JVM alive.
	 */
	private final class ClickThread extends Thread {

		private final double x;

		private final double y;

		private final int mode;

		private Presentation presentation;

		ClickThread(double x, double y, int mode) {
			super();
			presentation = Presentation.this;
			setName("SimEngine user click handler");
			setDaemon(true);
			this.x = x;
			this.y = y;
			this.mode = mode;
		}

		@Override
		public final void run() {
			presentation.getContainer().setCursor(waitCursor);
			Engine engine = presentation.experiment.getEngine();
			try {
				// Locks in the same write-then-read order as writeModelFile, so a click and a
				// model save never wait on each other in reverse order.
				synchronized (engine.mutexModelWrite) {
					synchronized (engine.mutexModelRead) {
						Presentable p = presentation.panel.getPresentable();
						// The model handler runs before the presentation handler, both on whatever
						// presentable is shown when the thread gets the locks.
						p.onClickModelAt(presentation.panel, x, y, mode, false);
						p.onClickPresentationAt(x, y, false);
					}
				}
			} catch (Throwable t) {
				// Any failure is shown in an error dialog and printed; the default cursor is
				// restored afterwards either way.
				presentation.showErrorDialog(t.toString(), "Error in mouse click action");
				t.printStackTrace();
			}
			presentation.getContainer().setCursor(defaultCursor);
		}
	}

	/**
	 * Check menu item wired to the enclosing Presentation, so choosing it reaches actionPerformed
	 * with the given command and its selected state.
	 */
	final class CheckMenuItem extends JCheckBoxMenuItem {

		private static final long serialVersionUID = -3993520023190423164L;

		private Presentation presentation;

		CheckMenuItem(String text, Icon icon, String command) {
			super(text, icon);
			addActionListener(Presentation.this);
			setActionCommand(command);
		}
	}

	/**
	 * Plain toolbar button with the shared margin, wired to the enclosing Presentation; selected
	 * stays false for its commands.
	 */
	final class ToolButton extends JButton {

		private static final long serialVersionUID = 4333162980551090461L;

		private Presentation presentation;

		ToolButton(ImageIcon icon, String command, String tooltip) {
			super();
			setIcon(icon);
			setMargin(buttonMargin);
			setActionCommand(command);
			addActionListener(Presentation.this);
			setToolTipText(tooltip);
		}
	}

	/**
	 * Plain menu item wired to the enclosing Presentation with the given action command.
	 */
	final class MenuItem extends JMenuItem {

		private static final long serialVersionUID = 5003051668694833607L;

		private Presentation presentation;

		MenuItem(String text, Icon icon, String command) {
			super(text, icon);
			addActionListener(Presentation.this);
			setActionCommand(command);
		}
	}

	/**
	 * Toolbar toggle button whose selected state actionPerformed reads, for example to decide
	 * whether FullScreen turns full screen on or off.
	 */
	final class ToggleToolButton extends JToggleButton {

		private static final long serialVersionUID = -4366197616639733732L;

		private Presentation presentation;

		ToggleToolButton(ImageIcon icon, String command, String tooltip) {
			super();
			setIcon(icon);
			setMargin(buttonMargin);
			setActionCommand(command);
			addActionListener(Presentation.this);
			setToolTipText(tooltip);
		}
	}
}
