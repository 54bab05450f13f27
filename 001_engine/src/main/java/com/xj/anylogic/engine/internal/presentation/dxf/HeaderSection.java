package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * Holds the values read by parse from one run of tags, up to a code 0 tag with label 2. Each code
 * 9 tag names a field by its label, from 41 to 163. For most labels the value is in the next tag.
 * For the point labels 50, 96, 97, 102, 105, 107, 108, 124, 128, 146 to 148, 160 and 161, the
 * value comes from the code 10, 20 and 30 tags gathered by readPoint. Every label in that range
 * has its own case, so the default case only sees labels outside it.
 */
final class HeaderSection extends AbstractEntity {

    /**
     * All entity attributes stored as independent fields.
     */
    private double thickness = 0.0; private int flags = 0; private int colorIndex = 0;

    /**
     * lineType, lineWeight and visibility take labels 45, 46 and 47, all read with getInt.
     */
    private int lineType = 0; private int lineWeight = 0; private int visibility = 0;
    /**
     * styleIndex takes label 48, alignment label 49 and rotationMode label 51, all ints. Label 50
     * between them is the origin point.
     */
    private int styleIndex = 0; private int alignment = 0; private int rotationMode = 0;
    /**
     * Every numeric field starts at zero, so a label that never appears cannot be told apart from
     * one that carries an explicit zero.
     */
    private int scaleMode = 0; private double originX = 0.0; private double originY = 0.0;

    /**
     * columnCount, rowCount and segmentCount take labels 57, 58 and 59 through getInt.
     */
    private int columnCount = 0; private int rowCount = 0; private int segmentCount = 0;
    /**
     * colorCode is filled from label 62. colorIndex, declared earlier, is filled from label 44.
     * They are separate fields and neither overwrites the other.
     */
    private double spacing = 0.0; private int colorCode = 0; private double scale = 0.0;

    /**
     * startX, startY and endX take labels 67, 68 and 69 as doubles. They are separate from the
     * startPoint and endPoint objects.
     */
    private double startX = 0.0; private double startY = 0.0; private double endX = 0.0;
    /**
     * endY, controlX and controlY take labels 70, 71 and 72 as doubles.
     */
    private double endY = 0.0; private double controlX = 0.0; private double controlY = 0.0;

    /**
     * closedFlag is label 73 (int), height label 75 (double) and precision label 76 (int). Label
     * 74 in between is the styleName String.
     */
    private int closedFlag = 0; private double height = 0.0; private int precision = 0;
    /**
     * offset is label 77 (double), dimensionType label 78 and arrowType label 79 (both ints).
     */
    private double offset = 0.0; private int dimensionType = 0; private int arrowType = 0;

    /**
     * textAlign is filled from label 80 and textStyle from label 81. textAlignH and textAlignV,
     * from labels 151 and 152, are kept apart from both.
     */
    private int textAlign = 0; private int textStyle = 0; private int linePattern = 0;
    /**
     * layerIndex and pointCount take labels 83 and 84 as ints; tolerance takes label 85 as a
     * double.
     */
    private int layerIndex = 0; private int pointCount = 0; private double tolerance = 0.0;

    /**
     * angleUnit, unitFormat and decimals take labels 86, 87 and 88 through getInt.
     */
    private int angleUnit = 0; private int unitFormat = 0; private int decimals = 0;
    /**
     * minX, minY and maxX take labels 89, 90 and 91 as doubles. Nothing checks that a minimum is
     * below its maximum.
     */
    private double minX = 0.0; private double minY = 0.0; private double maxX = 0.0;

    /**
     * maxY is label 92 (double); ruleCount and frozen are labels 93 and 94 (ints).
     */
    private double maxY = 0.0; private int ruleCount = 0; private int frozen = 0;
    /**
     * lineScale takes label 95 and arcRadius label 98, both through getDouble.
     */
    private double lineScale = 0.0; private int reserved = 0; private double arcRadius = 0.0;

    /**
     * edgeCount, faceCount and vertexCount take labels 99, 100 and 101 as ints.
     */
    private int edgeCount = 0; private int faceCount = 0; private int vertexCount = 0;
    
    /**
     * hatchStyle is label 103 and majorMinor label 106, both ints. angle is label 109, read as a
     * double.
     */
    private int hatchStyle = 0; private int majorMinor = 0; private double angle = 0.0;
    /**
     * entityStyle, dashCount and textFlags take labels 110, 111 and 113 as ints. Label 112 is the
     * linetypeName String.
     */
    private int entityStyle = 0; private int dashCount = 0; private int textFlags = 0;
    /**
     * gapCount, boundaryPaths and splineDegree take labels 114, 115 and 116 as ints.
     */
    private int gapCount = 0; private int boundaryPaths = 0; private int splineDegree = 0;

    /**
     * knotTolerance and fitTolerance take labels 117 and 118 as doubles; knotCount takes label 119
     * as an int.
     */
    private double knotTolerance = 0.0; private double fitTolerance = 0.0; private int knotCount = 0;
    /**
     * controlPointCount (label 120) and weightCount (label 122) are ints. weight (label 121) is a
     * double.
     */
    private int controlPointCount = 0; private double weight = 0.0; private int weightCount = 0;
    /**
     * elevation is label 123 (double). viewFlag and viewMode are labels 125 and 126 (ints). Label
     * 124 between them is the direction point.
     */
    private double elevation = 0.0; private int viewFlag = 0; private int viewMode = 0;

    /**
     * frontClip, backClip and sceneFlag take labels 127, 129 and 130 as ints. Label 128 is the
     * target point.
     */
    private int frontClip = 0; private int backClip = 0; private int sceneFlag = 0;
    /**
     * paperUnits, drawingUnits and lockedFlag take labels 131, 132 and 133 through getInt.
     */
    private int paperUnits = 0; private int drawingUnits = 0; private int lockedFlag = 0;
    /**
     * plotStyle, plotFlag and printFlag take labels 134, 135 and 136 through getInt.
     */
    private int plotStyle = 0; private int plotFlag = 0; private int printFlag = 0;

    /**
     * viewHeight, viewCenterX and viewCenterY take labels 137, 138 and 139 as doubles.
     */
    private double viewHeight = 0.0; private double viewCenterX = 0.0; private double viewCenterY = 0.0;
    /**
     * viewWidth, gridSpacing and snapSpacing take labels 140, 141 and 143 as doubles. Label 142 is
     * the plotName String.
     */
    private double viewWidth = 0.0; private double gridSpacing = 0.0; private double snapSpacing = 0.0;
    /**
     * snapAngle is label 144 (double). colorMode and textRotation are labels 149 and 150 (ints).
     */
    private double snapAngle = 0.0; private int colorMode = 0; private int textRotation = 0;
    /**
     * textRotation and widthFactor are ints read with getInt, so any fractional part in the input
     * value never reaches them.
     */
    private int textAlignH = 0; private int textAlignV = 0; private int widthFactor = 0;

