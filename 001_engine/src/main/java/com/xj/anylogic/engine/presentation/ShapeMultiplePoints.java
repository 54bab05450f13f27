package com.xj.anylogic.engine.presentation;

/**
 * Represents a shape with border line defined by {@link #lineColor}, {@link #lineWidth} and
 * {@link #lineStyle} and with fill color configured in {@link #fillColor}.
 *
 * @see ShapePolyLine
 */
public abstract class ShapeMultiplePoints extends ShapeLineFill {

	private static final long serialVersionUID = 1898241107462153550L;

	/**
	 * Curve vertex count
	 * @see #setNPoints(int)
	 * @see #getNPoints()
	 */
	protected int nPoints = 3;
	
	/**
	 * Curve vertex dx-coordinates
	 * @see #setPointDx(int, double)
	 * @see #getPointDx(int)
	 */
	protected double[] pointDxs = { 0, 50, 100 };
	/**
	 * Curve vertex dy-coordinates
	 * @see #setPointDy(int, double)
	 * @see #getPointDy(int)
	 */
	protected double[] pointDys = { 0, 50, 0 };
	/**
	 * Whether the contour is closed (even if it is not closed manually).
	 * @see #setClosed(boolean)
	 * @see #isClosed()
	 */
	protected boolean closed = false;

	/**
	 * @param nPoints
	 *            new points number
	 */
	public void setNPoints(int nPoints) {
		// Only grows the arrays. Shrinking keeps the longer arrays, and later code reads only
		// nPoints of them.
		this.nPoints = nPoints;
		// This check compares with the array length, not the old nPoints, so after a shrink,
		// growing back to the array length reuses the stale coordinates left in the array.
		if (this.nPoints == pointDxs.length)
			return; // do nothing
		
		if (this.nPoints > pointDxs.length) { // expand arrays
			// New points start at (0, 0) relative to the shape position.
			double[] xs = new double[this.nPoints], ys = new double[this.nPoints];
			System.arraycopy(pointDxs, 0, xs, 0, pointDxs.length);
			System.arraycopy(pointDys, 0, ys, 0, pointDys.length);
			pointDxs = xs;
			pointDys = ys;
		}
	}
	
	/**
	 * @return number of points in polygon
	 */
	public int getNPoints() {
		return nPoints;
	}
	
	/**
	 * @param i point number
	 * @param pointDx new x-coordinate
	 * @param pointDy new y-coordinate (meaning depends on relative coordinates)
	 */
	public void setPoint(int i, double pointDx, double pointDy) {
		// Indices are checked only against the array length, not nPoints, so values past nPoints
		// can be written without error.
		pointDxs[i] = pointDx;
		pointDys[i] = pointDy;
	}
	
	/**
	 * @param i point number
	 * @param pointDx new x-coordinate (meaning depends on relative coordinates)
	 */
	public void setPointDx(int i, double pointDx) {
		pointDxs[i] = pointDx;
	}
	
	/**
	 * @param i point number
	 */
	public double getPointDx(int i) {
		return pointDxs[i];
	}
	
	/**
	 * @param i point number
	 * @param pointDy new y-coordinate (meaning depends on relative coordinates)
	 */
	public void setPointDy(int i, double pointDy) {
		pointDys[i] = pointDy;
	}
	
	/**
	 * @param i point number
	 */
	public double getPointDy(int i) {
		return pointDys[i];
	}

	/**
	 * @param b must the line be connected with start and end points
	 */
	public void setClosed(boolean b) {
		closed = b;
	}
	
	/**
	 * @return whether the polygon line is to be connected with start and end points
	 */
	public boolean isClosed() {
		return closed;
	}
	
	/* (non-Javadoc)
	 * @see com.xj.anylogic.engine.presentation.Shape#cloneWithGroup(com.xj.anylogic.engine.presentation.ShapeGroup)
	 */
	@Override
	protected final Shape cloneWithGroup( ShapeGroup group )
	{
		ShapeMultiplePoints clone = ( ShapeMultiplePoints ) super.cloneWithGroup( group );
		
		// Copies both arrays in full, including any slots past nPoints, so the clone shares no
		// coordinate storage with the original.
		clone.pointDxs = new double[ pointDxs.length ];
		System.arraycopy(  pointDxs, 0, clone.pointDxs, 0, pointDxs.length );
		clone.pointDys = new double[ pointDys.length ];
		System.arraycopy(  pointDys, 0, clone.pointDys, 0, pointDys.length );
			
		return clone;
	}	

}
