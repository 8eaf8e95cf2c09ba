/*
 * Holds one lazily created IndexSingleton, made on the first getInstance call and returned by
 * every later call.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.common.AbstractIndexComponent;

public class IndexSingleton extends AbstractIndexComponent {

	private static IndexSingleton instance;

	private IndexSingleton() {

	}

	public static IndexSingleton getInstance() {

		if (instance == null) { instance = new IndexSingleton(); }
		return instance;
	}

}