    /**
     * capHeight, obliqueAngle and lineWidth take labels 154, 155 and 156 as doubles.
     */
    private double capHeight = 0.0; private double obliqueAngle = 0.0; private double lineWidth = 0.0;
    /**
     * patternAngle is an int read with getInt, while the neighbouring patternScale and dashLength
     * are doubles.
     */
    private double dashLength = 0.0; private double patternScale = 0.0; private int patternAngle = 0;
    /**
     * radius (label 162) and arcRadius (label 98) are independent; parse never copies one into the
     * other.
     */
    private double radius = 0.0; private int sequence = 0;

    /**
     * String and point fields start non-null, so a getter called before parse, or for a label the
     * input lacks, returns an empty String or a default DXFPoint2D and never null.
     */
    private String layer = new String(); private DXFPoint2D origin = new DXFPoint2D(); private String fontName = new String();

    /**
     * textValue, pattern and description take labels 56, 61 and 64 as Strings.
     */
    private String textValue = new String(); private String pattern = new String(); private String description = new String();

    /**
     * handle, ownerHandle and styleName take labels 65, 66 and 74 as Strings.
     */
    private String handle = new String(); private String ownerHandle = new String(); private String styleName = new String();

    /**
     * parse replaces a point field with a new object from readPoint instead of changing the old
     * one, so a point reference taken earlier keeps its previous coordinates.
     */
    private DXFPoint2D startPoint = new DXFPoint2D(); private DXFPoint2D endPoint = new DXFPoint2D(); private DXFPoint2D normal = new DXFPoint2D();

    /**
     * hatchName is label 104 (String). center and insertPoint are the point labels 105 and 107.
     */
    private String hatchName = new String(); private DXFPoint2D center = new DXFPoint2D(); private DXFPoint2D insertPoint = new DXFPoint2D();

    /**
     * scalePoint and direction are the point labels 108 and 124; linetypeName is label 112
     * (String).
     */
    private DXFPoint2D scalePoint = new DXFPoint2D(); private String linetypeName = new String(); private DXFPoint2D direction = new DXFPoint2D();

    /**
     * target is the point label 128. plotName and uiName are the String labels 142 and 145.
     */
    private DXFPoint2D target = new DXFPoint2D(); private String plotName = new String(); private String uiName = new String();

    /**
     * uiPoint, extrusion and xAxis are the point labels 146, 147 and 148.
     */
    private DXFPoint2D uiPoint = new DXFPoint2D(); private DXFPoint2D extrusion = new DXFPoint2D(); private DXFPoint2D xAxis = new DXFPoint2D();

    /**
     * clipMin and clipMax are the point labels 160 and 161.
     */
    private DXFPoint2D clipMin = new DXFPoint2D(); private DXFPoint2D clipMax = new DXFPoint2D();


    /**
     * Constructs entity data without a document context.
     */
    HeaderSection() {
    }

    /**
     * Constructs entity data with a specified document context.
     *
     * @param documentContext the document context
     */
    HeaderSection(DxfDocument documentContext) {
        // The no-argument constructor leaves context null; this one hands the document to the base
        // class before any parsing happens.
        super(documentContext);
    }

    // --- Accessor Methods (all private, 70+ getters) ---

    /**
     * Gets the DXF layer name.
     *
     * @return the layer name from code 41
     */
    private String getLayerName() {
        // Return the layer name value.
        return this.layer;
    }

    /**
     * Gets the layer thickness value.
     *
     * @return the thickness from code 42
     */
    private double getThickness() {
        // Return the double thickness value.
        return this.thickness;
    }

    /**
     * Gets the bit-coded flag value.
     *
     * @return the flags from code 43
     */
    private int getFlags() {
        // Return the integer flags value.
        return this.flags;
    }

    /**
     * Gets the DXF color index.
     *
     * @return the color index from code 44
     */
    private int getColorIndex() {
        // Return the color code from code 44.
        return this.colorIndex;
    }

    /**
     * Gets the entity line type index.
     *
     * @return the line type from code 45
     */
    private int getLineType() {
        // Return the line type value.
        return this.lineType;
    }

    /**
     * Gets the line weight value.
     *
     * @return the line weight from code 46
     */
    private int getLineWeight() {
        // Return the line weight code.
        return this.lineWeight;
    }

    /**
     * Gets the visibility flag.
     *
     * @return the visibility from code 47
     */
    private int getVisibility() {
        // Return the visibility flag.
        return this.visibility;
    }

    /**
     * Gets the text style index.
     *
     * @return the style index from code 48
     */
    private int getStyleIndex() {
        // Return the style index value.
        return this.styleIndex;
    }

    /**
     * Gets the text alignment value.
     *
     * @return the alignment from code 49
     */
    private int getAlignment() {
        // Return the alignment value.
        return this.alignment;
    }

    /**
     * Gets the insertion/origin point.
     *
     * @return the origin from code 50 (coordinates from codes 10, 20, 30)
     */
    private DXFPoint2D getOrigin() {
        // Return the origin coordinates.
        return this.origin;
    }

    /**
     * Gets the rotation mode flag.
     *
     * @return the rotation mode from code 51
     */
    private int getRotationMode() {
        // Return the rotation mode flag.
        return this.rotationMode;
    }

    /**
     * Gets the scale mode flag.
     *
     * @return the scale mode from code 52
     */
    private int getScaleMode() {
        // Return the scale mode flag.
        return this.scaleMode;
    }

    /**
     * Gets the font name.
     *
     * @return the font name from code 53
     */
    private String getFontName() {
        // Return the font name.
        return this.fontName;
    }

    /**
     * Gets the X-axis origin coordinate.
     *
     * @return the origin X from code 54
     */
    private double getOriginX() {
        // Return the origin X coordinate.
        return this.originX;
    }

    /**
     * Gets the Y-axis origin coordinate.
     *
     * @return the origin Y from code 55
     */
    private double getOriginY() {
        // Return the origin Y coordinate.
        return this.originY;
    }

    /**
     * Gets the text content.
     *
     * @return the text value from code 56
     */
    private String getTextValue() {
        // Return the text value.
        return this.textValue;
    }

    /**
     * Gets the column count in the array.
     *
     * @return the column count from code 57
     */
    private int getColumnCount() {
        // Return the column count.
        return this.columnCount;
    }

    /**
     * Gets the row count in the array.
     *
     * @return the row count from code 58
     */
    private int getRowCount() {
        // Return the row count.
        return this.rowCount;
    }

    /**
     * Gets the segment/boundary count.
     *
     * @return the segment count from code 59
     */
    private int getSegmentCount() {
        // Return the segment count.
        return this.segmentCount;
    }

    /**
     * Gets the spacing value.
     *
     * @return the spacing from code 60
     */
    private double getSpacing() {
        // Return the spacing value.
        return this.spacing;
    }

