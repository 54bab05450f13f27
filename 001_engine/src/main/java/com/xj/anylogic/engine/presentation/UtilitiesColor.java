/*
 * Holds a fixed palette of 140 opaque named colors, plus small helpers that build new colors from
 * existing ones. Three lookups describe the same palette in the same order.
 * indexToIntColorConstant turns an index from 0 to 139 into a packed ARGB int. getStandardColor
 * turns that index into the shared Color field. intColorConstantToString turns the packed int back
 * into the camelCase field name, so for every index i the name of indexToIntColorConstant(i) is
 * the name of the field getStandardColor(i) returns. Indexes and ints outside the palette give
 * null rather than an exception. The upper-case fields are aliases of the lower-case instances and
 * rely on being declared after them. The interpolation, transparency, darkening and spectrum
 * helpers keep no state and build each result as a new Color.
 */
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

/**
 * @描述 颜色相关方法
 */
public final class UtilitiesColor
{
    /**
     * Indicates maximum number of allowed colors.
     */
    public static final int  MAX_COLORS = 140;

    /**
     * The constructor is private, so the class is used only through its static members, and
     * because the class is final no subclass can call it either.
     */
    private UtilitiesColor()
    {
        // Throwing here means that even a reflective call that bypasses private access fails,
        // instead of producing an instance that has nothing to hold.
        throw new UnsupportedOperationException();
    }

