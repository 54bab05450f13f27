package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class describes a multidimensional numerical array with multiple
 * dimensions. Each dimension can contain one index or multiple indices. Each
 * index represents a certain array position. HyperArray allows for mass
 * operations on the array. Also, certain iterative operations are available
 * that use only specified indices.
 */
public class HyperArray implements Serializable {

	private static final long serialVersionUID = -78811125921911764L;

	/**
	 * A constant that instructs to vary the index value along the specific
	 * dimension
	 */
	public static final int INDEX_CAN_VARY = -1;

	// iterative operations
	private static final int OP_SUM = 0;
	private static final int OP_PROD = 1;
	private static final int OP_MIN = 2;
	private static final int OP_MAX = 3;

	// hyper array dimensions
	private Dimension[] dimensions;

	// elements strides corresponding to the indices
	private int[] strides;

	// array data
	private double[] data;

	/**
	 * Creates a new hyper array based on the hyper array dimensions
	 * 
	 * @param dims hyper array dimensions
	 */
	public HyperArray(Dimension... dims) {
		dimensions = dims;
		// Strides make the first dimension vary fastest. For sizes 2, 3 and 4 the strides are 1, 2
		// and 6, and there are 24 elements.
		strides = new int[dims.length];
		int size = 1;
		for (int i = 0; i < dims.length; i++) {
			// With no dimensions, size stays 1, so there is a single element, the one toString
			// prints.
			size *= dims[i].size();
			strides[i] = i == 0 ? 1 : strides[i - 1] * dims[i - 1].size();
		}
		data = new double[size];
	}

	/**
	 * Creates a new hyper array, initializes array elements from a flat array, and using the values from the original
	 * array, fills the hyper array position by position, according to its dimensions
	 * @param array Any 1D array of numbers
	 * @param dims hyper array dimensions
	 */
	public HyperArray(double[] array, Dimension... dims) {
		this(dims);
		// Only the overlap is copied. A shorter source leaves the tail at zero, and a longer one
		// is cut off.
		System.arraycopy(array, 0, data, 0, Math.min(data.length, array.length));
	}

	/**
	 * Initializes array elements with the specified default value
	 */
	public HyperArray(double defaultValue, Dimension... dims) {
		this(dims);
		Arrays.fill(data, defaultValue);
	}

	/**
	 * Copy constructor
	 * @param original original array
	 */
	public HyperArray(HyperArray original) {
		// The dimensions and strides arrays are shared with the original; only the data is copied.
		dimensions = original.dimensions;
		strides = original.strides;
		data = new double[original.data.length];
		System.arraycopy(original.data, 0, data, 0, data.length);
	}

	/**
	 * Returns the dimensions of the hyper array
	 */
	public Dimension[] getDimensions() {
		return dimensions;
	}

	/**
	 * Returns the size of this hyper array (number of elements in it)
	 */
	public int size() {
		return data.length;
	}

	/**
	 * Returns the hyper array data as a flat array. The position along the first dimension varies fastest, then
	 * the position along the second dimension, and so on.
	 */
	public double[] getData() {
		// This returns the live data array, so writes to it change this hyper array.
		return data;
	}

	/**
	 * Returns a position of a particular element of the array corresponding to the specified values of each dimension.
	 * The supplied number of values must match the number of dimensions described for this hyper array.
	 * @exception RuntimeException if the specified index of some dimension is not included in its index positions
	 */
	public int getPosOf(int... indices) {
		if (indices.length != dimensions.length) {
			throw new RuntimeException("The number of dimension elements specified must be equal to the number of dimensions");
		}
		int result = 0;
		for (int i = 0; i < dimensions.length; i++) {
			// Indices are index values, not positions; each is mapped to its position in its
			// dimension first. A negative position means the value is not in that dimension.
			int indexPositionInDim = dimensions[i].getIndexPosition(indices[i]);
			if (indexPositionInDim < 0) {
				throw new RuntimeException("The index is not included in the dimension: " + dimensions[i].getName() + ": " + indices[i]);
			}
			// For strides 1, 2, 6, the positions 1, 2, 3 give the flat position 1 + 4 + 18 = 23.
			result += indexPositionInDim * strides[i];
		}
		return result;
	}

	/**
	 * Returns the value of the element in this array at the specified position.
	 * @param indices dimension indices
	 */
	public double get(int... indices) {
		return data[getPosOf(indices)];
	}

	/**
	 * Sets the value of the element in the array at the specified position.
	 * @param val value to set
	 * @param indices dimension indices
	 */
	public void set(double val, int... indices) {
		data[getPosOf(indices)] = val;
	}

	/**
	 * Copies the values from the specified array into the array's data array, starting from the first element
	 * @param from Array to be copied to this array
	 */
	public void set(double[] from) {
		System.arraycopy(from, 0, data, 0, Math.min(data.length, from.length));
	}

	/**
	 * Copies the values from the specified array into this array's data, starting from a supplied {@code startPosition}
	 * @param from Array to copy from
	 * @param startPosition Position on the data array of the supplied array to start copying from
	 */
	public void setData(double[] from, int startPosition) {
		// The copy length is the smaller of this array's length and what remains in the source
		// after startPosition.
		System.arraycopy(from, startPosition, data, 0, Math.min(data.length, from.length - startPosition));
	}