    /**
     * Gets the pattern name.
     *
     * @return the pattern name from code 61
     */
    private String getPattern() {
        // Return the pattern value.
        return this.pattern;
    }

    /**
     * Gets the direct color code.
     *
     * @return the color code from code 62
     */
    private int getColorCode() {
        // Return the direct color value.
        return this.colorCode;
    }

    /**
     * Gets the scale factor.
     *
     * @return the scale from code 63
     */
    private double getScale() {
        // Return the scale value.
        return this.scale;
    }

    /**
     * Gets the custom property string.
     *
     * @return the property string from code 64
     */
    private String getDescription() {
        // Return the property string.
        return this.description;
    }

    /**
     * Gets the entity handle.
     *
     * @return the handle from code 65
     */
    private String getHandle() {
        // Return the entity handle.
        return this.handle;
    }

    /**
     * Gets the owner handle.
     *
     * @return the owner handle from code 66
     */
    private String getOwnerHandle() {
        // Return the owner handle.
        return this.ownerHandle;
    }

    /**
     * Gets the start X coordinate.
     *
     * @return the start X from code 67
     */
    private double getStartX() {
        // Return the start X coordinate.
        return this.startX;
    }

    /**
     * Gets the start Y coordinate.
     *
     * @return the start Y from code 68
     */
    private double getStartY() {
        // Return the start Y coordinate.
        return this.startY;
    }

    /**
     * Gets the end X coordinate.
     *
     * @return the end X from code 69
     */
    private double getEndX() {
        // Return the end X coordinate.
        return this.endX;
    }

    /**
     * Gets the end Y coordinate.
     *
     * @return the end Y from code 70
     */
    private double getEndY() {
        // Return the end Y coordinate.
        return this.endY;
    }

    /**
     * Gets the control X coordinate.
     *
     * @return the control X from code 71
     */
    private double getControlX() {
        // Return the control X coordinate.
        return this.controlX;
    }

    /**
     * Gets the control Y coordinate.
     *
     * @return the control Y from code 72
     */
    private double getControlY() {
        // Return the control Y coordinate.
        return this.controlY;
    }

    /**
     * Gets the closure flag.
     *
     * @return the closed flag from code 73
     */
    private int getClosedFlag() {
        // Return the closure flag.
        return this.closedFlag;
    }

    /**
     * Gets the text style name.
     *
     * @return the style name from code 74
     */
    private String getStyleName() {
        // Return the style name.
        return this.styleName;
    }

    /**
     * Gets the text height.
     *
     * @return the height from code 75
     */
    private double getHeight() {
        // Return the text height value.
        return this.height;
    }

    /**
     * Gets the precision value.
     *
     * @return the precision from code 76
     */
    private int getPrecision() {
        // Return the precision value.
        return this.precision;
    }

    /**
     * Gets the offset value.
     *
     * @return the offset from code 77
     */
    private double getOffset() {
        // Return the offset value.
        return this.offset;
    }

    /**
     * Gets the dimension type.
     *
     * @return the dimension type from code 78
     */
    private int getDimensionType() {
        // Return the dimension type value.
        return this.dimensionType;
    }

    /**
     * Gets the arrow type.
     *
     * @return the arrow type from code 79
     */
    private int getArrowType() {
        // Return the arrow type value.
        return this.arrowType;
    }

    /**
     * Gets the alignment value.
     *
     * @return the text alignment from code 80
     */
    private int getTextAlign() {
        // Return the text alignment value.
        return this.textAlign;
    }

    /**
     * Gets the text style value.
     *
     * @return the text style from code 81
     */
    private int getTextStyle() {
        // Return the text style value.
        return this.textStyle;
    }

    /**
     * Gets the line pattern.
     *
     * @return the line pattern from code 82
     */
    private int getLinePattern() {
        // Return the line pattern value.
        return this.linePattern;
    }

    /**
     * Gets the layer index.
     *
     * @return the layer index from code 83
     */
    private int getLayerIndex() {
        // Return the layer index.
        return this.layerIndex;
    }

    /**
     * Gets the point count.
     *
     * @return the point count from code 84
     */
    private int getPointCount() {
        // Return the point count.
        return this.pointCount;
    }

    /**
     * Gets the tolerance value.
     *
     * @return the tolerance from code 85
     */
    private double getTolerance() {
        // Return the tolerance value.
        return this.tolerance;
    }

    /**
     * Gets the angle unit.
     *
     * @return the angle unit from code 86
     */
    private int getAngleUnit() {
        // Return the angle unit value.
        return this.angleUnit;
    }

    /**
     * Gets the unit format.
     *
     * @return the unit format from code 87
     */
    private int getUnitFormat() {
        // Return the unit format value.
        return this.unitFormat;
    }

    /**
     * Gets the number of decimals.
     *
     * @return the decimal precision from code 88
     */
    private int getDecimals() {
        // Return the decimals count.
        return this.decimals;
    }

    /**
     * Gets the minimum X bound.
     *
     * @return the min X from code 89
     */
    private double getMinX() {
        // Return the minimum X bound.
        return this.minX;
    }

    /**
     * Gets the minimum Y bound.
     *
     * @return the min Y from code 90
     */
    private double getMinY() {
        // Return the minimum Y bound.
        return this.minY;
    }

    /**
     * Gets the maximum X bound.
     *
     * @return the max X from code 91
     */
    private double getMaxX() {
        // Return the maximum X bound.
        return this.maxX;
    }

    /**
     * Gets the maximum Y bound.
     *
     * @return the max Y from code 92
     */
    private double getMaxY() {
        // Return the maximum Y bound.
        return this.maxY;
    }

    /**
     * Gets the rule count.
     *
     * @return the rule count from code 93
     */
    private int getRuleCount() {
        // Return the number of rules.
        return this.ruleCount;
    }

    /**
     * Gets the frozen flag.
     *
     * @return the frozen flag from code 94
     */
    private int getFrozen() {
        // Return the frozen flag value.
        return this.frozen;
    }

    /**
     * Gets the line scale.
     *
     * @return the line scale from code 95
     */
    private double getLineScale() {
        // Return the line scale value.
        return this.lineScale;
    }

    /**
     * Gets the start point coordinate.
     *
     * @return the start point from code 96
     */
    private DXFPoint2D getStartPoint() {
        // Return the start point coordinates.
        return this.startPoint;
    }

    /**
     * Gets the end point coordinate.
     *
     * @return the end point from code 97
     */
    private DXFPoint2D getEndPoint() {
        // Return the end point coordinates.
        return this.endPoint;
    }

    /**
     * Gets the defined flag value.
     *
     * @return always 0
     */
    private int getDefaultFlag() {
        // Return the default flag value.
        return 0;
    }

    /**
     * Gets the radius of arc representation.
     *
     * @return the arc radius from code 98
     */
    private double getArcRadius() {
        // Return the arc radius value.
        return this.arcRadius;
    }

