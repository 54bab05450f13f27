/*
 * Groups map graphics into areas keyed by an upper-cased, interned key, and answers lookups by key
 * or by a latitude/longitude point. Every public query first calls ensureInitialized, which
 * re-runs initialize with the stored prefix and properties, loads graphics and their records if
 * none are held yet, groups them with determinePoliticalAreas and then sets the initialized flag.
 * Because initialize clears that flag, any outside call to initialize makes the next query rebuild
 * the grouping. Point queries map each nearby graphic's record index to a key with lookupKey and
 * resolve it through findPoliticalArea.
 */
package com.xj.anylogic.engine.internal.presentation;

import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.layer.shape.areas.AreaHandler;
import com.bbn.openmap.layer.shape.areas.PoliticalArea;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A categorized set of polygonal areas on a map
 */
public final class PoliticalAreaHandler extends AreaHandler {

	public PoliticalAreaHandler(SpatialIndex si, DrawingAttributes da) {
		super(si, da);
	}

	/**
	 * False after every initialize call and set true only at the end of ensureInitialized; while
	 * false, the next query rebuilds the areas.
	 */
	private boolean initialized = false;
	
	@Override
	public final void initialize(String p, Properties properties) {
		// Cleared before the super call, so a reinitialization started from outside forces a
		// regroup; ensureInitialized sets it back to true after its own call here.
		initialized = false;
		super.initialize(p, properties);
	}

	public final PoliticalArea findPoliticalArea(String key) {
		ensureInitialized();
		if (politicalAreas == null) {
			Debug.error("AreaHandler: initialization failed for " + originalPrefix
					+ "\n\tNo data will be displayed");
			return null;
		}
		if (key == null) {
			return null;
		}
		// Upper-casing and interning the key gives it the same form as keys read from List records
		// in determinePoliticalAreas.
		return (PoliticalArea) politicalAreas.get(key.toUpperCase().intern());
	}

	public final Hashtable determinePoliticalAreas(OMGraphicList omGraphics, Hashtable areas) {
		String name = null, key = null;
		if (omGraphics != null) {
			int size = omGraphics.size();
			for (int i = 0; i < size; i++) {
				OMGraphic omg = omGraphics.getOMGraphicAt(i);
				Object appObject = omg.getAppObject();
				if (appObject == null) {
					if (Debug.debugging("verbose")) {
						Debug.error("AreaHandler: Caught a null app object for graphic #" + i);
					}
					continue;
				} else if (appObject instanceof java.util.List) {
					List record = (List) appObject;
					name = String.valueOf(record.get(nameIndex));
					key = String.valueOf(record.get(keyIndex)).toUpperCase()
							.intern();
					if (Debug.debugging("areas")) {
						Debug.output("AreaHandler: looking at " + name + ", "
								+ key);
					}
				} else if (appObject instanceof String) {
					key = (String) appObject;
					if (Debug.debugging("areas")) {
						Debug.output("AreaHandler: String app object, looking at " + key);
					}
				} else {
					System.err.println("AreaHandler: Unidentified app object type " + appObject);
					if (Debug.debugging("verbose")) {
						Debug.output("AreaHandler: Unidentified app object type "
								+ appObject);
					}
				}
				// The key here is the one set by the List or String branch above; graphics sharing
				// a key are collected into one area.
				PoliticalArea area = (PoliticalArea) areas.get(key);
				if (area == null) {
					// create and add to Map
					area = new PoliticalArea(name, key);
					areas.put(key, area);
				}
				area.addGraphic(omg);
			}
			if (Debug.debugging("areas")) {
				Debug.output("AreaHandler: Finished determinePoliticalAreas: "
						+ areas.size() + " areas defined.");
			}
		}
		return areas;
	}

