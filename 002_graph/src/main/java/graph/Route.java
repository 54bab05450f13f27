/*
 * Records the nodes a flooded message has passed, in order; output prints their names separated by
 * spaces, with no newline.
 */
package graph;

import java.io.Serializable;
import java.util.ArrayList;

public class Route implements Serializable
{
	
  @Override
public String toString() {
	return super.toString();
}

public ArrayList<INamedObject> visitedNodes = new ArrayList<INamedObject>();

  public void output() {
    for (INamedObject node : visitedNodes)
      System.out.print(node.getName() + " ");
  }

  /**
   * Builds a new list holding the same node references.
   */
  public Route getCopy() {
    Route r = new Route();
    r.visitedNodes.addAll(this.visitedNodes);
    return r;
  }

  private static final long serialVersionUID = 1L;
}