    /** Returns the name of the standard color for the specified int-value. */
    public static final String intColorConstantToString(int intColor)
    {
        // The match is on the exact 32-bit value, top alpha byte included, so only values with
        // alpha 0xFF can hit a case. A half-transparent red such as 0x80FF0000 falls through to
        // null, and so does 0, the value of the transparent field. Every case value is distinct,
        // and the 140 cases cover exactly the 140 values that indexToIntColorConstant can return,
        // each under the same name as its field.
        switch (intColor)
        {
            // Hex literals above 0x7FFFFFFF wrap to negative ints, so this label is the int -1.
            // That is why these labels compile as plain int constants and match the signed value a
            // caller gets from a packed ARGB color.
            case 0xFFFFFFFF:
                return "white";//$NON-NLS-1$
            case 0xFFFFFFF0:
                return "ivory";//$NON-NLS-1$
            case 0xFFFFFFE0:
                return "lightYellow";//$NON-NLS-1$
            case 0xFFFFFF00:
                return "yellow";//$NON-NLS-1$
            case 0xFFFFFAFA:
                return "snow";//$NON-NLS-1$
            case 0xFFFFFAF0:
                return "floralWhite";//$NON-NLS-1$
            case 0xFFFFFACD:
                return "lemonChiffon";//$NON-NLS-1$
            case 0xFFFFF8DC:
                return "cornsilk";//$NON-NLS-1$
            case 0xFFFFF5EE:
                return "seaShell";//$NON-NLS-1$
            case 0xFFFFF0F5:
                return "lavenderBlush";//$NON-NLS-1$
            case 0xFFFFEFD5:
                return "papayaWhip";//$NON-NLS-1$
            case 0xFFFFEBCD:
                return "blanchedAlmond";//$NON-NLS-1$
            case 0xFFFFE4E1:
                return "mistyRose";//$NON-NLS-1$
            case 0xFFFFE4C4:
                return "bisque";//$NON-NLS-1$
            case 0xFFFFE4B5:
                return "moccasin";//$NON-NLS-1$
            case 0xFFFFDEAD:
                return "navajoWhite";//$NON-NLS-1$
            case 0xFFFFDAB9:
                return "peachPuff";//$NON-NLS-1$
            case 0xFFFFD700:
                return "gold";//$NON-NLS-1$
            case 0xFFFFC0CB:
                return "pink";//$NON-NLS-1$
            case 0xFFFFB6C1:
                return "lightPink";//$NON-NLS-1$
            case 0xFFFFA500:
                return "orange";//$NON-NLS-1$
            case 0xFFFFA07A:
                return "lightSalmon";//$NON-NLS-1$
            case 0xFFFF8C00:
                return "darkOrange";//$NON-NLS-1$
            case 0xFFFF7F50:
                return "coral";//$NON-NLS-1$
            case 0xFFFF69B4:
                return "hotPink";//$NON-NLS-1$
            case 0xFFFF6347:
                return "tomato";//$NON-NLS-1$
            case 0xFFFF4500:
                return "orangeRed";//$NON-NLS-1$
            case 0xFFFF1493:
                return "deepPink";//$NON-NLS-1$
            // The fuchsia and magenta fields share 0xFFFF00FF, but a switch can hold a value only
            // once, so this method always answers magenta. That is also the color index 124 leads
            // to.
            case 0xFFFF00FF:
                return "magenta";//$NON-NLS-1$
            case 0xFFFF0000:
                return "red";//$NON-NLS-1$
            case 0xFFF5F5DC:
                return "beige";//$NON-NLS-1$
            case 0xFFF5F5F5:
                return "whiteSmoke";//$NON-NLS-1$
            case 0xFFF5FFFA:
                return "mintCream";//$NON-NLS-1$
            case 0xFFF8F8FF:
                return "ghostWhite";//$NON-NLS-1$
            case 0xFFFA8072:
                return "salmon";//$NON-NLS-1$
            case 0xFFFAEBD7:
                return "antiqueWhite";//$NON-NLS-1$
            case 0xFFFAF0E6:
                return "linen";//$NON-NLS-1$
            case 0xFFFAFAD2:
                return "lightGoldenRodYellow";//$NON-NLS-1$
            case 0xFFFDF5E6:
                return "oldLace";//$NON-NLS-1$
            // Black is keyed with alpha 0xFF even though the black field is built from 0x00000000.
            // The Color(int) constructor ignores the top byte and makes the color opaque, so
            // black.getRGB() is 0xFF000000 and lands here.
            case 0xFF000000:
                return "black";//$NON-NLS-1$
            // The neutral ramp used by the index lookups runs black 0x00, darkGray 0x40, dimGray
            // 0x69, gray 0x80, silver 0xC0, lightGrey 0xD3, gainsboro 0xDC, whiteSmoke 0xF5 and
            // white 0xFF in each channel, so darkGray is darker than dimGray.
            case 0xFF404040:
                return "darkGray";//$NON-NLS-1$
            case 0xFF696969:
                return "dimGray";//$NON-NLS-1$
            case 0xFF808080:
                return "gray";//$NON-NLS-1$
            case 0xFFC0C0C0:
                return "silver";//$NON-NLS-1$
            case 0xFFD3D3D3:
                return "lightGrey";//$NON-NLS-1$
            case 0xFFDCDCDC:
                return "gainsboro";//$NON-NLS-1$
            case 0xFF8B0000:
                return "darkRed";//$NON-NLS-1$
            case 0xFF800000:
                return "maroon";//$NON-NLS-1$
            case 0xFFB22222:
                return "fireBrick";//$NON-NLS-1$
            case 0xFFA52A2A:
                return "brown";//$NON-NLS-1$
            case 0xFFCD5C5C:
                return "indianRed";//$NON-NLS-1$
            case 0xFFF08080:
                return "lightCoral";//$NON-NLS-1$
            case 0xFFBC8F8F:
                return "rosyBrown";//$NON-NLS-1$
            case 0xFFE9967A:
                return "darkSalmon";//$NON-NLS-1$
            case 0xFFD19275:
                return "feldspar";//$NON-NLS-1$
            case 0xFFA0522D:
                return "sienna";//$NON-NLS-1$
            case 0xFF8B4513:
                return "saddleBrown";//$NON-NLS-1$
            case 0xFFD2691E:
                return "chocolate";//$NON-NLS-1$
            case 0xFFF4A460:
                return "sandyBrown";//$NON-NLS-1$
            case 0xFFCD853F:
                return "peru";//$NON-NLS-1$
            case 0xFFDEB887:
                return "burlyWood";//$NON-NLS-1$
            case 0xFFD2B48C:
                return "tan";//$NON-NLS-1$
            case 0xFFF5DEB3:
                return "wheat";//$NON-NLS-1$
            case 0xFFB8860B:
                return "darkGoldenRod";//$NON-NLS-1$
            case 0xFFDAA520:
                return "goldenRod";//$NON-NLS-1$
            case 0xFFF0E68C:
                return "khaki";//$NON-NLS-1$
            case 0xFFEEE8AA:
                return "paleGoldenRod";//$NON-NLS-1$
            case 0xFFBDB76B:
                return "darkKhaki";//$NON-NLS-1$
            case 0xFF808000:
                return "olive";//$NON-NLS-1$
            case 0xFF6B8E23:
                return "oliveDrab";//$NON-NLS-1$
            case 0xFF9ACD32:
                return "yellowGreen";//$NON-NLS-1$
            case 0xFF556B2F:
                return "darkOliveGreen";//$NON-NLS-1$
            case 0xFFADFF2F:
                return "greenYellow";//$NON-NLS-1$
            case 0xFF7FFF00:
                return "chartreuse";//$NON-NLS-1$
            case 0xFF7CFC00:
                return "lawnGreen";//$NON-NLS-1$
            case 0xFF00FF00:
                return "lime";//$NON-NLS-1$
            case 0xFF008000:
                return "green";//$NON-NLS-1$
            case 0xFF006400:
                return "darkGreen";//$NON-NLS-1$
            case 0xFF32CD32:
                return "limeGreen";//$NON-NLS-1$
            case 0xFF228B22:
                return "forestGreen";//$NON-NLS-1$
            case 0xFF90EE90:
                return "lightGreen";//$NON-NLS-1$
            case 0xFF98FB98:
                return "paleGreen";//$NON-NLS-1$
            case 0xFF8FBC8F:
                return "darkSeaGreen";//$NON-NLS-1$
            case 0xFFF0FFF0:
                return "honeyDew";//$NON-NLS-1$
            case 0xFF2E8B57:
                return "seaGreen";//$NON-NLS-1$
            case 0xFF3CB371:
                return "mediumSeaGreen";//$NON-NLS-1$
            case 0xFF00FF7F:
                return "springGreen";//$NON-NLS-1$
            case 0xFF00FA9A:
                return "mediumSpringGreen";//$NON-NLS-1$
            case 0xFF66CDAA:
                return "mediumAquaMarine";//$NON-NLS-1$
            case 0xFF7FFFD4:
                return "aquamarine";//$NON-NLS-1$
            case 0xFF40E0D0:
                return "turquoise";//$NON-NLS-1$
            case 0xFF20B2AA:
                return "lightSeaGreen";//$NON-NLS-1$
            case 0xFF48D1CC:
                return "mediumTurquoise";//$NON-NLS-1$
            // This is the same situation as magenta. The aqua and cyan fields share 0xFF00FFFF,
            // and this case names the value cyan, which matches index 86.
            case 0xFF00FFFF:
                return "cyan";//$NON-NLS-1$
            case 0xFF008B8B:
                return "darkCyan";//$NON-NLS-1$
            case 0xFF008080:
                return "teal";//$NON-NLS-1$
            case 0xFF2F4F4F:
                return "darkSlateGray";//$NON-NLS-1$
            case 0xFFAFEEEE:
                return "paleTurquoise";//$NON-NLS-1$
            case 0xFFE0FFFF:
                return "lightCyan";//$NON-NLS-1$
            case 0xFFF0FFFF:
                return "azure";//$NON-NLS-1$
            case 0xFF00CED1:
                return "darkTurquoise";//$NON-NLS-1$
            case 0xFF5F9EA0:
                return "cadetBlue";//$NON-NLS-1$
            case 0xFFB0E0E6:
                return "powderBlue";//$NON-NLS-1$
            case 0xFFADD8E6:
                return "lightBlue";//$NON-NLS-1$
            case 0xFF00BFFF:
                return "deepSkyBlue";//$NON-NLS-1$
            case 0xFF87CEEB:
                return "skyBlue";//$NON-NLS-1$
            case 0xFF87CEFA:
                return "lightSkyBlue";//$NON-NLS-1$
            case 0xFF4682B4:
                return "steelBlue";//$NON-NLS-1$
            case 0xFF1E90FF:
                return "dodgerBlue";//$NON-NLS-1$
            case 0xFF778899:
                return "lightSlateGray";//$NON-NLS-1$
            case 0xFF708090:
                return "slateGray";//$NON-NLS-1$
            case 0xFFB0C4DE:
                return "lightSteelBlue";//$NON-NLS-1$
            case 0xFF6495ED:
                return "cornflowerBlue";//$NON-NLS-1$
            case 0xFF4169E1:
                return "royalBlue";//$NON-NLS-1$
            case 0xFF0000FF:
                return "blue";//$NON-NLS-1$
            case 0xFF0000CD:
                return "mediumBlue";//$NON-NLS-1$
            case 0xFF00008B:
                return "darkBlue";//$NON-NLS-1$
            case 0xFF000080:
                return "navy";//$NON-NLS-1$
            case 0xFF191970:
                return "midnightBlue";//$NON-NLS-1$
            case 0xFFE6E6FA:
                return "lavender";//$NON-NLS-1$
            case 0xFF6A5ACD:
                return "slateBlue";//$NON-NLS-1$
            case 0xFF8470FF:
                return "lightSlateBlue";//$NON-NLS-1$
            case 0xFF483D8B:
                return "darkSlateBlue";//$NON-NLS-1$
            case 0xFF7B68EE:
                return "mediumSlateBlue";//$NON-NLS-1$
            case 0xFF9370D8:
                return "mediumPurple";//$NON-NLS-1$
            case 0xFF8A2BE2:
                return "blueViolet";//$NON-NLS-1$
            case 0xFF4B0082:
                return "indigo";//$NON-NLS-1$
            case 0xFF9932CC:
                return "darkOrchid";//$NON-NLS-1$
            case 0xFF9400D3:
                return "darkViolet";//$NON-NLS-1$
            case 0xFFBA55D3:
                return "mediumOrchid";//$NON-NLS-1$
            case 0xFF8B008B:
                return "darkMagenta";//$NON-NLS-1$
            case 0xFF800080:
                return "purple";//$NON-NLS-1$
            case 0xFFEE82EE:
                return "violet";//$NON-NLS-1$
            case 0xFFDDA0DD:
                return "plum";//$NON-NLS-1$
            case 0xFFD8BFD8:
                return "thistle";//$NON-NLS-1$
            case 0xFFDA70D6:
                return "orchid";//$NON-NLS-1$
            case 0xFFD02090:
                return "violetRed";//$NON-NLS-1$
            case 0xFFC71585:
                return "mediumVioletRed";//$NON-NLS-1$
            case 0xFFD87093:
                return "paleVioletRed";//$NON-NLS-1$
            case 0xFFDC143C:
                return "crimson";//$NON-NLS-1$
            // Any value outside the palette gives null, including a near miss such as 0xFFFFFFFE
            // or a palette color with a lower alpha. Callers must check for null before using the
            // name.
            default:
                return null;
        }
    }

