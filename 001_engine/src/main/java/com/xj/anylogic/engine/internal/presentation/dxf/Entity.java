package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.Color;

/**
 * This class is a template for entity records in a DXF file (the <code>BLOCKS</code>,
 * <code>ENTITIES</code> and <code>OBJECTS</code> sections).
 */
abstract class Entity extends DxfElement
{
    /**
     * The layer this entity is on.
     */
    Layer layer = Layer.defaultLayer;

    /**
     * An elevation value.
     */
    private double elevation = 0.0;

    /**
     * A thickness value.
     */
    private double thickness = 0.0;

    /**
     * The line style for this entity.
     */
    private DXFLinetype lineType = DXFLinetype.EMPTY;

    /**
     * The extrusion direction of this entity.
     */
    private DXFPoint2D extrusion = new DXFPoint2D();

    /**
     * The scale of the x amount.
     */
    double scaleX = 1.0;

    /**
     * The scale of the y amount.
     */
    double scaleY = 1.0;

    /**
     * The offset in the x amount.
     */
    double offsetX = 0.0;
    /**
     * The offset in the y amount.
     */
    double offsetY = 0.0;
    /**
     * The offset in the z amount.
     */
    double offsetZ = 0.0;
    /**
     * True color (optional)
     */
    private Color trueColor;
    /**
     * The color index for this entity.
     */
    int colorIndex = 256;
    /**
     * The group code for the layer name.
     */
    private static final int LAYER_CODE = 8;
    /**
     * The group code for the line style name.
     */
    private static final int LINETYPE_CODE = 6;
    /**
     * The group code for the elevation.
     */
    private static final int ELEVATION_CODE = 38;
    /**
     * The group code for the thickness.
     */
    private static final int THICKNESS_CODE = 39;
    /**
     * The group code for color.
     */
    private static final int COLOR_CODE = 62;

    /**
     * The group code for the x extrusion.
     */
    private static final int EXTRUSION_X_CODE = 210;
    /**
     * The group code for the Y extrusion.
     */
    private static final int EXTRUSION_Y_CODE = 220;
    /**
     * The group code for the Z extrusion.
     */
    private static final int EXTRUSION_Z_CODE = 230;

    /**
     * Construct an empty entity.
     */
    Entity()
    {
        super();
    }

    /**
     * Construct an entity for the given DXF file.
     */
    Entity(DxfDocument d)
    {
        super(d);
    }

    /**
     * These bounds default to 0 for entities that do not override them.
     */
    double getMinX2()
    {
        return 0;
    }

    double getMinY2()
    {
        return 0;
    }

    double getMaxX2()
    {
        return 0;
    }

    double getMaxY2()
    {
        return 0;
    }

    double getScaleX()
    {
        return scaleX;
    }

    double getScaleY()
    {
        return scaleY;
    }

    final void setScaleX(double scaleX2)
    {
        scaleX = scaleX2;
    }

    final void setScaleY(double scaleY2)
    {
        scaleY = scaleY2;
    }

    final double getOffsetZ()
    {
        return offsetZ;
    }

    final void setOffsetZ(double offsetZ2)
    {
        offsetZ = offsetZ2;
    }

    final double getOffsetY()
    {
        return offsetY;
    }

    final double getOffsetX()
    {
        return offsetX;
    }

    final void setOffsetY(double offsetY2)
    {
        offsetY = offsetY2;
    }

    final void setOffsetX(double offsetX2)
    {
        offsetX = offsetX2;
    }

    final int getColorIndex()
    {
        return colorIndex;
    }

    /**
     * Get the elevation value.
     * @return The elevation.
     */
    private double getElevation()
    {
        return elevation;
    }

    /**
     * Get the type of this entity
     */
    abstract String getTypeName();

    /**
     * Get the extrusion point for this entity.
     * @return The extrusion point.
     */
    private DXFPoint2D getExtrusion()
    {
        return extrusion;
    }

    /**
     * Get the layer for this entity.
     * @return The layer this entity is on.
     */
    final Layer getLayer()
    {
        return layer;
    }

    /**
     * Get the color index of the layer this entity is on.
     * @return The layer's color index.
     */
    private int getLayerColorIndex()
    {
        return layer.getColorIndex();
    }

    /**
     * Get a color index for the entity, which resolves any instances of "BYLAYER".
     * @return The static color index (0 - 255) for this entity.
     */
    final int resolveColorIndex()
    {
        // If the colorIndex is 256, use color from layer,
        // if 0, draw as 255,
        // if 1..255, draw as the actual index value
        return (colorIndex == 256) ? layer.getColorIndex(): ((colorIndex == 0) ? 255:colorIndex);
    }

    /**
     * Get the line style used by this entity.
     * @return The line style used by this entity.
     */
    private DXFLinetype getLineType()
    {
        return lineType;
    }

    /**
     * Get the thickness for this entity (some entities have this, others don't).
     * @return The thickness value for this entity.
     */
    private double getThickness()
    {
        return thickness;
    }

    /**
     * Parse any groups that all entities may possess.  Note: this method also resolves
     * string names to internal objects (layer names and line type names).
     * @param dxf The DXF stream to read from.
     * @return <code>true</code> if this is indeed a common group, otherwise
     * <code>false</code>.
     */
    protected final boolean parseCommon(DXFGroupReader dxf)
    {
        // Without a document the layer and linetype tables cannot be reached, so no group counts
        // as common and every group goes to the subclass.
        if (document == null)
        {
            return false;
        }
        switch (dxf.getCode())
        {
            case LAYER_CODE:
                // A layer name missing from the table gets a new layer of that name.
                layer = document.tables.layerTable.findLayer(dxf.readString());
                return true;
            case LINETYPE_CODE:
                lineType = document.tables.linetypeTable.findLinetype(dxf.readString());
                return true;
            case ELEVATION_CODE:
                elevation = dxf.readDouble();
                return true;
            case THICKNESS_CODE:
                thickness = dxf.readDouble();
                return true;
            // The value is stored as read, with no range check.
            case COLOR_CODE:
                colorIndex = dxf.readInt();
                return true;
            case EXTRUSION_X_CODE:
                extrusion.setX(dxf.readDouble());
                return true;
            case EXTRUSION_Y_CODE:
                extrusion.setY(dxf.readDouble());
                return true;
            case EXTRUSION_Z_CODE:
                extrusion.setZ(dxf.readDouble());
                return true;
        }
        return false;
    }

    /**
     * Parse a group.
     * @param dxf The DXF stream.
     * @return <code>true</code> if the end of the enity has been reached (a new entity is
     * starting), otherwise <code>false</code>.
     */
    public boolean parseTag(DXFGroupReader dxf)
    {
        // By default every group not handled elsewhere ends the entity, so subclasses that read
        // their own groups return false to keep reading.
        return true;
    }

    /**
     * Parse the entity from the given DXF file.
     * @param dxf The DXF stream.
     **/
    @Override
    void parse(DXFGroupReader dxf)
    {
        boolean bExit = false;

        do
        {
            dxf.nextGroup();
            // Common groups are taken first; code 0 or 9 ends the entity, and any other code goes
            // to parseTag, whose true result also ends it.
            if (!parseCommon(dxf))
            {
                switch (dxf.getCode())
                {
                    case 0:
                    case 9:
                        bExit = true;
                        break;
                    default:
                        bExit = parseTag(dxf);
                        break;
                }
            }
        } while (!bExit);
        // The group that ended the entity is returned to the stream so the caller reads it next.
        dxf.pushBack();
    }
}
