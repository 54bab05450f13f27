package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * This class is a template for the records in the symbol tables (the
 * <code>TABLES</code> section of the DXF file).
 */
abstract class SymbolTableRecord extends DxfElement
{
    /**
     * The name of this symbol table item.
     */
    String name = new String();

    /**
     * The group code for the name of the record.
     */
    private static final int NAME_CODE = 2;

    /**
     * The group code for the flags.
     */
    private static final int FLAGS_CODE = 70;

    /**
     * The flags for this record.
     */
    int flags = 0;

    /**
     * Construct a blank symbol record.
     */
    SymbolTableRecord()
    {
        super();
    }

    /**
     * Construct a symbol record for the given DXF file.
     */
    SymbolTableRecord(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Construct a symbol record for the given DXF file, and name.
     */
    SymbolTableRecord(DxfDocument dxf2, String name)
    {
        // The document constructor runs first, so the name given here overrides the empty default.
        this(dxf2);
        this.name = name;
    }

    /**
     * Returns the flags for this record.
     * @return The flags for this record.
     */
    final int getFlags()
    {
        return flags;
    }

    /**
     * Parse the name and flags groups common to all records.
     * @param dxf The DXF stream to read from.
     * @return <code>true</code> if the group was handled, otherwise <code>false</code>.
     */
    protected final boolean parseTag(DXFGroupReader dxf)
    {
        // Only flags and name are handled here; returning false tells the subclass to interpret
        // the group itself.
        switch (dxf.getCode())
        {
            case FLAGS_CODE:
                flags = dxf.readInt();
                break;
            case NAME_CODE:
                name = dxf.readString();
                break;
            default:
                // The stream is left unread here, so the caller must still read or skip this
                // group's value.
                return false;
        }
        return true;
    }

    /**
     * Get the name of this item.
     * @return The name of this item.
     */
    public final String getName()
    {
        return name;
    }
}