    /** Returns the int-value of the standard color for the specified index. */
    public static final Integer indexToIntColorConstant(int index)
    {
        // Valid indexes run from 0 to MAX_COLORS - 1, that is 0 to 139. They follow the same order
        // as getStandardColor, grouped roughly as neutrals, reds and browns, yellows, greens,
        // cyans and blues, then purples and pinks.
        switch (index)
        {
            // The boxed Integer return type lets an invalid index be signalled with null. Unboxing
            // the result into an int without a check throws NullPointerException for such an
            // index.
            case 1:
                return 0xFF404040;
            case 2:
                return 0xFF696969;
            case 3:
                return 0xFF808080;
            case 4:
                return 0xFFC0C0C0;
            case 5:
                return 0xFFD3D3D3;
            case 6:
                return 0xFFDCDCDC;
            case 7:
                return 0xFFF5F5F5;
            // Index 0 sits after index 7 in the source, but the order of switch cases does not
            // affect matching. It maps to opaque black, the same value that
            // getStandardColor(0).getRGB() yields.
            case 0:
                return 0xFF000000;
            case 8:
                return 0xFFFFFFFF;
            // Index 9 begins the reds, oranges and browns, right after the nine neutral entries 0
            // to 8 that run from black up to white.
            case 9:
                return 0xFFFF0000;
            case 10:
                return 0xFF8B0000;
            case 11:
                return 0xFF800000;
            case 12:
                return 0xFFB22222;
            case 13:
                return 0xFFA52A2A;
            case 14:
                return 0xFFCD5C5C;
            case 15:
                return 0xFFF08080;
            case 16:
                return 0xFFBC8F8F;
            case 17:
                return 0xFFFFFAFA;
            case 18:
                return 0xFFFFE4E1;
            case 19:
                return 0xFFFA8072;
            case 20:
                return 0xFFFF6347;
            case 21:
                return 0xFFE9967A;
            case 22:
                return 0xFFFF7F50;
            case 23:
                return 0xFFFF4500;
            case 24:
                return 0xFFFFA07A;
            case 25:
                return 0xFFD19275;
            case 26:
                return 0xFFA0522D;
            case 27:
                return 0xFFFFF5EE;
            case 28:
                return 0xFF8B4513;
            case 29:
                return 0xFFD2691E;
            case 30:
                return 0xFFF4A460;
            case 31:
                return 0xFFFFDAB9;
            case 32:
                return 0xFFCD853F;
            case 33:
                return 0xFFFAF0E6;
            case 34:
                return 0xFFFFE4C4;
            case 35:
                return 0xFFFF8C00;
            case 36:
                return 0xFFDEB887;
            case 37:
                return 0xFFD2B48C;
            case 38:
                return 0xFFFAEBD7;
            case 39:
                return 0xFFFFDEAD;
            case 40:
                return 0xFFFFEBCD;
            case 41:
                return 0xFFFFEFD5;
            case 42:
                return 0xFFFFE4B5;
            case 43:
                return 0xFFFFA500;
            case 44:
                return 0xFFF5DEB3;
            case 45:
                return 0xFFFDF5E6;
            case 46:
                return 0xFFFFFAF0;
            case 47:
                return 0xFFB8860B;
            case 48:
                return 0xFFDAA520;
            case 49:
                return 0xFFFFF8DC;
            case 50:
                return 0xFFFFD700;
            case 51:
                return 0xFFF0E68C;
            case 52:
                return 0xFFFFFACD;
            case 53:
                return 0xFFEEE8AA;
            case 54:
                return 0xFFBDB76B;
            case 55:
                return 0xFFFFFF00;
            case 56:
                return 0xFF808000;
            case 57:
                return 0xFFFAFAD2;
            case 58:
                return 0xFFFFFFE0;
            case 59:
                return 0xFFF5F5DC;
            case 60:
                return 0xFFFFFFF0;
            case 61:
                return 0xFF6B8E23;
            case 62:
                return 0xFF9ACD32;
            case 63:
                return 0xFF556B2F;
            case 64:
                return 0xFFADFF2F;
            case 65:
                return 0xFF7FFF00;
            case 66:
                return 0xFF7CFC00;
            case 67:
                return 0xFF00FF00;
            case 68:
                return 0xFF008000;
            case 69:
                return 0xFF006400;
            case 70:
                return 0xFF32CD32;
            case 71:
                return 0xFF228B22;
            case 72:
                return 0xFF90EE90;
            case 73:
                return 0xFF98FB98;
            case 74:
                return 0xFF8FBC8F;
            case 75:
                return 0xFFF0FFF0;
            case 76:
                return 0xFF2E8B57;
            case 77:
                return 0xFF3CB371;
            case 78:
                return 0xFF00FF7F;
            case 79:
                return 0xFFF5FFFA;
            case 80:
                return 0xFF00FA9A;
            case 81:
                return 0xFF66CDAA;
            case 82:
                return 0xFF7FFFD4;
            case 83:
                return 0xFF40E0D0;
            case 84:
                return 0xFF20B2AA;
            case 85:
                return 0xFF48D1CC;
            case 86:
                return 0xFF00FFFF;
            case 87:
                return 0xFF008B8B;
            case 88:
                return 0xFF008080;
            case 89:
                return 0xFF2F4F4F;
            case 90:
                return 0xFFAFEEEE;
            case 91:
                return 0xFFE0FFFF;
            case 92:
                return 0xFFF0FFFF;
            case 93:
                return 0xFF00CED1;
            case 94:
                return 0xFF5F9EA0;
            case 95:
                return 0xFFB0E0E6;
            case 96:
                return 0xFFADD8E6;
            case 97:
                return 0xFF00BFFF;
            case 98:
                return 0xFF87CEEB;
            case 99:
                return 0xFF87CEFA;
            case 100:
                return 0xFF4682B4;
            case 101:
                return 0xFF1E90FF;
            case 102:
                return 0xFF778899;
            case 103:
                return 0xFF708090;
            case 104:
                return 0xFFB0C4DE;
            case 105:
                return 0xFF6495ED;
            case 106:
                return 0xFF4169E1;
            case 107:
                return 0xFF0000FF;
            case 108:
                return 0xFF0000CD;
            case 109:
                return 0xFF00008B;
            case 110:
                return 0xFF000080;
            case 111:
                return 0xFF191970;
            case 112:
                return 0xFFE6E6FA;
            case 113:
                return 0xFFF8F8FF;
            case 114:
                return 0xFF6A5ACD;
            case 115:
                return 0xFF8470FF;
            case 116:
                return 0xFF483D8B;
            case 117:
                return 0xFF7B68EE;
            case 118:
                return 0xFF9370D8;
            case 119:
                return 0xFF8A2BE2;
            case 120:
                return 0xFF4B0082;
            case 121:
                return 0xFF9932CC;
            case 122:
                return 0xFF9400D3;
            case 123:
                return 0xFFBA55D3;
            case 124:
                return 0xFFFF00FF;
            case 125:
                return 0xFF8B008B;
            case 126:
                return 0xFF800080;
            case 127:
                return 0xFFEE82EE;
            case 128:
                return 0xFFDDA0DD;
            case 129:
                return 0xFFD8BFD8;
            case 130:
                return 0xFFDA70D6;
            case 131:
                return 0xFFD02090;
            case 132:
                return 0xFFC71585;
            case 133:
                return 0xFFFF1493;
            case 134:
                return 0xFFFF69B4;
            case 135:
                return 0xFFD87093;
            case 136:
                return 0xFFFFF0F5;
            case 137:
                return 0xFFDC143C;
            case 138:
                return 0xFFFFC0CB;
            // Index 139, lightPink, is the last valid index. Indexes of 140 and above, and all
            // negative indexes, fall through to the null return below.
            case 139:
                return 0xFFFFB6C1;
        }

        return null;
    }

