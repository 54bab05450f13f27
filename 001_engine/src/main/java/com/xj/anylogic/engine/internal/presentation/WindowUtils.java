package com.xj.anylogic.engine.internal.presentation;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * A set of useful static helper methods for managing top-level windows
 */
public final class WindowUtils {

	private WindowUtils() {}

	/**
	 * Ensures that the top-level window fits on the screen, shrinking and
	 * moving it if needed.
	 * If the current window size is already less than the display area, it's not resized.
	 * @param frame The frame to fit
	 * @return Whether the frame had to be resized to fit
	 */
	public static boolean fitWindowToScreen(Window frame) {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets insets = frame.getToolkit().getScreenInsets(frame.getGraphicsConfiguration());
		boolean adjusted = false;
		// Clones the shared Dimension so that subtracting insets leaves the screen size untouched.
		Dimension adjustedSize = (Dimension)screenSize.clone();
		adjustedSize.width -= (insets.left+insets.right);
		adjustedSize.height -= (insets.top+insets.bottom);
		// A dimension is capped only when the frame is at least as large as the usable area. A
		// frame of exactly equal size still counts as adjusted and is resized.
		if (adjustedSize.width>frame.getWidth()) {
			adjustedSize.width = frame.getWidth();
		}
		else {
			adjusted = true;
		}
		if (adjustedSize.height>frame.getHeight()) {
			adjustedSize.height = frame.getHeight();
		}
		else {
			adjusted = true;
		}
		if (adjusted) {
			frame.setSize(adjustedSize);
		}
		// Moving alone does not change the return value; only resizing is reported.
		boolean moved = false;
		Point p = frame.getLocation();
		int x = screenSize.width - insets.right;
		// The left and top edges take priority, so a window clamped to the insets stays within the
		// visible area.
		if (p.x<insets.left) {
			p.x = insets.left;
			moved = true;
		}
		else if (p.x+adjustedSize.width>x) {
			p.x = x - adjustedSize.width;
			moved = true;
		}
		int y = screenSize.height - insets.bottom;
		if (p.y<insets.top) {
			p.y = insets.top;
			moved = true;
		}
		else if (p.y+adjustedSize.height>y) {
			p.y = y - adjustedSize.height;
			moved = true;
		}
		if (moved) {
			frame.setLocation(p);
		}
		return adjusted;
	}

}
