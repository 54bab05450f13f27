package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.PresentableHolder;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * <p>
 * Represents an image shape that shows one of several image files.
 * </p>
 * <p>
 * To display different images at runtime, use {@link #setIndex(int)}.
 * </p>
 */
public class ShapeImage extends Shape implements PresentableHolder {

	private static final long serialVersionUID = -1448395744671401944L;

	/////////// dynamic properties ///////////
	/**
	 * image width (horizontal dimension)
	 * 
	 * @see #setWidth(double)
	 * @see #getWidth()
	 */
	private double width = 50;
	
	/**
	 * image height (vertical dimension)
	 * @see #setHeight(double)
	 * @see #getHeight()
	 */
	private double height = 50;
	
	/**
	 * index of the image file being drawn. <b>0</b> corresponds to the first added image file
	 * 
	 * @see #setIndex(int)
	 * @see #getIndex()
	 */
	private int index = 0;
	
	/////////// private ///////////
	// image file names
	private ArrayList<String> imageFileNames = new ArrayList<String>();
	/**
	 * Transient, so it is null after deserialization until restoreOwner supplies a Presentable.
	 */
	transient private Presentable owner; // shape owner
	// base folder of the images
	private final String imageBase;

	/**
	 * @param imageFileNames
	 *            images collection
	 * @param visible
	 *            visibility flag
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 * @param angle
	 *            rotation angle
	 * @param width
	 *            image width
	 * @param height
	 *            image height
	 * @param owner
	 *            shape owner
	 * @deprecated try to use constructor with 9 parameters
	 */
	@Deprecated
	public ShapeImage(Presentable owner, boolean visible, double x, double y, double angle, double width, double height,
			String[] imageFileNames ) {
		
		// Delegates with the image base taken from the owner, so the owner must be usable by
		// SnapshotUtils at construction time.
		this( owner, visible, x, y, angle, width, height, SnapshotUtils.getPackagePath(owner), imageFileNames );
	}
	
	/**
	 * 
	 * @param imageFileNames
	 *            images collection
	 * @param visible
	 *            visibility flag
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 * @param angle
	 *            rotation angle
	 * @param width
	 *            image width
	 * @param height
	 *            image height
	 * @param owner
	 *            shape owner
	 */
	public ShapeImage(Presentable owner, boolean visible, double x, double y, double angle, double width, double height, String imageBase,
			String[] imageFileNames ) {
		
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.rotation = angle;
		
		this.width = width;
		this.height = height;
		this.owner = owner;
		this.imageBase = imageBase;
		// Names are copied one by one into this shape's own list, so later changes to the caller's
		// array do not affect the shape; a null array throws NullPointerException.
		for ( String s : imageFileNames )
			this.imageFileNames.add( s );
	}

	/**
	 * Sets picture width.
	 * 
	 * @param w
	 *            new width
	 */
	public void setWidth(double w) {
		width = w;
	}

	/**
	 * @return picture width
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * Sets picture height
	 * 
	 * @param newHeight
	 *            new height
	 */
	public void setHeight(double newHeight) {
		height = newHeight;
	}

	/**
	 * @return picture height
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Sets both width and height
	 * 
	 * @param w
	 *            width
	 * @param h
	 *            height
	 */
	public void setSize(double w, double h) {
		width = w;
		height = h;
	}

	/**
	 * Sets current index of shown image
	 * 
	 * @param i
	 *            shown image index
	 */
	public void setIndex(int i) {
		// Not range-checked: an index at or past the list size makes draw skip the image, and a
		// negative index makes draw throw.
		index = i;
	}

	/**
	 * @return index of the shown image
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return image names collection
	 */
	public ArrayList<String> getImageFileNames() {
		// Returns the live list, so changes made by the caller change what draw shows.
		return imageFileNames;
	}

	/**
	 * @param i
	 *            index in a collection
	 * @return file name of the image on position i in collection
	 */
	public String getImageFileName(int i) {
		return imageFileNames.get(i);
	}

	/**
	 * appends image file name to the collection
	 * 
	 * @param filename
	 *            image file name to append
	 */
	public void add(String filename) {
		imageFileNames.add(filename);
	}

	/**
	 * removes image file name from the collection
	 * 
	 * @param index
	 *            index of the item in the collection
	 */
	public void remove(int index) {
		// Removing a name shifts later names down but leaves index unchanged, so the shown image
		// may change or draw may skip it.
		imageFileNames.remove(index);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onClickAt(double eventX, double eventY, boolean publicOnly) {
		if (!canHandleClick(publicOnly)) {
			return false;
		}
		// The click is mapped into the shape's unrotated, unscaled frame so the hit test can be a
		// plain width-by-height rectangle.
		double dx = PresentationDefaults.toLocalX(eventX, eventY, x,
				y, rotation, scaleX);
		double dy = PresentationDefaults.toLocalY(eventX, eventY, x, y, rotation, scaleY);

		if (PresentationDefaults.rectContains(dx, dy, width, height)) {
			// The handler receives local coordinates, not the original event coordinates.
			return onClick(dx, dy);
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.xj.anylogic.engine.presentation.Shape#contains(double, double)
	 */
	@Override
	public boolean contains(double x, double y) {
		double localX = PresentationDefaults.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double localY = PresentationDefaults.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		return PresentationDefaults.rectContains(localX, localY, width, height);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean publicOnly) {

		if (!isDrawable(publicOnly)) {
			return;
		}

		// An empty list, or an index past the end, draws nothing instead of failing.
		if (index >= imageFileNames.size()) {
			return;
		}

		PresentationDefaults.drawImage(panel, g, transform, x, y, rotation, scaleX,
				scaleY, width, height, owner, imageBase, imageFileNames.get(index));
	}

	/* (non-Javadoc)
	 * @see com.xj.anylogic.engine.internal.support.PresentableHolder#getPresentable()
	 */
	@Override
	public Presentable getPresentable() {
		return owner;
	}
	

	/* (non-Javadoc)
	 * @see com.xj.anylogic.engine.presentation.Shape#restoreOwner(java.lang.Object)
	 */
	@Override
	public void restoreOwner( Object owner )
	{
		// Owners that are not Presentable are left to the base class, and this shape's owner field
		// keeps its old value.
		if ( owner instanceof Presentable )
			this.owner =  (Presentable)owner;
		else
			super.restoreOwner(owner);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ShapeImage clone() {
		return (ShapeImage) super.clone();
	}

	@Override
	protected final Shape cloneWithGroup( ShapeGroup group )
	{
		ShapeImage clone = ( ShapeImage ) super.cloneWithGroup( group );
		// Gives the copy its own list so that add or remove on one shape does not change the
		// other; the String elements themselves are shared.
		clone.imageFileNames = (ArrayList<String>) imageFileNames.clone();
		return clone;
	}

}