	/**
	 * @return The political areas found in a small span around the given position.
	 */
	public final PoliticalArea[] getAreasAt(double	lat, double lon) {
		ensureInitialized();
		// A set, so a key seen on several graphics in the span yields one area.
		Set<String> candidates = new HashSet<String>(1);
		// Query the graphics in a small span around the given point
		OMGraphicList areas = getGraphics((float) lat + 0.0005f,
				(float) lon - 0.0005f, (float) lat - 0.0005f, (float) lon + 0.0005f);
		for (int i = 0; i < areas.size(); i++) {
			OMGraphic og = areas.getOMGraphicAt(i);
			// App objects of queried graphics are read as Integer record indices, not as the List
			// or String records handled in determinePoliticalAreas.
			Integer polyIndex = (Integer) og.getAppObject();
			if (polyIndex != null) {
				String politicalArea = lookupKey(polyIndex);
				if (politicalArea != null) {
					candidates.add(politicalArea.toUpperCase().intern());
				}
			}
		}
		// Keys with no matching area leave slots unused; for example, three keys with one unknown
		// give i = 2, and the array is trimmed to length 2 below.
		PoliticalArea[] result = new PoliticalArea[candidates.size()];
		int i = 0;
		for (String candidate : candidates) {
			PoliticalArea area = findPoliticalArea(candidate);
			if (area != null) {
				result[i++] = area;
			}
		}
		if (i<result.length) {
			PoliticalArea[] adjusted = new PoliticalArea[i];
			System.arraycopy(result, 0, adjusted, 0, i);
			result = adjusted;
		}
		return result;
	}

	/**
	 * Get the political area for a given point.  May return 'null' if
	 * there's no data.
	 */
	public final PoliticalArea getAreaAt(double	lat,
										double	lon) {
		// Scans the same span as getAreasAt, for example 9.9995 to 10.0005 and 19.9995 to 20.0005
		// around (10, 20), and returns the first graphic in list order whose key resolves.
		ensureInitialized();
		// Query the graphics in a small span around the given point
		OMGraphicList areas = getGraphics((float) lat + 0.0005f,
				(float) lon - 0.0005f, (float) lat - 0.0005f, (float) lon + 0.0005f);
		for (int i = 0; i < areas.size(); i++) {
			OMGraphic og = areas.getOMGraphicAt(i);
			Integer polyIndex = (Integer) og.getAppObject();
			if (polyIndex != null) {
				String politicalArea = lookupKey(polyIndex);
				if (politicalArea != null) {
					PoliticalArea area = findPoliticalArea(politicalArea);
					if (area != null) {
						return area;
					}
				}
			}
		}
		return null;
	}

	public void ensureInitialized() {
		if (politicalAreas == null || !initialized) {			
			Debug.message("areas", "AreaHandler: initializing graphic attributes");
			initialize(originalPrefix, originalProperties);
			// Graphics are loaded only once; later rebuilds keep them and only regroup them,
			// taking records from dbfModel when present, otherwise from infoFile.
			if (omgraphics == null) {
				omgraphics = getGraphics();
				if (dbfModel != null) {
					loadDbfModelIntoGraphics(omgraphics);
				} else {
					infoFile.loadIntoGraphics(omgraphics);
				}
			}
			determinePoliticalAreas(omgraphics, politicalAreas);
			initialized = true;
			Debug.message("areas", "AreaHandler: completed initialization");
		}
	}

	public final Collection<PoliticalArea> getPoliticalAreas() {
		ensureInitialized();
		// A read-only view of the table's values, so it reflects later rebuilds rather than a
		// snapshot.
		return Collections.unmodifiableCollection(politicalAreas.values());
	}

	public final String lookupKey(Integer omg) {
		// The index is 1-based; records are looked up at index - 1
		try {
			// infoFile is tried before dbfModel here, the reverse of the order used when loading
			// records in ensureInitialized.
			if (infoFile != null) {
				List record = infoFile.getRecord(omg.intValue() - 1);
				return record != null ? (String) record.get(keyIndex) : null;
			} else if (dbfModel != null) {
				Object o = dbfModel.getValueAt(omg.intValue() - 1, keyIndex);
				return o != null ? 
						(o instanceof String ? (String) o : o.toString())
						: null;
			} else {
				return null;
			}
		} catch (ClassCastException cce) {
			return null;
		}
	}

}
