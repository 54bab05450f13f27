/*
 * Builds a small ESRI shapefile and its dBASE table byte by byte, loads them into a
 * PoliticalAreaShapeLayer, and checks that areas are found by key and by point. It then draws the
 * map ruler into an image and checks its pixels. writeShapeFile gets the .shp file header from
 * header and appends one polygon record per square.
 */
package com.xj.anylogic.engine.internal.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.layer.shape.areas.PoliticalArea;
import com.bbn.openmap.proj.Proj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GISTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a shape file (.shp, .dbf) of squares {lon0, lat0, lon1, lat1}, each with a
	 * record {key, name}.
	 */
	static void writeShapeFile(File base, double[][] squares, String[][] records) throws Exception {
		// Each polygon record's content is 128 bytes: type, bounding box, part and point counts
		// and one part index take 48, and five points of 16 bytes take 80. With the 8-byte record
		// header, the .shp file is 100 + 136 n bytes.
		int n = squares.length, content = 128;
		ByteBuffer shp = header(100 + n * (8 + content));
		for (int i = 0; i < n; i++) {
			double[] s = squares[i];
			// The record header is big-endian: the record number counting from 1, then the content
			// length in 16-bit words, 64.
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(content / 2);
			// Shape type 5 (polygon) and the box lon0, lat0, lon1, lat1 are little-endian, like
			// the rest of the record.
			shp.order(ByteOrder.LITTLE_ENDIAN).putInt(5).putDouble(s[0]).putDouble(s[1]).putDouble(s[2]).putDouble(s[3]);
			// One part of five points, whose first point is index 0.
			shp.putInt(1).putInt(5).putInt(0);
			// The ring visits lon0 lat0, lon0 lat1, lon1 lat1 and lon1 lat0, then closes at its
			// start; that is clockwise, the order the shapefile format uses for outer rings.
			double[] ring = { s[0], s[1], s[0], s[3], s[2], s[3], s[2], s[1], s[0], s[1] };
			for (double c : ring)
				shp.putDouble(c);
		}
		Files.write(new File(base + ".shp").toPath(), shp.array());
		// dBASE table: two character fields of 10
		ByteBuffer dbf = ByteBuffer.allocate(32 + 2 * 32 + 1 + n * 21 + 1).order(ByteOrder.LITTLE_ENDIAN);
		// dBASE header: version byte 3 and three fixed bytes, then the record count, the header
		// length 97 (32 + 2 fields × 32 + 1 terminator), the record length 21 (deletion flag + 10
		// + 10) and 20 reserved bytes.
		dbf.put((byte) 3).put(new byte[] { 124, 1, 1 }).putInt(n).putShort((short) 97).putShort((short) 21).put(new byte[20]);
		for (String field : new String[] { "KEY", "NAME" })
			dbf.put(Arrays.copyOf(field.getBytes(), 11)).put((byte) 'C').put(new byte[4]).put((byte) 10).put(new byte[15]);
		// 0x0d ends the field descriptors.
		dbf.put((byte) 0x0d);
		for (String[] r : records)
			dbf.put(String.format(" %-10s%-10s", r[0], r[1]).getBytes());
		// 0x1a ends the table file.
		Files.write(new File(base + ".dbf").toPath(), dbf.put((byte) 0x1a).array());
	}

	static ByteBuffer header(int length) {
		ByteBuffer b = ByteBuffer.allocate(length);
		// File code 9994 is big-endian at offset 0; bytes 4..23 stay zero.
		b.putInt(9994).position(24);
		// The file length in 16-bit words goes at offset 24, still big-endian; version 1000 and
		// shape type 5 follow, little-endian. Position 100 leaves the bounding box zero and starts
		// the records after the header, with the buffer left little-endian.
		b.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5).position(100);
		return b;
	}

	@Test
	public void areasAreFoundAtTheirPointsFromTheShapeFile() throws Exception {
		File base = new File(folder.getRoot(), "regions");
		// two squares side by side: A at longitudes 10..11, B at 11..12, both at latitudes 50..51
		writeShapeFile(base, new double[][] { { 10, 50, 11, 51 }, { 11, 50, 12, 51 } },
				new String[][] { { "a", "West" }, { "b", "East" } });
		Properties props = new Properties();
		props.setProperty("regions.shapeFile", base + ".shp");
		// Column 0 of the table, KEY, is the area key, and column 1, NAME, is its name.
		props.setProperty("regions.keyIndex", "0");
		props.setProperty("regions.nameIndex", "1");
		PoliticalAreaShapeLayer layer = new PoliticalAreaShapeLayer();
		layer.setProperties("regions", props);
		PoliticalAreaHandler areas = layer.getPoliticalAreaHandler();

		// Lookup by key ignores case: "A" finds the area stored as "a".
		PoliticalArea a = areas.findPoliticalArea("A"), b = areas.findPoliticalArea("b");
		assertNotNull(a);
		assertNotNull(b);
		assertNotSame(a, b);
		assertEquals(2, areas.getPoliticalAreas().size());
		// getAreaAt takes latitude first, then longitude: (50.5, 10.5) lies inside A.
		assertSame(a, areas.getAreaAt(50.5, 10.5));
		assertSame(b, areas.getAreaAt(50.2, 11.7));
		// Nothing is found north of both squares or east of B.
		assertNull(areas.getAreaAt(51.5, 10.5));
		assertNull(areas.getAreaAt(50.5, 12.5));
		// on the shared border both are near
		assertEquals(new HashSet<PoliticalArea>(Arrays.asList(a, b)),
				new HashSet<PoliticalArea>(Arrays.asList(areas.getAreasAt(50.5, 11.0))));
		// Half a degree from the shared border, only B is near.
		assertEquals(1, areas.getAreasAt(50.5, 11.5).length);
	}

	@Test
	public void theRulerIsDrawnAboveTheGivenCorner() {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		// A gray background lets the white halo and the black strokes be told apart from unpainted
		// pixels.
		g.fillRect(0, 0, 300, 200);
		// 1 : 100000 at 3272 pixels per meter is about 30.6 m per pixel, so 80 pixels round to 2 km
		// (65 pixels), drawn from x = 300 - 10 - 65 to 290 at y = 200 - 10, on a white halo
		GISUtils.drawRuler(g, new Proj(100000f), 300, 200, 1);
		g.dispose();
		int black = Color.BLACK.getRGB(), white = Color.WHITE.getRGB(), gray = Color.GRAY.getRGB();
		// Black along the bar at y 190 and at the end ticks x 225 and 290 on y 188; white halo
		// just below the bar; gray further down and to the left of the ruler.
		assertEquals(black, image.getRGB(258, 190));
		assertEquals(black, image.getRGB(225, 188));
		assertEquals(black, image.getRGB(290, 188));
		assertEquals(white, image.getRGB(258, 191));
		assertEquals(gray, image.getRGB(258, 194));
		assertEquals(gray, image.getRGB(200, 185));
		// the label "2 km" in black on white above the middle of the ruler
		int dark = 0;
		for (int x = 235; x < 280; x++)
			for (int y = 170; y < 188; y++)
				dark += image.getRGB(x, y) == black ? 1 : 0;
		assertTrue(dark > 10);
	}
}
