/*
 * Collects drawing entities from a DXF tag stream. parse pulls tags from a DXFGroupReader until a
 * group-0 tag with label 2 and builds one entity object for each recognised group-0 label. Each
 * entity parses its own tags from the same reader and is appended to a shared Vector, which
 * getEntities then walks in file order. The reader's position is the only state passed between
 * this loop and the entity parsers. The loop calls next() first, so a tag an entity parser has
 * already consumed is not examined here again.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class DXFEntityList extends AbstractEntity {
    
    /**
     * Filled only by parse, in read order; repeated entities of the same kind are all kept.
     */
    Vector entities = new Vector();

    DXFEntityList()
    {
    }

    /**
     * The document given here is handed to every entity that parse builds.
     */
    DXFEntityList(DxfDocument dxfimage)
    {
        super(dxfimage);
    }

    /**
     * Walks the live Vector, so a call made before parse yields no elements.
     */
    final Enumeration getEntities()
    {
        return entities.elements();
    }

    /**
     * Same elements as getEntities, but walked through BlockEnumerator instead of
     * Vector.elements().
     */
    private Enumeration enumerateEntities()
    {
        return new BlockEnumerator(entities);
    }

    @Override
    final void parse(DXFGroupReader rd)
    {
        do
        {
            // Advancing first means the tag that opened this list is never examined here.
            rd.next();
            // This is the loop's only exit, so the stream must contain this tag for parse to
            // return.
            if(rd.getCode() == 0 && rd.getLabel() == 2)
                break;
            // Only a tag with code 0 starts an entity; a value such as a hatch's pattern name
            // SOLID must not.
            if(rd.getCode() != 0)
                continue;
            // Each case builds an entity bound to this list's document, lets it consume its tags,
            // then appends it.
            switch(rd.getLabel())
            {
            case 15:
                ArcEntity ae = new ArcEntity(document);
                ae.parse(rd);
                entities.add(ae);
                break;

            case 16:
                AttdefEntity aes = new AttdefEntity(document);
                aes.parse(rd);
                entities.add(aes);
                break;

            case 17:
                AttribEntity aebs = new AttribEntity(document);
                aebs.parse(rd);
                entities.add(aebs);
                break;

            case 19:
                CircleEntity ces = new CircleEntity(document);
                ces.parse(rd);
                entities.add(ces);
                break;

            case 20:
                DimensionEntity de = new DimensionEntity(document);
                de.parse(rd);
                entities.add(de);
                break;

            case 22:
                InsertEntity ie = new InsertEntity(document);
                ie.parse(rd);
                entities.add(ie);
                break;

            case 23:
                LineEntity le = new LineEntity(document);
                le.parse(rd);
                entities.add(le);
                break;

            case 25:
                PointEntity pe = new PointEntity(document);
                pe.parse(rd);
                entities.add(pe);
                break;

            case 26:
                // Label 26 builds PolylineEntity2, while label 165 below builds PolylineEntity.
                PolylineEntity2 pey = new PolylineEntity2(document);
                pey.parse(rd);
                entities.add(pey);
                break;

            case 28:
                ShapeEntity se = new ShapeEntity(document);
                se.parse(rd);
                entities.add(se);
                break;

            case 29:
                SolidEntity solide = new SolidEntity(document);
                solide.parse(rd);
                entities.add(solide);
                break;

            case 30:
                TextEntity de2 = new TextEntity(document);
                de2.parse(rd);
                entities.add(de2);
                break;

            case 31:
                // Parsed, but not kept in the list.
                TraceEntity traceEntity = new TraceEntity(document);
                traceEntity.parse(rd);
                break;

            case 165:
                PolylineEntity py = new PolylineEntity(document);
                py.parse(rd);
                entities.add(py);
                break;

            case 164:
                DxfEllipse ee = new DxfEllipse(document);
                ee.parse(rd);
                entities.add(ee);
                break;

            case 166:
                XLineEntity xe = new XLineEntity(document);
                xe.parse(rd);
                entities.add(xe);
                break;

            case 167:
                RayEntity ray = new RayEntity(document);
                ray.parse(rd);
                entities.add(ray);
                break;

            default:
                // An unrecognised group-0 label is passed to the reader's skip, so no entity is
                // built for it.
                rd.skip();
                break;
            }
        } while(true);
    }

}