    /**
     * Every palette field is built with Color(int), which reads only the low 24 bits as red, green
     * and blue and always makes the color fully opaque. Color is immutable, so these instances can
     * be shared freely and compared with == against the objects getStandardColor returns.
     */
    public static final Color white = new Color(0xFFFFFFFF);
    public static final Color ivory = new Color(0xFFFFFFF0);
    public static final Color lightYellow = new Color(0xFFFFFFE0);
    public static final Color yellow = new Color(0xFFFFFF00);
    public static final Color snow = new Color(0xFFFFFAFA);
    public static final Color floralWhite = new Color(0xFFFFFAF0);
    public static final Color lemonChiffon = new Color(0xFFFFFACD);
    public static final Color cornsilk = new Color(0xFFFFF8DC);
    public static final Color seaShell = new Color(0xFFFFF5EE);
    public static final Color lavenderBlush = new Color(0xFFFFF0F5);
    public static final Color papayaWhip = new Color(0xFFFFEFD5);
    public static final Color blanchedAlmond = new Color(0xFFFFEBCD);
    public static final Color mistyRose = new Color(0xFFFFE4E1);
    public static final Color bisque = new Color(0xFFFFE4C4);
    public static final Color moccasin = new Color(0xFFFFE4B5);
    public static final Color navajoWhite = new Color(0xFFFFDEAD);
    public static final Color peachPuff = new Color(0xFFFFDAB9);
    public static final Color gold = new Color(0xFFFFD700);
    public static final Color pink = new Color(0xFFFFC0CB);
    public static final Color lightPink = new Color(0xFFFFB6C1);
    public static final Color orange = new Color(0xFFFFA500);
    public static final Color lightSalmon = new Color(0xFFFFA07A);
    public static final Color darkOrange = new Color(0xFFFF8C00);
    public static final Color coral = new Color(0xFFFF7F50);
    public static final Color hotPink = new Color(0xFFFF69B4);
    public static final Color tomato = new Color(0xFFFF6347);
    public static final Color orangeRed = new Color(0xFFFF4500);
    public static final Color deepPink = new Color(0xFFFF1493);
    /**
     * fuchsia and magenta are two separate Color objects with the same value, so they are equal
     * under equals but not under ==. Only magenta can be reached through getStandardColor and
     * named by intColorConstantToString.
     */
    public static final Color fuchsia = new Color(0xFFFF00FF);
    public static final Color magenta = new Color(0xFFFF00FF);
    public static final Color red = new Color(0xFFFF0000);
    public static final Color beige = new Color(0xFFF5F5DC);
    public static final Color whiteSmoke = new Color(0xFFF5F5F5);
    public static final Color mintCream = new Color(0xFFF5FFFA);
    public static final Color ghostWhite = new Color(0xFFF8F8FF);
    public static final Color salmon = new Color(0xFFFA8072);
    public static final Color antiqueWhite = new Color(0xFFFAEBD7);
    public static final Color linen = new Color(0xFFFAF0E6);
    public static final Color lightGoldenRodYellow = new Color(0xFFFAFAD2);
    public static final Color oldLace = new Color(0xFFFDF5E6);
    /**
     * Color(int) ignores the 0x00 top byte here, so this field is opaque black with alpha 255, not
     * a transparent color. The transparent field further down is the one with alpha 0.
     */
    public static final Color black = new Color(0x00000000);
    public static final Color darkGray = new Color(0xFF404040);
    public static final Color dimGray = new Color(0xFF696969);
    public static final Color gray = new Color(0xFF808080);
    public static final Color silver = new Color(0xFFC0C0C0);
    public static final Color lightGrey = new Color(0xFFD3D3D3);
    public static final Color gainsboro = new Color(0xFFDCDCDC);
    public static final Color darkRed = new Color(0xFF8B0000);
    public static final Color maroon = new Color(0xFF800000);
    public static final Color fireBrick = new Color(0xFFB22222);
    public static final Color brown = new Color(0xFFA52A2A);
    public static final Color indianRed = new Color(0xFFCD5C5C);
    public static final Color lightCoral = new Color(0xFFF08080);
    public static final Color rosyBrown = new Color(0xFFBC8F8F);
    public static final Color darkSalmon = new Color(0xFFE9967A);
    public static final Color feldspar = new Color(0xFFD19275);
    public static final Color sienna = new Color(0xFFA0522D);
    public static final Color saddleBrown = new Color(0xFF8B4513);
    public static final Color chocolate = new Color(0xFFD2691E);
    public static final Color sandyBrown = new Color(0xFFF4A460);
    public static final Color peru = new Color(0xFFCD853F);
    public static final Color burlyWood = new Color(0xFFDEB887);
    public static final Color tan = new Color(0xFFD2B48C);
    public static final Color wheat = new Color(0xFFF5DEB3);
    public static final Color darkGoldenRod = new Color(0xFFB8860B);
    public static final Color goldenRod = new Color(0xFFDAA520);
    public static final Color khaki = new Color(0xFFF0E68C);
    public static final Color paleGoldenRod = new Color(0xFFEEE8AA);
    public static final Color darkKhaki = new Color(0xFFBDB76B);
    public static final Color olive = new Color(0xFF808000);
    public static final Color oliveDrab = new Color(0xFF6B8E23);
    public static final Color yellowGreen = new Color(0xFF9ACD32);
    public static final Color darkOliveGreen = new Color(0xFF556B2F);
    public static final Color greenYellow = new Color(0xFFADFF2F);
    public static final Color chartreuse = new Color(0xFF7FFF00);
    public static final Color lawnGreen = new Color(0xFF7CFC00);
    /**
     * lime holds the full-intensity green byte 0xFF, while the green field below has only 0x80
     * there. Code that wants pure maximum green must use lime.
     */
    public static final Color lime = new Color(0xFF00FF00);
    public static final Color green = new Color(0xFF008000);
    public static final Color darkGreen = new Color(0xFF006400);
    public static final Color limeGreen = new Color(0xFF32CD32);
    public static final Color forestGreen = new Color(0xFF228B22);
    public static final Color lightGreen = new Color(0xFF90EE90);
    public static final Color paleGreen = new Color(0xFF98FB98);
    public static final Color darkSeaGreen = new Color(0xFF8FBC8F);
    public static final Color honeyDew = new Color(0xFFF0FFF0);
    public static final Color seaGreen = new Color(0xFF2E8B57);
    public static final Color mediumSeaGreen = new Color(0xFF3CB371);
    public static final Color springGreen = new Color(0xFF00FF7F);
    public static final Color mediumSpringGreen = new Color(0xFF00FA9A);
    public static final Color mediumAquaMarine = new Color(0xFF66CDAA);
    public static final Color aquamarine = new Color(0xFF7FFFD4);
    public static final Color turquoise = new Color(0xFF40E0D0);
    public static final Color lightSeaGreen = new Color(0xFF20B2AA);
    public static final Color mediumTurquoise = new Color(0xFF48D1CC);
    /**
     * aqua duplicates cyan's value. getStandardColor(86) returns cyan, so a == comparison against
     * aqua never matches a color taken from the index lookup, while equals does.
     */
    public static final Color aqua = new Color(0xFF00FFFF);
    public static final Color cyan = new Color(0xFF00FFFF);
    public static final Color darkCyan = new Color(0xFF008B8B);
    public static final Color teal = new Color(0xFF008080);
    public static final Color darkSlateGray = new Color(0xFF2F4F4F);
    public static final Color paleTurquoise = new Color(0xFFAFEEEE);
    public static final Color lightCyan = new Color(0xFFE0FFFF);
    public static final Color azure = new Color(0xFFF0FFFF);
    public static final Color darkTurquoise = new Color(0xFF00CED1);
    public static final Color cadetBlue = new Color(0xFF5F9EA0);
    public static final Color powderBlue = new Color(0xFFB0E0E6);
    public static final Color lightBlue = new Color(0xFFADD8E6);
    public static final Color deepSkyBlue = new Color(0xFF00BFFF);
    public static final Color skyBlue = new Color(0xFF87CEEB);
    public static final Color lightSkyBlue = new Color(0xFF87CEFA);
    public static final Color steelBlue = new Color(0xFF4682B4);
    public static final Color dodgerBlue = new Color(0xFF1E90FF);
    public static final Color lightSlateGray = new Color(0xFF778899);
    public static final Color slateGray = new Color(0xFF708090);
    public static final Color lightSteelBlue = new Color(0xFFB0C4DE);
    public static final Color cornflowerBlue = new Color(0xFF6495ED);
    public static final Color royalBlue = new Color(0xFF4169E1);
    public static final Color blue = new Color(0xFF0000FF);
    public static final Color mediumBlue = new Color(0xFF0000CD);
    public static final Color darkBlue = new Color(0xFF00008B);
    public static final Color navy = new Color(0xFF000080);
    public static final Color midnightBlue = new Color(0xFF191970);
    public static final Color lavender = new Color(0xFFE6E6FA);
    public static final Color slateBlue = new Color(0xFF6A5ACD);
    public static final Color lightSlateBlue = new Color(0xFF8470FF);
    public static final Color darkSlateBlue = new Color(0xFF483D8B);
    public static final Color mediumSlateBlue = new Color(0xFF7B68EE);
    public static final Color mediumPurple = new Color(0xFF9370D8);
    public static final Color blueViolet = new Color(0xFF8A2BE2);
    public static final Color indigo = new Color(0xFF4B0082);
    public static final Color darkOrchid = new Color(0xFF9932CC);
    public static final Color darkViolet = new Color(0xFF9400D3);
    public static final Color mediumOrchid = new Color(0xFFBA55D3);
    public static final Color darkMagenta = new Color(0xFF8B008B);
    public static final Color purple = new Color(0xFF800080);
    public static final Color violet = new Color(0xFFEE82EE);
    public static final Color plum = new Color(0xFFDDA0DD);
    public static final Color thistle = new Color(0xFFD8BFD8);
    public static final Color orchid = new Color(0xFFDA70D6);
    public static final Color violetRed = new Color(0xFFD02090);
    public static final Color mediumVioletRed = new Color(0xFFC71585);
    public static final Color paleVioletRed = new Color(0xFFD87093);
    public static final Color crimson = new Color(0xFFDC143C);

