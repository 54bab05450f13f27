package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A dimension defines the group codes for defining a dimension.
 * The points that determine the size and placement of the dimension
 * are read from the group codes 10, 11, 12, 20, 21, 22, 31 and 32.
 */
final class DXFDimension extends SymbolTableRecord
{
	private double height = 0.0;
	private double widthFactor = 0.0;
	private double oblique = 0.0;
	private double rotation = 0.0;
	private double lineSpacing = 0.0;
	private double offset = 0.0;
	private int flags3 = 0;

	/**
	 * Points start at their defaults so missing coordinate groups leave those values.
	 */
	private DXFPoint2D defPoint = new DXFPoint2D();
	private DXFPoint2D alignPoint = new DXFPoint2D();
	private DXFPoint2D midPoint = new DXFPoint2D();

	//group codes
	private final static int HEIGHT_CODE = 40;
	private final static int WIDTH_CODE = 41;
	private final static int DEF_X_CODE = 10;
	private final static int DEF_Y_CODE = 20;
	private final static int ALIGN_X_CODE = 11;
	private final static int ALIGN_Y_CODE = 21;
	/**
	 * No group reads a definition point z, so defPoint keeps its default z.
	 */
	private final static int ALIGN_Z_CODE = 31;
	private final static int MID_X_CODE = 12;
	private final static int MID_Y_CODE = 22;
	private final static int MID_Z_CODE = 32;
	private final static int OBLIQUE_CODE = 42;
	private final static int ROTATION_CODE = 43;
	private final static int SPACING_CODE = 44;
	private final static int OFFSET_CODE = 45;
	private final static int FLAGS_CODE2 = 71;

	/**Default constructor*/
	DXFDimension()
	{

	}

	/**
	 * Creates a dimension belonging to the given document.
	 */
	DXFDimension(DxfDocument dxfDoc)
	{
		super(dxfDoc);
	}

	/** Current Interline Spacing */
	private double getLineSpacing()
	{
		return lineSpacing;
	}

	/** Definition point */
	private DXFPoint2D getDefPoint()
	{
		return defPoint;
	}

	/** Alignment point */
	private DXFPoint2D getAlignPoint()
	{
		return alignPoint;
	}

	/** Dimension Rotation Angle*/
	private double getRotation()
	{
		return rotation;
	}

	/**Text Height*/
	private double getHeight()
	{
		return height;
	}

	/** Dimension Text Oblique Angle*/
	private double getOblique()
	{
		return oblique;
	}

	/**Middle Dimension Text Point*/
	private DXFPoint2D getMidPoint()
	{
		return midPoint;
	}

	/** Dimension Line Extension*/
	private double getOffset()
	{
		return offset;
	}

	/** Text Width Scale Factor*/
	private double getWidthFactor()
	{
		return widthFactor;
	}

	/** Whether flag bit 4 is set.*/
	private boolean isFlag4Set()
	{
		// Each bit test is independent; several flags can be set at once.
		if ((flags3 & 0x04) == 0x04)
			return true;
		return false;
	}

	/** No flags in this object set to 1.*/
	private boolean isFlagsZero()
	{
		if (flags3 == 0)
			return true;
		return false;
	}

	/** Whether flag bit 2 is set.*/
	private boolean isFlag2Set()
	{
		if ((flags3 & 0x02) == 0x02)
			return true;
		return false;
	}

	/** Whether flag bit 16 is set.*/
	private boolean isFlag16Set()
	{
		if ((flags3 & 0x10) == 0x10)
			return true;
		return false;
	}

	/** Whether flag bit 1 is set.*/
	private boolean isFlag1Set()
	{
		if ((flags3 & 0x01) == 0x01)
			return true;
		return false;
	}

	/** Whether flag bit 8 is set.*/
	private boolean isFlag8Set()
	{
		if ((flags3 & 0x08) == 0x08)
			return true;
		return false;
	}

	/**
	 * Extracts the dimension info for the DIMENSION group from a DXF document.
	 * This method uses a DXF group reader for the parsing.
	 */
	@Override
	final void parse(DXFGroupReader groupReader)
	{
		boolean guardDone = false;

		// The loop ends only on a group code 0; the record reads all groups until then.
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

			case DEF_X_CODE:
				defPoint.setX(groupReader.getDoubleValue());
				break;
			case ALIGN_X_CODE:
				alignPoint.setX(groupReader.getDoubleValue());
				break;
			case MID_X_CODE:
				midPoint.setX(groupReader.getDoubleValue());
				break;

			case DEF_Y_CODE:
				defPoint.setY(groupReader.getDoubleValue());
				break;
			case ALIGN_Y_CODE:
				alignPoint.setY(groupReader.getDoubleValue());
				break;
			case MID_Y_CODE:
				midPoint.setY(groupReader.getDoubleValue());
				break;

			case ALIGN_Z_CODE:
				alignPoint.setZ(groupReader.getDoubleValue());
				break;
			case MID_Z_CODE:
				midPoint.setZ(groupReader.getDoubleValue());
				break;

			case HEIGHT_CODE:
				height = groupReader.getDoubleValue();
				break;
			case WIDTH_CODE:
				widthFactor = groupReader.getDoubleValue();
				break;

			case OBLIQUE_CODE:
				oblique = groupReader.getDoubleValue();
				break;
			case ROTATION_CODE:
				rotation = groupReader.getDoubleValue();
				break;

			case SPACING_CODE:
				lineSpacing = groupReader.getDoubleValue();
				break;
			case OFFSET_CODE:
				offset = groupReader.getDoubleValue();
				break;
			// A repeated flags group replaces the earlier value rather than combining with it.
			case FLAGS_CODE2:
				flags3 = groupReader.getIntValue();
				break;
			default:
				// Skipping unknown groups keeps the reader aligned on code/value pairs.
				groupReader.skipGroup();
				break;
			}
		}

		// The code 0 group is pushed back so the caller can start the next record with it.
		groupReader.pushBack();
	}
}
