/*
 * Provides the abstract base for a chart that is shown as a Swing control and keeps per-item data
 * in three parallel lists: items, supplied by the subclass, plus titles and selection flags, all
 * kept aligned by index. Construction checks the layout and then builds a ChartPanel that holds a
 * double-buffered PictureBuffer and, unless the legend position is NONE, a scrollable LegendPanel
 * of LegendItem rows. ChartPanel.setBounds rescales the design geometry in Properties to the real
 * size and places the picture and legend. refresh re-renders the buffer and repaints. Legend
 * clicks change the selection and notify the presentable on a daemon thread under the engine
 * locks, while context-menu commands go through actionPerformed. Subclasses implement paintItem
 * and call addItem for each item they append.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeControl;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * 表示图表的基类。包含维护图表组数据的功能，并且可以呈现在屏幕上。
 */
public abstract class Chart extends ShapeControl implements ActionListener {
    private static final long serialVersionUID = 1398454187009726755L;

    /**
     * Legend positions for Properties.legendPos, also used for Properties.barDirection;
     * validateLayout rejects any legend position outside these five values, and NONE means no
     * legend component is built.
     */
    public static final int NONE = 0;
    public static final int SOUTH = 1;
    public static final int WEST = 2;
    public static final int EAST = 3;
    public static final int NORTH = 4;
    /**
     * Codes stored in Properties.gridPositionX and gridPositionY.
     */
    public static final int GRID_NONE = 0;
    public static final int GRID_DEFAULT = 1;
    public static final int GRID_OPPOSITE = 2;
    /**
     * Codes stored in Properties.scaleTypeX and scaleTypeY.
     */
    public static final int SCALE_AUTO = 0;
    public static final int SCALE_FIXED = 1;
    public static final int SCALE_100_PERCENT = 2;
    public static final int POINT_NONE = 0;
    public static final int POINT_SQUARE = 1;
    public static final int POINT_CIRCLE = 2;
    public static final int POINT_TRIANGLE = 3;
    public static final int INTERPOLATION_STEP = 0;
    public static final int INTERPOLATION_LINEAR = 1;
    protected static final Color gainsboroColor = UtilitiesColor.GAINSBORO;
    protected static final Color whiteSmokeColor = UtilitiesColor.WHITE_SMOKE;
    protected static final Color selectedTextColor = UtilitiesColor.WHITE;
    /**
     * Shared formatter with one fractional digit; English symbols force '.' as the separator
     * whatever the default locale, so 3.14159 gives "3.1" and 1234.56 gives "1234.6" because the
     * pattern has no grouping.
     */
    protected static final DecimalFormat decimalFormat = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Context with no transform, no antialiasing and fractional metrics, used by
     * LegendPanel.layoutItems to measure legend text widths without needing a Graphics object.
     */
    private static final FontRenderContext fontRenderContext = new FontRenderContext(null, false, true);
    /**
     * Legend row metrics in pixels: each row is rowHeight tall, its text starts at textOffsetX so
     * the marker drawn by paintItem fits to its left, the baseline sits at textBaseline,
     * textPadding is added after the widest text, and inset is the margin of the selection
     * highlight.
     */
    private static int rowHeight = 20;
    private static int textOffsetX = 22;
    private static int textBaseline = 14;
    private static int textPadding = 5;
    private static int inset = 2;

    /**
     * Root component returned by getJComponent; the legend fields below stay null when legendPos
     * is NONE.
     */
    private ChartPanel panel;
    private PictureBuffer picture;
    private JScrollPane legendScrollPane;
    private LegendPanel legendPanel;
    private JPopupMenu contextMenu = new ContextMenu();

    /**
     * Fully transparent colour that renderBuffers paints with AlphaComposite.Src to wipe the back
     * buffer.
     */
    private static Color transparentColor = new Color(0, 0, 0, 0);

    private Color backgroundColor;
    private Color borderColor;
    /**
     * Design-time geometry and style; the pic* and legendPixelSize fields hold the current pixel
     * values that ChartPanel.setBounds derives from it.
     */
    protected Properties properties;
    private int legendPixelSize;

    private int picLeft;
    private int picTop;
    private int picPixelWidth;
    private int picPixelHeight;

