package com.xj.anylogic.engine.connectivity;

import java.io.Serializable;
import java.util.List;

/**
 * Base class receiving notifications about closed statements and result sets.
 */
abstract class StatementListener implements Serializable {

	private static final long serialVersionUID = -6732609540964011630L;

	/**
	 * Removes the given resource from the list. If it is the last element (same instance), the last element is
	 * removed; otherwise the first element equal to it is removed. An empty list is left unchanged.
	 * 
	 * @param openResources
	 *            The list of open resources.
	 * @param resource
	 *            The resource to remove
	 */
	protected static void removeLastMatch(final List<?> openResources, final Object resource) {
		final int lastIndex;
		// An empty list gives -1, and nothing is removed.
		if ((lastIndex = openResources.size() - 1) >= 0) {
			// The last element is compared by identity and removed by index. Any other match is
			// removed through List.remove(Object), which drops the first element equal to
			// resource.
			if (openResources.get(lastIndex) == resource) {
				// remove last resource if equals the dismissed
				openResources.remove(lastIndex);
			} else {
				// otherwise, remove any dismissed resource
				openResources.remove(resource);
			}
		}
	}


	/**
	 * Called when a statement is closed.
	 * 
	 * @param statement
	 *            Statement which is closed.
	 */
	protected void onStatementClosed(final Statement statement) {
	}


	/**
	 * Called when a result set is closed.
	 * 
	 * @param resultSet
	 *            ResultSet which is closed.
	 */
	protected void onResultSetClosed(final ResultSet resultSet) {
	}
}
