/*
 * Computes and draws one chart axis. setRange and setSize store the data range and the pixel size,
 * and each real change re-runs computeScale, which widens the range to whole multiples of a
 * rounded step. draw then walks from niceMin to niceMax in that step and places grid lines, tick
 * marks and labels along one of four sides. setRange, setSize and draw are synchronized on the
 * instance, so a draw never sees a half-computed scale.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class AxisScale implements Serializable {
    private static final long serialVersionUID = 3138569938242910640L;
    /**
     * Sides 1 and 4 run along the height and sides 2 and 3 along the width. Any other value draws
     * nothing in draw, but computeScale treats it as horizontal.
     */
    private int side;
    /**
     * A value of 1 puts ticks and labels left of a vertical axis or below a horizontal one. Any
     * other value puts them on the right or above.
     */
    private int labelMode;
    private Font font;
    private Color gridColor;
    private Color tickColor;
    private boolean dashed;
    private int width;
    private int height;
    private double dataMin;
    private double dataMax;
    /**
     * niceMin, niceMax and step are the rounded bounds and the tick spacing. They start as -1, 1
     * and 1, and every reset restores those values.
     */
    private double niceMin;
    private double niceMax;
    private double step;
    private static final BasicStroke solidStroke = new BasicStroke();
    private static final BasicStroke dashedStroke = new BasicStroke(
            1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, new float[]{4, 3}, 0
    );

    /**
     * English symbols keep pattern-formatted labels using '.' as the decimal point whatever the
     * default locale is.
     */
    private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
    private DecimalFormat formatter;
    /**
     * Dividing a natural log by this gives the base-10 log used in computeScale.
     */
    private static double logOfTen = Math.log(10);

    AxisScale(int side, int labelMode, Font font, Color gridColor, Color tickColor, boolean dashed) {
        this.niceMin = -1;
        this.niceMax = 1;
        this.step = 1;
        this.side = side;
        this.labelMode = labelMode;
        this.font = font;
        if (gridColor == null) {
            this.gridColor = null;
        } else {
            // Keeps the RGB of the given colour but sets alpha to 100 of 255, so grid lines come
            // out translucent.
            this.gridColor = new Color(gridColor.getRed(), gridColor.getGreen(), gridColor.getBlue(), 100);
        }

        this.tickColor = tickColor;
        this.dashed = true;
        this.reset();
    }

    private synchronized void reset() {
        this.dataMin = 0;
        this.dataMax = 0;
        this.niceMin = -1;
        this.niceMax = 1;
        this.step = 1;
    }

    final synchronized void setRange(double d1, double d2) {
        // Only finite ranges with d1 <= d2 are accepted. NaN fails every comparison, so NaN, an
        // infinity or a reversed pair falls through to reset.
        if (Double.NEGATIVE_INFINITY < d1 && d1 <= d2 && d2 < Double.POSITIVE_INFINITY) {
            // An unchanged range skips recomputing the scale.
            if (d1 == this.dataMin && d2 == this.dataMax) {
                return;
            }

            this.dataMin = d1;
            this.dataMax = d2;
            this.computeScale();
        } else {
            this.reset();
        }

    }

    final synchronized void setSize(int width, int height) {

        // The scale depends on the axis length, so it is recomputed only when the size actually
        // changes.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            this.computeScale();
        }
    }

    final double getNiceMin() {
        return this.niceMin;
    }

    final double getNiceMax() {
        return this.niceMax;
    }

    final void setPattern(String str) {
        this.formatter = new DecimalFormat(str, formatSymbols);
    }

    final synchronized void draw(Graphics2D graphics) {
        // A zero width or height means no size has been set yet, so nothing is drawn.
        if (this.width != 0 && this.height != 0) {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            graphics.setFont(this.font);
            FontMetrics metrics = graphics.getFontMetrics();
            int ascent = metrics.getAscent();
            graphics.setStroke(this.dashed ? dashedStroke : solidStroke);
            // rint absorbs floating error in the division. For example, niceMin 0, niceMax 40 and
            // step 5 give 8 steps and 9 ticks even if the quotient lands just below 8.
            int tickCount = (int) Math.rint((this.niceMax - this.niceMin) / this.step) + 1;
            int i = 0;
            while (i < tickCount) {
                double pos;

                double tickValue = this.niceMin + (double) i * this.step;
                // relPos is 0 at niceMin and 1 at niceMax.
                double relPos = (tickValue - this.niceMin) / (this.niceMax - this.niceMin);
                String str = this.formatter == null ? Utilities.format(tickValue) : this.formatter.format(tickValue);
                int strWidth = metrics.stringWidth(str);
                // Coordinates are relative to the plot's top-left corner. Labels use negative
                // coordinates or coordinates beyond width and height, so they fall outside the
                // plot area.
                switch (this.side) {
                    case 1:
                        // Side 1 maps niceMin to the top edge (y = 0) and niceMax to the bottom
                        // edge.
                        pos = this.height;
                        pos *= relPos;
                        int counter = (int) pos;
                        if (this.gridColor != null) {
                            graphics.setColor(this.gridColor);
                            graphics.drawLine(0, counter, this.width, counter);
                        }

                        if (this.tickColor != null) {
                            graphics.setColor(this.tickColor);
                            int labelX;
                            if (this.labelMode == 1) {
                                // Right-aligns the label 8 px left of the edge, beyond the 4 px
                                // tick. Adding ascent / 2 roughly centres the text on the tick.
                                labelX = -strWidth - 8;
                                graphics.drawLine(-4, counter, 0, counter);
                                graphics.drawString(str, labelX, counter + ascent / 2);
                            } else {
                                graphics.drawLine(this.width, counter, this.width + 4, counter);
                                graphics.drawString(str, this.width + 8, counter + ascent / 2);
                            }
                        }
                        break;
                    case 2:
                        pos = this.width;
                        // Side 2 is mirrored, with niceMin at the right edge (x = width).
                        pos *= 1.0D - relPos;
                        counter = (int) pos;
                        if (this.gridColor != null) {
                            graphics.setColor(this.gridColor);
                            graphics.drawLine(counter, 0, counter, this.height);
                        }

                        if (this.tickColor != null) {
                            graphics.setColor(this.tickColor);
                            int labelX;
                            if (this.labelMode == 1) {
                                // Centres the label under its tick, shifted 2 px to the right.
                                labelX = counter - strWidth / 2 + 2;
                                graphics.drawLine(counter, this.height, counter, this.height + 4);
                                graphics.drawString(str, labelX, this.height + 8 + ascent);
                            } else {
                                labelX = counter - strWidth / 2 + 2;
                                graphics.drawLine(counter, 0, counter, -4);
                                graphics.drawString(str, labelX, -8);
                            }
                        }
                        break;
                    case 3:
                        // Side 3 puts niceMin at the left edge and niceMax at the right.
                        pos = this.width;
                        pos *= relPos;
                        counter = (int) pos;
                        if (this.gridColor != null) {
                            graphics.setColor(this.gridColor);
                            graphics.drawLine(counter, 0, counter, this.height);
                        }

                        if (this.tickColor != null) {
                            graphics.setColor(this.tickColor);
                            int labelX;
                            if (this.labelMode == 1) {
                                labelX = counter - strWidth / 2 + 2;
                                graphics.drawLine(counter, this.height, counter, this.height + 4);
                                graphics.drawString(str, labelX, this.height + 8 + ascent);
                            } else {
                                labelX = counter - strWidth / 2 + 2;
                                graphics.drawLine(counter, 0, counter, -4);
                                graphics.drawString(str, labelX, -8);
                            }
                        }
                        break;
                    case 4:
                        // Side 4 puts niceMin at the bottom, because y grows downward.
                        pos = this.height;
                        pos *= 1.0D - relPos;
                        counter = (int) pos;
                        if (this.gridColor != null) {
                            graphics.setColor(this.gridColor);
                            graphics.drawLine(0, counter, this.width, counter);
                        }

                        if (this.tickColor != null) {
                            graphics.setColor(this.tickColor);
                            int labelX;
                            if (this.labelMode == 1) {
                                labelX = -strWidth - 8;
                                graphics.drawLine(-4, counter, 0, counter);
                                graphics.drawString(str, labelX, counter + ascent / 2);
                            } else {
                                graphics.drawLine(this.width, counter, this.width + 4, counter);
                                graphics.drawString(str, this.width + 8, counter + ascent / 2);
                            }
                        }
                    default:
                }

                ++i;
            }

        }
    }

    // Widens the data range to multiples of a step derived from a power of ten,
    // picking the smallest step that leaves enough room between labels.
    private void computeScale() {
        this.niceMin = this.dataMin;
        this.niceMax = this.dataMax;
        // A zero-width range is widened by one on each side, so the log and the divisions below
        // get a nonzero span.
        if (this.niceMin == this.niceMax) {
            --this.niceMin;
            ++this.niceMax;
        }

        // Allows one label per 45 px of width on a horizontal axis, or per 25 px of height on a
        // vertical one.
        int axisLength = this.side != 4 && this.side != 1 ? this.width : this.height;
        int labelSpacing = this.side != 4 && this.side != 1 ? 45 : 25;
        int labelCount = axisLength / labelSpacing;
        // interval2 is the smallest step that keeps labels at least that far apart.
        double interval2 = (this.niceMax - this.niceMin) / (double) labelCount;
        // magnitude is the power of ten one below the span's order. For a span of 37, log10 is
        // 1.57, the ceiling is 2 and magnitude is 10.
        double intervalConst = Math.ceil(Math.log(this.niceMax - this.niceMin) / logOfTen);
        double exponent = intervalConst - 1.0D;
        double magnitude = Math.pow(10, exponent);
        double interval1 = magnitude / 5.0D;
        // Tries 0.2, 0.5, 1, 2 and 5 times magnitude in that order and keeps the first that is at
        // least interval2, or keeps 5 times magnitude if none fits. For side 3, width 450 and
        // range 0..37, labelCount is 10 and interval2 is 3.7, so 2 is too small and 5 is chosen.
        if (interval1 < interval2) {
            interval1 = magnitude / 2.0D;
            if (interval1 < interval2) {
                interval1 = magnitude;
                if (interval1 < interval2) {
                    interval1 = magnitude * 2.0D;
                    if (interval1 < interval2) {
                        interval1 = magnitude * 5.0D;
                    }
                }
            }
        }
        this.step = interval1;
        // Snaps both bounds outward to multiples of the step. In the example, 0 stays 0 and 37
        // becomes ceil(7.4) * 5 = 40.
        this.niceMin = Math.floor(this.niceMin / this.step) * this.step;
        this.niceMax = Math.ceil(this.niceMax / this.step) * this.step;
    }


}