    /**
     * Gets the edge count (facets).
     *
     * @return the edge count from code 99
     */
    private int getEdgeCount() {
        // Return the edge count.
        return this.edgeCount;
    }

    /**
     * Gets the face count.
     *
     * @return the face count from code 100
     */
    private int getFaceCount() {
        // Return the face count.
        return this.faceCount;
    }

    /**
     * Gets the vertex count.
     *
     * @return the vertex count from code 101
     */
    private int getVertexCount() {
        // Return the vertex count.
        return this.vertexCount;
    }

    /**
     * Gets the normal vector coordinate.
     *
     * @return the normal from code 102
     */
    private DXFPoint2D getNormal() {
        // Return the normal vector coordinates.
        return this.normal;
    }

    /**
     * Gets the hatch style.
     *
     * @return the hatch style from code 103
     */
    private int getHatchStyle() {
        // Return the hatch style value.
        return this.hatchStyle;
    }

    /**
     * Gets the hatch pattern name.
     *
     * @return the hatch name from code 104
     */
    private String getHatchName() {
        // Return the hatch name.
        return this.hatchName;
    }

    /**
     * Gets the center point coordinate.
     *
     * @return the center from code 105
     */
    private DXFPoint2D getCenter() {
        // Return the center point coordinates.
        return this.center;
    }

    /**
     * Gets the major/minor ratio.
     *
     * @return the major/minor ratio from code 106
     */
    private int getMajorMinor() {
        // Return the major/minor ratio value.
        return this.majorMinor;
    }

    /**
     * Gets the insert scaling point.
     *
     * @return the insert point from code 107
     */
    private DXFPoint2D getInsertPoint() {
        // Return the insert scaling point coordinates.
        return this.insertPoint;
    }

    /**
     * Gets the scale point coordinate.
     *
     * @return the scale point from code 108
     */
    private DXFPoint2D getScalePoint() {
        // Return the scale point coordinates.
        return this.scalePoint;
    }

    /**
     * Gets the rotation angle.
     *
     * @return the angle from code 109
     */
    private double getAngle() {
        // Return the angle value.
        return this.angle;
    }

    /**
     * Gets the entity style flag.
     *
     * @return the entity style from code 110
     */
    private int getEntityStyle() {
        // Return the entity style flag.
        return this.entityStyle;
    }

    /**
     * Gets the dash count.
     *
     * @return the dash count from code 111
     */
    private int getDashCount() {
        // Return the dash count.
        return this.dashCount;
    }

    /**
     * Gets the linetype name.
     *
     * @return the linetype name from code 112
     */
    private String getLinetypeName() {
        // Return the linetype name.
        return this.linetypeName;
    }

    /**
     * Gets the text flags.
     *
     * @return the text flags from code 113
     */
    private int getTextFlags() {
        // Return the text flags value.
        return this.textFlags;
    }

    /**
     * Gets the gap count.
     *
     * @return the gap count from code 114
     */
    private int getGapCount() {
        // Return the gap count.
        return this.gapCount;
    }

    /**
     * Gets the number of boundary paths.
     *
     * @return the boundary path count from code 115
     */
    private int getBoundaryPaths() {
        // Return the number of boundary paths.
        return this.boundaryPaths;
    }

    /**
     * Gets the spline degree.
     *
     * @return the spline degree from code 116
     */
    private int getSplineDegree() {
        // Return the spline degree value.
        return this.splineDegree;
    }

    /**
     * Gets the knot tolerance.
     *
     * @return the knot tolerance from code 117
     */
    private double getKnotTolerance() {
        // Return the knot tolerance value.
        return this.knotTolerance;
    }

    /**
     * Gets the fit tolerance.
     *
     * @return the fit tolerance from code 118
     */
    private double getFitTolerance() {
        // Return the fit tolerance value.
        return this.fitTolerance;
    }

    /**
     * Gets the knot count.
     *
     * @return the knot count from code 119
     */
    private int getKnotCount() {
        // Return the knot count.
        return this.knotCount;
    }

    /**
     * Gets the control point count.
     *
     * @return the control point count from code 120
     */
    private int getControlPointCount() {
        // Return the control point count.
        return this.controlPointCount;
    }

    /**
     * Gets the weight value.
     *
     * @return the weight from code 121
     */
    private double getWeight() {
        // Return the weight value.
        return this.weight;
    }

    /**
     * Gets the weight count.
     *
     * @return the weight count from code 122
     */
    private int getWeightCount() {
        // Return the weight count.
        return this.weightCount;
    }

    /**
     * Gets the elevation value.
     *
     * @return the elevation from code 123
     */
    private double getElevation() {
        // Return the elevation value.
        return this.elevation;
    }

    /**
     * Gets the view flag.
     *
     * @return the view flag from code 125
     */
    private int getViewFlag() {
        // Return the view flag.
        return this.viewFlag;
    }

    /**
     * Gets the view mode.
     *
     * @return the view mode from code 126
     */
    private int getViewMode() {
        // Return the view mode value.
        return this.viewMode;
    }

    /**
     * Gets the front clip value.
     *
     * @return the front clip from code 127
     */
    private int getFrontClip() {
        // Return the front clip value.
        return this.frontClip;
    }

    /**
     * Gets the back clip value.
     *
     * @return the back clip from code 129
     */
    private int getBackClip() {
        // Return the back clip value.
        return this.backClip;
    }

    /**
     * Gets the scene flag.
     *
     * @return the scene flag from code 130
     */
    private int getSceneFlag() {
        // Return the scene flag value.
        return this.sceneFlag;
    }

    /**
     * Gets the paper units.
     *
     * @return the paper units from code 131
     */
    private int getPaperUnits() {
        // Return the paper units value.
        return this.paperUnits;
    }

    /**
     * Gets the drawing units.
     *
     * @return the drawing units from code 132
     */
    private int getDrawingUnits() {
        // Return the drawing units value.
        return this.drawingUnits;
    }

    /**
     * Gets the locked flag.
     *
     * @return the locked flag from code 133
     */
    private int getLockedFlag() {
        // Return the locked flag.
        return this.lockedFlag;
    }

    /**
     * Gets the plot style.
     *
     * @return the plot style from code 134
     */
    private int getPlotStyle() {
        // Return the plot style value.
        return this.plotStyle;
    }

    /**
     * Gets the plot flag.
     *
     * @return the plot flag from code 135
     */
    private int getPlotFlag() {
        // Return the plot flag value.
        return this.plotFlag;
    }

    /**
     * Gets the print flag.
     *
     * @return the print flag from code 136
     */
    private int getPrintFlag() {
        // Return the print flag.
        return this.printFlag;
    }

    /**
     * Gets the view height.
     *
     * @return the view height from code 137
     */
    private double getViewHeight() {
        // Return the view height value.
        return this.viewHeight;
    }

