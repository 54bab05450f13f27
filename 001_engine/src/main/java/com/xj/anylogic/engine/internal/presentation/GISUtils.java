package com.xj.anylogic.engine.internal.presentation;

import com.bbn.openmap.proj.Planet;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class GISUtils {
	
	private static final BasicStroke rulerStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10);

	private static int pixelsPerMeter(Projection proj) {
		return proj instanceof Proj ? ((Proj)proj).getPPM() : Planet.defaultPixelsPerMeter;
	}
	
	public static void drawRuler(Graphics2D g, Projection proj, int x, int y, double scale) {
		int ppm;
		int yRef;
		double metersPerPixel;
		double rawSize;
		double magnitude;
		long size;
		int length;
		String text;
		int fontHeight;
		int xBox;
		int yBox;
		FontRenderContext fontRenderContext;
		Rectangle2D bounds;
		GeneralPath path;
		Stroke origStroke;
		Font origFont;
		int xEnd;
		int yEnd;

		ppm = pixelsPerMeter(proj);
		// The vertical reference of the ruler, used for the drawn position and the room check below.
		yRef = y;

		// Figure out how long the ruler needs to be, in meters
		metersPerPixel = proj.getScale() / ppm / scale;
		// The ruler aims for about 80 pixels on screen before rounding.
		rawSize = metersPerPixel * 80;
				
		// Split the ruler size into a leading digit and a power of ten
		magnitude = Math.pow(10, Math.floor(Math.log10(rawSize)));
		assert magnitude >= 1;
		rawSize /= magnitude;
		
		// The ruler will be of size A * 10**B, where 1<=A<10
		assert rawSize >= 1 && rawSize < 10;
		// Rounding the leading value keeps the ruler a round number: 3.47 * 100 becomes 300 m. A
		// leading value of 9.6 rounds to 10, so the size can reach ten times the magnitude.
		size = (long)(Math.round(rawSize) * magnitude);
		// Converts the rounded size back to pixels, so the drawn length only approximates the
		// 80-pixel target.
		length = (int)Math.round(size / metersPerPixel);

		// Skip drawing if there is no room for the ruler
		if (yRef < 20 || x < length+20) {
			return;
		}
		
		origStroke = g.getStroke();
		origFont = g.getFont();
		
		xEnd = x-10-length;
		yEnd = yRef-10;

		// Draw the background 
		path = PresentationDefaults.sharedPath.get();
		path.reset();
		path.moveTo(xEnd, yEnd-3);
		path.lineTo(xEnd, yEnd);
		path.lineTo(xEnd+length, yEnd);
		path.lineTo(xEnd+length, yEnd-3);
		g.setColor(Color.WHITE);
		g.setStroke(rulerStroke);
		// The wide white stroke is drawn first as a halo, so the thin ruler drawn over it later
		// stays readable on any map.
		g.draw(path);
		g.setStroke(PresentationDefaults.defaultStroke());

		// Render the measurement text
		text = formatDistance(size);
		Font font = PresentationDefaults.rulerFont();
		fontRenderContext = PresentationDefaults.fontRenderContext.get();
		bounds = font.getStringBounds(text, fontRenderContext);
		g.setFont(font);
		fontHeight = (int)font.getLineMetrics(text, fontRenderContext).getAscent();
		xBox = (int)((xEnd+xEnd+length-bounds.getWidth())/2);
		yBox = yEnd-2;
		// The text backdrop keeps the current white colour, so it must be filled before the colour
		// switches to black.
		g.fillRect(xBox-2, yBox-fontHeight, (int)bounds.getWidth()+4, fontHeight+1);
		g.setColor(Color.BLACK);
		g.drawString(text, xBox, yBox);
		
		// Draw the ruler
		g.draw(path);
		// Restores the caller's stroke and font; the colour is left black.
		g.setStroke(origStroke);
		g.setFont(origFont);
	}

	private static String formatDistance(long size) {
		String text;
		if (size < 1000) {
			text = size + " m";
		}
		else {
			// Integer division truncates, so 1500 m is shown as "1 km".
			text = (size / 1000) + " km";
		}
		return text;
	}
	
}