    /**
     * This field uses the four-argument constructor, so its alpha really is 0, unlike the palette
     * fields, where Color(int) forces full opacity. It is not part of the indexed palette, and
     * intColorConstantToString returns null for its packed value 0.
     */
    public static final Color transparent   = new Color(0, 0, 0, 0);

    /**
     * This field holds null rather than a Color. Any code that reads it must test for null before
     * calling a method such as getRed on it.
     */
    public static final Color controlDefault = null;

    /**
     * This is the upper-case twin of controlDefault. It is also null and needs the same null check
     * from its readers.
     */
    public static final Color CONTROL_DEFAULT = null;

    /**
     * The upper-case aliases point at the very same objects as the lower-case fields, so
     * ANTIQUE_WHITE == antiqueWhite holds. Static fields initialize in source order, so these
     * aliases must stay below the fields they copy. Moved above them, each alias would read its
     * source before it is set and would stay null.
     */
    public static final Color ANTIQUE_WHITE = antiqueWhite;
    public static final Color AQUA = aqua;
    public static final Color AQUAMARINE = aquamarine;
    public static final Color AZURE = azure;
    public static final Color BEIGE = beige;
    public static final Color BISQUE = bisque;
    public static final Color BLACK = black;
    public static final Color BLANCHED_ALMOND = blanchedAlmond;
    public static final Color BLUE = blue;
    public static final Color BLUE_VIOLET = blueViolet;
    public static final Color BROWN = brown;
    public static final Color BURLY_WOOD = burlyWood;
    public static final Color CADET_BLUE = cadetBlue;
    public static final Color CHARTREUSE = chartreuse;
    public static final Color CHOCOLATE = chocolate;
    public static final Color CORAL = coral;
    public static final Color CORNFLOWER_BLUE = cornflowerBlue;
    public static final Color CORNSILK = cornsilk;
    public static final Color CRIMSON = crimson;
    public static final Color CYAN = cyan;
    public static final Color DARK_BLUE = darkBlue;
    public static final Color DARK_CYAN = darkCyan;
    public static final Color DARK_GOLDENROD = darkGoldenRod;
    /**
     * DARK_GRAY is 0xFF404040 and is darker than both DIM_GRAY at 0xFF696969 and GRAY at
     * 0xFF808080.
     */
    public static final Color DARK_GRAY = darkGray;
    public static final Color DARK_GREEN = darkGreen;
    public static final Color DARK_KHAKI = darkKhaki;
    public static final Color DARK_MAGENTA = darkMagenta;
    public static final Color DARK_OLIVE_GREEN = darkOliveGreen;
    public static final Color DARK_ORANGE = darkOrange;
    public static final Color DARK_ORCHID = darkOrchid;
    public static final Color DARK_RED = darkRed;
    public static final Color DARK_SALMON = darkSalmon;
    public static final Color DARK_SEA_GREEN = darkSeaGreen;
    public static final Color DARK_SLATE_BLUE = darkSlateBlue;
    public static final Color DARK_SLATE_GRAY = darkSlateGray;
    public static final Color DARK_TURQUOISE = darkTurquoise;
    public static final Color DARK_VIOLET = darkViolet;
    public static final Color DEEP_PINK = deepPink;
    public static final Color DEEP_SKY_BLUE = deepSkyBlue;
    public static final Color DIM_GRAY = dimGray;
    public static final Color DODGER_BLUE = dodgerBlue;
    public static final Color FELDSPAR = feldspar;
    public static final Color FIRE_BRICK = fireBrick;
    public static final Color FLORAL_WHITE = floralWhite;
    public static final Color FOREST_GREEN = forestGreen;
    /**
     * Like its lower-case source, FUCHSIA has the same value as MAGENTA but is a different object,
     * so only equals treats the two as the same color.
     */
    public static final Color FUCHSIA = fuchsia;
    public static final Color GAINSBORO = gainsboro;
    public static final Color GHOST_WHITE = ghostWhite;
    public static final Color GOLD = gold;
    public static final Color GOLDEN_ROD = goldenRod;
    public static final Color GRAY = gray;
    /**
     * GREEN is the half-intensity 0xFF008000 value. LIME is the alias to use for a green byte of
     * 0xFF.
     */
    public static final Color GREEN = green;
    public static final Color GREEN_YELLOW = greenYellow;
    public static final Color HONEY_DEW = honeyDew;
    public static final Color HOT_PINK = hotPink;
    public static final Color INDIAN_RED = indianRed;
    public static final Color INDIGO = indigo;
    public static final Color IVORY = ivory;
    public static final Color KHAKI = khaki;
    public static final Color LAVENDER = lavender;
    public static final Color LAVENDER_BLUSH = lavenderBlush;
    public static final Color LAWN_GREEN = lawnGreen;
    public static final Color LEMON_CHIFFON = lemonChiffon;
    public static final Color LIGHT_BLUE = lightBlue;
    public static final Color LIGHT_CORAL = lightCoral;
    public static final Color LIGHT_CYAN = lightCyan;
    public static final Color LIGHT_GOLDEN_ROD_YELLOW = lightGoldenRodYellow;
    public static final Color LIGHT_GREY = lightGrey;
    public static final Color LIGHT_GREEN = lightGreen;
    public static final Color LIGHT_PINK = lightPink;
    public static final Color LIGHT_SALMON = lightSalmon;
    public static final Color LIGHT_SEA_GREEN = lightSeaGreen;
    public static final Color LIGHT_SKY_BLUE = lightSkyBlue;
    public static final Color LIGHT_SLATE_BLUE = lightSlateBlue;
    public static final Color LIGHT_SLATE_GRAY = lightSlateGray;
    public static final Color LIGHT_STEEL_BLUE = lightSteelBlue;
    public static final Color LIGHT_YELLOW = lightYellow;
    public static final Color LIME = lime;
    public static final Color LIME_GREEN = limeGreen;
    public static final Color LINEN = linen;
    public static final Color MAGENTA = magenta;
    public static final Color MAROON = maroon;
    public static final Color MEDIUM_AQUA_MARINE = mediumAquaMarine;
    public static final Color MEDIUM_BLUE = mediumBlue;
    public static final Color MEDIUM_ORCHID = mediumOrchid;
    public static final Color MEDIUM_PURPLE = mediumPurple;
    public static final Color MEDIUM_SEAGREEN = mediumSeaGreen;
    public static final Color MEDIUM_SLATEBLUE = mediumSlateBlue;
    public static final Color MEDIUM_SPRINGGREEN = mediumSpringGreen;
    public static final Color MEDIUM_TURQUOISE = mediumTurquoise;
    public static final Color MEDIUM_VIOLETRED = mediumVioletRed;
    public static final Color MIDNIGHT_BLUE = midnightBlue;
    public static final Color MINT_CREAM = mintCream;
    public static final Color MISTY_ROSE = mistyRose;
    public static final Color MOCCASIN = moccasin;
    public static final Color NAVAJO_WHITE = navajoWhite;
    public static final Color NAVY = navy;
    public static final Color OLD_LACE = oldLace;
    public static final Color OLIVE = olive;
    public static final Color OLIVE_DRAB = oliveDrab;
    public static final Color ORANGE = orange;
    public static final Color ORANGE_RED = orangeRed;
    public static final Color ORCHID = orchid;
    public static final Color PALE_GOLDEN_ROD = paleGoldenRod;
    public static final Color PALE_GREEN = paleGreen;
    public static final Color PALE_TURQUOISE = paleTurquoise;
    public static final Color PALE_VIOLET_RED = paleVioletRed;
    public static final Color PAPAYA_WHIP = papayaWhip;
    public static final Color PEACH_PUFF = peachPuff;
    public static final Color PERU = peru;
    public static final Color PINK = pink;
    public static final Color PLUM = plum;
    public static final Color POWDER_BLUE = powderBlue;
    public static final Color PURPLE = purple;
    public static final Color RED = red;
    public static final Color ROSY_BROWN = rosyBrown;
    public static final Color ROYAL_BLUE = royalBlue;
    public static final Color SADDLE_BROWN = saddleBrown;
    public static final Color SALMON = salmon;
    public static final Color SANDY_BROWN = sandyBrown;
    public static final Color SEA_GREEN = seaGreen;
    public static final Color SEA_SHELL = seaShell;
    public static final Color SIENNA = sienna;
    public static final Color SILVER = silver;
    public static final Color SKY_BLUE = skyBlue;
    public static final Color SLATE_BLUE = slateBlue;
    public static final Color SLATE_GRAY = slateGray;
    public static final Color SNOW = snow;
    public static final Color SPRING_GREEN = springGreen;
    public static final Color STEEL_BLUE = steelBlue;
    public static final Color TAN = tan;
    public static final Color TEAL = teal;
    public static final Color THISTLE = thistle;
    public static final Color TOMATO = tomato;
    public static final Color TURQUOISE = turquoise;
    public static final Color VIOLET = violet;
    public static final Color VIOLET_RED = violetRed;
    public static final Color WHEAT = wheat;
    public static final Color WHITE = white;
    public static final Color WHITE_SMOKE = whiteSmoke;
    public static final Color YELLOW = yellow;
    public static final Color YELLOW_GREEN = yellowGreen;
    /**
     * TRANSPARENT aliases the alpha-zero field, so it also has no index and no name in
     * intColorConstantToString.
     */
    public static final Color TRANSPARENT = transparent;