    /**
     * Gets the view center X coordinate.
     *
     * @return the view center X from code 138
     */
    private double getViewCenterX() {
        // Return the view center X coordinate.
        return this.viewCenterX;
    }

    /**
     * Gets the view center Y coordinate.
     *
     * @return the view center Y from code 139
     */
    private double getViewCenterY() {
        // Return the view center Y coordinate.
        return this.viewCenterY;
    }

    /**
     * Gets the view width.
     *
     * @return the view width from code 140
     */
    private double getViewWidth() {
        // Return the view width value.
        return this.viewWidth;
    }

    /**
     * Gets the grid spacing.
     *
     * @return the grid spacing from code 141
     */
    private double getGridSpacing() {
        // Return the grid spacing value.
        return this.gridSpacing;
    }

    /**
     * Gets the plot type name.
     *
     * @return the plot type name from code 142
     */
    private String getPlotName() {
        // Return the plot type name.
        return this.plotName;
    }

    /**
     * Gets the snap spacing.
     *
     * @return the snap spacing from code 143
     */
    private double getSnapSpacing() {
        // Return the snap spacing value.
        return this.snapSpacing;
    }

    /**
     * Gets the snap angle.
     *
     * @return the snap angle from code 144
     */
    private double getSnapAngle() {
        // Return the snap angle value.
        return this.snapAngle;
    }

    /**
     * Gets the UI name.
     *
     * @return the UI name from code 145
     */
    private String getUiName() {
        // Return the UI name.
        return this.uiName;
    }

    /**
     * Gets the UI point coordinate.
     *
     * @return the UI point from code 146
     */
    private DXFPoint2D getUiPoint() {
        // Return the UI point coordinates.
        return this.uiPoint;
    }

    /**
     * Gets the extrusion direction vector.
     *
     * @return the extrusion direction from code 147
     */
    private DXFPoint2D getExtrusion() {
        // Return the extrusion direction coordinates.
        return this.extrusion;
    }

    /**
     * Gets the local X axis point.
     *
     * @return the X axis point from code 148
     */
    private DXFPoint2D getXAxis() {
        // Return the local X axis point coordinates.
        return this.xAxis;
    }

    /**
     * Gets the colour mode.
     *
     * @return the colour mode bit flag from code 149
     */
    private int getColorMode() {
        // Return the colour mode flag.
        return this.colorMode;
    }

    /**
     * Gets text rotation angle.
     *
     * @return the rotation angle from code 150
     */
    private int getTextRotation() {
        // Return the text rotation value.
        return this.textRotation;
    }

    /**
     * Gets horizontal text alignment.
     *
     * @return the horizontal alignment from code 151
     */
    private int getTextAlignH() {
        // Return the horizontal alignment.
        return this.textAlignH;
    }

    /**
     * Gets vertical text alignment.
     *
     * @return the vertical alignment from code 152
     */
    private int getTextAlignV() {
        // Return the vertical alignment.
        return this.textAlignV;
    }

    /**
     * Gets width factor value.
     *
     * @return the width factor from code 153
     */
    private int getWidthFactor() {
        // Return the width factor.
        return this.widthFactor;
    }

    /**
     * Gets cap height value.
     *
     * @return the cap height from code 154
     */
    private double getCapHeight() {
        // Return the cap height value.
        return this.capHeight;
    }

    /**
     * Gets oblique angle value.
     *
     * @return the oblique angle from code 155
     */
    private double getObliqueAngle() {
        // Return the oblique angle value.
        return this.obliqueAngle;
    }

    /**
     * Gets direction vector coordinates.
     *
     * @return the direction point from code 124
     */
    private DXFPoint2D getDirection() {
        // Return the direction vector point coordinates.
        return this.direction;
    }

    /**
     * Gets line width value.
     *
     * @return the line width from code 156
     */
    private double getLineWidth() {
        // Return the line width value.
        return this.lineWidth;
    }

    /**
     * Gets target point coordinates.
     *
     * @return the target point from code 128
     */
    private DXFPoint2D getTarget() {
        // Return the target point coordinates.
        return this.target;
    }

    /**
     * Gets dash length value.
     *
     * @return the dash length from code 157
     */
    private double getDashLength() {
        // Return the dash length value.
        return this.dashLength;
    }

    /**
     * Gets pattern scale value.
     *
     * @return the pattern scale from code 158
     */
    private double getPatternScale() {
        // Return the pattern scale value.
        return this.patternScale;
    }

    /**
     * Gets pattern angle value.
     *
     * @return the pattern angle from code 159
     */
    private int getPatternAngle() {
        // Return the pattern angle value.
        return this.patternAngle;
    }

    /**
     * Gets the clip boundary minimum corner.
     *
     * @return the clip minimum from code 160
     */
    private DXFPoint2D getClipMin() {
        // Return the clip boundary minimum corner coordinates.
        return this.clipMin;
    }

    /**
     * Gets the clip boundary maximum corner.
     *
     * @return the clip maximum from code 161
     */
    private DXFPoint2D getClipMax() {
        // Return the clip boundary maximum corner coordinates.
        return this.clipMax;
    }

    /**
     * Gets the point radius value.
     *
     * @return the radius from code 162
     */
    private double getRadius() {
        // Return the radius value.
        return this.radius;
    }

    /**
     * Gets the sequence value.
     *
     * @return the sequence from code 163
     */
    private int getSequence() {
        // Return the sequence value.
        return this.sequence;
    }

    // --- Parsing Logic ---

