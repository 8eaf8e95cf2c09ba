/*
 * Builds and extends UnitList mappings from the schema known to SchemaCache. build and populate
 * give the main dataset one column field per column. embed adds a join for a foreign key and fills
 * the new join's group with the related table's columns. Field names are made unique within their
 * group, and dataset names across the whole mapping, by appending _2, _3 and so on.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.sqlnosql.TableRef;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.utils.model.ColumnNode;
import t3.utils.model.DatasetJoin;
import t3.utils.model.GroupNode;
import t3.utils.model.JoinCondition;
import t3.utils.model.MappingNode;
import t3.utils.model.JoinNode;

/**
 * Builds unit mappings from the schema: a field per column, and related tables embedded through
 * their foreign keys.
 */
public class UnitBuilder {

	private final SchemaCache schemaCache;

	public UnitBuilder(SchemaCache schemaCache) {
		this.schemaCache = schemaCache;
	}

	/** A mapping of the table with one field per column. */
	public UnitList build(TableRef table) {
		// The dataset takes the table's name, and the column fields refer to it by that name.
		UnitList units = new UnitList(new TableSource(table.getTableName(), table));
		populate(units);
		return units;
	}

	/** Gives a mapping that has no fields yet one field per column of its main dataset. */
	public void populate(UnitList units) {
		// A mapping that already has fields is left untouched, so repeated calls never duplicate
		// columns.
		if (units.getFields().getChildren().isEmpty()) {
			addColumns(units.getFields(), units.getSource());
		}
	}

	private void addColumns(GroupNode group, UnitSource dataset) {
		// getColumnNames throws for a missing table or failed query, so building stops there.
		for (String column : schemaCache.getColumnNames(dataset)) {
			group.getChildren().add(new Pair<>(uniqueField(group, column), new ColumnNode(column, new ColumnNode.Reference(dataset.getName(), column))));
		}
	}

	/**
	 * Embeds the table the foreign key relates to the dataset, as a field of the group named after
	 * it: the rows that point at the dataset's row as an array, or the row the dataset's row points
	 * at as a sub-document.
	 *
	 * @return the new field's node
	 */
	public JoinNode embed(UnitList units, GroupNode group, TableSource dataset, ForeignKey key) {
		// Example: for dataset orders and a key from order_items.order_id to orders.id, the key's
		// target is orders, so order_items rows are embedded as an array joined on id and
		// order_id. For a key from orders.customer_id to customers.id, the customer row becomes a
		// sub-document joined on customer_id and id.
		boolean array = sameTable(key.getTargetTable(), dataset.getTableRef());
		TableRef related = array ? key.getSourceTable() : key.getTargetTable();
		List<String> ownColumns = array ? key.getTargetColumns() : key.getSourceColumns();
		List<String> relatedColumns = array ? key.getSourceColumns() : key.getTargetColumns();
		List<JoinCondition> conditions = new ArrayList<>();
		// Condition i pairs the i-th own column with the i-th related column, which readKeys
		// filled in step.
		for (int i = 0; i < ownColumns.size(); i++) {
			conditions.add(new JoinCondition(ownColumns.get(i), relatedColumns.get(i)));
		}
		String name = related.getTableName();
		// If a dataset named customers is already read by the mapping, this one becomes
		// customers_2.
		TableSource target = new TableSource(uniqueDataset(units, name), related);
		GroupNode fields = new GroupNode(new ArrayList<>());
		JoinNode node = new JoinNode(new DatasetJoin(dataset.getName(), target, conditions, new ArrayList<>()), fields, array);
		addColumns(fields, target);
		group.getChildren().add(new Pair<String, MappingNode>(uniqueField(group, name), node));
		return node;
	}

	/** Same name, and same catalog and schema where both name them (metadata names them, mappings may not). */
	private static boolean sameTable(TableRef a, TableRef b) {
		return a.getTableName().equals(b.getTableName()) && samePart(a.getCatalog(), b.getCatalog()) && samePart(a.getSchema(), b.getSchema());
	}

	private static boolean samePart(String a, String b) {
		// A null or empty part on either side matches any value.
		return a == null || b == null || a.isEmpty() || b.isEmpty() || a.equals(b);
	}

	/** The dataset names of a mapping are unique. */
	private static String uniqueDataset(UnitList units, String name) {
		String unique = name;
		for (int i = 2; contains(units.getSources(), unique); i++) {
			unique = name + "_" + i;
		}
		return unique;
	}

	private static boolean contains(List<UnitSource> sources, String name) {
		return sources.stream().anyMatch(s -> s.getName().equals(name));
	}

	private static String uniqueField(GroupNode group, String name) {
		String unique = name;
		// Counting starts at 2: with fields id and id_2 present, a new id field becomes id_3.
		for (int i = 2; hasField(group, unique); i++) {
			unique = name + "_" + i;
		}
		return unique;
	}

	private static boolean hasField(GroupNode group, String name) {
		return group.getChildren().stream().anyMatch(p -> p.getKey().equals(name));
	}
}
