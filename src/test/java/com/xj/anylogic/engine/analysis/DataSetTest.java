/*
 * Checks that a DataSet keeps only its newest points up to its capacity, with its ranges computed
 * from the points that remain, and that fillFrom copies a table function or another data set.
 */
package com.xj.anylogic.engine.analysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.xj.anylogic.engine.TableFunction;

public class DataSetTest {

	@Test
	public void keepsTheNewestPointsWithinItsCapacity() {
		DataSet ds = new DataSet(3);
		for (int i = 1; i <= 5; i++) {
			ds.add(i, 10 * i);
		}
		assertEquals(3, ds.size());
		assertEquals(3, ds.getX(0), 0);
		assertEquals(50, ds.getY(2), 0);
		// the evicted points no longer count for the ranges
		assertEquals(3, ds.getXMin(), 0);
		assertEquals(30, ds.getYMin(), 0);

		// Shrinking the capacity drops the oldest point: (3, 30) goes, leaving (4, 40) and (5,
		// 50).
		ds.setCapacity(2);
		assertEquals(2, ds.size());
		assertEquals(4, ds.getX(0), 0);
		assertEquals(4, ds.getXMin(), 0);

		// With duplicate x refused, adding at the last point's x, 5, replaces that point's y
		// instead of appending a new point.
		ds.allowDuplicateX(false);
		ds.add(5, 99);
		assertEquals(2, ds.size());
		assertEquals(99, ds.getY(1), 0);
	}

	@Test
	public void fillsFromATableFunctionAndAnotherDataSet() {
		TableFunction f = new TableFunction(new double[] {0, 1, 2}, new double[] {5, 6, 7},
				TableFunction.INTERPOLATION_LINEAR, TableFunction.OUTOFRANGE_NEAREST, 0);
		DataSet ds = new DataSet(1);
		// Filling grows the capacity from 1 to the table's 3 points.
		ds.fillFrom(f);
		assertEquals(3, ds.getCapacity());
		assertEquals(3, ds.size());
		assertEquals(2, ds.getX(2), 0);
		assertEquals(7, ds.getY(2), 0);

		DataSet copy = new DataSet(10);
		copy.fillFrom(ds);
		// A fourth point at capacity 3 evicts (0, 5), but only from the copy.
		copy.add(3, 8);
		// the copy has the source's capacity and its own buffers
		assertEquals(3, copy.size());
		assertEquals(1, copy.getX(0), 0);
		assertEquals(0, ds.getX(0), 0);
		assertEquals(8, copy.getYMax(), 0);
	}
}
