/*
 * Carries a failed element to Main's enter; each failure test sets one field and leaves the other
 * null.
 */
package graph;

import com.xj.anylogic.libraries.enterprise.Entity;

import java.io.Serializable;

public class RepairRequest extends Entity implements Serializable
{
	Segment segment;
	NonTerminalNode nonTerminalNode;

	@Override
	public String toString() {
		return super.toString();
	}

	private static final long serialVersionUID = 1L;
}
