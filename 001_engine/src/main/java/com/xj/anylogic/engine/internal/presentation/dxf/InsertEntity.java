package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A <code>InsertEntity</code> defines an insert entity in the DXF file, which creates a
 * reference to another <code>BlockEntity</code>.  This class represents just such a reference.
 */
final class InsertEntity extends Entity
{
    /**
     * x scale.
     */
    double xScale = 1.0;

    /**
     * y scale.
     */
    double yScale = 1.0;

    /**
     * z scale.
     */
    private double zScale = 1.0;

    /**
     * exploded?
     */
    private boolean exploded = false;

    /**
     * The attributes associated with this block.
     */
    private Vector attribs;

    /**
     * The rotation of the block.
     */
    double rotation = 0.0;

    /**
     * The number of columns in this insert.
     */
    private int columnCount = 1;

    /**
     * The number of rows in this insert.
     */
    private int rowCount = 1;

    /**
     * The horizontal distance between columns.
     */
    private double columnSpacing = 0.0;

    /**
     * The vertical distance between rows.
     */
    private double rowSpacing = 0.0;

    /**
     * The block associated with this reference.
     */
    BlockEntity blockRef = null;

    /**
     * The insert point.
     */
    DXFPoint2D insertPoint = new DXFPoint2D();

    /**
     * The "Attributes Follow" code.
     */
    private static final int ATTRIBS_FOLLOW_CODE = 66;

    /**
     * The block name group.
     */
    private static final int BLOCK_NAME_CODE = 2;

    /**
     * The insert point for the X axis.
     */
    private static final int X_CODE = 10;

    /**
     * The insert point for the Y axis.
     */
    private static final int Y_CODE = 20;

    /**
     * The insert point for the Z axis.
     */
    private static final int Z_CODE = 30;

    /**
     * The x scale factor.
     */
    private static final int X_SCALE_CODE = 41;

    /**
     * The y scale factor.
     */
    private static final int Y_SCALE_CODE = 42;

    /**
     * The z scale factor.
     */
    private static final int Z_SCALE_CODE = 43;

    /**
     * The rotation for the block.
     */
    private static final int ROTATION_CODE = 50;

    /**
     * The column count.
     */
    private static final int COLUMN_COUNT_CODE = 70;

    /**
     * The row count.
     */
    private static final int ROW_COUNT_CODE = 71;

    /**
     * The column spacing.
     */
    private static final int COLUMN_SPACING_CODE = 44;

    /**
     * The row spacing.
     */
    private static final int ROW_SPACING_CODE = 45;

    /**
     * Make a blank insert.
     */
    InsertEntity()
    {
        super();
        attribs = new Vector();
    }

    /**
     * Make a blank insert component targeted at the given DXF document.
     */
    InsertEntity(DxfDocument dxf2)
    {
        super(dxf2);
        attribs = new Vector();
    }

    /**
     * Get the attributes associated with this block insert.
     */
    private Enumeration getAttribs()
    {
        return attribs.elements();
    }

    /**
     * Check to see if this block has been exploded before.
     * @return <code>true</code> if it has, otherwise <code>false</code>.
     */
    private boolean isExploded()
    {
        return exploded;
    }

    /**
     * Mark this insert as having been exploded, so it won't try to repeat the operation.
     */
    private void markExploded()
    {
        exploded = true;
    }

    /**
     * Just a way to get a <code>null</code>.
     */
    private static BlockEntity noBlockRef()
    {
        return null;
    }

    /**
     * Get the number of columns in this inserted block.
     * @return The number of columns in this inserted block.
     */
    private int getColumnCount()
    {
        return columnCount;
    }

    /**
     * Get the spacing between columns.
     * @return The spacing between columns.
     */
    private double getColumnSpacing()
    {
        return columnSpacing;
    }

    /**
     * Get the type of this entity.
     * @return "Insert" for this class.
     */
    @Override
    final String getTypeName()
    {
        return "Insert";
    }

    /**
     * Get the location where the insert will be placed.
     * @return The location of the insert.
     */
    final DXFPoint2D getInsertPoint()
    {
        return insertPoint;
    }

    /**
     * Get the rotation of this block.
     * @return The rotation of this block.
     */
    final double getRotation()
    {
        return rotation;
    }

    /**
     * Get the rows for this insert.
     * @return The rows for this insert.
     */
    private int getRowCount()
    {
        return rowCount;
    }

    /**
     * Get the row spacing.
     * @return The row spacing.
     */
    private double getRowSpacing()
    {
        return rowSpacing;
    }

