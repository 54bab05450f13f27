package com.xj.anylogic.engine.internal.presentation.dxf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.ShapeCAD;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads and draws DXF drawings through DXFReader, as ImageCache does, and looks at the pixels.
 * The small drawings are made here; they have no TABLES section, so every entity is on a layer
 * missing from the layer table.
 */
public class DXFReaderTest {

  /** The key ImageCache passes when ExecutionMode has bit 4. */
  private static final int KEY = DXFReader.class.hashCode() ^ 4;

  /**
   * ANY stands for no colour test: any pixel with non-zero alpha counts.
   */
  private static final int RED = 0xFF0000, BLUE = 0x0000FF, ANY = -1;

  private static final String SAMPLE = "src/test/java/com/xj/anylogic/engine/internal/presentation/dxf/sample.dxf";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes a drawing from groups given as "code|value|...": the blocks, then the entities after a
   * frame line (0,0)-(100,100) on layer F, which is never drawn, so 101x101 pixels show x at
   * column x and y at row 100-y.
   */
  private URL file(String blocks, String entities) throws Exception {
    // Each "|" becomes a line break, so codes and values alternate. The frame line fixes the
    // extents to 0..100, so at 101x101 pixels the scale is 1.
    String s = blocks + "0|SECTION|2|ENTITIES|0|LINE|8|F|10|0|20|0|11|100|21|100|" + entities + "0|ENDSEC|0|EOF";
    File f = tmp.newFile();
    Files.write(f.toPath(), s.replace('|', '\n').getBytes(StandardCharsets.ISO_8859_1));
    return f.toURI().toURL();
  }

