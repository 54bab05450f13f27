package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Presentable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The canvas in the middle of the window. It draws the shown presentable (presentation layer, then
 * model layer) at the current zoom and offsets, keeps its controls and inspect bubbles as child
 * components (null layout), turns mouse clicks into model clicks, and draws its frames on a frame
 * loop while it is on screen.
 */
public class Panel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = -2470245146398374612L;

	final Presentation presentation;

	/**
	 * Volatile because the frame loop reads it while the event dispatch thread changes it.
	 */
	private volatile Presentable presentable;

	private volatile double zoom = 1;

	private volatile int offsetX, offsetY;

	private boolean panningEnabled = true;

	private volatile boolean frameManagementAdaptive = true;

	/** Drawing : simulation share of the CPU in adaptive mode, 0.25 to 16 */
	private volatile double frameManagementBalance = 1;

	/** Frames per second in fixed mode, 0.1 to 50 */
	private volatile double frameRate = 25;

	private volatile boolean antiAliasingEnabled = true;

	private final ShapeControlManager shapeControlManager = new ShapeControlManager(this);

	/** Duration of the last frame drawn, in milliseconds */
	volatile long lastPaintMillis;

	/** The frame shown, and the image the next frame is drawn into */
	private transient volatile BufferedImage frame, nextFrame;

	private transient volatile FrameLoop frameLoop;

	/** Mouse position and offsets when the current drag started */
	private int pressX, pressY, pressOffsetX, pressOffsetY;

	Panel(Presentation presentation) {
		super(null);
		this.presentation = presentation;
		setBackground(Color.WHITE);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	public Presentable getPresentable() {
		return presentable;
	}

	/**
	 * Bubbles watching another object are dropped; controls of the old object go at the next
	 * frame, when they are no longer confirmed.
	 */
	public void showPresentable(Presentable p) {
		presentable = p;
		// getComponents returns an array, so removing children inside this loop does not disturb
		// the walk.
		for (Component c : getComponents()) {
			if (c instanceof WatchBubble && ((WatchBubble) c).getTarget() != p) remove(c);
		}
		repaint();
	}

	/**
	 * Restores default zoom and origin.
	 */
	public void goHome() {
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
		refreshView();
	}

	/**
	 * Has the frame loop draw a frame now (and then bring the bubbles up to date).
	 */
	public void refreshView() {
		// Read once into a local, since removeNotify may clear the field meanwhile.
		FrameLoop loop = frameLoop;
		if (loop != null) {
			// The flag is set under the loop's monitor, so the loop cannot miss it between its
			// check and its wait.
			synchronized (loop) {
				loop.frameRequested = true;
				loop.notify();
			}
		}
	}

	private void updateBubbles() {
		for (Component c : getComponents()) {
			if (c instanceof WatchBubble) ((WatchBubble) c).updateContent();
		}
	}

	public void setPanningEnabled(boolean enabled) {
		panningEnabled = enabled;
	}

	public boolean isPanningEnabled() {
		return panningEnabled;
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
		refreshView();
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsets(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		refreshView();
	}

	public boolean isFrameManagementAdaptive() {
		return frameManagementAdaptive;
	}

	public void setFrameManagementAdaptive(boolean adaptive) {
		frameManagementAdaptive = adaptive;
	}

	public double getFrameManagementBalance() {
		return frameManagementBalance;
	}

	public void setFrameManagementBalance(double balance) {
		frameManagementBalance = balance;
	}

	public double getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public boolean isAntiAliasingEnabled() {
		return antiAliasingEnabled;
	}

	public void setAntiAliasingEnabled(boolean enabled) {
		antiAliasingEnabled = enabled;
		refreshView();
	}

	public ShapeControlManager getShapeControlManager() {
		return shapeControlManager;
	}

	/** Model x to panel pixel */
	public int xToScreen(double x) {
		// Example: x 10 at zoom 2 and offsetX 5 gives pixel 25.
		return (int) Math.round(x * zoom) + offsetX;
	}

	public int yToScreen(double y) {
		return (int) Math.round(y * zoom) + offsetY;
	}

	/** Panel pixel to model x */
	double toModelX(int sx) {
		// Inverse of xToScreen: (25 - 5) / 2 gives 10. A zoom of 0 yields an infinite or NaN
		// result, not an exception.
		return (sx - offsetX) / zoom;
	}

	double toModelY(int sy) {
		return (sy - offsetY) / zoom;
	}

	/**
	 * Called by model code on its click thread; the bubble is made on the event dispatch thread.
	 */
	public void addInspect(double x, double y, Presentable p, String name) {
		SwingUtilities.invokeLater(new PanelTask(this, x, y, p, name));
	}

	/**
	 * A bubble already pinned at this point for the same field comes to the front; otherwise a new
	 * one opens. A request that arrives after the view moved to another object (the first click of
	 * a double click that browses) is dropped, as showPresentable drops the bubbles of the object left.
	 */
	void addItem(double x, double y, Presentable p, String name) {
		if (p != presentable) return;
		for (Component c : getComponents()) {
			if (c instanceof WatchBubble) {
				WatchBubble b = (WatchBubble) c;
				if (b.getTarget() == p && b.getName().equals(name) && b.isAnchoredAt(x, y)) {
					setComponentZOrder(b, 0);
					repaint();
					return;
				}
			}
		}
		new WatchBubble(this, x, y, p, name).updateContent();
		repaint();
	}

	/**
	 * Shows the embedded object held in the field; a collection is entered at its first element.
	 */
	public void browseEmbeddedObject(double x, double y, Presentable p, String name) {
		Object o;
		try {
			o = WatchBubble.readField(p, name);
		} catch (Exception e) {
			return;
		}
		if (o instanceof ActiveObjectCollection) {
			ActiveObjectCollection<?> collection = (ActiveObjectCollection<?>) o;
			// An empty collection gives null, which leaves the view unchanged.
			o = collection.isEmpty() ? null : collection.iterator().next();
		}
		if (o instanceof Presentable) presentation.setPresentable((Presentable) o);
	}

	/**
	 * Writes the inspect bubbles: the list of their targets, then the list of their states.
	 */
	void write(ObjectOutputStream out) throws IOException {
		List<Presentable> targets = new ArrayList<Presentable>();
		List<WatchBubble.BubbleState> states = new ArrayList<WatchBubble.BubbleState>();
		for (Component c : getComponents()) {
			if (c instanceof WatchBubble) {
				WatchBubble b = (WatchBubble) c;
				targets.add(b.getTarget());
				states.add(b.saveState());
			}
		}
		// The loader must read targets, then states; both lists have the same length and are
		// paired by index.
		out.writeObject(targets);
		out.writeObject(states);
	}

	/**
	 * Replaces the bubbles with those read back by the snapshot loader (see write).
	 */
	void restore(List targets, List states) {
		for (Component c : getComponents()) {
			if (c instanceof WatchBubble) remove(c);
		}
		// Bubbles are paired with states by index, so states needs at least as many entries as
		// targets.
		for (int i = 0; i < targets.size(); i++) {
			WatchBubble.create(this, (Presentable) targets.get(i), (WatchBubble.BubbleState) states.get(i));
		}
		repaint();
	}

	/**
	 * Shows the last frame drawn by the frame loop.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		BufferedImage image = frame;
		// Before the first frame is drawn, only the background shows.
		if (image != null) g.drawImage(image, 0, 0, null);
	}

	/**
	 * Draws a frame into an image of the panel's size, so shapes and controls see panel pixels as
	 * device space, then shows it. Runs on the frame loop, so the event dispatch thread never waits
	 * for the model.
	 */
	void drawFrame() {
		int w = getWidth(), h = getHeight();
		// A panel that has no size yet draws nothing and keeps the old frame.
		if (w <= 0 || h <= 0) return;
		BufferedImage image = nextFrame;
		// A new image is made only when there is no spare or the panel's size changed.
		if (image == null || image.getWidth() != w || image.getHeight() != h) {
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D g2 = image.createGraphics();
		try {
			drawView(g2, w, h);
		} finally {
			g2.dispose();
		}
		// The frame that was shown becomes the buffer for the next draw, so two images alternate
		// and no new image is made while the size stays the same.
		nextFrame = frame;
		frame = image;
		repaint();
	}

	/**
	 * Draws the presentable under the model read lock, so frames fall between events. The time
	 * spent drawing is kept for the frame loop.
	 */
	private void drawView(Graphics2D g2, int w, int h) {
		g2.setColor(getBackground());
		g2.fillRect(0, 0, w, h);
		Presentable p = presentable;
		if (p == null) return;
		Object aa = antiAliasingEnabled ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antiAliasingEnabled
				? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// Translate before scale, so offsets stay in pixels: model x lands at x * zoom + offsetX,
		// as in xToScreen.
		g2.translate(offsetX, offsetY);
		g2.scale(zoom, zoom);
		synchronized (p.getEngine().mutexModelRead) {
			// Timing starts once the lock is held, so time spent waiting for the model is not
			// counted.
			long start = System.currentTimeMillis();
			// Marks are cleared before drawing and components synced after, so only controls drawn
			// in this frame stay.
			shapeControlManager.clearMarks();
			p.drawPresentation(this, g2, false);
			p.drawModel(this, g2, false);
			shapeControlManager.syncComponents();
			lastPaintMillis = System.currentTimeMillis() - start;
		}
	}

	/**
	 * Wait before the next frame: in adaptive mode the last frame's duration times the balance, at
	 * most 50 frames per second; otherwise one period of the fixed frame rate.
	 */
	long frameDelay() {
		if (frameManagementAdaptive) {
			// Example: a 30 ms frame with balance 2 waits 60 ms. A very short frame waits the
			// floor set by Presentation.maxFrameRate instead.
			return Math.max(Math.round(lastPaintMillis * frameManagementBalance), Math.round(1000 / Presentation.maxFrameRate));
		}
		// A frame rate of 25 gives 40 ms; a rate of 0.1 gives 10000 ms.
		return Math.round(1000 / frameRate);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// A new loop starts each time the panel is shown; any earlier loop ends once it sees it is
		// no longer frameLoop.
		frameLoop = new FrameLoop();
		frameLoop.start();
	}

	@Override
	public void removeNotify() {
		// Clearing the field stops the loop after its current wait or frame; the thread is not
		// interrupted.
		frameLoop = null;
		super.removeNotify();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		presentation.handleClick(toModelX(e.getX()), toModelY(e.getY()), e.getClickCount());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Drag baseline: the new offset is the offset at the press plus the mouse's movement since
		// the press.
		pressX = e.getX();
		pressY = e.getY();
		pressOffsetX = offsetX;
		pressOffsetY = offsetY;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		setCursor(Presentation.defaultCursor);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!panningEnabled) return;
		setCursor(Presentation.moveCursor);
		// Example: pressed at x 100 with offsetX 20, dragged to x 130, gives offsetX 50.
		setOffsets(pressOffsetX + e.getX() - pressX, pressOffsetY + e.getY() - pressY);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int rotation = e.getWheelRotation();
		// The size of the rotation is the step count and its sign goes as the flag; a rotation of
		// -3 gives zoomBy(3, true).
		if (rotation != 0) presentation.zoomBy(Math.abs(rotation), rotation < 0);
	}

	/**
	 * Draws the frames and refreshes the bubbles and the bars (at their own rate) while the panel is
	 * on screen. A frame is drawn when the delay has passed or when refreshView asks for one.
	 */
	private final class FrameLoop extends Thread {

		/**
		 * Guarded by this loop's own monitor.
		 */
		private boolean frameRequested = false;

		FrameLoop() {
			setName("Animation frame loop");
			// A daemon thread, so the loop never keeps the JVM running.
			setDaemon(true);
		}

		@Override
		public final void run() {
			// Ends once removeNotify clears frameLoop or addNotify starts a newer loop.
			while (frameLoop == this) {
				synchronized (this) {
					try {
						// A request made while a frame was drawing leaves the flag set, so the
						// next pass skips the wait.
						if (!frameRequested) wait(frameDelay());
					} catch (InterruptedException e) {
						return;
					}
					frameRequested = false;
				}
				try {
					drawFrame();
					updateBubbles();
					presentation.disableControls();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