    /**
     * Get the x scale.
     * @return The value for the X scale.
     */
    @Override
    final double getScaleX()
    {
        return xScale;
    }

    /**
     * Get the value of the y scale.
     * @return The value of the y scale.
     */
    @Override
    final double getScaleY()
    {
        return yScale;
    }

    /**
     * Get the value of the z scale.
     * @return The value of the z scale.
     */
    private double getZScale()
    {
        return zScale;
    }

    /**
     * Iterate through the entities in the block.
     * @return An <code>Enumeration</code> of this block's entities.
     */
    final Enumeration getEntities()
    {
        // Throws if no block name was read or the named block was not found, because blockRef is
        // then null.
        return blockRef.entities.elements();
    }

    /**
     * Return a new block enumerator over the entities in the block.
     * @return An enumerator iterating through the entities in the block.
     */
    final Enumeration getBlockEnumerator()
    {
        return new BlockEnumerator(blockRef.entities);
    }

    /**
     * Parse the entity from the given DXF file.
     * @param dxf The DXF stream.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        boolean bExit = false;
        boolean attrFollow = false;

        do
        {
            // Each group is offered to parseCommon before this switch, so common codes never reach
            // it.
            dxf.nextGroup();
            if (!parseCommon(dxf))
            {
                switch (dxf.getCode())
                {
                    case Z_CODE:
                        insertPoint.setZ(dxf.readDouble());
                        break;
                    case Y_CODE:
                        insertPoint.setY(dxf.readDouble());
                        break;
                    case X_CODE:
                        insertPoint.setX(dxf.readDouble());
                        break;
                    case ROTATION_CODE:
                        rotation = dxf.readDouble();
                        break;
                    case ROW_COUNT_CODE:
                        rowCount = dxf.readInt();
                        break;
                    case COLUMN_COUNT_CODE:
                        columnCount = dxf.readInt();
                        break;
                    case ROW_SPACING_CODE:
                        rowSpacing = dxf.readDouble();
                        break;
                    case COLUMN_SPACING_CODE:
                        columnSpacing = dxf.readDouble();
                        break;
                    case X_SCALE_CODE:
                        xScale = dxf.readDouble();
                        break;
                    case Y_SCALE_CODE:
                        yScale = dxf.readDouble();
                        break;
                    case Z_SCALE_CODE:
                        zScale = dxf.readDouble();
                        break;
                    case ATTRIBS_FOLLOW_CODE:
                        // Only the value 1 turns on attribute reading; any other value leaves it
                        // off.
                        attrFollow = (dxf.readInt() == 1);
                        break;
                    case BLOCK_NAME_CODE:
                        // The block is looked up by name as soon as the name group arrives, so the
                        // block must already be in the document; a miss leaves blockRef null.
                        blockRef = document.blocks.findBlock(dxf.readString());
                        break;
                    // Either code ends the insert's own groups; the group is left for the
                    // attribute loop or caller after pushBack.
                    case 0:
                    case 9:
                        bExit = true;
                        break;
                    default:
                        dxf.skip();
                        break;
                }
            }
        } while (!bExit);
        // Pushing back lets the attribute loop below, or the caller, see the group that ended the
        // insert.
        dxf.pushBack();

        // When attributes follow, groups are consumed until marker 27; each marker 17 starts one
        // attribute record, which parses itself and is added in file order.
        if (attrFollow)
        {
            boolean done = false;
            do
            {
                dxf.nextGroup();
                switch (dxf.getMarker())
                {
                    case 17:
                        // Attrib here..
                        AttribEntity attrib = new AttribEntity(document);
                        attrib.parse(dxf);
                        attribs.addElement(attrib);
                        break;
                    case 27:
                        done = true;
                        break;
                    // Anything between attributes that is neither marker is skipped, so the loop
                    // only stops on marker 27.
                    default:
                        dxf.skip();
                        break;
                }
            } while (!done);
        }
    }

    /**
     * Parse the attributes from the file.
     * @param dxf The DXF stream.
     */
    private void parseAttribs(DXFGroupReader dxf)
    {
        // Same loop as the attribute part of parse: marker 17 adds one attribute, marker 27 ends
        // the list.
        boolean bExit = false;

        do
        {
            dxf.nextGroup();
            switch (dxf.getMarker())
            {
                case 17:
                    AttribEntity attrib = new AttribEntity(document);
                    attrib.parse(dxf);
                    attribs.addElement(attrib);
                    break;
                case 27:
                    bExit = true;
                    break;
                default:
                    dxf.skip();
                    break;
            }
        } while (!bExit);
    }
}