	/**
	 * Copies the supplied value to each element of the array's data
	 * @param value Value to copy to the array's data
	 */
	public void set(double value) {
		Arrays.fill(data, value);
	}

	/**
	 * Copies data from each position of the specified hyper array
	 * @param from hyper array containing values to be copied to this array. Both arrays must have the same dimensions.
	 */
	public void copyFrom(HyperArray from) {
		// The copy length comes from this array, so a shorter source throws instead of being cut
		// off.
		System.arraycopy(from.data, 0, data, 0, data.length);
	}

	/**
	 * Returns the sum of all array elements
	 */
	public double sum() {
		double result = 0;
		for (int i = 0; i < data.length; i++) {
			result += data[i];
		}
		return result;
	}

	/**
	 * Returns the mean of all array elements. If there is no data, zero is returned.
	 */
	public double average() {
		return data.length > 0 ? sum() / data.length : 0;
	}

	/**
	 * Returns the standard deviation of all array elements
	 */
	public double stddev() {
		// Fewer than two elements give 0, which also avoids dividing by zero below.
		if (data.length < 2) {
			return 0;
		}
		double result = 0;
		double avg = average();
		for (int i = 0; i < data.length; i++) {
			double delta = data[i] - avg;
			result += delta * delta;
		}
		// The sum of squared deviations divided by n-1: the sample standard deviation. For 1, 3 it
		// is sqrt(2 / 1) = 1.414.
		return Math.sqrt(result / (data.length - 1));
	}

	/**
	 * Returns the minimum value of all array elements
	 */
	public double min() {
		// With no elements, min returns positive infinity and max returns negative infinity.
		double result = Double.POSITIVE_INFINITY;
		for (int i = 0; i < data.length; i++) {
			if (data[i] < result) {
				result = data[i];
			}
		}
		return result;
	}

