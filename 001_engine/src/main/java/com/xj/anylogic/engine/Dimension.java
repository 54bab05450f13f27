package com.xj.anylogic.engine;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * A cross-dimension is specified as a category (defined through this class) and
 * an index within that category. For example, one cross-dimension could say that
 * a part belongs to the 5<sup>th</sup> production line, having worker A at the
 * "Milling" production process:
 * {<i>Production lines [5]</i>, <i>Production processes["Milling"]</i>, <i>Workers
 * [A]</i>}.
 *  
 */
public final class Dimension implements Serializable {

	private static final long serialVersionUID = -3034467768764646182L;
	
	private static final String HYPER_ARRAYS_CLASS_NAME = "HyperArrays";

	/**
	 * Index positions by index values. Each element shows at what position
	 * in the list of indexes the corresponding index value is present.
	 * -1 indicates that the index value is not used in the dimension. 
	 */
	private final transient int[] indexPositions;

	/**
	 * Index values in declaration order; the position of a value in this array is its position in
	 * the dimension.
	 */
	public final transient int[] indexes;

	private final String name;

	/**
	 * Basic index names (do not include names of super-dimension indexes).
	 */
	private final transient String[] indexNames;

	/**
	 * Name of package which this dimension belongs to.
	 */
	private final String packageName;

	/**
	 * Super-dimension from which this dimension is derived.
	 */
	private final transient Dimension superDimension;

	private Dimension(String packageName, String name, int[] indexes, String[] indexNames, Dimension superDimension) {
		this.packageName = packageName;
		this.name = name;
		this.indexes = indexes;
		this.indexNames = indexNames;
		this.superDimension = superDimension;
		
		if (indexes == null || indexes.length == 0) {
			throw new RuntimeException("Dimension '" + name + "' has no elements (or empty range)");
		}

		// Check uniqueness of indexes
		for (int i = 0; i < indexes.length; i++) {
			for (int j = i + 1; j < indexes.length; j++) {
				if (indexes[j] == indexes[i]) {
					throw new RuntimeException("Dimension '" + name +
							"' has two or more indexes with the same value: " + indexes[i]);
				}
			}
		}
		
		// The largest index sizes the lookup table, so memory grows with the maximum index value
		// rather than with the count; {0, 1000} allocates 1001 entries.
		int max = Integer.MIN_VALUE;
		for (int i : indexes) {
			if (i < 0) {
				throw new RuntimeException("Dimension '" + name + "' contains negative indexes: " + i);
			}
			if (i > max) {
				max = i;
			}
		}

		// Table lookup from index value to position: indexes {3,1} give indexPositions
		// [-1,1,-1,0].
		indexPositions = new int[max + 1];
		Arrays.fill(indexPositions, -1);

		int counter = 0;
		for (int i : indexes) {
			indexPositions[i] = counter++;
		}		
	}

	public Dimension(String packageName, String name, int... indexes) {
		this(packageName, name, indexes, null, null);
	}

	/**
	 * Creates dimension. Package for the dimension is derived from the calling
	 * HyperArrays class. <b>The method is deprecated usage as there is no way to
	 * distinguish classes with same names but located in different packaged. Use explicit
	 * package name specification instead.</b>
	 * @param name name of dimension
	 * @param indexes dimension indexes
	 */
	@Deprecated
	public Dimension(String name, int... indexes) {
		this(derivePackageName(), name, indexes, null, null);
	}

	/**
	 * Creates dimension with indexes having names.
	 * @param packageName name of package of dimension
	 * @param name name of dimension
	 * @param indexes dimension indexes
	 * @param indexNames index names
	 */
	public Dimension(String packageName, String name, int[] indexes, String[] indexNames) {
		this(packageName, name, indexes, indexNames, null);
	}

	/**
	 * Creates dimension with indexes having names. Package for the dimension
	 * is derived from the calling HyperArrays class.
	 * @param name name of dimension
	 * @param indexes dimension indexes
	 * @param indexNames index names
	 */
	public Dimension(String name, int[] indexes, String[] indexNames) {
		this(derivePackageName(), name, indexes, indexNames, null);
	}

	/**
	 * Creates sub-dimension of another dimension. 
	 */
	public Dimension(String packageName, String name, Dimension superDimension, int... indexes) {
		this(packageName, name, indexes, null, superDimension);

		// The sub-dimension check runs after the main constructor, so duplicates, negatives and
		// emptiness are already rejected.
		if (superDimension == null) {
			return;
		}

		for (int i : indexes) {
			if (i >= superDimension.indexPositions.length || superDimension.indexPositions[i] < 0) {
				throw new RuntimeException("A sub-dimension '" + name +
						"' contains index not included in its super-dimension: " + i);
			}
		}
	}

	/**
	 * Creates sub-dimension of another dimension. Package for the dimension
	 * is derived from the calling HyperArrays class.
	 */
	public Dimension(String name, Dimension superDimension, int... indexes) {
		this(derivePackageName(), name, indexes, null, superDimension);
	}
	
	public final String getName() {
		return name;
	}

	/**
	 * Gets number of indexes in this dimension. 
	 */
	public final int size() {
		return indexes.length;
	}

	public final Dimension getSuperDimension() {
		return superDimension;
	}

	public final int getIndexPosition(int index) {
		// Values above the maximum index throw ArrayIndexOutOfBoundsException; values in range
		// that are not used return -1.
		return indexPositions[index];
	}

	/**
	 * Gets index name for the specified index.
	 */
	public final String getIndexName(int index) {
		// Sub-dimensions use the names of their super-dimension, so their own names are never
		// consulted.
		if (superDimension != null) {
			return superDimension.getIndexName(index);
		}

		if (indexNames == null) {
			return Utilities.format(index);
		} else {
			return indexNames[indexPositions[index]];
		}
	}

	public final String getIndexNameByPosition(int position) {
		if (superDimension != null) {
			return superDimension.getIndexName(indexes[position]);
		}

		if (indexNames == null) {
			return Utilities.format(indexes[position]);
		} else {
			return indexNames[position];
		}
	}

	/**
	 * Derives name of package of dimension from the call stack, trying to find class HyperArrays. 
	 */
	private static String derivePackageName() {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		String suffix = "." + HYPER_ARRAYS_CLASS_NAME;
		for (StackTraceElement stackTraceElement : stackTraceElements) {
			String className = stackTraceElement.getClassName();
			// Takes the first stack frame whose class is named HyperArrays and uses its package.
			if (className.endsWith(suffix)) {
				return className.substring(0, className.length()-suffix.length());
			}
		}
		assert false : "Could not obtain package name for dimension. Dimension should be created from " + HYPER_ARRAYS_CLASS_NAME + " class.";
		return null;
	}

	private String getPackageName() {
		return packageName;
	}

	/**
	 * Only the package and name are serialized; on load the shared instance is looked up again as
	 * a public static field of that package's HyperArrays class, so identity is preserved.
	 */
	protected final Object readResolve() {
		String className = packageName + "." + HYPER_ARRAYS_CLASS_NAME;
		Class<?> clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Could not find class " + className, e);
		}
		try {
			Field field = clazz.getField(name);
			return (Dimension) field.get(clazz);
		} catch (Exception e) {
			throw new RuntimeException("Could not access dimension field \"" + name + "\" in the class " + clazz.getName(), e);
		}
	}
}
