package com.xj.anylogic.engine.internal.presentation;

import java.awt.Font;

/**
 * Fonts of the time charts: the presentation's default font.
 */
public final class PresentationFonts {

	private PresentationFonts() {
	}

	public static Font getDefaultFont() {
		// Reads the current value each time, so a later initialize() shows here too.
		return PresentationDefaults.getDefaultFont();
	}
}