	/**
	 * Returns the maximum value of all array elements
	 */
	public double max() {
		double result = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > result) {
				result = data[i];
			}
		}
		return result;
	}

	/**
	 * Returns 'true' if this hyper array equals the other hyper array specified
	 * (in terms of dimensions and positional case of elements)
	 * @param a hyper array to verify equals
	 */
	public boolean equal(HyperArray a) {
		// Dimensions are compared element by element with their equals method, then the data is
		// compared exactly.
		if (!Arrays.equals(dimensions, a.dimensions)) {
			return false;
		}
		return Arrays.equals(data, a.data);
	}

	/**
	 * Returns 'true' if all data of this hyper array equals the specified
	 * constant.
	 * @param value constant value to verify equals
	 */
	public boolean equal(double value) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] != value) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 'true' if at least one value of this hyper array is negative
	 */
	public boolean hasNegativeValues() {
		for (int i = 0; i < data.length; i++) {
			if (data[i] < 0) {
				return true;
			}
		}
		return false;
	}

	// ----------------------------------------------------------------------------
	// Functions on subsets of the array
	// ----------------------------------------------------------------------------

	/**
	 * Returns the sum of all elements with the purpose of iterating over the
	 * index that can vary in the specified array dimensions. Use the
	 * INDEX_CAN_VARY constant to indicate that you want to vary the index value
	 * for any specific dimension. Example: for a hyper array with three dimensions, the expression
	 * <pre>hyperarray.sum(4, 1,
	 * HyperArray.INDEX_CAN_VARY);</pre>returns the total along the 3rd dimension for the given indices of the
	 * first two dimensions.
	 * @param indices each dimension element
	 */
	public double sum(int... indices) {
		return operationOnSubset(OP_SUM, indices);
	}

	/**
	 * Returns the product of all elements with the purpose of iterating over
	 * the index that can vary in the specified array dimensions. Use the
	 * INDEX_CAN_VARY constant to indicate that you want to vary the index value
	 * for any specific dimension.
	 * @param indices each dimension element
	 */
	public double prod(int... indices) {
		return operationOnSubset(OP_PROD, indices);
	}

	/**
	 * Returns the minimum value of all elements with the purpose of iterating
	 * over the index that can vary in the specified array dimensions. Use the
	 * INDEX_CAN_VARY constant to indicate that you want to vary the index value
	 * for any specific dimension.
	 * @param indices each dimension element
	 */
	public double min(int... indices) {
		return operationOnSubset(OP_MIN, indices);
	}

	/**
	 * Returns the maximum value of all elements with the purpose of iterating
	 * over the index that can vary in the specified array dimensions. Use the
	 * INDEX_CAN_VARY constant to indicate that you want to vary the index value
	 * for any specific dimension.
	 * @param indices each dimension element
	 */
	public double max(int... indices) {
		return operationOnSubset(OP_MAX, indices);
	}

	/**
	 * Returns a result of the specified operation over a subset of array's data, defined by the specified values of
	 * each dimension
	 * @param operation operation to perform
	 * @param indices each dimension element
	 */
	private double operationOnSubset(int operation, int... indices) {

		// make working copy of indices
		int[] workingIndices = new int[indices.length];
		int i;
		// The caller's indices are never changed. Fixed entries are kept, and each varying entry
		// is started at the first index of its dimension.
		System.arraycopy(indices, 0, workingIndices, 0, indices.length);

		// initialize indices for iterating over the array
		for (i = 0; i < indices.length; i++) {
			if (indices[i] == INDEX_CAN_VARY) {
				workingIndices[i] = dimensions[i].indexes[0];
			}
		}

		double result;

		// The starting values are the identities of each operation, so one element gives back that
		// element.
		switch (operation) {
		case OP_SUM:
			result = 0;
			break;
		case OP_PROD:
			result = 1;
			break;
		case OP_MIN:
			result = Double.POSITIVE_INFINITY;
			break;
		case OP_MAX:
			result = Double.NEGATIVE_INFINITY;
			break;
		default:
			throw new RuntimeException("HyperArray.operationOnSubset: illegal operation code: " + operation);
		}

		boolean doneIterations = false;
		double tmp;
		int posInDim;
		while (!doneIterations) {

			// get the array element pointed by the indices
			tmp = data[getPosOf(workingIndices)];
			// perform operation
			switch (operation) {
			case OP_SUM:
				result += tmp;
				break;
			case OP_PROD:
				result *= tmp;
				break;
			case OP_MIN:
				if (tmp < result) {
					result = tmp;
				}
				break;
			case OP_MAX:
				if (result < tmp) {
					result = tmp;
				}
				break;
			}

			// indexes to point to the next element
			doneIterations = true;
			// The indices advance like an odometer, with the lowest varying dimension first. A
			// dimension that overflows goes back to its first index and carries to the next one.
			// If no varying dimension can advance, the loop ends; with no varying dimensions it
			// runs once.
			for (i = 0; i < indices.length; i++) {
				if (indices[i] == INDEX_CAN_VARY) {
					posInDim = dimensions[i].getIndexPosition(workingIndices[i]) + 1;
					if (posInDim < dimensions[i].size()) {
						workingIndices[i] = dimensions[i].indexes[posInDim];
						doneIterations = false;
						break;
					} else {
						workingIndices[i] = dimensions[i].indexes[0];
					}
				}
			}

		}

		// return the result
		return result;
	}

	/**
	 * Returns a string representation of this array
	 */
	@Override
	public String toString() {

		String result = "";

		// print dimensions on one line
		if (dimensions.length > 0) {
			result += "[ ";
		}
		for (int i = 0; i < dimensions.length; i++) {
			result += dimensions[i].getName();
			result += (i == dimensions.length - 1 ? " ]" : ", ");
		}

		// catch if there are no dimensions
		if (dimensions.length == 0) {
			// With no dimensions, the single element is printed after the empty header.
			return result + Utilities.format(data[0]);
		}

		// catch array with only one dimension
		if (dimensions.length == 1) {

			Dimension dim = dimensions[0];
			int k;
			for (int i = 0; i < dim.size(); i++) {
				k = dim.indexes[i];
				// With one dimension, the position in the dimension equals the flat position
				// because the stride is 1.
				result += "\n" + dim.getIndexName(k) + "\t" + Utilities.format(data[i]);
			}
			return result;
		}

		String newline;

		// catch array with at least two dimensions
		Dimension dim1 = dimensions[0];
		Dimension dim2 = dimensions[1];

		// the rest of the dimensions remain static
		int[] indices = new int[dimensions.length];
		// Dimensions from the third on are fixed for each slice and advance like an odometer after
		// each table.
		for (int i = 2; i < dimensions.length; i++) {
			indices[i] = dimensions[i].indexes[0];
		}

		boolean doneIterations = false;
		while (!doneIterations) {

			if (dimensions.length > 1) {
				result += "\n[ .., .., ";
				for (int i = 2; i < dimensions.length; i++) {
					result += dimensions[i].getIndexName(indices[i]);
					result += (i < dimensions.length - 1 ? ", " : " ]:");
				}
			}

			// print values of this hyperarray cell as two-dimensional table
			newline = "\n";
			result += newline;

			// print the first line with indices of dim2
			for (int i = 0; i < dim2.size(); i++) {
				result += "\t" + dim2.getIndexName(dim2.indexes[i]);
			}

			for (int i = 0; i < dim1.size(); i++) {
				indices[0] = dim1.indexes[i];
				result += newline + dim1.getIndexName(indices[0]);
				for (int j = 0; j < dim2.size(); j++) {
					indices[1] = dim2.indexes[j];
					result += "\t" + Utilities.format(get(indices));
				}
			}

			// indexes to point to the next element
			doneIterations = true;
			int posInDim;
			for (int i = 2; i < dimensions.length; i++) {
				posInDim = dimensions[i].getIndexPosition(indices[i]) + 1;
				if (posInDim < dimensions[i].size()) {
					indices[i] = dimensions[i].indexes[posInDim];
					doneIterations = false;
					break;
				} else {
					indices[i] = dimensions[i].indexes[0];
				}
			}
		}
		return result;
	}
}