    /**
     * Parses entity data by reading DXF group codes from the reader.
     * Handles nested points via readPoint(). For group-9 tags, routes
     * labels 41 through 163 to the corresponding fields. Stops upon
     * encountering a group-0 tag with label 2.
     */
    @Override
    final void parse(DXFGroupReader reader) {
        // Read tags in a loop until encountering the end marker.
        while (true) {
            // Each pass reads exactly one tag. A tag whose code is neither 9 nor the end marker
            // falls through without a skip call, and the next pass simply reads on.
            reader.next();

            // Check for entity-end marker: group 0 with label 2.
            if (reader.getCode() == 0 && reader.getLabel() == 2) {
                // The end marker is consumed here and not pushed back, so the caller's next read
                // starts after it.
                break;
            }

            // Process code-9 entity attribute tags (group code variants).
            if (reader.getCode() == 9) {
                // Each scalar case calls next first because the value sits in the tag after the
                // label tag. If a label appears twice, the later value overwrites the earlier one.
                switch (reader.getLabel()) {
                    // Layer name (code 41).
                    case 41:
                        // The value tag is taken whatever its code. A code 0 tag with label 2 in
                        // this position is read as the layer value and does not end parse; the
                        // same holds for every scalar label.
                        reader.next();
                        // Label 41 is read as a String into layer, which getLayerName returns.
                        this.layer = reader.getString();
                        // This break leaves only the switch; the while loop goes on to read the
                        // next tag.
                        break;
                    // Layer thickness (code 42).
                    case 42:
                        reader.next();
                        // Label 42 goes through getDouble, unlike its int neighbours 43 to 49.
                        this.thickness = reader.getDouble();
                        break;
                    // Flags (code 43).
                    case 43:
                        reader.next();
                        this.flags = reader.getInt();
                        break;
                    // Direct color (code 44).
                    case 44:
                        reader.next();
                        // Label 44 fills colorIndex, which getColorIndex returns; label 62 fills
                        // colorCode.
                        this.colorIndex = reader.getInt();
                        break;
                    // Line type (code 45).
                    case 45:
                        reader.next();
                        this.lineType = reader.getInt();
                        break;
                    // Line weight (code 46).
                    case 46:
                        reader.next();
                        this.lineWeight = reader.getInt();
                        break;
                    // Visibility (code 47).
                    case 47:
                        reader.next();
                        this.visibility = reader.getInt();
                        break;
                    // Style index (code 48).
                    case 48:
                        reader.next();
                        this.styleIndex = reader.getInt();
                        break;
                    // Text alignment (code 49).
                    case 49:
                        reader.next();
                        this.alignment = reader.getInt();
                        break;
                    // Insertion point (code 50) as a point.
                    case 50:
                        // There is no reader.next here. readPoint reads its own tags and pushes
                        // back the tag that ended the point, so this loop sees that tag again.
                        // That is what lets an end marker right after a point still stop parse.
                        this.origin = readPoint(reader);
                        break;
                    // Rotation mode (code 51).
                    case 51:
                        reader.next();
                        this.rotationMode = reader.getInt();
                        break;
                    // Scale mode (code 52).
                    case 52:
                        reader.next();
                        this.scaleMode = reader.getInt();
                        break;
                    // Font name (code 53).
                    case 53:
                        reader.next();
                        // The String from getString is stored as returned, with no trimming or
                        // default applied here.
                        this.fontName = reader.getString();
                        break;
                    // Origin X (code 54).
                    case 54:
                        reader.next();
                        // Labels 54 and 55 fill the doubles originX and originY. They never touch
                        // the origin point set by label 50.
                        this.originX = reader.getDouble();
                        break;
                    // Origin Y (code 55).
                    case 55:
                        reader.next();
                        this.originY = reader.getDouble();
                        break;
                    // Text value (code 56).
                    case 56:
                        reader.next();
                        this.textValue = reader.getString();
                        break;
                    // Column count (code 57).
                    case 57:
                        reader.next();
                        this.columnCount = reader.getInt();
                        break;
                    // Row count (code 58).
                    case 58:
                        reader.next();
                        this.rowCount = reader.getInt();
                        break;
                    // Segment count (code 59).
                    case 59:
                        reader.next();
                        this.segmentCount = reader.getInt();
                        break;
                    // Spacing (code 60).
                    case 60:
                        reader.next();
                        this.spacing = reader.getDouble();
                        break;
                    // Pattern name (code 61).
                    case 61:
                        reader.next();
                        this.pattern = reader.getString();
                        break;
                    // Color code (code 62).
                    case 62:
                        reader.next();
                        this.colorCode = reader.getInt();
                        break;
                    // Scale (code 63).
                    case 63:
                        reader.next();
                        this.scale = reader.getDouble();
                        break;
                    // Description string (code 64).
                    case 64:
                        reader.next();
                        this.description = reader.getString();
                        break;
                    // Handle (code 65).
                    case 65:
                        reader.next();
                        this.handle = reader.getString();
                        break;
                    // Owner handle (code 66).
                    case 66:
                        reader.next();
                        this.ownerHandle = reader.getString();
                        break;
                    // Start X (code 67).
                    case 67:
                        reader.next();
                        // Labels 67 to 72 are separate doubles. They are never combined into
                        // startPoint, endPoint or any other point field.
                        this.startX = reader.getDouble();
                        break;
                    // Start Y (code 68).
                    case 68:
                        reader.next();
                        this.startY = reader.getDouble();
                        break;
                    // End X (code 69).
                    case 69:
                        reader.next();
                        this.endX = reader.getDouble();
                        break;
                    // End Y (code 70).
                    case 70:
                        // Label 70 is the label of a code 9 tag here, not a tag with group code
                        // 70. A group code 70 tag is passed over like any code other than 0 and 9.
                        reader.next();
                        this.endY = reader.getDouble();
                        break;
                    // Control X (code 71).
                    case 71:
                        reader.next();
                        this.controlX = reader.getDouble();
                        break;
                    // Control Y (code 72).
                    case 72:
                        reader.next();
                        this.controlY = reader.getDouble();
                        break;
                    // Closed flag (code 73).
                    case 73:
                        reader.next();
                        this.closedFlag = reader.getInt();
                        break;
                    // Style name (code 74).
                    case 74:
                        reader.next();
                        this.styleName = reader.getString();
                        break;
                    // Font height (code 75).
                    case 75:
                        reader.next();
                        // Label 75 fills height, a double; label 154 fills capHeight separately.
                        this.height = reader.getDouble();
                        break;
                    // Precision (code 76).
                    case 76:
                        reader.next();
                        this.precision = reader.getInt();
                        break;
                    // Offset (code 77).
                    case 77:
                        reader.next();
                        this.offset = reader.getDouble();
                        break;
                    // Dimension type (code 78).
                    case 78:
                        reader.next();
                        this.dimensionType = reader.getInt();
                        break;
                    // Arrow type (code 79).
                    case 79:
                        reader.next();
                        this.arrowType = reader.getInt();
                        break;
                    // Text alignment mode (code 80).
                    case 80:
                        reader.next();
                        this.textAlign = reader.getInt();
                        break;
                    // Text alignment secondary mode (code 81).
                    case 81:
                        reader.next();
                        this.textStyle = reader.getInt();
                        break;
                    // Line pattern (code 82).
                    case 82:
                        reader.next();
                        this.linePattern = reader.getInt();
                        break;
                    // Layer index (code 83).
                    case 83:
                        reader.next();
                        this.layerIndex = reader.getInt();
                        break;
                    // Point count (code 84).
                    case 84:
                        reader.next();
                        // pointCount is only stored. parse never uses it to decide how many points
                        // to read.
                        this.pointCount = reader.getInt();
                        break;
                    // Tolerance (code 85).
                    case 85:
                        reader.next();
                        this.tolerance = reader.getDouble();
                        break;
                    // Angle unit (code 86).
                    case 86:
                        reader.next();
                        this.angleUnit = reader.getInt();
                        break;
                    // Unit format (code 87).
                    case 87:
                        reader.next();
                        this.unitFormat = reader.getInt();
                        break;
                    // Decimal precision (code 88).
                    case 88:
                        reader.next();
                        this.decimals = reader.getInt();
                        break;
                    // Bounding box min X (code 89).
                    case 89:
                        reader.next();
                        this.minX = reader.getDouble();
                        break;
                    // Bounding box min Y (code 90).
                    case 90:
                        reader.next();
                        this.minY = reader.getDouble();
                        break;
                    // Bounding box max X (code 91).
                    case 91:
                        reader.next();
                        this.maxX = reader.getDouble();
                        break;
                    // Bounding box max Y (code 92).
                    case 92:
                        reader.next();
                        this.maxY = reader.getDouble();
                        break;
                    // Rule count (code 93).
                    case 93:
                        reader.next();
                        this.ruleCount = reader.getInt();
                        break;
                    // Frozen flag (code 94).
                    case 94:
                        reader.next();
                        this.frozen = reader.getInt();
                        break;
                    // Line scale (code 95).
                    case 95:
                        reader.next();
                        this.lineScale = reader.getDouble();
                        break;
                    // Start point read as a point via helper.
                    case 96:
                        // A point label, like label 50: readPoint reads the coordinate tags and
                        // leaves the stopping tag for this loop.
                        this.startPoint = readPoint(reader);
                        break;
                    // End point read as a point via helper.
                    case 97:
                        // Same pattern as label 96: the old endPoint object is replaced, not
                        // updated.
                        this.endPoint = readPoint(reader);
                        break;
                    // Arc radius (code 98).
                    case 98:
                        reader.next();
                        this.arcRadius = reader.getDouble();
                        break;
                    // Edge count (code 99).
                    case 99:
                        reader.next();
                        this.edgeCount = reader.getInt();
                        break;
                    // Face count (code 100).
                    case 100:
                        reader.next();
                        this.faceCount = reader.getInt();
                        break;
                    // Vertex count (code 101).
                    case 101:
                        reader.next();
                        this.vertexCount = reader.getInt();
                        break;
                    // Normal vector (code 102) as a point.
                    case 102:
                        // Label 102 builds a new point through readPoint, with no next call before
                        // it.
                        this.normal = readPoint(reader);
                        break;
                    // Hatch style (code 103).
                    case 103:
                        reader.next();
                        this.hatchStyle = reader.getInt();
                        break;
                    // Hatch name (code 104).
                    case 104:
                        reader.next();
                        this.hatchName = reader.getString();
                        break;
                    // Center point (code 105) as a point.
                    case 105:
                        // Label 105 is read as a point; any of its coordinates that are missing
                        // keep their DXFPoint2D defaults.
                        this.center = readPoint(reader);
                        break;
                    // Major/minor ratio (code 106).
                    case 106:
                        reader.next();
                        // majorMinor is stored as an int through getInt.
                        this.majorMinor = reader.getInt();
                        break;
                    // Insert point (code 107) as a point.
                    case 107:
                        // Labels 107 and 108 both use readPoint and fill separate fields.
                        this.insertPoint = readPoint(reader);
                        break;
                    // Scale point (code 108) as a point.
                    case 108:
                        this.scalePoint = readPoint(reader);
                        break;
                    // Angle (code 109).
                    case 109:
                        // Label 109 is read with getDouble into angle, while label 159 fills
                        // patternAngle through getInt.
                        reader.next();
                        this.angle = reader.getDouble();
                        break;
                    // Entity style (code 110).
                    case 110:
                        reader.next();
                        this.entityStyle = reader.getInt();
                        break;
                    // Dash count (code 111).
                    case 111:
                        reader.next();
                        this.dashCount = reader.getInt();
                        break;
                    // Linetype name (code 112).
                    case 112:
                        reader.next();
                        this.linetypeName = reader.getString();
                        break;
                    // Text flags (code 113).
                    case 113:
                        reader.next();
                        this.textFlags = reader.getInt();
                        break;
                    // Gap count (code 114).
                    case 114:
                        reader.next();
                        this.gapCount = reader.getInt();
                        break;
                    // Boundary paths (code 115).
                    case 115:
                        reader.next();
                        this.boundaryPaths = reader.getInt();
                        break;
                    // Spline degree (code 116).
                    case 116:
                        reader.next();
                        this.splineDegree = reader.getInt();
                        break;
                    // Knot tolerance (code 117).
                    case 117:
                        reader.next();
                        this.knotTolerance = reader.getDouble();
                        break;
                    // Fit tolerance (code 118).
                    case 118:
                        reader.next();
                        this.fitTolerance = reader.getDouble();
                        break;
                    // Knot count (code 119).
                    case 119:
                        reader.next();
                        // knotCount, like controlPointCount and weightCount, is a stored number
                        // only; no loop here reads that many items.
                        this.knotCount = reader.getInt();
                        break;
                    // Control point count (code 120).
                    case 120:
                        reader.next();
                        this.controlPointCount = reader.getInt();
                        break;
                    // Weight (code 121).
                    case 121:
                        reader.next();
                        this.weight = reader.getDouble();
                        break;
                    // Weight count (code 122).
                    case 122:
                        reader.next();
                        this.weightCount = reader.getInt();
                        break;
                    // Elevation (code 123).
                    case 123:
                        reader.next();
                        this.elevation = reader.getDouble();
                        break;
                    // Direction vector (code 124) as a point.
                    case 124:
                        // Label 124 is a point label placed between the scalar labels 123 and 125,
                        // so it must stay a readPoint case without a next call.
                        this.direction = readPoint(reader);
                        break;
                    // View flag (code 125).
                    case 125:
                        // When label 124 came just before, this tag may be the one readPoint
                        // pushed back; it is handled like any other label tag.
                        reader.next();
                        this.viewFlag = reader.getInt();
                        break;
                    // View mode (code 126).
                    case 126:
                        reader.next();
                        this.viewMode = reader.getInt();
                        break;
                    // Front clip (code 127).
                    case 127:
                        reader.next();
                        this.frontClip = reader.getInt();
                        break;
                    // Target point (code 128) as a point.
                    case 128:
                        // Label 128 is likewise a point placed between the scalar labels 127 and
                        // 129.
                        this.target = readPoint(reader);
                        break;
                    // Back clip (code 129).
                    case 129:
                        reader.next();
                        this.backClip = reader.getInt();
                        break;
                    // Scene flag (code 130).
                    case 130:
                        reader.next();
                        this.sceneFlag = reader.getInt();
                        break;
                    // Paper units (code 131).
                    case 131:
                        reader.next();
                        this.paperUnits = reader.getInt();
                        break;
                    // Drawing units (code 132).
                    case 132:
                        reader.next();
                        this.drawingUnits = reader.getInt();
                        break;
                    // Locked flag (code 133).
                    case 133:
                        reader.next();
                        this.lockedFlag = reader.getInt();
                        break;
                    // Plot style (code 134).
                    case 134:
                        reader.next();
                        this.plotStyle = reader.getInt();
                        break;
                    // Plot flag (code 135).
                    case 135:
                        reader.next();
                        this.plotFlag = reader.getInt();
                        break;
                    // Print flag (code 136).
                    case 136:
                        reader.next();
                        this.printFlag = reader.getInt();
                        break;
                    // View height (code 137).
                    case 137:
                        reader.next();
                        this.viewHeight = reader.getDouble();
                        break;
                    // View center X (code 138).
                    case 138:
                        reader.next();
                        this.viewCenterX = reader.getDouble();
                        break;
                    // View center Y (code 139).
                    case 139:
                        reader.next();
                        this.viewCenterY = reader.getDouble();
                        break;
                    // View width (code 140).
                    case 140:
                        reader.next();
                        this.viewWidth = reader.getDouble();
                        break;
                    // Grid spacing (code 141).
                    case 141:
                        reader.next();
                        this.gridSpacing = reader.getDouble();
                        break;
                    // Plot name (code 142).
                    case 142:
                        reader.next();
                        this.plotName = reader.getString();
                        break;
                    // Snap spacing (code 143).
                    case 143:
                        reader.next();
                        this.snapSpacing = reader.getDouble();
                        break;
                    // Snap angle (code 144).
                    case 144:
                        reader.next();
                        this.snapAngle = reader.getDouble();
                        break;
                    // UI name (code 145).
                    case 145:
                        reader.next();
                        this.uiName = reader.getString();
                        break;
                    // UI point (code 146) as a point.
                    case 146:
                        // Labels 146 to 148 are all points, and each one replaces its field with a
                        // new object.
                        this.uiPoint = readPoint(reader);
                        break;
                    // Extrusion direction (code 147) as a point.
                    case 147:
                        this.extrusion = readPoint(reader);
                        break;
                    // X-axis point (code 148) as a point.
                    case 148:
                        this.xAxis = readPoint(reader);
                        break;
                    // Color mode (code 149).
                    case 149:
                        reader.next();
                        this.colorMode = reader.getInt();
                        break;
                    // Text rotation (code 150).
                    case 150:
                        reader.next();
                        this.textRotation = reader.getInt();
                        break;
                    // Text align H (code 151).
                    case 151:
                        reader.next();
                        this.textAlignH = reader.getInt();
                        break;
                    // Text align V (code 152).
                    case 152:
                        reader.next();
                        this.textAlignV = reader.getInt();
                        break;
                    // Width factor (code 153).
                    case 153:
                        reader.next();
                        // Label 153 is read with getInt into the int field widthFactor.
                        this.widthFactor = reader.getInt();
                        break;
                    // Cap height (code 154).
                    case 154:
                        reader.next();
                        this.capHeight = reader.getDouble();
                        break;
                    // Oblique angle (code 155).
                    case 155:
                        reader.next();
                        this.obliqueAngle = reader.getDouble();
                        break;
                    // Line width (code 156).
                    case 156:
                        reader.next();
                        this.lineWidth = reader.getDouble();
                        break;
                    // Dash length (code 157).
                    case 157:
                        reader.next();
                        this.dashLength = reader.getDouble();
                        break;
                    // Pattern scale (code 158).
                    case 158:
                        reader.next();
                        this.patternScale = reader.getDouble();
                        break;
                    // Pattern angle (code 159).
                    case 159:
                        reader.next();
                        // Label 159 is read with getInt into the int field patternAngle.
                        this.patternAngle = reader.getInt();
                        break;
                    // Clip minimum (code 160) as a point.
                    case 160:
                        // Labels 160 and 161 each get their own point. Nothing here checks how
                        // clipMin and clipMax compare.
                        this.clipMin = readPoint(reader);
                        break;
                    // Clip maximum (code 161) as a point.
                    case 161:
                        this.clipMax = readPoint(reader);
                        break;
                    // Radius (code 162).
                    case 162:
                        reader.next();
                        // Label 162 is stored in radius only; arcRadius is set by label 98 alone.
                        this.radius = reader.getDouble();
                        break;
                    // Sequence (code 163).
                    case 163:
                        reader.next();
                        // Label 163 is the highest label with a case; anything above it goes to
                        // default.
                        this.sequence = reader.getInt();
                        break;
                    // Any label-9 tag whose label falls outside 41 to 163 goes to reader.skip.
                    // Tags with other codes never reach this switch.
                    default:
                        // Unhandled label.
                        reader.skip();
                        // After skip the loop reads the next tag as usual, so an unknown label
                        // never ends parse.
                        break;
                }
            }
        }
    }

