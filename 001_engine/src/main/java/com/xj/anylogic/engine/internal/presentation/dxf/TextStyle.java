/*
 * Holds one text style record read from a DXF table: widths and heights, an oblique angle, a flag
 * word, and font file and font name strings. parse reads groups until group 0, letting the
 * inherited parseTag take the groups it handles before the switch, and pushes that group 0 back
 * for the caller. DEFAULT is a shared instance built with no document and no parsed values, which
 * text and attribute entities hold until a style name is resolved.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class TextStyle
        extends SymbolTableRecord {
    private double width = 0.0;
    private double lastHeight = 0.0;
    private double obliqueAngle = 0.0;
    /**
     * Flag word from group 71, read by isVertical (bit 2) and isUpsideDown (bit 4).
     */
    private int flags4 = 0;
    private double fixedHeight = 0.0;
    private static final int WIDTH_CODE = 40;
    private static final int LAST_HEIGHT_CODE = 41;
    private static final int OBLIQUE_CODE = 50;
    private static final int FLAGS_CODE = 71;
    private static final int FIXED_HEIGHT_CODE = 42;
    private static final int FONT_FILE_CODE = 3;
    private static final int FONT_NAME_CODE = 4;
    private String fontFile = new String();
    private String fontName = new String();
    /**
     * Created once when the class loads and shared, so any change to its fields would show in
     * every entity still holding it.
     */
    static final TextStyle DEFAULT = new TextStyle();

    TextStyle() {
    }

    TextStyle(DxfDocument doc) {
        super(doc);
    }


    private String getFontName() {
        return this.fontName;
    }


    private double getWidth() {
        return this.width;
    }


    private double getFixedHeight() {
        return this.fixedHeight;
    }


    private double getObliqueAngle() {
        return this.obliqueAngle;
    }


    private String getFontFile() {
        return this.fontFile;
    }


    private double getLastHeight() {
        return this.lastHeight;
    }


    private boolean isVertical() {
        if ((this.flags4 & 0x2) == 2) {
            return true;
        }
        return false;
    }


    private boolean isBackward() {
        if ((this.flags & 0x1) == 1) {
            return true;
        }
        return false;
    }


    private boolean isUpsideDown() {
        if ((this.flags4 & 0x4) == 4) {
            return true;
        }
        return false;
    }


    private boolean isBackwardFlag() {
        if ((this.flags & 0x4) == 4) {
            return true;
        }
        return false;
    }


    /**
     * Unlike the entity parsers, this loop ends only on group 0, not on group 9; repeated codes
     * overwrite, and codes not listed go to skipValue.
     */
    @Override
    final void parse(DXFGroupReader in) {
        boolean done = false;
        while (!done) {
            in.next();
            if (!parseTag(in)) {
                switch (in.getCode()) {
                    case 0:
                        done = true;
                        break;

                    case 40:
                        this.width = in.getDouble();
                        break;

                    case 41:
                        this.lastHeight = in.getDouble();
                        break;

                    case 50:
                        this.obliqueAngle = in.getDouble();
                        break;

                    case 71:
                        this.flags4 = in.getInt();
                        break;

                    case 3:
                        this.fontFile = in.getString();
                        break;

                    case 42:
                        this.fixedHeight = in.getDouble();
                        break;

                    case 4:
                        this.fontName = in.getString();
                        break;

                    default:
                        in.skipValue();
                        break;
                }
            }
        }
        // the terminating group belongs to the next element
        in.pushBack();
    }
}
