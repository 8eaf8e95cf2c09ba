/*
 * A plain holder with no checks: the query builder reads the path and, for sort rows, maps index 0
 * to 1 and any other index to -1.
 */
package t3.eldanex.mongodb.querybuilder.ui.state;

/**
 * State of a projection or sort row of the visual query builder: the field path and the chosen
 * direction (0 ascending, 1 descending; projection rows keep 0).
 */
public class FieldViewState {

	private String path;

	private int index;

	public FieldViewState(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Chooses the direction: 0 ascending, 1 descending. */
	public void selectIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
