package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.internal.support.SectionWriter;

import java.io.Serializable;

/**
 * An item of a chart, either a dataset or a single value
 */
public class ChartItem extends SectionWriter implements Serializable {

	/**
	 * Updates the item; does nothing by default
	 */
	public void update() { }
	
	/**
	 * Returns the current version of the item
	 * @return the version, increased on each change of the item
	 */
	public long getVersion() {
		// Readers can compare versions to find out whether the item changed since they last saw
		// it.
		return this.version;
	}
	
	// *************************** data fields **************************
	
	/**
	 * Current version of the item
	 */
	protected long version;

	
	
	// ***************** implementation of interface methods **************
	
	private static final long serialVersionUID = -6143680076835645392L;
		
}