    /**
     * Returns the shared palette instance for an index from 0 to 139, or null for anything else.
     * The result is the field itself, so getStandardColor(9) == red, and
     * getStandardColor(9).getRGB() equals indexToIntColorConstant(9), which is 0xFFFF0000.
     */
    public static final Color getStandardColor(int index)
    {
        // Both index switches must list the same colors in the same order. Adding or reordering an
        // entry in one switch without the other breaks the correspondence that lets an index be
        // turned into either a Color or a packed int.
        switch (index)
        {
            // Index 0 returns the black field, which is opaque black even though it was built from
            // 0x00000000.
            case 0:
                return black;
            case 1:
                return darkGray;
            case 2:
                return dimGray;
            case 3:
                return gray;
            case 4:
                return silver;
            case 5:
                return lightGrey;
            case 6:
                return gainsboro;
            case 7:
                return whiteSmoke;
            case 8:
                return white;
            case 9:
                return red;
            case 10:
                return darkRed;
            case 11:
                return maroon;
            case 12:
                return fireBrick;
            case 13:
                return brown;
            case 14:
                return indianRed;
            case 15:
                return lightCoral;
            case 16:
                return rosyBrown;
            case 17:
                return snow;
            case 18:
                return mistyRose;
            case 19:
                return salmon;
            case 20:
                return tomato;
            case 21:
                return darkSalmon;
            case 22:
                return coral;
            case 23:
                return orangeRed;
            case 24:
                return lightSalmon;
            case 25:
                return feldspar;
            case 26:
                return sienna;
            case 27:
                return seaShell;
            case 28:
                return saddleBrown;
            case 29:
                return chocolate;
            case 30:
                return sandyBrown;
            case 31:
                return peachPuff;
            case 32:
                return peru;
            case 33:
                return linen;
            case 34:
                return bisque;
            case 35:
                return darkOrange;
            case 36:
                return burlyWood;
            case 37:
                return tan;
            case 38:
                return antiqueWhite;
            case 39:
                return navajoWhite;
            case 40:
                return blanchedAlmond;
            case 41:
                return papayaWhip;
            case 42:
                return moccasin;
            case 43:
                return orange;
            case 44:
                return wheat;
            case 45:
                return oldLace;
            case 46:
                return floralWhite;
            case 47:
                return darkGoldenRod;
            case 48:
                return goldenRod;
            case 49:
                return cornsilk;
            case 50:
                return gold;
            case 51:
                return khaki;
            case 52:
                return lemonChiffon;
            case 53:
                return paleGoldenRod;
            case 54:
                return darkKhaki;
            case 55:
                return yellow;
            case 56:
                return olive;
            case 57:
                return lightGoldenRodYellow;
            case 58:
                return lightYellow;
            case 59:
                return beige;
            case 60:
                return ivory;
            case 61:
                return oliveDrab;
            case 62:
                return yellowGreen;
            case 63:
                return darkOliveGreen;
            case 64:
                return greenYellow;
            case 65:
                return chartreuse;
            case 66:
                return lawnGreen;
            case 67:
                return lime;
            case 68:
                return green;
            case 69:
                return darkGreen;
            case 70:
                return limeGreen;
            case 71:
                return forestGreen;
            case 72:
                return lightGreen;
            case 73:
                return paleGreen;
            case 74:
                return darkSeaGreen;
            case 75:
                return honeyDew;
            case 76:
                return seaGreen;
            case 77:
                return mediumSeaGreen;
            case 78:
                return springGreen;
            case 79:
                return mintCream;
            case 80:
                return mediumSpringGreen;
            case 81:
                return mediumAquaMarine;
            case 82:
                return aquamarine;
            case 83:
                return turquoise;
            case 84:
                return lightSeaGreen;
            case 85:
                return mediumTurquoise;
            // Index 86 gives cyan rather than aqua, matching the name intColorConstantToString
            // returns for 0xFF00FFFF.
            case 86:
                return cyan;
            case 87:
                return darkCyan;
            case 88:
                return teal;
            case 89:
                return darkSlateGray;
            case 90:
                return paleTurquoise;
            case 91:
                return lightCyan;
            case 92:
                return azure;
            case 93:
                return darkTurquoise;
            case 94:
                return cadetBlue;
            case 95:
                return powderBlue;
            case 96:
                return lightBlue;
            case 97:
                return deepSkyBlue;
            case 98:
                return skyBlue;
            case 99:
                return lightSkyBlue;
            case 100:
                return steelBlue;
            case 101:
                return dodgerBlue;
            case 102:
                return lightSlateGray;
            case 103:
                return slateGray;
            case 104:
                return lightSteelBlue;
            case 105:
                return cornflowerBlue;
            case 106:
                return royalBlue;
            case 107:
                return blue;
            case 108:
                return mediumBlue;
            case 109:
                return darkBlue;
            case 110:
                return navy;
            case 111:
                return midnightBlue;
            case 112:
                return lavender;
            case 113:
                return ghostWhite;
            case 114:
                return slateBlue;
            case 115:
                return lightSlateBlue;
            case 116:
                return darkSlateBlue;
            case 117:
                return mediumSlateBlue;
            case 118:
                return mediumPurple;
            case 119:
                return blueViolet;
            case 120:
                return indigo;
            case 121:
                return darkOrchid;
            case 122:
                return darkViolet;
            case 123:
                return mediumOrchid;
            // Index 124 gives magenta and never fuchsia, even though both fields carry 0xFFFF00FF.
            case 124:
                return magenta;
            case 125:
                return darkMagenta;
            case 126:
                return purple;
            case 127:
                return violet;
            case 128:
                return plum;
            case 129:
                return thistle;
            case 130:
                return orchid;
            case 131:
                return violetRed;
            case 132:
                return mediumVioletRed;
            case 133:
                return deepPink;
            case 134:
                return hotPink;
            case 135:
                return paleVioletRed;
            case 136:
                return lavenderBlush;
            case 137:
                return crimson;
            case 138:
                return pink;
            case 139:
                return lightPink;
        }

        // Negative indexes, and indexes of MAX_COLORS or more, reach this null. A loop from 0 to
        // MAX_COLORS - 1 always gets a non-null Color.
        return null;
    }

