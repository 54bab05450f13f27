package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * A map whose continuous space is the surface of the earth (longitude and latitude); an
 * {@link Environment} may place its agents on it.
 */
public abstract class AbstractShapeGISMap implements Serializable {

	/**
	 * Fixed so the stream identity of this class never depends on its compiled members.
	 */
	private static final long serialVersionUID = -6270356427148573542L;
}
