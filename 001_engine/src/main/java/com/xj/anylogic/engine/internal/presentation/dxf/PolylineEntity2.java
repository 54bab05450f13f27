/*
 * Parses a polyline header, then its vertex entities, and derives the vertex coordinate arrays and
 * the bounding box. parse reads header groups until group 0 or 9 and pushes that group back.
 * Unless group 66 was present with a value other than 1, it then hands the reader to readVertices,
 * which collects VertexEntity objects until keyword code 27. computeBounds copies the vertex x and
 * y values into xs and ys and tracks the extremes that getMinX2 to getMaxY2 report. With no
 * vertices, xs and ys stay null and the bounds stay 0.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class PolylineEntity2 extends Entity {

    /**
     * Bit flags from group 70, tested by the is methods; for example, 33 is both closed (bit 1)
     * and polyface mesh (bit 32).
     */
    int flags;

    private double startWidth;

    private double endWidth;

    private int meshM;

    private int meshN;

    private int smoothM;

    private int smoothN;

    /**
     * The bounding box over the vertex x and y values stays at 0 when no vertex was read.
     */
    private double minX;

    private double minY;

    private double maxX;

    private double maxY;

    private int curveType;

    private static final int START_WIDTH_CODE = 66;

    private static final int VERTEX_FLAGS_CODE = 70;

    private static final int WIDTH_CODE = 40;

    private static final int END_WIDTH_CODE = 41;

    private static final int MESH_FLAGS_CODE = 71;

    private static final int MESH_M_CODE = 72;

    private static final int MESH_N_CODE = 73;

    private static final int SMOOTH_M_CODE = 74;

    private static final int SMOOTH_N_CODE = 75;

    private static int defaultCounter = 0;

    private static int defaultLevel = 5;

    private static int defaultStep = 6;

    private static int defaultSize = 8;

    private Vector vertices;

    /**
     * Number of vertices counted by the last readVertices; xs and ys get this length once
     * computeBounds runs.
     */
    int vertexCount;

    /**
     * Float copies of the vertex x values, in the same order as the vertices vector; ys does the
     * same for y.
     */
    float xs[];

    float ys[];

    PolylineEntity2() {
        flags = 0;
        startWidth = 0.0D;
        endWidth = 0.0D;
        meshM = 0;
        meshN = 0;
        smoothM = 0;
        smoothN = 0;
        minX = 0.0D;
        minY = 0.0D;
        maxX = 0.0D;
        maxY = 0.0D;
        curveType = 0;
        vertices = new Vector();
        vertexCount = 0;
    }

    PolylineEntity2(DxfDocument document) {
        super(document);
        flags = 0;
        startWidth = 0.0D;
        endWidth = 0.0D;
        meshM = 0;
        meshN = 0;
        smoothM = 0;
        smoothN = 0;
        minX = 0.0D;
        minY = 0.0D;
        maxX = 0.0D;
        maxY = 0.0D;
        curveType = 0;
        vertices = new Vector();
        vertexCount = 0;
    }

    private double getEndWidth() {
        return endWidth;
    }

    private double getStartWidth() {
        return startWidth;
    }

    @Override
    final String getTypeName() {
        return "Polyline";
    }

    private int getMeshM() {
        return meshM;
    }

    private int getMeshN() {
        return meshN;
    }

    private int getSmoothM() {
        return smoothM;
    }

    private int getDefaultFlag() {
        return 0;
    }

    private int getCurveType() {
        return curveType;
    }

    private Enumeration getVertexEnumeration() {
        return vertices.elements();
    }

    /**
     * Returns the x coordinates, or null when no vertices were read.
     */
    final float[] getXs() {
        return xs;
    }

    /**
     * Returns the y coordinates, or null when no vertices were read.
     */
    final float[] getYs() {
        return ys;
    }

    @Override
    final double getMinX2() {
        return minX;
    }

    @Override
    final double getMinY2() {
        return minY;
    }

    @Override
    final double getMaxX2() {
        return maxX;
    }

    @Override
    final double getMaxY2() {
        return maxY;
    }

    final int getVertexCount() {
        return vertexCount;
    }

    private boolean isPolyfaceMesh() {
        return (flags & 0x20) == 32;
    }

    final boolean isClosedFlag() {
        return (flags & 1) == 1;
    }

    private boolean isCurveFitted() {
        return (flags & 2) == 2;
    }

    private boolean is3DPolygonMesh() {
        return (flags & 0x10) == 16;
    }

    private boolean is3DPolyline() {
        return (flags & 8) == 8;
    }

    private boolean isSplineFitted() {
        return (flags & 4) == 4;
    }

    @Override
    final void parse(DXFGroupReader dxfgroupreader) {
        boolean flag = false;
        // Defaults to true, so vertices are still read when the header has no group 66.
        boolean flag1 = true;
        while (!flag) {
            dxfgroupreader.readGroup();
            // parseCommon consumes the groups it accepts first, and the others fall through to the
            // switch.
            if (!parseCommon(dxfgroupreader))
                switch (dxfgroupreader.getGroupCode()) {
                case 0:
                    flag = true;
                    break;
                case 9:
                    flag = true;
                    break;
                case 40:
                    startWidth = dxfgroupreader.getDoubleValue();
                    break;
                case 41:
                    endWidth = dxfgroupreader.getDoubleValue();
                    break;
                case 66:
                    flag1 = dxfgroupreader.getIntValue() == 1;
                    break;
                case 70:
                    flags = dxfgroupreader.getIntValue();
                    break;
                case 71:
                    meshM = dxfgroupreader.getIntValue();
                    break;
                case 72:
                    meshN = dxfgroupreader.getIntValue();
                    break;
                case 73:
                    smoothM = dxfgroupreader.getIntValue();
                    break;
                case 74:
                    smoothM = dxfgroupreader.getIntValue();
                    break;
                case 75:
                    curveType = dxfgroupreader.getIntValue();
                    break;
                default:
                    dxfgroupreader.skipGroup();
                    break;
                }
        }
        // Pushes back the group 0 or 9 that ended the header, so readVertices reads it as its
        // first group and the first vertex keyword is not lost.
        dxfgroupreader.pushBack();
        // vertex entities are read only when group 66 is 1
        if (flag1) {
            readVertices(dxfgroupreader);
            // computeBounds reads element 0 without a check, so it runs only when there is at
            // least one vertex.
            if (vertexCount > 0)
                computeBounds();
        }
    }

    private void readVertices(DXFGroupReader dxfgroupreader) {
        vertexCount = 0;
        while (true) {
            dxfgroupreader.readGroup();
            // Dispatches on the keyword code: 27 ends the list, 36 starts a vertex that parses its
            // own groups, and anything else is skipped.
            switch (dxfgroupreader.getKeywordCode()) {
            case 27:
                return;

            case 36:
                VertexEntity vertexentity = new VertexEntity(document);
                vertexentity.parse(dxfgroupreader);
                vertices.addElement(vertexentity);
                vertexCount++;
                break;

            default:
                dxfgroupreader.skipGroup();
                break;
            }
        }
    }

    private void computeBounds() {
        xs = new float[vertexCount];
        ys = new float[vertexCount];
        // Seeding min and max from vertex 0 lets the loop compare without sentinel values; for
        // example, vertices (2,5), (-1,7) and (4,3) give an x range of -1 to 4 and a y range of 3
        // to 7.
        minX = ((VertexEntity) vertices.elementAt(0)).location.x;
        minY = ((VertexEntity) vertices.elementAt(0)).location.y;
        maxX = ((VertexEntity) vertices.elementAt(0)).location.x;
        maxY = ((VertexEntity) vertices.elementAt(0)).location.y;
        for (int i = 0; i < vertexCount; i++) {
            // The double coordinates are narrowed to float here, while the bounds keep full double
            // precision.
            xs[i] = (float) ((VertexEntity) vertices.elementAt(i)).location.x;
            if (((VertexEntity) vertices.elementAt(i)).location.x < minX)
                minX = ((VertexEntity) vertices.elementAt(i)).location.x;
            if (((VertexEntity) vertices.elementAt(i)).location.x > maxX)
                maxX = ((VertexEntity) vertices.elementAt(i)).location.x;
            ys[i] = (float) ((VertexEntity) vertices.elementAt(i)).location.y;
            if (((VertexEntity) vertices.elementAt(i)).location.y < minY)
                minY = ((VertexEntity) vertices.elementAt(i)).location.y;
            if (((VertexEntity) vertices.elementAt(i)).location.y > maxY)
                maxY = ((VertexEntity) vertices.elementAt(i)).location.y;
        }

    }
}
