package t3.utils.model;

import java.util.List;
import java.util.Map;

/**
 * Column names of the datasets, as read from the SQL database.
 */
public class SchemaCache {

	private final Map<String, List<String>> columnsByDataset;

	public SchemaCache(Map<String, List<String>> columnsByDataset) {
		this.columnsByDataset = columnsByDataset;
	}

	/**
	 * @throws IllegalStateException when the dataset's columns could not be read
	 */
	public List<String> getColumnNames(UnitSource source) {
		List<String> columns = columnsByDataset.get(source.getName());
		if (columns == null) {
			throw new IllegalStateException("No metadata for dataset '" + source.getName() + "'");
		}
		return columns;
	}
}
