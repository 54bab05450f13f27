package com.xj.anylogic.engine.connectivity;

import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

/**
 * Abstract database-related object. The database field is not serialized.
 */
abstract class DatabaseObject extends ConnectivityObject {
	
	private static final long serialVersionUID = -2426685699463608661L;

	/**
	 * {@link Database} instance used for this connectivity object.
	 */
	protected transient Database database;


	/**
	 * Instantiate DatabaseObject.
	 * 
	 * @param name
	 *            Name of this object.
	 * @param database
	 *            Database used for this object
	 * @param database_closing
	 *            Whether this object is registered at the database
	 */
	protected DatabaseObject(final String name, final Database database, final boolean database_closing) {
		super(name);
		
		// A null database is rejected before any of its fields is read.
		if(database==null){
			throw new IllegalArgumentException(new PackedString(new long[]{-3895556782422899843L, 7043056650916494202L,
					-1743609448347322448L, -4016992913104300942L, -5196622331961483919L, 849065130775666360L}).toString());
		}

		this.database = database;

		// Construction fails when the owner's presentation mode is 1.
		if (database.owner.getPresentation() != null && database.owner.getPresentation().getMode() == 1) {
	        throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(new long[]{5413583050039474588L,
	        		717480066604609881L, -4363117176774815998L, -6949123600696469468L, -7609124558104322221L,
	        		6523212723396515566L, -7740798845593348481L, 5776766202509336127L, -6997275589890483221L}).toString()));
		}

		// Only registered objects are added to the database's resources. onDestroy always calls
		// removeResource.
		if (database_closing) {
			database.addResource(this);
		}
	}


	/**
	 * Get the instance of the database.
	 * @return database
	 */
	private Database getDatabase() {
		return this.database;
	}

	/**
	 * Set the instance of the database.
	 * @param database the database
	 */
	final void setDatabase(final Database database) {
		// database is transient, so after deserialization it stays null until set here. onDestroy
		// and checkEngine both need it.
		this.database = database;
	}
	

	protected void prepareForDisconnect() {
	}
	
	
	/**
	 *  Unregisters this object from the database.
	 */
	@Override
	protected void onDestroy() {
		database.removeResource(this);
	}


	/**
	 * Check if model is valid for connectivity entities. If not, throw RuntimeException immediately.
	 */
	protected final void checkEngine() {
		// Called from subclass constructors, so getDescription runs before subclass fields are
		// set. Update's version returns a constant.
		if (database.owner==null || (((ExecutionMode)database.owner.getEngine().getVMethods()).flags & 0xc) == 0) {
			final RuntimeException e = new RuntimeException(getDescription() + new PackedString(new long[]{4133104797451797959L,
					726348930893481816L, -7224487062421005367L, -1065107478822961681L, 1514726584620657559L,
					-7488874323578266472L, -3446225098901920446L, 4747952615588389624L}).toString());
	        final StackTraceElement[] source = e.getStackTrace();
	        // Only the last stack frame is kept on this exception.
	        e.setStackTrace (source.length > 0 ? new StackTraceElement[] {source[source.length-1]} : source);
			throw e;
		}
	}
}