  private static BufferedImage draw(URL url, int w, int h, String... layers) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    DXFReader.drawDXF(img.createGraphics(), w, h, url, KEY, layers, false);
    return img;
  }

  private static BufferedImage draw(URL url) {
    // Layer F is not listed, so the frame line is never drawn; only layers 0 and A are.
    return draw(url, 101, 101, "0", "A");
  }

  /** Whether a pixel of the given colour (ANY: any drawn pixel) lies within 1 pixel of (px, py). */
  private static boolean at(BufferedImage img, double px, double py, int rgb) {
    // A one-pixel margin around the rounded point, clipped to the image, allows for antialiasing
    // and rounding.
    for (int x = (int) Math.round(px) - 1; x <= Math.round(px) + 1; x++)
      for (int y = (int) Math.round(py) - 1; y <= Math.round(py) + 1; y++)
        if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight()) {
          int p = img.getRGB(x, y);
          // The image starts fully transparent, so any alpha means something was drawn there.
          if ((p >>> 24) != 0 && (rgb == ANY || (p & 0xFFFFFF) == rgb)) return true;
        }
    return false;
  }

  /** A point of a small drawing is drawn. */
  private static boolean ink(BufferedImage img, double x, double y) {
    // Drawing y grows upwards and image rows grow downwards.
    return at(img, x, 100 - y, ANY);
  }

  private static int count(BufferedImage img, int rgb) {
    int n = 0;
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        if ((img.getRGB(x, y) >>> 24) != 0 && (rgb == ANY || (img.getRGB(x, y) & 0xFFFFFF) == rgb)) n++;
    return n;
  }

  @Test
  public void sampleLayersAndVisibleLayers() throws Exception {
    URL url = new File(SAMPLE).toURI().toURL();
    assertArrayEquals(new String[] { "0", "WALLS", "NOTES" }, DXFReader.getLayers(url, KEY));

    // The drawing spans x 0..150 and y 0..85; fitted into 400x300 it is scaled by 399/150 and
    // centred vertically 36 pixels down.
    BufferedImage img = draw(url, 400, 300, DXFReader.getLayers(url, KEY));
    // 85 * 399 / 150 is about 226.1 pixels high, leaving (299 - 226.1) / 2, about 36, above.
    double s = 399 / 150.0;
    // The third point lies on a circle of radius 35 about (50, 50), at 45 degrees.
    double[][] walls = { { 50, 0 }, { 70, 50 }, { 50 + 35 * Math.sqrt(0.5), 50 + 35 * Math.sqrt(0.5) }, { 130, 10 }, { 150, 30 } };
    for (double[] p : walls)
      assertTrue("red at " + p[0] + "," + p[1], at(img, s * p[0], 36 + s * (85 - p[1]), RED));
    assertTrue(count(img, BLUE) > 10);

    img = draw(url, 400, 300, "NOTES");
    assertEquals(0, count(img, RED));
    assertTrue(count(img, BLUE) > 10);

    // Negative colours: red is drawn as cyan.
    img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
    // The last argument asks for negative colours.
    DXFReader.drawDXF(img.createGraphics(), 400, 300, url, KEY, new String[] { "WALLS" }, true);
    assertEquals(0, count(img, RED));
    assertTrue(count(img, 0x00FFFF) > 100);
  }

  private static BufferedImage drawCAD(ActiveObject root, boolean negative, String... layers) {
    // The box is at (50, 20), 150 by 100, so with one pixel of slack all ink lies in x 49..200 and
    // y 19..120.
    ShapeCAD cad = new ShapeCAD(root, false, 50, 20, 150, 100, "", new File(SAMPLE).getAbsolutePath(), layers, negative);
    BufferedImage img = new BufferedImage(250, 150, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    cad.draw(null, g, new AffineTransform(), false);
    g.dispose();
    return img;
  }

  @Test
  public void cadShapeDrawsTheDrawingInItsBox() {
    Engine engine = new Engine();
    engine.setVMethods(12454);
    ActiveObject root = new ActiveObject(engine, null, null) {
    };
    BufferedImage img = drawCAD(root, false, "WALLS", "NOTES");
    assertTrue(count(img, RED) > 100);
    assertTrue(count(img, BLUE) > 0);
    for (int x = 0; x < 250; x++)
      for (int y = 0; y < 150; y++)
        if ((img.getRGB(x, y) >>> 24) != 0)
          assertTrue("drawn at " + x + "," + y, x >= 49 && x <= 200 && y >= 19 && y <= 120);
    // other CAD shapes of the same file draw their own layers and colours
    img = drawCAD(root, false, "NOTES");
    assertEquals(0, count(img, RED));
    assertTrue(count(img, BLUE) > 0);
    img = drawCAD(root, true, "WALLS", "NOTES");
    assertEquals(0, count(img, RED));
    assertTrue(count(img, 0x00FFFF) > 100);
  }

  @Test
  public void arcsAndEllipseArcsRunCounterclockwise() throws Exception {
    // ARC: centre (50,50), radius 40, from 90 to 10 degrees. ELLIPSE: same centre, major axis end
    // (40,0) relative, ratio 0.5, parameters 0 to about PI/2.
    BufferedImage img = draw(file("",
        "0|ARC|8|A|10|50|20|50|40|40|50|90|51|10|"
        + "0|ELLIPSE|8|A|10|50|20|50|11|40|21|0|40|0.5|41|0|42|1.5707963|"));
    // The arc from 90 to 10 degrees goes the long way round, through 180 and 270 degrees.
    assertTrue(ink(img, 10, 50));
    assertTrue(ink(img, 50, 10));
    // 50 degrees lies between 10 and 90, on the short way the arc does not take.
    assertFalse(ink(img, 50 + 40 * Math.cos(Math.toRadians(50)), 50 + 40 * Math.sin(Math.toRadians(50))));
    // The quarter ellipse lies in the upper right of its centre.
    assertTrue(ink(img, 50 + 40 * Math.sqrt(0.5), 50 + 20 * Math.sqrt(0.5)));
    // The point opposite the checked one, lower left of the centre.
    assertFalse(ink(img, 50 - 40 * Math.sqrt(0.5), 50 - 20 * Math.sqrt(0.5)));
  }

  @Test
  public void solidsHatchesAndClosedPolylines() throws Exception {
    // SOLID corners (20,20), (60,20), (20,40), (60,40); the hatch's points would reach x 95.
    BufferedImage img = draw(file("",
        "0|SOLID|8|A|10|20|20|20|11|60|21|20|12|20|22|40|13|60|23|40|"
        + "0|HATCH|8|A|2|SOLID|70|1|10|70|20|90|11|95|21|95|"
        + "0|LWPOLYLINE|8|A|90|3|70|129|10|10|20|60|10|40|20|60|10|40|20|90|"));
    // The solid is outlined where its corners are.
    assertTrue(ink(img, 40, 20));
    assertTrue(ink(img, 60, 30));
    // The hatch's pattern name SOLID starts no solid (it would have reached x 95).
    assertFalse(ink(img, 95, 50));
    // Flag 129 has bit 1 set, so the polyline closes from (40,90) back to (10,60).
    assertTrue(ink(img, 25, 75));
    // A polyline whose vertex sequence is empty is left out; the rest is drawn.
    assertTrue(ink(draw(file("", "0|POLYLINE|8|A|66|1|0|SEQEND|8|A|0|LINE|8|A|10|20|20|20|11|60|21|20|")), 40, 20));
  }

  @Test
  public void eachInsertDrawsItsBlockWhereItIs() throws Exception {
    // Block B: base point (5,0), a hatch (not read in blocks; its name and points must not be
    // taken for the block's) and a polyline 10 long from the base point along x.
    BufferedImage img = draw(file(
        "0|SECTION|2|BLOCKS|0|BLOCK|8|0|2|B|70|0|10|5|20|0|30|0|"
        + "0|HATCH|8|A|2|SOLID|70|1|10|1|20|1|"
        + "0|LWPOLYLINE|8|A|90|2|10|5|20|0|10|15|20|0|0|ENDBLK|8|0|0|ENDSEC|",
        "0|INSERT|8|A|2|B|10|20|20|20|"
        + "0|INSERT|8|A|2|B|10|50|20|50|41|2|50|90|"));
    // The base point goes to the insertion point: (20,20) to (30,20).
    assertTrue(ink(img, 21, 20));
    // Scaled by 2 along the block's x, then turned by 90 degrees: (50,50) to (50,70).
    assertTrue(ink(img, 50, 52));
    assertTrue(ink(img, 50, 68));
    assertFalse(ink(img, 68, 50));
  }

  @Test
  public void textStartsAtItsInsertionPoint() throws Exception {
    BufferedImage img = draw(file("", "0|TEXT|8|A|10|50|20|50|40|10|41|0.5|1|HH|"));
    // 101 means no ink found; scanning from right to left leaves the leftmost column.
    int left = 101;
    for (int x = 100; x >= 0; x--)
      for (int y = 0; y <= 100; y++)
        if ((img.getRGB(x, y) >>> 24) != 0) left = x;
    // The insertion point is at x 50; the range allows for the glyph's side bearing.
    assertTrue("leftmost ink at " + left, left >= 49 && left <= 55);
    // text at the top rises from its baseline inside the fitted area
    assertTrue(count(draw(file("", "0|TEXT|8|A|10|0|20|100|40|10|1|TOP|")), ANY) > 10);
  }

  /**
   * The timeout makes a read that never ends on a cut-short file fail instead of hanging.
   */
  @Test(timeout = 10000)
  public void truncatedFileEndsTheRead() throws Exception {
    File f = tmp.newFile();
    // The file stops inside the layer table, with no ENDSEC or EOF.
    Files.write(f.toPath(), "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nWALLS\n70\n0\n".getBytes(StandardCharsets.ISO_8859_1));
    URL url = f.toURI().toURL();
    assertArrayEquals(new String[] { "WALLS" }, DXFReader.getLayers(url, KEY));
    try {
      draw(url);
      fail("a drawing cut short must not be drawn");
    } catch (RuntimeException expected) {
    }
  }
}