    /**
     * Linearly interpolates one channel between startValue and endValue. An alpha at or below 0
     * gives startValue, and an alpha at or above 1 gives endValue, so the result always lies
     * between the two inputs. Between those bounds the scaled difference is truncated toward zero:
     * alpha 0.5 from 0 to 255 gives 127.5, cut to 127, and alpha 0.5 from 255 to 0 also gives 127.
     */
    private static int lerpComponent(double alpha, int startValue, int endValue)
    {
        // Clamping before the formula keeps an out-of-range alpha such as -0.2 or 1.5 from pushing
        // a channel below 0 or above 255, values the Color constructor would reject.
        if (alpha <= 0)
        {
            return startValue;
        }
        // An alpha of exactly 1 takes this branch and returns endValue unchanged, so the formula
        // below never runs for it.
        if (alpha >= 1)
        {
            return endValue;
        }

        // For example, alpha 0.25 from 40 to 200 gives 40 + 0.25 * 160 = 80. A NaN alpha fails
        // both comparisons above, so the sum becomes NaN, and the int cast turns NaN into 0.
        return (int)(startValue + alpha * (endValue - startValue));
    }

    /**
     * Blends two colors channel by channel, alpha included. Blending opaque red with the
     * transparent field at 0.5 gives red 127, green 0, blue 0 and alpha 127. Alpha 0 gives a new
     * Color equal to beginColor, and alpha 1 gives one equal to endColor. Both colors must be
     * non-null, because their channel getters are called directly.
     */
    public static Color lerpColor(double alpha, Color beginColor, Color endColor)
    {
        // The four-argument constructor requires each value to be in 0 to 255. The inputs come
        // from channel getters, and lerpComponent keeps every result between its two inputs or at
        // 0 for NaN, so each value stays in that range.
        return new Color(
                lerpComponent(alpha, beginColor.getRed(), endColor.getRed()),
                lerpComponent(alpha, beginColor.getGreen(), endColor.getGreen()),
                lerpComponent(alpha, beginColor.getBlue(), endColor.getBlue()),
                lerpComponent(alpha, beginColor.getAlpha(), endColor.getAlpha()));
    }

