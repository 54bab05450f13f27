package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A linetype symbol table record specifies a linetype for use in
 * a drawing. A dash is a line segment or space in a composite linetype.
 */
final class DXFLinetype extends SymbolTableRecord
{
	/**
	 * These fields keep their defaults when a record lacks the matching group.
	 */
	private int alignment = 0;
	private double patternLength = 0;
	private String name2 = new String();
	private java.util.Vector<Double> dashLengths = new java.util.Vector<Double>();

	/**
	 * Shared empty instance; it has no document attached.
	 */
	final static DXFLinetype EMPTY = new DXFLinetype();

	//group codes
	private final static int NAME_CODE2 = 3;
	private final static int ALIGNMENT_CODE = 72;
	private final static int COUNT_CODE = 73;
	private final static int LENGTH_CODE = 40;
	private final static int DASH_CODE = 49;

	/**Default Constructor*/
	DXFLinetype()
	{

	}

	/**
	 * Creates a linetype belonging to the given document.
	 */
	DXFLinetype(DxfDocument dxfDoc)
	{
		super(dxfDoc);
	}

	/** Standard Alignment Value*/
	private int getAlignment()
	{
		return alignment;
	}

	/** Linetype Name Text Based*/
	private String getName2()
	{
		return name2;
	}

	/** Length of linetype pattern*/
	private double getPatternLength()
	{
		return patternLength;
	}

	/** Dash Lengths Available*/
	private Enumeration getDashLengths()
	{
		return dashLengths.elements();
	}

	/**
	 * Extracts the linetype info for the LTYPE group from a DXF document.  
	 * This method uses a DXF group reader for the parsing.
	 */
	@Override
	final void parse(DXFGroupReader groupReader)
	{
		boolean guardDone = false;

		// Reads group pairs until the next group with code 0 starts another record.
		while (!guardDone)
		{
			//advance to next pair
			groupReader.nextGroup();

			//skip groups handled by the base record
			if (parseTag(groupReader))
			{
				continue;
			}

			switch (groupReader.getGroupCode())
			{
			case 0:
				guardDone = true;
				break;
			case NAME_CODE2:
				name2 = groupReader.getStringValue();
				break;
			case LENGTH_CODE:
				patternLength = groupReader.getDoubleValue();
				break;
			// Each dash group appends, so lengths keep file order and repeated groups are all
			// kept.
			case DASH_CODE:
				//have to use class
				dashLengths.addElement(new Double(groupReader.getDoubleValue()));
				break;
			case ALIGNMENT_CODE:
				alignment = groupReader.getIntValue();
				break;
			// The dash count is ignored; the list length comes from the dash groups actually read.
			case COUNT_CODE:
				break;
			default:
				// Unknown groups are skipped so parsing stays aligned on code/value pairs.
				groupReader.skipGroup();
				break;
			}
		}

		// The code 0 group that ended the record is returned to the reader for the caller to
		// handle.
		groupReader.pushBack();
	}
}