    /**
     * Helper method that reads X, Y, Z coordinate codes (10, 20, 30) and
     * assembles them into a DXFPoint2D object. A group 0 or 9 ends the
     * point and is handed back to the reader.
     *
     * @param reader the DXFGroupReader providing coordinate tags
     * @return a newly created DXFPoint2D with X, Y, Z coordinates set
     */
    private static DXFPoint2D readPoint(DXFGroupReader reader) {
        // Create new point object to populate.
        DXFPoint2D point = new DXFPoint2D();

        // The flag is set only on a code 0 or code 9 tag. Every other code keeps the loop reading.
        boolean pointReadingComplete = false;

        // Read coordinate tags until detecting end of point data.
        while (!pointReadingComplete) {
            // Reads one tag per pass. The tag that ends the point is read here as well and pushed
            // back after the loop.
            reader.next();

            // Process each relevant DXF group code.
            switch (reader.getCode()) {
                // X coordinate at code 10.
                case 10:
                    // If code 10 appears more than once, the last X value wins; the same holds for
                    // Y and Z.
                    point.setX(reader.getDouble());
                    // A coordinate tag carries its own value, so getDouble reads the current tag
                    // with no next call, unlike the label cases in parse.
                    break;
                // Y coordinate at code 20.
                case 20:
                    // Codes 10, 20 and 30 may come in any order; each sets only its own
                    // coordinate.
                    point.setY(reader.getDouble());
                    break;
                // Z coordinate at code 30.
                case 30:
                    // Nothing requires all three codes. A point with only code 20 is returned with
                    // x and z at 0.0.
                    point.setZ(reader.getDouble());
                    break;
                // Group 0 or 9 ends the point.
                case 0:
                // Stopping on code 0 or 9 lets the enclosing parse see the next label tag or the
                // end marker once the tag is pushed back.
                case 9:
                    // Setting the flag instead of returning lets the single pushBack after the
                    // loop serve both codes. If the first tag after the label is code 0 or 9, the
                    // point comes back with x, y and z at 0.0.
                    pointReadingComplete = true;
                    // Any code 0 tag ends the point, not only label 2. parse then meets it again
                    // and passes over one with any other label.
                    break;
                // Unhandled group code.
                default:
                    // Any other code, such as 11 or 21, is passed to reader.skip and the loop
                    // keeps reading.
                    reader.skip();
                    break;
            }
        }

        // Hand the terminating tag back to the reader.
        reader.pushBack();
        
        // For the tags 10 = 1.5, 20 = 2.0 and then a code 9 tag, the point returned has X 1.5 and
        // Y 2.0, while Z keeps the DXFPoint2D default.
        return point;
    }
}
