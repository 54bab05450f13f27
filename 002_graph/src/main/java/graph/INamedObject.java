/*
 * Contract for elements a Route records, supplying the name Route.output prints.
 */
package graph;

public interface INamedObject {
    String getName();
}
