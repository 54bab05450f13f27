package com.xj.anylogic.engine.internal.support;

/**
 * Version made of a major and a minor number.
 * 
 */
public final class Version implements Comparable {
	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}
	
	public final int getMajor() {
		return this.major;
	}

	public final int getMinor() {
		return this.minor;
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + major;
		result = prime * result + minor;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Version other = (Version) obj;
		if (major != other.major)
			return false;
		if (minor != other.minor)
			return false;
		return true;
	}

	/**
	 * Returns version as a string, e.g. "1.2"
	 */
	public final String toString() {
		return this.major + "." + this.minor;
	}
	
	/**
	 * Returns zero if versions are identical, a value less than zero if {@code this} is smaller and a value greater than zero
	 * if {@code this} is higher.
	 */
	private int compareVersions(Version o) {
		// The ints are compared through Double.compare, which gives the same order as plain int
		// comparison.
		int majorResult = Double.compare(this.major, o.major);
		if (majorResult != 0) {
			return majorResult;
		}
		return Double.compare(this.minor, o.minor);
	}
	
	/**
	 * @returns {@code true} if {@code this} version is before {@code argVersion}
	 */
	public final boolean isBefore(Version argVersion) {
		return compareVersions(argVersion) < 0;
	}
	
	/**
	 * @returns {@code true} if {@code this} version is after {@code argVersion}
	 */
	private boolean isAfter(Version argVersion) {
		return compareVersions(argVersion) > 0;
	}	

	/**
 	* @returns {@code true} if {@code this} version is compatible with {@code argVersion}, which is that major versions are exactly the
 	* same and the minor version of {@code this} is equal to or is after that of {@code argVersion}.
 	*/
	public final boolean isCompatibleWith(Version argVersion) {
		// Major must be equal and minor at least as high; 2.3 is compatible with 2.1 but not with
		// 1.9 or 2.4.
		return major == argVersion.major && minor >= argVersion.minor;
	}
	
	@Override
	public final int compareTo(Object argOther) {
		// Throws ClassCastException when the argument is not a Version, and NullPointerException
		// when it is null.
		return compareVersions((Version) argOther);
	}

	
	
		
	private final int major;
	private final int minor;
	
	private static Version initialVersion;
	
	/**
	 * The same object is also kept in the private initialVersion field.
	 */
	public static final Version INITIAL = initialVersion = new Version(1, 0);

	/**
	 * The version of the snapshot files written now; the initial one is the only version there is.
	 */
	public static final Version CURRENT = INITIAL;
}