    /**
     * Set by the subclass; titles and selected must have the same length and order, because
     * removal and selection work by shared index.
     */
    protected List<? extends ChartItem> items;
    protected List<String> titles;
    /**
     * One flag per item, appended as false by addItem and removed by doRemove.
     */
    protected List<Boolean> selected = new ArrayList<Boolean>();

    /**
     * Copies each geometry argument both into properties and into the current pixel field, so both
     * start out equal; a null title list becomes an empty list. items is not set here and is left
     * to the subclass.
     */
    public Chart(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight, Color picBackgroundColor, Color picBorderColor, Color legendTextColor, int legendPixelSize, int legendPos, List<String> titles) {
        super(presentable, isPublic, x, y, width, height);
        properties = new Properties();
        this.picLeft = properties.picOffsetX = picLeft;
        this.picTop = properties.picOffsetY = picTop;
        this.picPixelWidth = properties.picWidth = picPixelWidth;
        this.picPixelHeight = properties.picHeight = picPixelHeight;
        this.legendPixelSize = properties.legendSize = legendPixelSize;
        properties.legendPos = legendPos;
        properties.picBackgroundColor = picBackgroundColor;
        properties.picBorderColor = picBorderColor;
        properties.legendTextColor = legendTextColor;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        if (titles == null) {
            this.titles = new ArrayList<String>();
        } else {
            this.titles = titles;
        }
        // Must run last: it reads properties and the size set by the superclass, and the
        // ChartPanel it builds reads backgroundColor and borderColor assigned above.
        validateLayout();
    }

    /**
     * Renders the back buffer, swaps it in, then schedules a repaint; until the first paint
     * creates the images, renderBuffers does nothing.
     */
    public void refresh() {
        picture.renderBuffers();
        panel.repaint();
    }

    public final int getCount() {
        return items.size();
    }

    public final ChartItem get(int index) {
        return items.get(index);
    }

    public final String getTitle(int index) {
        return titles.get(index);
    }

    /**
     * Returns the removed index, or -1 when the item is absent; onItemRemoved is called with that
     * index in either case.
     */
    public final int remove(ChartItem item) {
        return removeItem(item, true);
    }

    /**
     * shouldNotify is passed on as the fromAPI flag: true for public calls, false for context-menu
     * removals.
     */
    private final int removeItem(ChartItem item, boolean shouldNotify) {
        int index = doRemove(item);
        onItemRemoved(index, shouldNotify);
        return index;
    }

