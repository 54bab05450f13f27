/*
 * Shows a callout on a presentation Panel that displays the live value of one named field of a
 * Presentable, either as inspected text or as a chart. The component's bounds hold both the
 * rounded body and a tip pointing back to a model-space anchor; offsetX and offsetY give the
 * body's pixel displacement from that anchor, and the getScreen, getOuter and getVisible helpers
 * convert between the two. updateContent refreshes the value through reflection, feeds chart
 * samples and hands Swing changes to the event dispatch thread. Mouse input arrives through the
 * dragArea child and drives hover highlights, moving, resizing, switching views and closing.
 * saveState and create carry the layout through a serializable BubbleState.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.HyperArray;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.analysis.Chart2DPlot;
import com.xj.anylogic.engine.analysis.DataSet;
import com.xj.anylogic.engine.analysis.Plot;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Serves as its own listener for both popup menu items and for mouse events on dragArea, so each
 * handler works in body-relative pixel coordinates.
 */
class WatchBubble extends JPanel implements ActionListener, MouseListener, MouseMotionListener {
	private static final long serialVersionUID = -5214374250518938914L;

	/** The object being watched */
	private final Presentable target;
	
	/** The field in the above object whose value should be displayed */
	private final String fieldName;
	
	/** model-units X and Y coordinates corresponding to the position of this bubble's pin */
	private double modelX, modelY;
	
	/** Whether this bubble is keeping up with its model X and Y attachment point. Initially true. */
	private boolean anchored = true;
	
	/** Horizontal and vertical offset in pixels from model X and Y attachment point */
	private int offsetX, offsetY;
	
	/** This bubble's current size in pixels, not including the anchor tip */
	private int width, height;
	
	/** Whether the watched field value is numeric or array and a graph of it can therefore be shown */
	private boolean numericValue = false;
	
	/** Whatever component is current (textual or graphic display of value), or null */
	private JComponent content;
	
	/** Popup menu for the Copy and Close functions */
	private final JPopupMenu popupMenu;
	
	/** Component behind the content that receives the bubble's mouse events */
	private final JComponent dragArea;
	
	/** Location in the parent's coordinates of the initial mouse press */
	private int dragStartX, dragStartY;
	
	/** This bubble's position and size when the drag operation started */
	private int startOffsetX, startOffsetY, startWidth, startHeight;
	
	/** Whether we're in the middle of an unpinned move or a resize, or neither */
	private boolean resizing = false, moving = false;
	
	/**
	 * Set by mouseMoved and cleared by mouseExited; paintComponent reads them to highlight the
	 * title, the buttons and the resize handle.
	 */
	private boolean	hoverTitle = false,
					hoverPlotButton = false,
					hoverCloseButton = false,
					hoverResizeHandle = false;
	
	/** Reused for drawing the tip of the bubble */
	private int[] polygonX = new int[3];
	private int[] polygonY = new int[3];
	
	/**
	 * borderColor and dimColor are darker shades of fillColor; backgroundColor fills the text view
	 * and the time-series chart.
	 */
	private static final Color fillColor = UtilitiesColor.YELLOW,
							borderColor = fillColor.darker().darker(),
							dimColor = fillColor.darker(),
							backgroundColor = new Color(255, 255, 153);
	private static final BasicStroke	thinStroke = new BasicStroke(0.5f),
										thickStroke = new BasicStroke(1.5f);
	
	/**
	 * Pixel layout: the title row is BUTTON_SIZE tall and sits PADDING from the top, and the
	 * content starts GAP below it.
	 */
	private static final int CORNER_RADIUS = 22,
							PADDING = 6,
							BUTTON_SIZE = 11,
							GAP = 2,
							HANDLE_SIZE = 4,
							MIN_WIDTH = 68,
							MIN_HEIGHT = 40;
	
	/**
	 * Cap only the size the constructor picks from the content's preferred size; a manual resize
	 * is limited by MIN_WIDTH and MIN_HEIGHT alone.
	 */
	private static final int MAX_AUTO_WIDTH = 300,
							MAX_AUTO_HEIGHT = 200;
	
	/**
	 * The text views are built on the first showView(true) and chartView on the first
	 * showView(false); both are kept afterwards, so switching views reuses them.
	 */
	private JScrollPane textScroll;
	private JTextArea textArea;
	private JComponent chartView;
	
	/**
	 * Non-null only when the chart was built from a "_ds_" data set field; updateContent then
	 * calls plot.update instead of taking samples.
	 */
	private Plot plot;
	
	/**
	 * Model time of the last sample given to TimeSeriesView; negative infinity makes the first
	 * call take a sample. updateInterval stays 0 unless the constructor sets it, and with 0 every
	 * call takes a sample.
	 */
	private double lastUpdate = Double.NEGATIVE_INFINITY,
					updateInterval;
	
	/**
	 * Capacity of the TimeSeriesView ring buffer, and the number of samples the constructor
	 * spreads over a finite run.
	 */
	private static final int	maxSamples = 500;

	
	/** Container for the state of created bubbles, which can be saved and restored */
	static final class BubbleState implements Serializable {
		private static final long serialVersionUID = -8505365301769070380L;
		/**
		 * create does not read this class name; the target is passed to it separately.
		 */
		String presentableClass;
		String fieldName;
		double modelX, modelY;
		int offsetX, offsetY, width, height;
		/**
		 * Passed straight to showView by create: true restores the text view, false restores the
		 * chart.
		 */
		boolean textMode;
	}
	
