package com.xj.anylogic.engine.internal.support;

import java.util.Map;

/**
 * Handles a map of named settings.
 */
public abstract class SettingsHandler {
	/**
	 * Applies the specified settings.
	 * 
	 * @param settings settings to apply
	 */
	protected abstract void applySettings(Map<String, String> settings);
	
	/**
	 * Restores the specified settings.
	 * 
	 * @param settings settings to restore
	 */
	protected abstract void restoreSettings(Map<String, String> settings);
}
