/*
 * Holds a solid's four corner points and fills them from group codes while parsing. parse lets
 * parseCommon take the shared groups first, routes codes 10 to 33 to a point and coordinate, and
 * skips other groups. It stops at group 0 or 9, which it pushes back for the caller. The getters
 * return the stored point objects themselves, so changes made through them alter this entity.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class SolidEntity extends Entity {

    /**
     * Each corner starts as a new DXFPoint2D, so a corner whose codes never appear keeps that
     * object's initial values.
     */
    DXFPoint2D vertex0;

    DXFPoint2D vertex1;

    DXFPoint2D vertex2;

    DXFPoint2D vertex3;

    /**
     * The codes follow a pattern: the last digit picks the vertex, and the tens digit picks x (1),
     * y (2) or z (3).
     */
    private static final int vertex0XCode = 10;

    private static final int vertex0YCode = 20;

    private static final int vertex0ZCode = 30;

    private static final int vertex1XCode = 11;

    private static final int vertex1YCode = 21;

    private static final int vertex1ZCode = 31;

    private static final int vertex2XCode = 12;

    private static final int vertex2YCode = 22;

    private static final int vertex2ZCode = 32;

    private static final int vertex3XCode = 13;

    private static final int vertex3YCode = 23;

    private static final int vertex3ZCode = 33;

    SolidEntity() {
        vertex0 = new DXFPoint2D();
        vertex1 = new DXFPoint2D();
        vertex2 = new DXFPoint2D();
        vertex3 = new DXFPoint2D();
    }

    SolidEntity(DxfDocument document) {
        super(document);
        vertex0 = new DXFPoint2D();
        vertex1 = new DXFPoint2D();
        vertex2 = new DXFPoint2D();
        vertex3 = new DXFPoint2D();
    }

    @Override
    final String getTypeName() {
        return "Solid";
    }

    final DXFPoint2D getVertex0() {
        return vertex0;
    }

    private double getVertex0X() {
        return vertex0.x;
    }

    private double getVertex0Y() {
        return vertex0.y;
    }

    final DXFPoint2D getVertex3() {
        return vertex3;
    }

    final DXFPoint2D getVertex1() {
        return vertex1;
    }

    final DXFPoint2D getVertex2() {
        return vertex2;
    }

    @Override
    final void parse(DXFGroupReader dxfgroupreader) {
        boolean flag = false;
        while (!flag) {
            dxfgroupreader.readGroup();
            if (!parseCommon(dxfgroupreader))
                switch (dxfgroupreader.getGroupCode()) {
                case 0:
                    flag = true;
                    break;
                // Group 9 ends the entity just as group 0 does.
                case 9:
                    flag = true;
                    break;
                case 10:
                    vertex0.setX(dxfgroupreader.getDoubleValue());
                    break;
                case 11:
                    vertex1.setX(dxfgroupreader.getDoubleValue());
                    break;
                case 12:
                    vertex2.setX(dxfgroupreader.getDoubleValue());
                    break;
                case 13:
                    vertex3.setX(dxfgroupreader.getDoubleValue());
                    break;
                case 20:
                    vertex0.setY(dxfgroupreader.getDoubleValue());
                    break;
                case 21:
                    vertex1.setY(dxfgroupreader.getDoubleValue());
                    break;
                case 22:
                    vertex2.setY(dxfgroupreader.getDoubleValue());
                    break;
                case 23:
                    vertex3.setY(dxfgroupreader.getDoubleValue());
                    break;
                case 30:
                    vertex0.setZ(dxfgroupreader.getDoubleValue());
                    break;
                case 31:
                    vertex1.setZ(dxfgroupreader.getDoubleValue());
                    break;
                case 32:
                    vertex2.setZ(dxfgroupreader.getDoubleValue());
                    break;
                case 33:
                    vertex3.setZ(dxfgroupreader.getDoubleValue());
                    break;
                default:
                    dxfgroupreader.skipGroup();
                    break;
                }
        }
        // Returns the ending group to the reader so the caller sees the next object's group 0 or
        // 9.
        dxfgroupreader.pushBack();
    }
}