    /**
     * Removes the entry at the same index from every parallel list, including the legend row,
     * whose removal re-lays out the legend. An override can drop extra per-item data but must
     * still return the index.
     */
    protected int doRemove(ChartItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            titles.remove(index);
            selected.remove(index);
            if (legendPanel != null) {
                legendPanel.remove(index);
            }
        }
        return index;
    }

    /**
     * An invalid index fails in items.get with IndexOutOfBoundsException before anything is
     * removed.
     */
    public final void remove(int index) {
        removeIndex(index, true);
    }

    private final void removeIndex(int index, boolean shouldNotify) {
        removeItem(items.get(index), shouldNotify);
    }

    /**
     * Always removes the current last item, so with three items the notifications arrive for
     * indices 2, 1 and then 0.
     */
    public void removeAll() {
        while (items.size() > 0) {
            removeItem(items.get(items.size() - 1), true);
        }
    }

    /**
     * Calls update on each item in list order; it does not refresh the display.
     */
    public void updateData() {
        for (ChartItem item : items) {
            item.update();
        }
    }

    /**
     * Writes two lines per item, its title and then its toString text; an empty chart copies and
     * returns an empty string.
     */
    public String copyToClipboard() {
        String text = "";
        for (int i = 0; i < items.size(); i++) {
            text += titles.get(i) + "\n";
            text += get(i).toString() + "\n";
        }
        Utilities.copyToClipboard(text);
        return text;
    }

    /**
     * Reads the bounds, colours, Properties object and titles from the presentable's shape
     * identified by id and index; legendPos comes from that Properties object.
     */
    public Chart(Presentable presentable, int id, int index) {
        super(presentable, id, index);
        x = this.presentable.getShapeX(id, index);
        y = this.presentable.getShapeY(id, index);
        width = this.presentable.getShapeWidth(id, index);
        height = this.presentable.getShapeHeight(id, index);
        backgroundColor = this.presentable.getShapeFillColor(id, index);
        borderColor = this.presentable.getShapeLineColor(id, index);
        properties = this.presentable.getShapeChartProperties(id, index);
        picLeft = properties.picOffsetX;
        picTop = properties.picOffsetY;
        picPixelWidth = properties.picWidth;
        picPixelHeight = properties.picHeight;
        legendPixelSize = properties.legendSize;
        titles = this.presentable.getShapeChartDataTitles(id, index);
        validateLayout();
    }

    /**
     * Throws before building anything if the picture does not fit. Example with width 400, height
     * 300, SOUTH and legendSize 50: the picture must satisfy picOffsetY + picHeight <= 250, so
     * offset 10 with height 240 passes and 241 throws. A legendSize of 300 or more throws
     * outright.
     */
    private void validateLayout() {
        if (width < 0 || height < 0) {
            throw new RuntimeException("Chart width and height must be positive");
        }
        if (properties.picOffsetX < 0 || properties.picOffsetY < 0 || properties.picWidth < 0 || properties.picHeight < 0) {
            throw new RuntimeException("Chart picture offsets and dimensions must be positive");
        }
        switch (properties.legendPos) {
            case NONE:
                if (properties.picOffsetX + properties.picWidth > width || properties.picOffsetY + properties.picHeight > height) {
                    throw new RuntimeException("Chart picture must be located within the chart dimensions");
                }
                break;
            case NORTH:
            case SOUTH:
                if (properties.legendSize >= height) {
                    throw new RuntimeException("Legend dimension must be < height");
                }
                if (properties.picOffsetX + properties.picWidth > width || properties.picOffsetY + properties.picHeight > height - properties.legendSize) {
                    throw new RuntimeException("Chart picture must be located within the chart area");
                }
                break;
            case EAST:
            case WEST:
                if (properties.legendSize >= width) {
                    throw new RuntimeException("Legend dimension must be < width");
                }
                if (properties.picOffsetX + properties.picWidth > width - properties.legendSize || properties.picOffsetY + properties.picHeight > height) {
                    throw new RuntimeException("Chart picture must be located within the chart area");
                }
                break;
            default:
                throw new RuntimeException("Invalid legend position: " + properties.legendPos);
        }

        // Components are created only after every check has passed.
        panel = new ChartPanel();
        picture = new PictureBuffer();
        panel.add(picture);
        // A null legendPanel marks a chart without a legend; addItem and getLegendText test for
        // it.
        if (properties.legendPos != NONE) {
            legendPanel = new LegendPanel();
            legendScrollPane = new JScrollPane(legendPanel);
            // When a system property, named by one packed string, contains a second packed string,
            // the legend scroll pane switches to the basic scroll-pane UI instead of the
            // look-and-feel default.
            if (System.getProperty(new PackedString(new long[] { 8807297521313816743L, -720657296367385801L }).toString()).contains(new PackedString(new long[] { 2061369932265239995L, 6265816509397241330L }).toString())) {
                legendScrollPane.setUI(new BasicScrollPaneUI());
            }
            // The scroll pane and its viewport are made transparent so the chart background shows
            // behind the legend rows.
            legendScrollPane.setBorder(BorderFactory.createEmptyBorder());
            legendScrollPane.setOpaque(false);
            legendScrollPane.setBackground(null);
            legendScrollPane.getViewport().setOpaque(false);
            legendScrollPane.getViewport().setBackground(null);
            // One wheel or arrow step scrolls the legend by exactly one row.
            legendScrollPane.getVerticalScrollBar().setUnitIncrement(rowHeight);
            legendScrollPane.getHorizontalScrollBar().setUnitIncrement(50);
            panel.add(legendScrollPane);
        }
    }

    /**
     * Refreshes only when there is no presentable or its experiment is not in the RUNNING state.
     */
    protected final void refreshIfNotRunning() {
        if (presentable == null || presentable.getExperiment().getState() != Experiment.RUNNING) {
            refresh();
        }
    }

    /**
     * Only redraws; it does not call updateData.
     */
    @Override
    public void update() {
        refresh();
    }

    @Override
    public void action() {
    }

    @Override
    public JComponent getJComponent() {
        return panel;
    }

    /**
     * Cloning with a group always throws; clone is final and delegates to the superclass.
     */
    @Override
    protected final Shape cloneWithGroup(ShapeGroup group) {
        throw new UnsupportedOperationException("Cloning of charts is not supported");
    }

    @Override
    public final Shape clone() {
        return super.clone();
    }

    /**
     * Called by renderBuffers with the graphics already moved to the picture origin and sizes
     * given in buffer pixels; a null colour leaves the area transparent.
     */
    protected void paintBackground(Graphics2D g, int pixelWidth, int pixelHeight) {
        if (properties.picBackgroundColor != null) {
            g.setColor(properties.picBackgroundColor);
            g.fillRect(0, 0, pixelWidth, pixelHeight);
        }
    }

    /**
     * Called by LegendItem.paintComponent with that row's graphics, so the subclass draws the
     * item's marker to the left of textOffsetX.
     */
    protected abstract void paintItem(Graphics2D g, int index);

    protected final boolean isSelected(int index) {
        return selected.get(index);
    }

    protected final boolean hasSelection() {
        for (boolean chartItemSelected : selected) {
            if (chartItemSelected) {
                return true;
            }
        }
        return false;
    }


    /**
     * Counts the flags first and then fills the array in ascending order: flags [false, true,
     * false, true] give [1, 3], a single flag uses the recorded index, and no selection gives an
     * empty array.
     */
    public int[] getSelectedItemIndices() {
        int count = 0;
        int oneIndex = -1;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i)) {
                count++;
                oneIndex = i;
            }
        }
        int[] indices = new int[count];
        if (count == 1) {
            indices[0] = oneIndex;
        } else {
            int j = 0;
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    indices[j++] = i;
                }
            }
        }
        return indices;
    }

    /**
     * Clears every flag and then sets the given ones; duplicates are harmless and an index out of
     * range throws IndexOutOfBoundsException. It always refreshes, but notifies only when the
     * flags differ from the snapshot, so reapplying the current selection fires nothing.
     */
    public void setSelectedItemIndices(int[] indices) {
        List<Boolean> old = new ArrayList<Boolean>(selected);
        for (int index = 0; index < selected.size(); index++) {
            selected.set(index, false);
        }
        for (int index : indices) {
            selected.set(index, true);
        }
        refresh();
        if (!old.equals(selected)) {
            onSelectionChanged(getSelectedItemIndices(), true);
        }
    }

    /**
     * Refreshes in every case but notifies only when the flag actually changes; an out-of-range
     * index throws in selected.get.
     */
    public void selectItem(int index, boolean isSelected) {
        boolean oldValue = selected.get(index);
        selected.set(index, isSelected);
        refresh();
        if (oldValue != isSelected) {
            onSelectionChanged(getSelectedItemIndices(), true);
        }
    }

    /**
     * Forwards to the presentable with this shape's id and index; fromAPI is true for API calls
     * and false for legend clicks.
     */
    public void onSelectionChanged(int[] selectedIndices, boolean fromAPI) {
        if (presentable != null) {
            presentable.onSelectionChanged(id, index, selectedIndices, fromAPI);
        }
    }

    /**
     * The parameter index is the removed item's position, while this.index is the shape's own
     * index.
     */
    public void onItemRemoved(int index, boolean fromAPI) {
        if (presentable != null) {
            presentable.onItemRemoved(id, this.index, index, fromAPI);
        }
    }

    /**
     * A subclass calls this when it appends an item and title; it only extends the selection flags
     * and adds a legend row, and the title goes to the legend alone.
     */
    protected final void addItem(String title) {
        selected.add(false);
        if (legendPanel != null) {
            legendPanel.add(new LegendItem(title));
        }
    }

    protected final String getLegendText(int index) {
        if (legendPanel == null) {
            return null;
        } else {
            // Legend rows are in item order because addItem appends and doRemove removes at the
            // same index.
            return ((LegendItem) legendPanel.getComponent(index)).text;
        }
    }

    protected final void setLegendText(int index, String text) {
        ((LegendItem) legendPanel.getComponent(index)).text = text;
    }

    /**
     * Handles the ContextMenu commands; the strings must equal the menu item labels, because a
     * JMenuItem's action command defaults to its text.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        int itemCount = items.size();
        // Unlike Copy All, this copies only each selected item's toString text, without titles.
        if ("Copy Selected".equals(action)) {
            String text = "";
            for (int i = 0; i < itemCount; i++) {
                if (isSelected(i)) {
                    text += get(i).toString() + "\n";
                }
            }
            Utilities.copyToClipboard(text);
        } else if ("Copy All".equals(action)) {
            copyToClipboard();
        } else if ("Remove Selected".equals(action)) {
            // Walks backwards so each removal does not shift the indices still to be visited; with
            // items 1 and 3 of 4 selected, it removes 3 and then 1.
            for (int i = itemCount - 1; i >= 0; i--) {
                if (isSelected(i)) {
                    removeIndex(i, false);
                }
            }
        } else if ("Remove All".equals(action)) {
            // Each pass removes the last item and its legend row, so the loop ends when the legend
            // is empty.
            while (legendPanel.getComponentCount() > 0) {
                removeIndex(items.size() - 1, false);
            }
        }
    }

    /**
     * Holds two offscreen images: renderBuffers draws into backBuffer and swaps it with image,
     * which paintComponent shows scaled to the component.
     */
    private final class PictureBuffer extends JComponent {
        private static final long serialVersionUID = 2594175448593004641L;

        private transient BufferedImage image;
        private transient BufferedImage backBuffer;
        private transient Dimension bufferSize;

        private Chart chart;

        PictureBuffer() {
            super();
            chart = Chart.this;
            setOpaque(false);
            setBackground(null);
        }

        /**
         * Creates the images on the first paint and again whenever the component size changes,
         * then renders them at once so the new image has content.
         */
        @Override
        public final void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension size = getSize();
            if (size.width > 0 && size.height > 0) {
                if (image == null || !size.equals(bufferSize)) {
                    // Each failed try divides scale by 1.5 and multiplies each side by
                    // sqrt(scale), so the pixel count drops by 1.5 per try: 600x400 becomes
                    // 490x327 on the second try. The loop ends only when both images are
                    // allocated.
                    renderBuffers:for (double scale = 1.0; ; scale /= 1.5) {
                        int width = (int) Math.round(Math.sqrt(scale) * size.width);
                        int height = (int) Math.round(Math.sqrt(scale) * size.height);
                        try {
                            image = SnapshotUtils.createImage(width, height, true);
                            backBuffer = SnapshotUtils.createImage(width, height, true);
                            // bufferSize records the component size, not the image size; the ratio
                            // between the two is the drawing scale.
                            bufferSize = new Dimension(size);
                            break renderBuffers;
                        } catch (OutOfMemoryError error) {
                            // 将缓冲区维度按比例因子缩小1.5，直到创建缓冲区为止。
                        }
                    }
                    renderBuffers();
                }
                if (image != null) {
                    Graphics2D g2d = (Graphics2D) g;
                    // Stretches a reduced image to fill the component, for example 600/490 ≈
                    // 1.224, then undoes the scale so later painting on g is unaffected.
                    double scaleX = (double) bufferSize.width / image.getWidth();
                    double scaleY = (double) bufferSize.height / image.getHeight();
                    g2d.scale(scaleX, scaleY);
                    g2d.drawImage(image, null, 0, 0);
                    g2d.scale(1 / scaleX, 1 / scaleY);
                }
            }
        }

        /**
         * Synchronized so a render and a swap cannot interleave. Src with a transparent colour
         * wipes old pixels, which SrcOver alone would keep, and SrcOver is restored for drawing.
         * The origin moves to the picture offset in image pixels, then background and border are
         * drawn and the buffers swapped, so paintComponent never shows a partly drawn frame.
         */
        final synchronized void renderBuffers() {
            if (image != null && backBuffer != null) {
                Graphics2D g = backBuffer.createGraphics();

                g.setColor(transparentColor);
                g.setComposite(AlphaComposite.Src);
                g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                g.setComposite(AlphaComposite.SrcOver);

                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Inverse of the scale in paintComponent, mapping component pixels to image
                // pixels.
                double scaleX = (double) image.getWidth() / bufferSize.width;
                double scaleY = (double) image.getHeight() / bufferSize.height;
                g.translate(picLeft * scaleX, picTop * scaleY);
                int pixelWidth = (int) Math.round(picPixelWidth * scaleX);
                int pixelHeight = (int) Math.round(picPixelHeight * scaleY);

                paintBackground(g, pixelWidth, pixelHeight);

                if (properties.picBorderColor != null) {
                    g.setColor(properties.picBorderColor);
                    g.setStroke(PresentationDefaults.createStroke());
                    g.drawRect(0, 0, pixelWidth, pixelHeight);
                }

                BufferedImage temp = image;
                image = backBuffer;
                backBuffer = temp;
            }
        }
    }

    /**
     * Uses a null layout; setBounds positions the picture and legend by hand.
     */
    final class ChartPanel extends JPanel {
        private static final long serialVersionUID = 1816330947371104763L;

        private Chart chart;

        ChartPanel() {
            super();
            chart = Chart.this;
            if (backgroundColor != null) {
                setBackground(backgroundColor);
            } else {
                setOpaque(false);
            }
            if (borderColor != null) {
                setBorder(new LineBorder(borderColor));
            }
            setLayout(null);
        }

        /**
         * A move without a size change returns early. Otherwise everything is rescaled against the
         * design size chart.width and chart.height, truncating to int: going from 400 to 600 wide
         * gives scaleX 1.5, and picOffsetX 50 becomes picLeft 75.
         */
        @Override
        public final void setBounds(int x, int y, int width, int height) {
            int oldWidth = getWidth();
            int oldHeight = getHeight();
            super.setBounds(x, y, width, height);
            if (oldWidth == width && oldHeight == height) {
                return;
            }

            double scaleX = width / (double) chart.width;
            double scaleY = height / (double) chart.height;
            switch (properties.legendPos) {
                case NORTH:
                case SOUTH:
                    legendPixelSize = (int) (properties.legendSize * scaleY);
                    break;
                case EAST:
                case WEST:
                    legendPixelSize = (int) (properties.legendSize * scaleX);
                    break;
            }
            picLeft = (int) (properties.picOffsetX * scaleX);
            picTop = (int) (properties.picOffsetY * scaleY);
            picPixelWidth = (int) (properties.picWidth * scaleX);
            picPixelHeight = (int) (properties.picHeight * scaleY);

            // The picture component takes everything outside the legend strip. A SOUTH or NORTH
            // legend starts at picLeft, and an EAST or WEST legend starts at picTop, aligning it
            // with the plot. Example: SOUTH, height 300 and legendPixelSize 50 give the picture
            // rows 0–249 and the legend y = 250 with height 50.
            int pictureX, pictureY, pictureWidth, pictureHeight;
            if (properties.legendPos == NONE) {
                pictureX = pictureY = 0;
                pictureWidth = width;
                pictureHeight = height;
            } else {
                int legendX, legendY, legendWidth, legendHeight;
                switch (properties.legendPos) {
                    case SOUTH:
                        pictureX = pictureY = 0;
                        pictureWidth = width;
                        pictureHeight = height - legendPixelSize;
                        legendX = picLeft;
                        legendY = height - legendPixelSize;
                        legendWidth = width - picLeft;
                        legendHeight = legendPixelSize;
                        break;
                    case WEST:
                        pictureX = legendPixelSize;
                        pictureY = 0;
                        pictureWidth = width - legendPixelSize;
                        pictureHeight = height;
                        legendX = 0;
                        legendY = picTop;
                        legendWidth = legendPixelSize;
                        legendHeight = height - picTop;
                        break;
                    case EAST:
                        pictureX = pictureY = 0;
                        pictureWidth = width - legendPixelSize;
                        pictureHeight = height;
                        legendX = width - legendPixelSize;
                        legendY = picTop;
                        legendWidth = legendPixelSize;
                        legendHeight = height - picTop;
                        break;
                    case NORTH:
                        pictureX = 0;
                        pictureY = legendPixelSize;
                        pictureWidth = width;
                        pictureHeight = height - legendPixelSize;
                        legendX = picLeft;
                        legendY = 0;
                        legendWidth = width - picLeft;
                        legendHeight = legendPixelSize;
                        break;
                    default:
                        throw new RuntimeException("Invalid legend position: " + properties.legendPos);
                }
                // The scroll pane must be sized first, because layoutItems reads its width.
                legendScrollPane.setBounds(legendX, legendY, legendWidth, legendHeight);
                legendPanel.layoutItems();
            }
            picture.setBounds(pictureX, pictureY, pictureWidth, pictureHeight);
        }
    }


    /**
     * One legend row; its item index is its position in the parent, so no index is stored.
     */
    private final class LegendItem extends JComponent implements MouseListener {
        private static final long serialVersionUID = 878927706798370894L;

        String text;

        LegendItem(String text) {
            this.text = text;
            setOpaque(false);
            setBackground(null);
            addMouseListener(this);
        }

        /**
         * Linear search; returns the component count if this row is not found.
         */
        private int indexInParent() {
            int index, count = getParent().getComponentCount();
            for (index = 0; index < count; index++) {
                if (getParent().getComponent(index) == this) {
                    break;
                }
            }
            return index;
        }

        /**
         * Draws the selection highlight inside the inset margin, then the item marker from
         * paintItem with antialiasing, then the text without antialiasing, in the selected colour
         * when the row is selected.
         */
        @Override
        public final void paintComponent(Graphics g) {
            super.paintComponent(g);
            int index = indexInParent();
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (selected.get(index)) {
                g.setColor(UtilitiesColor.MEDIUM_BLUE);
                g.fillRect(inset, inset, getWidth() - inset*2, rowHeight-inset*2);
            }
            paintItem(g2d, index);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setColor(selected.get(index) ? selectedTextColor : properties.legendTextColor);
            g.setFont(PresentationDefaults.createFont());
            g.drawString(text, textOffsetX, textBaseline);
        }

        @Override
        public final void mouseClicked(MouseEvent e) { }
        @Override
        public final void mousePressed(MouseEvent e) { }
        /**
         * A popup trigger on an already selected row leaves the selection alone so the menu acts
         * on it; any other release toggles the row. Selecting without Ctrl clears all other rows:
         * with 0 and 2 selected, a plain click on 1 leaves only 1, while a Ctrl click leaves 0, 1
         * and 2. Deselecting touches only that row.
         */
        @Override
        public final void mouseReleased(MouseEvent e) {
            int index = indexInParent();
            if (!e.isPopupTrigger() || !selected.get(index)) {
                selected.set(index, !selected.get(index));
                if (selected.get(index) && (e.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK) {
                    for (int i = 0; i < selected.size(); i++) {
                        selected.set(i, false);
                    }
                    selected.set(index, true);
                }
                refresh();

                // The indices are captured before the thread starts, so the handler reports this
                // click's selection and not a later one.
                final int[] selectedIndices = getSelectedItemIndices();
                final Engine engine = presentable.getEngine();
                // The daemon thread does not keep the JVM alive. It takes the write mutex and then
                // the read mutex, and it skips notification when the presentable is an
                // ActiveObject whose top-most owner is not the engine's root.
                Thread thread = new Thread("AnyLogic Chart Selection Handler") {
                    {
                        setDaemon(true);
                    }

                    @Override
                    public final void run() {
                        synchronized (engine.mutexModelWrite) {
                            synchronized (presentable.getEngine().mutexModelRead) {
                                if (presentable instanceof ActiveObject) {
                                    ActiveObject origin = (ActiveObject) presentable;
                                    while (origin.getOwner() != null) {
                                        origin = origin.getOwner();
                                    }
                                    if (origin != engine.getRoot()) {
                                        return;
                                    }
                                }
                                onSelectionChanged(selectedIndices, false);
                            }
                        }
                    }
                };
                thread.start();
            }
            // The menu opens after any selection change, so its enabled items reflect the new
            // state.
            if (e.isPopupTrigger()) {
                contextMenu.show(this, e.getX(), e.getY());
            }
        }
        @Override
        public final void mouseEntered(MouseEvent e) { }
        @Override
        public final void mouseExited(MouseEvent e) { }
    }


    /**
     * Lays out the legend rows as a grid with a null layout; every add and remove triggers
     * layoutItems.
     */
    private final class LegendPanel extends JPanel {
        private static final long serialVersionUID = 7294298692708337945L;

        private Chart chart;

        LegendPanel() {
            super();
            chart = Chart.this;
            setOpaque(false);
            setBackground(null);
            setLayout(null);
        }

        @Override
        public final Component add(Component component) {
            super.add(component);
            layoutItems();
            return component;
        }

        @Override
        public final void remove(int index) {
            super.remove(index);
            layoutItems();
        }

        /**
         * The column width comes from the widest text plus textOffsetX and textPadding, which is
         * never below 27, so the division is safe. Example: a scroll width of 400 and a widest row
         * of 120 give 3 columns of 133; 7 items then need 3 rows, a preferred height of 60 and a
         * width of 2*133+120 = 386. A narrower pane, including width 0 before sizing, gets one
         * column and scrolls horizontally.
         */
        void layoutItems() {
            int itemCount = getComponentCount();
            if (itemCount == 0) return;

            int scrollWidth = chart.legendScrollPane.getWidth();
            int itemWidth = 0;
            Font font = PresentationDefaults.createFont();
            for (int i = 0; i < itemCount; i++) {
                String text = ((LegendItem) getComponent(i)).text;
                Rectangle2D bounds = font.getStringBounds(text, fontRenderContext);
                int width = (int) bounds.getWidth();
                width += textOffsetX + textPadding;
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }

            int columnCount;
            int columnWidth;
            if (scrollWidth < itemWidth) {
                columnCount = 1;
                columnWidth = itemWidth;
            } else {
                columnCount = scrollWidth / itemWidth;
                columnWidth = scrollWidth / columnCount;
            }

            for (int i = 0; i < itemCount; i++) {
                Component comp = getComponent(i);
                // Fills rows first: item i goes to column i % columnCount and row i / columnCount.
                comp.setBounds(i % columnCount * columnWidth, i / columnCount * rowHeight, columnWidth, rowHeight);
            }
            // The last column only needs itemWidth, so the preferred width does not count its
            // spare space.
            setPreferredSize(new Dimension((columnCount - 1) * columnWidth + itemWidth, rowHeight * (int) Math.ceil(itemCount / (double) columnCount)));
            // Revalidating the viewport updates the scroll bars to the new preferred size.
            getParent().validate();
        }
    }


    /**
     * The four commands all report to Chart.actionPerformed, and their labels serve as the action
     * commands.
     */
    private final class ContextMenu extends JPopupMenu {
        private static final long serialVersionUID = -1422412845747957470L;

        private JMenuItem copySelectedItem = new JMenuItem("Copy Selected");
        private JMenuItem copyAllItem = new JMenuItem("Copy All");
        private JMenuItem removeSelectedItem = new JMenuItem("Remove Selected");
        private JMenuItem removeAllItem = new JMenuItem("Remove All");

        private Chart chart;

        ContextMenu() {
            super();
            chart = Chart.this;
            copySelectedItem.addActionListener(Chart.this);
            add(copySelectedItem);
            copyAllItem.addActionListener(Chart.this);
            add(copyAllItem);
            addSeparator();
            removeSelectedItem.addActionListener(Chart.this);
            add(removeSelectedItem);
            removeAllItem.addActionListener(Chart.this);
            add(removeAllItem);
        }

        /**
         * Enables the selection-based commands afresh each time the menu opens.
         */
        @Override
        public final void show(Component invoker, int x, int y) {
            copySelectedItem.setEnabled(chart.hasSelection());
            removeSelectedItem.setEnabled(chart.hasSelection());
            super.show(invoker, x, y);
        }
    }


    /**
     * Holds the serializable design geometry and style with their defaults; the bar, grid, scale
     * and distribution fields are not read by Chart itself.
     */
    public static class Properties implements Serializable {
        private static final long serialVersionUID = 7173172702760055939L;

        public int picOffsetX = 50;
        public int picOffsetY = 10;
        public int picWidth;
        public int picHeight;
        public int legendPos = Chart.SOUTH;
        public int legendSize;
        public Color picBackgroundColor = UtilitiesColor.WHITE;
        public Color picBorderColor = UtilitiesColor.BLACK;
        public Color legendTextColor = UtilitiesColor.BLACK;
        public int barDirection = Chart.NORTH;
        public double relativeBarWidth = 0.6;

        public int gridPositionX = Chart.GRID_DEFAULT;
        public int gridPositionY = Chart.GRID_DEFAULT;
        public Color gridLineColor = UtilitiesColor.GRAY;
        public Color gridTextColor = UtilitiesColor.BLACK;

        public int scaleTypeX = Chart.SCALE_AUTO;
        public double minimumX = 0;
        public double maximumX = 100;
        public int scaleTypeY = Chart.SCALE_AUTO;
        public double minimumY = 0;
        public double maximumY = 100;

        public boolean showPDF = true;
        public boolean showCDF = true;
        public boolean showMean = true;
        public boolean drawEnvelopes = true;

    }

}
