package com.xj.anylogic.engine.internal.presentation;

import com.bbn.openmap.layer.shape.areas.AreaHandler;
import com.bbn.openmap.layer.shape.areas.AreaShapeLayer;

import java.util.Properties;

/**
 * A specialization of {@link AreaShapeLayer} that uses a {@link PoliticalAreaHandler}.
 */
public final class PoliticalAreaShapeLayer extends AreaShapeLayer {

	private static final long serialVersionUID = -1807449527919960084L;

	/**
	 * After the super-class has set up the SpatialIndex and DrawingAttributes,
	 * replaces the area handler with a {@link PoliticalAreaHandler} configured
	 * from the same properties.
	 */
	@Override
	public final void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		// The superclass sets up spatialIndex and drawingAttributes first, so the new handler must
		// be created after the super call.
		areas = new PoliticalAreaHandler(spatialIndex, drawingAttributes);
		areas.setProperties(prefix, props);
	}

	public final PoliticalAreaHandler getPoliticalAreaHandler() {
		// The cast depends on setProperties having installed a PoliticalAreaHandler; it fails if
		// areas holds any other handler type.
		return (PoliticalAreaHandler)super.getAreas();
	}

	@Override
	public final AreaHandler getAreas() {
		return getPoliticalAreaHandler();
	}
	
}