	/**
	 * The bubble must be added to the parent before any layout, because getScreenX, getScreenY and
	 * paintComponent cast getParent() to Panel.
	 */
	WatchBubble(Panel parent, double modelX, double modelY, Presentable target, String fieldName) {
		assert SwingUtilities.isEventDispatchThread();
		
		this.modelX = modelX;
		this.modelY = modelY;
		this.target = target;
		this.fieldName = fieldName;
		
		parent.add(this);
		parent.setComponentZOrder(this, 0);
		
		// The initial offset of 20 by 20 places the body below and to the right of the anchor.
		offsetX = 20;
		offsetY = 20;
		
		setOpaque(false);
		setLayout(null);
		
		// An empty component the size of the body. It sits under the content in z-order, so clicks
		// on the title, the buttons or the border reach this object's mouse handlers.
		dragArea = new JComponent() {
			private static final long serialVersionUID = -3885310422902519078L;
		};
		dragArea.addMouseListener(this);
		dragArea.addMouseMotionListener(this);
		add(dragArea);
		
		popupMenu = new JPopupMenu();
		
		JMenuItem mi;
		mi = new JMenuItem("Copy", parent.presentation.copyIcon);
		mi.addActionListener(this);
		popupMenu.add(mi);
		popupMenu.addSeparator();
		mi = new JMenuItem("Close", parent.presentation.closeIcon);
		mi.addActionListener(this);
		popupMenu.add(mi);
		
		// Only ActiveObject targets are tested here; other targets keep numericValue false, which
		// leaves the plot button dimmed and inactive.
		if (target instanceof ActiveObject) {
			try {
				Field f = target.getClass().getDeclaredField(fieldName);
				Object value = f.get(target);
				
				numericValue = value instanceof HyperArray || value instanceof Number;
				
				Engine model = target.getEngine();
				
				double	stopTime = model.getStopTime(),
						startTime = model.getStartTime(),
						duration = stopTime - startTime;
				// An unbounded run samples every 0.2 model time units; a finite run spreads
				// maxSamples samples over its length, e.g. start 0 and stop 1000 gives 1000 / 500
				// = 2.
				if (duration == Double.POSITIVE_INFINITY) {
					updateInterval = 0.2;
				} else {
					updateInterval = duration / maxSamples;
				}
			} catch (Throwable t) {
				numericValue = false;
			}
		}
		
		// Starts in text mode; showView also calls updateContent, so the preferred size below
		// reflects the current value text.
		showView(true);
		
		Dimension d = content.getPreferredSize();
		// Example: a preferred width of 150 gives 12 + 150 = 162; a preferred width of 400 is
		// capped at 300.
		width = (int) Utilities.limit(MIN_WIDTH, 2*PADDING + d.width, MAX_AUTO_WIDTH);
		
		// When the width hits the cap the text needs a horizontal scrollbar, so its height is
		// added to the height; a new JScrollBar supplies that height if the content is not a
		// scroll pane.
		JScrollBar h = null;
		if (width == MAX_AUTO_WIDTH && content instanceof JScrollPane) {
			h = ((JScrollPane) content).getHorizontalScrollBar();
		}
		
		if (width == MAX_AUTO_WIDTH && h == null) {
			h = new JScrollBar(JScrollBar.HORIZONTAL);
		}
		
		// Example: a preferred height of 16 gives 12 + 11 + 2 + 16 = 41, plus the scrollbar height
		// if the width was capped, then limited to 40..200.
		height = (int) Utilities.limit(MIN_HEIGHT,
				2*PADDING + BUTTON_SIZE + GAP + d.height
				+ (width == MAX_AUTO_WIDTH ? h.getPreferredSize().height : 0), MAX_AUTO_HEIGHT);
		
		// The size includes the offset because the bounds span from the anchor to the far edge of
		// the body. AWT routes setSize through setBounds, so the override below also lays out
		// dragArea and content. The location is set later by updateContent.
		setSize(offsetX + width, offsetY + height);
		
		validate();
	}
	
	/**
	 * Builds a bubble with default geometry and then overwrites it. It is unpinned so isAnchoredAt
	 * never matches a restored bubble. setBounds is called again because the saved offsets and
	 * size change both the position and the outer size.
	 */
	static WatchBubble create(Panel parent, Presentable target, BubbleState state) {
		assert SwingUtilities.isEventDispatchThread();
		
		WatchBubble bubble = new WatchBubble(parent, state.modelX, state.modelY, target, state.fieldName);
		bubble.unpin();
		bubble.offsetX = state.offsetX;
		bubble.offsetY = state.offsetY;
		bubble.width = state.width;
		bubble.height = state.height;
		bubble.setBounds(bubble.getScreenX(), bubble.getScreenY(), 
				bubble.getOuterWidth(), bubble.getOuterHeight());
		
		// The constructor has already shown text, so this only switches when the saved state was
		// chart mode.
		bubble.showView(state.textMode);
		
		return bubble;
	}
	