    /**
     * Copies red, green and blue and replaces alpha with 128, whatever the original alpha was. A
     * faint color with alpha 30 therefore becomes more opaque, and the transparent field becomes
     * half-opaque black. original must be non-null.
     */
    public static Color semiTransparent(Color original)
    {
        // 128 out of 255 is just over half coverage, so under normal alpha compositing the result
        // lets roughly half of what lies beneath it show through.
        return new Color(original.getRed(), original.getGreen(), original.getBlue(), 128);
    }

    /**
     * Scales red, green and blue by coef and truncates each product, so coef 0.5 turns indianRed
     * (205, 92, 92) into (102, 46, 46). The three-argument constructor makes the result opaque and
     * drops any alpha the input had.
     */
    public static Color darker(Color color, double coef)
    {
        // Any coef from 0 to 1 keeps every channel in range: coef 1 gives the same RGB and coef 0
        // gives black. A coef above 1 brightens until a channel passes 255; for example, 1.5 on a
        // channel of 200 gives 300. A negative coef gives negative channels. In both of those
        // cases the Color constructor throws IllegalArgumentException.
        return new Color((int)(color.getRed() * coef), (int)(color.getGreen() * coef), (int)(color.getBlue() * coef));
    }

    /**
     * Picks evenly spaced hues around the color wheel, at full saturation and brightness, one hue
     * per slot out of colorCount. With colorCount 6, indexes 0, 2 and 4 give hues 0, 1/3 and 2/3,
     * roughly red, green and blue. Index 7 wraps to 7 % 6 = 1, which is hue 1/6, yellow.
     */
    public static Color spectrumColor(int colorIndex, int colorCount)
    {
        // The remainder is cast to float before the division, so the hue keeps its fraction
        // instead of becoming an integer quotient of 0. A colorCount of 0 makes the int remainder
        // throw ArithmeticException. A negative colorIndex keeps its sign under %, giving a
        // negative hue, but getHSBColor uses only the fractional part of the hue. So -1 with
        // colorCount 6 lands on hue 5/6, the same color as index 5.
        return Color.getHSBColor((float)(colorIndex % colorCount) / colorCount, 1f, 1f);
    }
}