	final void updateContent() {
		
		// A closed bubble has no parent; returning here also protects the Panel casts in
		// getScreenX and getScreenY.
		if (getParent() == null) return;
		
		final String text;
		// Tests whether the text view was ever built, not whether it is on screen, so the text is
		// also refreshed while the chart is shown.
		if (textArea != null) {
			String s;
			try {
				s = Utilities.inspectOf(readField(target, fieldName));
			} catch (Exception e) {
				// Non-public fields get a short message; any other failure shows "N/A" with the
				// target class and the exception.
				s = e instanceof IllegalAccessException 
						? "Can't inspect:\nAccess not public"
						: "N/A" + "\n" + target.getClass() + "\n" + e;
			}
			
			text = s;
		} else {
			text = null;
		}
		
		// Samples are limited to one per updateInterval of model time, counted from the last
		// successful sample.
		if (chartView instanceof TimeSeriesView) {
			ActiveObject ao = (ActiveObject) target;
			double now = ao.time();
			if (now - lastUpdate >= updateInterval) {
				try {
					Field f = target.getClass().getDeclaredField(fieldName);
					Object value = f.get(target);
					// A HyperArray adds one value per element, one per series; any other value is
					// cast to Number. A failure here is swallowed and leaves lastUpdate unchanged,
					// so the next call tries again.
					if (value instanceof HyperArray) {
						((TimeSeriesView) chartView).addSamples(
								((HyperArray) value).getData(), now);
					} else {
						((TimeSeriesView) chartView).addValue(
								((Number) value).doubleValue(), now);
					}
					lastUpdate = now;
				} catch (Exception e) {}
			}
		} else if (plot != null) {
			// Data set charts hold their own data, so they only need refreshing.
			plot.update();
		}
		
		// Swing changes are made directly on the dispatch thread and queued otherwise. The queued
		// task checks the parent again because the bubble may be closed before it runs.
		if (SwingUtilities.isEventDispatchThread()) {
			if (text != null) textArea.setText(text);
			// Recomputes the screen position from the model anchor, so the bubble follows any
			// change in the Panel's model-to-screen mapping.
			setLocation(getScreenX(), getScreenY());
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					if (getParent() == null) return;
					if (text != null) textArea.setText(text);
					setLocation(getScreenX(), getScreenY());
				}
			});
		}
	}
	
	/**
	 * Walks up past anonymous subclasses because getDeclaredField only sees fields declared by
	 * that exact class. A non-public field is made accessible just for the read and then reset.
	 * Lookup and access exceptions pass up to updateContent, which turns them into the shown text.
	 */
	static Object readField(Presentable p, String fieldName)
			throws IllegalAccessException, NoSuchFieldException {
		Class c = p.getClass();
		while (c.isAnonymousClass()) {
			c = c.getSuperclass();
		}
		final Field field = c.getDeclaredField(fieldName);
		boolean needsHack = !Modifier.isPublic(field.getModifiers());
		if (needsHack) field.setAccessible(true);
		Object value = field.get(p);
		if (needsHack) field.setAccessible(false);
		return value;
	}
	
	final Presentable getTarget() {
		return target;
	}
	
	/**
	 * Overrides Component.getName to return the watched field's name.
	 */
	public String getName() {
		return fieldName;
	}
	
	/**
	 * The parent is repainted so the area the bubble covered is redrawn. The close button and the
	 * Close menu item both come here.
	 */
	private void removeFromParent() {
		Container parent = getParent();
		parent.remove(this);
		parent.repaint();
	}
	
	final void unpin() {
		anchored = false;
	}
	
	/**
	 * Uses exact double comparison, so it matches only the exact coordinates the bubble was
	 * created with.
	 */
	final boolean isAnchoredAt(double x, double y) {
		return anchored && modelX == x && modelY == y;
	}
	
	/**
	 * Builds the requested view on first use, then swaps it in as content if it is not already
	 * shown.
	 */
	private void showView(boolean text) {
		if (text && textScroll == null) {
			// Text mode requested but no text view built yet
			textArea = new JTextArea();
			textArea.setBackground(backgroundColor);
			textArea.setForeground(UtilitiesColor.BLACK);
			textArea.setFont(PresentationDefaults.TEXT_FONT);
			textArea.setEditable(false);
			// With no highlighter, selections are not painted; Copy still works through selectAll
			// and copy.
			textArea.setHighlighter(null);
			textArea.setComponentPopupMenu(popupMenu);
			textScroll = new JScrollPane(textArea);
			textScroll.getViewport().setBackground(null);
			textScroll.setBackground(backgroundColor);
			textScroll.setBorder(BorderFactory.createEmptyBorder());
		} else if (!text && chartView == null) {
			try {
				Field dsField = null;
				try {
					// A companion field named "_ds_" plus the field name, if present, holds the
					// data set or data sets to chart through Plot.
					dsField = target.getClass().getDeclaredField("_ds_" + fieldName);
				} catch (Exception e) {
					// Not every watched field has a data set field
				}
				
				DataSet[] dsArray = null;
				DataSet ds = null;
				
				List<DataSet>		dataSets = null;
				List<String>		names = null;
				List<Chart2DPlot.Appearance>	appearances = null;
				
				Object value;
				if (dsField != null) {
					try {
						value = dsField.get(target);
						
						// Any value that is not a single DataSet is cast to DataSet[]; if that
						// cast fails, the catch below leaves chartView null and the time-series
						// view is used instead.
						boolean isArray = !(value instanceof DataSet);
						
						if (isArray) {
							dsArray = (DataSet[]) value;
							
							dataSets = new ArrayList<DataSet>(dsArray.length);
							names = new ArrayList<String>(dsArray.length);
							appearances = new ArrayList<Chart2DPlot.Appearance>(dsArray.length);
						} else {
							ds = (DataSet) value;
							
							dataSets = new ArrayList<DataSet>(1);
							names = new ArrayList<String>(1);
							appearances = new ArrayList<Chart2DPlot.Appearance>(1);
						}
						
						if (isArray) {
							Field f = target.getClass().getDeclaredField(fieldName);
							value = f.get(target);
							
							StringBuilder nameAfter = new StringBuilder(fieldName);
							
							// Each position is split mixed-radix with the first dimension varying
							// fastest. Example: dimensions of size 2 and 3, position 4: 4 % 2 = 0,
							// then 2 % 3 = 2, giving the field name followed by the first
							// dimension's index name at 0 and the second's at 2.
							if (value instanceof HyperArray) {
								com.xj.anylogic.engine.Dimension[] dimensions = ((HyperArray) value).getDimensions();
								for (int i=0; i < dsArray.length; i++) {
									int i_ = i;
									for (com.xj.anylogic.engine.Dimension d : dimensions) {
										nameAfter.append('[');
										nameAfter.append(d.getIndexNameByPosition(i_ % d.size()));
										i_ /= d.size();
										nameAfter.append(']');
									}
									names.add(nameAfter.toString());
									// Cuts the builder back to the bare field name for the next
									// entry.
									nameAfter.delete(fieldName.length(), nameAfter.length());
								}
							}
							
							// Positions that got no dimension-based name, such as every position
							// of a non-HyperArray value, get numeric suffixes like x[0] and x[1].
							for (int i=names.size(); i < dsArray.length; i++) {
								nameAfter.append('[').append(i).append(']');
								names.add(nameAfter.toString());
								nameAfter.delete(fieldName.length(), nameAfter.length());
							}
							
							for (int i=0; i < dsArray.length; i++) {
								dataSets.add(dsArray[i]);
								// Hues start at 0.6 and step by 1/n; getHSBColor uses only the
								// fractional part, so they wrap. Example with 4 sets: 0.6, 0.85,
								// 0.1, 0.35.
								appearances.add(new Chart2DPlot.Appearance(
										Color.getHSBColor(0.6f + (float) i / dsArray.length, 1, 0.7f),
											true, 1, 0.5f, 0));
							}
						} else {
							dataSets.add(ds);
							names.add(fieldName);
							appearances.add(new Chart2DPlot.Appearance(
									Color.getHSBColor(0.6f, 1, 0.7f),
										true, 1, 0.5f, 0));
						}
						
						// Apart from the data lists, only the plot height (65 versus 80) and one
						// later argument depend on isArray.
						plot = new Plot(target, false,
								0, 0, 100, 100,
								fillColor, null, 10, 10, 80, isArray ? 65 : 80,
								backgroundColor, borderColor, UtilitiesColor.black, 15, (isArray ? 1 : 0), 0, 0.0, 0.0, 0, 0.0, 0.0,
								1, 1, borderColor, UtilitiesColor.black,
								dataSets, names, appearances);
						
						chartView = plot.getJComponent();
					} catch (Exception e) {}
				}
				
				// Reached when there is no data set field or building the plot failed; the field
				// itself is then sampled, with one series per HyperArray element.
				if (chartView == null) {
					Field f = target.getClass().getDeclaredField(fieldName);
					value = f.get(target);
					
					int seriesCount = value instanceof HyperArray ? ((HyperArray) value).getData().length : 1;
					chartView = new TimeSeriesView(seriesCount);
				}
				
				// The popup menu is attached to whichever chart was built, so right-clicking the
				// chart offers Copy and Close.
				chartView.setComponentPopupMenu(popupMenu);
			} catch (Exception e) {}
		}
		
		JComponent c = text ? textScroll : chartView;
		
		// The new view is placed at z-order 0 above dragArea, so it gets its own mouse events. It
		// is filled with data before it is laid out.
		if (content != c) {
			if (content != null) remove(content);
			add(c);
			setComponentZOrder(c, 0);
			content = c;
			
			updateContent();
			layoutContent();
		}
	}
	
	/**
	 * Captures the current content, then places it on the dispatch thread, now or later, because
	 * setBounds and showView may be called from other threads.
	 */
	private void layoutContent() {
		final JComponent c;
		if ((c = content) == null) {
			return;
		}
		
		if (SwingUtilities.isEventDispatchThread()) {
			placeContent(c);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					placeContent(c);
				}
			});
		}
	}
	
	/**
	 * Fills the body below the title row. Example: for a body of 200 by 100, the content is 188 by
	 * 75 and starts 19 px below the body top.
	 */
	private void placeContent(JComponent c) {
		c.setBounds(getVisibleX() + PADDING,
				getVisibleY() + PADDING + BUTTON_SIZE + GAP,
				width - PADDING - PADDING,
				height - PADDING - PADDING - BUTTON_SIZE - GAP);
		
		c.validate();
	}
	
	/**
	 * Draws the bubble's background and other graphical elements, positioning them in
	 * accordance with this bubble's instance variables (offsetX, offsetY, width, height,
	 * hoverTitle, hoverPlotButton, etc.). Does not draw the bubble's content or its dragArea,
	 * which are separate child components.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		
		// Follows the parent Panel's anti-aliasing setting, so the bubble matches the rest of the
		// drawing.
		boolean aa = ((Panel) getParent()).isAntiAliasingEnabled();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				aa ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		
		// Moves the origin to the body's top-left corner, so the tip and the buttons are drawn in
		// body coordinates; this is undone at the end.
		g2d.translate(getVisibleX(), getVisibleY());
		
		g2d.setStroke(thinStroke);
		
		// Border of full bubble
		g2d.setColor(borderColor);
		g2d.drawRoundRect(0, 0, width-1, height-1, CORNER_RADIUS, CORNER_RADIUS);
		
		// Tip plus border of tip
		if (offsetX > 0 || offsetX < -width || offsetY > 0 || offsetY < -height) {
			// When the anchor is on a diagonal from the body, the base runs across that diagonal.
			// Example: offsets 20 and 20 put the anchor up-left, and the base runs from (w/2+7,
			// h/2-7) to (w/2-7, h/2+7).
			if ((offsetX >= 0 && offsetY >= 0) || (offsetX <= -width && offsetY <= -height)) {
				polygonX[0] = width / 2 + 7;
				polygonY[0] = height / 2 - 7;
				polygonX[2] = width / 2 - 7;
				polygonY[2] = height / 2 + 7;
			} else if ((offsetX <= -width && offsetY >= 0) || (offsetX >= 0 && offsetY <= -height)) {
				polygonX[0] = width / 2 - 7;
				polygonY[0] = height / 2 - 7;
				polygonX[2] = width / 2 + 7;
				polygonY[2] = height / 2 + 7;
			} else if (-width <= offsetX && offsetX <= 0) {
				// X changes, Y is constant

				polygonX[0] = width / 2 - 7;
				polygonY[0] = height / 2;
				polygonX[2] = width / 2 + 7;
				polygonY[2] = height / 2;
			} else if (-height <= offsetY && offsetY <= 0) {
				// Y changes, X is constant
				
				polygonX[0] = width / 2;
				polygonY[0] = height / 2 - 7;
				polygonX[2] = width / 2;
				polygonY[2] = height / 2 + 7;
			}
			// The tip point is the anchor in body coordinates, e.g. (-20, -20) for offsets of 20.
			polygonX[1] = -offsetX;
			polygonY[1] = -offsetY;
			g2d.setColor(fillColor);
			g2d.fillPolygon(polygonX, polygonY, 3);
			g2d.setColor(borderColor);
			g2d.drawPolyline(polygonX, polygonY, 3);
		}
		
		// Background
		g2d.setColor(fillColor);
		// The body is filled after the tip, so it covers the base of the tip and only the part
		// outside the body stays visible.
		g2d.fillRoundRect(1, 1, width-2, height-2, CORNER_RADIUS, CORNER_RADIUS);
		
		// Plot button
		int x = width - PADDING - BUTTON_SIZE - GAP - BUTTON_SIZE;
		// Green means the button is hovered and usable; dimColor means the value is not numeric
		// and the button does nothing.
		if (hoverPlotButton && numericValue) {
			g2d.setColor(UtilitiesColor.LIME_GREEN);
			g2d.fillRect(x, PADDING, BUTTON_SIZE, BUTTON_SIZE);
		}
		g2d.setColor(numericValue ? (hoverPlotButton ? fillColor : borderColor) : dimColor);
		g2d.setStroke(PresentationDefaults.buttonStroke());
		g2d.drawRect(x+1, PADDING+1, BUTTON_SIZE-3, BUTTON_SIZE-3);
		// The icon shows what a click switches to: a sloped line (chart) while text is shown, and
		// text lines while the chart is shown.
		if (content == textScroll) {
			// Plot button icon
			g2d.drawLine(x+1, PADDING+BUTTON_SIZE-3, x+BUTTON_SIZE-GAP, PADDING+3);
		} else {
			g2d.drawLine(x+2, PADDING+3, x+BUTTON_SIZE-5, PADDING+3);
			g2d.drawLine(x+2, PADDING+5, x+BUTTON_SIZE-7, PADDING+5);
			g2d.drawLine(x+2, PADDING+7, x+BUTTON_SIZE-6, PADDING+7);
		}
		
		// Close button
		x = width - PADDING - BUTTON_SIZE;
		if (hoverCloseButton) {
			g2d.setColor(UtilitiesColor.RED);
			g2d.fillRect(x, PADDING, BUTTON_SIZE, BUTTON_SIZE);
		}
		g2d.setColor(hoverCloseButton ? fillColor : borderColor);
		g2d.setStroke(thickStroke);
		g2d.drawLine(x+2, PADDING+2, x+BUTTON_SIZE-3, PADDING+BUTTON_SIZE-3);
		g2d.drawLine(x+2, PADDING+BUTTON_SIZE-3, x+BUTTON_SIZE-3, PADDING+2);
		
		// Resize handle
		int s = hoverResizeHandle || resizing ? 15 : BUTTON_SIZE;
		if (hoverResizeHandle || resizing) {
			g2d.setColor(UtilitiesColor.ROYAL_BLUE);
		} else {
			g2d.setColor(borderColor);
		}
		g2d.fillRect(width-s, height-4, s, 4);
		g2d.fillRect(width-4, height-s, 4, s);
		
		x = PADDING;
		int y = PADDING;
		// The title leaves room for two buttons and their gaps; e.g. width 200 gives 200 - 12 - 11
		// - 2 - 11 - 2 = 162.
		int w = width - PADDING - PADDING - BUTTON_SIZE - GAP - BUTTON_SIZE - GAP;
		int h = BUTTON_SIZE;
		
		// Drag area
		if (hoverTitle || moving) {
			g2d.setColor(UtilitiesColor.GOLD);
			g2d.fillRect(x, y, w, h);
		}
		
		// Name field
		g2d.setColor(UtilitiesColor.BLACK);
		g2d.setFont(PresentationDefaults.TITLE_FONT);
		// The clip stops a long field name from running under the buttons.
		g2d.setClip(x, y, w, h);
		g2d.drawString(fieldName, x + 1, y + BUTTON_SIZE-2);
		g2d.setClip(null);
		
		g2d.translate(-getVisibleX(), -getVisibleY());
	}
	
	/** Re-lays out this bubble's dragArea and content based on this bubble's current bounds */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x,  y, width, height);
		
		// Uses this.width and this.height, the body size, not the outer size passed in, so
		// dragArea covers the body but not the tip.
		dragArea.setBounds(getVisibleX(), getVisibleY(), this.width, this.height);
		
		layoutContent();
	}
	
	/**
	 * Brings the bubble to the front. The press point is stored in parent coordinates (event point
	 * plus body offset plus bubble position), so later deltas stay correct while the bubble itself
	 * moves. A press outside the handle and the title starts neither a move nor a resize.
	 */
	public void mousePressed(MouseEvent e) {
		getParent().setComponentZOrder(this, 0);
		getParent().repaint();
		
		int x = e.getX();
		int y = e.getY();
		dragStartX = e.getX() + getVisibleX() + getX();
		dragStartY = e.getY() + getVisibleY() + getY();
		startOffsetX = offsetX;
		startOffsetY = offsetY;
		startWidth = width;
		startHeight = height;
		
		if (isOverResizeHandle(x, y)) {
			resizing = true;
		} else if (isOverTitle(x, y)) {
			moving = true;
		}
	}
	
	/**
	 * Applies the final drag position first, then ends any move or resize.
	 */
	public void mouseReleased(MouseEvent e) {
		mouseDragged(e);
		
		if (!getCursor().equals(Presentation.defaultCursor)) {
			setCursor(Presentation.defaultCursor);
		}
		
		resizing = false;
		moving = false;
	}
	
	/**
	 * The plot button works only for numeric values; it shows text when the chart is displayed and
	 * the chart otherwise.
	 */
	public void mouseClicked(MouseEvent e) {
		int x = e.getX(), y = e.getY();
		
		if (isOverPlotButton(x, y) && numericValue) {
			showView(content != textScroll);
		} else if (isOverCloseButton(x, y)) {
			removeFromParent();
		}
	}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {
		if (hoverTitle || hoverPlotButton || hoverCloseButton || hoverResizeHandle) {
			hoverTitle = hoverPlotButton = hoverCloseButton = hoverResizeHandle = false;
			setCursor(Presentation.defaultCursor);
			repaint();
		}
	}
	
	/**
	 * Example: a press at parent x 300 and a pointer at 340 gives dx 40. A resize makes width
	 * startWidth + 40, never below 68. A move shifts only the offset, so the anchor stays fixed
	 * and the tip stretches.
	 */
	public void mouseDragged(MouseEvent e) {
		// Compute how much the mouse has moved since the mouse-down
		int dx = e.getX() + getVisibleX() + getX() - dragStartX;
		int dy = (e.getY() + getVisibleY() + getY() - dragStartY);
		
		// No net movement changes nothing, so a plain click keeps the size and position.
		if (dx == 0 && dy == 0) return;
		
		if (resizing) {
			if (!getCursor().equals(Presentation.resizeCursor)) {
				setCursor(Presentation.resizeCursor);
			}
			
			width = Math.max(MIN_WIDTH, startWidth + dx);
			height = Math.max(MIN_HEIGHT, startHeight + dy);
			
			setSize(getOuterWidth(), getOuterHeight());
			repaint();
		} else if (moving) {
			if (!getCursor().equals(Presentation.moveCursor)) {
				setCursor(Presentation.moveCursor);
			}
			
			offsetX = startOffsetX + dx;
			offsetY = startOffsetY + dy;
			
			// Uses setBounds, not setSize, because a changing offset can change both the bubble's
			// position and its outer size.
			setBounds(getScreenX(), getScreenY(), getOuterWidth(), getOuterHeight());
		}
	}
	
	/**
	 * Repaints only when a hover flag changes. The resize-handle check runs last, so its cursor
	 * wins when both flags change on the same move.
	 */
	public void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		
		boolean repaint = false, newValue;
		
		newValue = isOverTitle(x, y);
		if (newValue != hoverTitle) {
			hoverTitle = newValue;
			repaint = true;
			setCursor(hoverTitle ? Presentation.moveCursor : Presentation.defaultCursor);
		}
		
		newValue = isOverPlotButton(x, y);
		if (newValue != hoverPlotButton) {
			hoverPlotButton = newValue;
			repaint = true;
		}
		
		newValue = isOverCloseButton(x, y);
		if (newValue != hoverCloseButton) {
			hoverCloseButton = newValue;
			repaint = true;
		}
		
		newValue = isOverResizeHandle(x, y);
		if (newValue != hoverResizeHandle) {
			hoverResizeHandle = newValue;
			repaint = true;
			setCursor(hoverResizeHandle ? Presentation.resizeCursor : Presentation.defaultCursor);
		}
		
		if (repaint) repaint();
	}
	
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// The commands are the menu item labels. Text is copied whole; a plot copies itself; a
		// time-series view copies its toString rows.
		if (command == "Copy") {
			if (content == textScroll) {
				textArea.selectAll();
				textArea.copy();
			} else if (plot != null) {
				plot.copyToClipboard();
			} else {
				Utilities.copyToClipboard(chartView.toString());
			}
		} else if (command == "Close") {
			removeFromParent();
		}
	}
	
	/**
	 * Returns the pixels-ordinate at which the bubble's content rectangle begins,
	 * relative to the west-most pixels-ordinate of this bubble's interactive zone.
	 * This bubble's content rectangle (including the anchor tip, if present) may
	 * begin to the north and west of its interactive zone.
	 */
	private int getVisibleX() {
		if (offsetX <= 0) return 0;
		
		return offsetX;
	}
	
	/**
	 * The Y version of getVisibleX: the body's top inside the bubble's bounds, which is greater
	 * than zero when the tip extends above it.
	 */
	private int getVisibleY() {
		if (offsetY <= 0) return 0;
		
		return offsetY;
	}
	
	/**
	 * Returns the X ordinate of the pixel at which this bubble's content begins, including
	 * any anchor tip pointing south and west of the bubble.
	 */
	private int getScreenX() {
		// Example: anchor at screen x 100 and offsetX -150 put the bounds' left edge at -50; a
		// positive offset keeps the left edge at the anchor.
		return ((Panel) getParent()).xToScreen(modelX) + (offsetX >= 0 ? 0 : offsetX);
	}
	
	private int getScreenY() {
		return ((Panel) getParent()).yToScreen(modelY) + (offsetY >= 0 ? 0 : offsetY);
	}
	
	/**
	 * Returns the width in pixels of the bubble, including any anchor tip,
	 * as it should appear to be on-screen
	 */
	private int getOuterWidth() {
		// Example with width 100: offset 20 gives 120; offset -50 gives 100, because the anchor is
		// within the body's span; offset -150 gives 150, because the tip reaches past the body to
		// the anchor.
		if (offsetX >= 0) {
			return offsetX + width;
		} else if (offsetX >= -width) {
			return width;
		} else {
			return -offsetX;
		}
	}
	
	/**
	 * Height version of getOuterWidth, with the same three cases along Y.
	 */
	private int getOuterHeight() {
		if (offsetY >= 0) {
			return offsetY + height;
		} else if (offsetY >= -height) {
			return height;
		} else {
			return -offsetY;
		}
	}
	
	/**
	 * Returns true if the specified point in the drag area's coordinate system
	 * is in this bubble's title drag area. The point (0, 0) is the top-left corner of
	 * the bubble's visible area.
	 */
	private boolean isOverTitle(int x, int y) {
		// The bounds are inclusive, so the zone is one pixel larger on each far edge than the
		// painted title highlight.
		if (PADDING <= x && x <= width - PADDING - BUTTON_SIZE - GAP -
					BUTTON_SIZE - GAP
				&& PADDING <= y && y <= PADDING + BUTTON_SIZE)
			return true;
		
		return false;
	}
	
	private boolean isOverPlotButton(int x, int y) {
		if (width - PADDING - BUTTON_SIZE - GAP - BUTTON_SIZE <= x && x <= width - PADDING - BUTTON_SIZE - GAP
				&& PADDING <= y && y <= PADDING + BUTTON_SIZE)
			return true;
		
		return false;
	}
	
	private boolean isOverCloseButton(int x, int y) {
		if (width - PADDING - BUTTON_SIZE <= x && x <= width - PADDING
				&& PADDING <= y && y <= PADDING + BUTTON_SIZE)
			return true;
		
		return false;
	}
	
	/**
	 * The zone is a square at the bottom-right corner, 15 px on each side with inclusive bounds,
	 * larger than the painted handle.
	 */
	private boolean isOverResizeHandle(int x, int y) {
		if (width - BUTTON_SIZE - HANDLE_SIZE <= x && x <= width
				&& height - BUTTON_SIZE - HANDLE_SIZE <= y && y <= height)
			return true;
		
		return false;
	}
	
	/**
	 * textMode records which view is on screen. anchored is not saved; create unpins every
	 * restored bubble.
	 */
	final BubbleState saveState() {
		BubbleState state = new BubbleState();
		state.presentableClass = target.getClass().getName();
		state.fieldName = fieldName;
		state.modelX = modelX;
		state.modelY = modelY;
		state.offsetX = offsetX;
		state.offsetY = offsetY;
		state.width = width;
		state.height = height;
		state.textMode = content == textScroll;
		return state;
	}
	
	/**
	 * Keeps up to maxSamples time-stamped rows in a ring buffer, one column per series, and draws
	 * each series as a line scaled to the running minimum and maximum.
	 */
	private final class TimeSeriesView extends JComponent implements MouseListener {
		private static final long serialVersionUID = 2899140505131674205L;

		/** Each double[] is a set of samples taken at the same time */
		double[][] samples;
		
		/**
		 * Sample times, running in parallel with the rows of samples.
		 */
		double[] times = new double[maxSamples];
		
		private Color[] seriesColors;
		
		/**
		 * Next write position in the ring buffer; once full, also the oldest sample.
		 * While not full, it is the number of samples recorded.
		 */
		int head = 0;
		
		/**
		 * Set to true when this time series view becomes full; once true, it stays true
		 */
		boolean full = false;
		
		/**
		 * Widened by every sample added, including ones later overwritten, so the vertical scale
		 * never shrinks.
		 */
		double minValue = Double.POSITIVE_INFINITY,
				maxValue = Double.NEGATIVE_INFINITY;
		
		/**
		 * Copies only samples[head].length values, so value is expected to hold one entry per
		 * series.
		 */
		final void addSamples(double[] value, double time) {
			if (full || head > 0) {
				// Index of the newest row; adding maxSamples keeps it non-negative, e.g. head 0
				// after a wrap gives 499.
				int i = (maxSamples + head - 1) % maxSamples;
				if (Arrays.equals(value, samples[i])
						&& time == times[i]) {
					// Skip a sample identical in values and time to the last one
					return;
				}
			}
			
			for (double sample : value) {
				if (sample < minValue)
					minValue = sample;
				if (maxValue < sample)
					maxValue = sample;
			}
			
			// Copies the values, so later changes to the caller's array do not alter stored rows.
			System.arraycopy(value, 0, samples[head], 0, samples[head].length);
			times[head] = time;
			
			head++;
			if (head == maxSamples) {
				full = true;
				head = 0;
			}
			
			repaint();
		}
		
		final void addValue(double value, double time) {
			if (full || head > 0) {
				int i = (maxSamples + head - 1) % maxSamples;
				if (value == samples[i][0] && time == times[i]) {
					return;
				}
			}
			
			if (value < minValue)
				minValue = value;
			if (maxValue < value)
				maxValue = value;
			
			samples[head][0] = value;
			times[head] = time;
			
			head++;
			if (head == maxSamples) {
				full = true;
				head = 0;
			}
			
			repaint();
		}
		
		/**
		 * Lists rows from oldest to newest, each as the time followed by tab-separated values;
		 * returns null when nothing was recorded.
		 */
		public final String toString() {
			if (!full && head == 0) return null;
			
			String s = "";
			// The loop starts at the oldest row (head once full, else 0) and stops after end, the
			// newest; e.g. not full with head 3 gives rows 0, 1 and 2.
			for (int i=full ? head : 0, end=(maxSamples + head - 1) % maxSamples; true; i=(i+1)%maxSamples) {
				s += times[i];
				
				for (double d : samples[i]) {
					s += "\t" + d;
				}
				
				s += '\n';
				
				if (i == end) break;
			}
			
			return s;
		}
		
		TimeSeriesView(int seriesCount) {
			samples = new double[maxSamples][seriesCount];
			
			seriesColors = new Color[seriesCount];
			for (int i=0; i < seriesCount; i++) {
				// Uses the same hue spread as the data set chart colours, so series look alike in
				// both chart kinds.
				seriesColors[i] = Color.getHSBColor(0.6f + (float) i / seriesCount, 1, 0.7f);
			}
			
			addMouseListener(this);
		}
		
		public final void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			Graphics2D g2d = (Graphics2D) g;
			
			int w = getWidth();
			
			// h1 leaves a 10 px strip at the bottom for the time labels.
			int h = getHeight(),
				h1 = h - 10;
			
			g2d.setColor(backgroundColor);
			g2d.fillRect(0, 0, w-1, h1-1);
			
			g2d.setStroke(thinStroke);
			
			g2d.setColor(dimColor);
			g2d.drawRect(0, 0, w-1, h1-1);
			
			// At least two rows are needed to draw a segment.
			if (!full && head < 2) {
				return;
			}
			
			g2d.setClip(0, 0, w-1, h-1);
			
			int	iStart = full ? head : 0,
				iEnd = (maxSamples + head - 1) % maxSamples;
			
			// When all times or all values are equal the scale is 0, so every point falls on x 0
			// or on the middle line, and nothing divides by zero.
			double	timeSpan = times[iEnd] - times[iStart],
					wScale = timeSpan == 0 ? 0 : (double) w / timeSpan;
			
			double	values = maxValue - minValue,
					hScale = maxValue == minValue ? 0 : (double) h1 / values;
			
			g2d.setStroke(thinStroke);
			
			g2d.setColor(UtilitiesColor.DARK_BLUE);
			
			int	i = iStart,
				j,
				x1,
				y1i,
				x2,
				y2i;
			
			do {
				j = (i + 1) % maxSamples;
				
				x1 = (int) ((times[i] - times[iStart]) * wScale);
				x2 = (int) ((times[j] - times[iStart]) * wScale);
				
				for (int k=0; k < samples[0].length; k++) {
					// Y is inverted so the maximum is at the top; e.g. min 0, max 10, h1 90: value
					// 5 maps to (10 - 5) * 9 = 45.
					y1i = minValue == maxValue ? h1/2 : (int) ((maxValue - samples[i][k]) * hScale);
					y2i = minValue == maxValue ? h1/2 : (int) ((maxValue - samples[j][k]) * hScale);
					
					// Segments that would have zero length are skipped.
					if (x2 != x1 || y2i != y1i) {
						g2d.setColor(seriesColors[k]);
						g2d.drawLine(x1, y1i, x2, y2i);
					}
				}
				
				i = j;
			} while (j != iEnd);
			
			g2d.setFont(PresentationDefaults.SMALL_FONT);
			g2d.setColor(UtilitiesColor.BLACK);
			
			String s;
			// A flat series shows one label on its middle line; otherwise the maximum is shown at
			// the top and the minimum near the bottom.
			if (minValue == maxValue) {
				s = Utilities.format(maxValue);
				g2d.drawString(s, 2, h1/2 - 3);
			} else {
				s = Utilities.format(maxValue);
				g2d.drawString(s, 2, 10);
				s = Utilities.format(minValue);
				g2d.drawString(s, 2, h-13);
			}
			
			s = Utilities.format(times[iStart]);
			g2d.drawString(s, 2, h-2);
			
			FontRenderContext frc = g2d.getFontRenderContext();
			s = Utilities.format(times[iEnd]);
			// Subtracts the rendered string width so the end time is right-aligned 2 px from the
			// edge.
			g2d.drawString(s, w-(int) g2d.getFont().getStringBounds(s, frc).getWidth() - 2, h-2);
			
			g2d.setClip(null);
		}
		
		public final void mousePressed(MouseEvent e) {}
		public final void mouseReleased(MouseEvent e) {}
		public final void mouseClicked(MouseEvent e) {}
		public final void mouseEntered(MouseEvent e) {}
		public final void mouseExited(MouseEvent e) {}
	}
	
	
}
