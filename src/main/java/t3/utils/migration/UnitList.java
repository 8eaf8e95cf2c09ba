/*
 * A unit's mapping tree. The root is a JoinNode with no source name that reads the main dataset,
 * and its child GroupNode holds the document fields as ordered name and node pairs. Each field is
 * a ColumnNode, a nested GroupNode or a JoinNode that brings in another dataset. getSource,
 * getFields and getSources read the tree, and toMap and fromMap turn it into nested maps and lists
 * of plain values and back. A kind entry tells which node each map stands for.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

import t3.sqlnosql.TableRef;
import t3.utils.model.ColumnNode;
import t3.utils.model.DatasetJoin;
import t3.utils.model.DatasetPlaceholder;
import t3.utils.model.GroupNode;
import t3.utils.model.IndexGroup;
import t3.utils.model.JoinCondition;
import t3.utils.model.MappingNode;
import t3.utils.model.JoinNode;

/**
 * The mapping of one migration unit: a tree whose root reads the unit's main dataset and whose
 * nodes say how each row becomes a document (columns, sub-documents, and related datasets joined
 * in and embedded).
 */
public class UnitList {

	private final MappingNode root;

	/** A mapping of the given dataset with no fields yet. */
	public UnitList(UnitSource source) {
		// The root join has no source name and no conditions, and it reads the main dataset.
		this(new JoinNode(new DatasetJoin(null, source, new ArrayList<>(), new ArrayList<>()),
				new GroupNode(new ArrayList<>()), false));
	}

	private UnitList(MappingNode root) {
		this.root = root;
	}

	public MappingNode getRoot() {
		return root;
	}

	/** The main dataset: each of its rows becomes one document. */
	public UnitSource getSource() {
		// This and getFields need the root to be a JoinNode whose child is a GroupNode; a root of
		// another kind read by fromMap fails these casts.
		return ((JoinNode) root).getJoin().getTarget();
	}

	/** The fields of the documents. */
	public GroupNode getFields() {
		return (GroupNode) ((JoinNode) root).getChild();
	}

	/** Every dataset the mapping reads, the main one first. */
	public List<UnitSource> getSources() {
		List<UnitSource> sources = new ArrayList<>();
		// Depth first: each join's target, then its index groups' targets, then its child, with
		// group fields in order. For example, a root on orders with a customers join field gives
		// orders, then customers.
		collect(root, sources);
		return sources;
	}

	private static void collect(MappingNode node, List<UnitSource> sources) {
		if (node instanceof JoinNode t) {
			sources.add(t.getJoin().getTarget());
			for (IndexGroup group : t.getJoin().getIndexGroups()) {
				sources.add(group.getTarget());
			}
			collect(t.getChild(), sources);
		} else if (node instanceof GroupNode g) {
			for (Pair child : g.getChildren()) {
				collect((MappingNode) child.getValue(), sources);
			}
		}
	}

	public Map<String, Object> toMap() {
		return node(root);
	}

	public static UnitList fromMap(Map<String, Object> map) {
		return new UnitList(node(map));
	}

	private static Map<String, Object> node(MappingNode node) {
		Map<String, Object> map = new LinkedHashMap<>();
		// Only column, group and join nodes are written; any other node becomes an empty map.
		if (node instanceof ColumnNode c) {
			map.put("kind", "column");
			map.put("label", c.getLabel());
			map.put("dataset", c.getReference().getDatasetName());
			map.put("column", c.getReference().getColumnName());
		} else if (node instanceof GroupNode g) {
			map.put("kind", "group");
			List<Object> fields = new ArrayList<>();
			for (Pair child : g.getChildren()) {
				// Each field is a two-element list of name and node, so field order survives;
				// List.of needs both to be non-null.
				fields.add(new ArrayList<>(List.of(child.getKey(), node((MappingNode) child.getValue()))));
			}
			map.put("fields", fields);
		} else if (node instanceof JoinNode t) {
			DatasetJoin join = t.getJoin();
			map.put("kind", "join");
			map.put("array", t.isArray());
			// The root join writes a null source name here.
			map.put("from", join.getSourceName());
			map.put("target", source(join.getTarget()));
			map.put("on", conditions(join.getConditions()));
			List<Object> using = new ArrayList<>();
			for (IndexGroup group : join.getIndexGroups()) {
				Map<String, Object> g = new LinkedHashMap<>();
				g.put("from", group.getSourceName());
				g.put("target", source(group.getTarget()));
				g.put("on", conditions(group.getConditions()));
				using.add(g);
			}
			map.put("using", using);
			map.put("child", node(t.getChild()));
		}
		return map;
	}

	private static MappingNode node(Map<String, Object> map) {
		// A map without a kind makes the switch throw, and any unknown kind is read as a join.
		switch ((String) map.get("kind")) {
		case "column":
			return new ColumnNode((String) map.get("label"),
					new ColumnNode.Reference((String) map.get("dataset"), (String) map.get("column")));
		case "group":
			List<Pair> children = new ArrayList<>();
			for (Object o : (List<?>) map.get("fields")) {
				List<?> field = (List<?>) o;
				children.add(new Pair<>((String) field.get(0), node((Map<String, Object>) field.get(1))));
			}
			return new GroupNode(children);
		default:
			List<IndexGroup> groups = new ArrayList<>();
			for (Object o : (List<?>) map.get("using")) {
				Map<String, Object> g = (Map<String, Object>) o;
				groups.add(new IndexGroup((String) g.get("from"), source((Map<String, Object>) g.get("target")),
						readConditions((List<?>) g.get("on"))));
			}
			DatasetJoin join = new DatasetJoin((String) map.get("from"), source((Map<String, Object>) map.get("target")),
					readConditions((List<?>) map.get("on")), groups);
			return new JoinNode(join, node((Map<String, Object>) map.get("child")),
					Boolean.TRUE.equals(map.get("array")));
		}
	}

	private static List<Object> conditions(List<JoinCondition> conditions) {
		List<Object> list = new ArrayList<>();
		for (JoinCondition c : conditions) {
			// Each condition is written as a source column and target column pair, and
			// readConditions reads it back by position.
			list.add(new ArrayList<>(List.of(c.getSourceColumn(), c.getTargetColumn())));
		}
		return list;
	}

	private static List<JoinCondition> readConditions(List<?> list) {
		List<JoinCondition> conditions = new ArrayList<>();
		for (Object o : list) {
			conditions.add(new JoinCondition((String) ((List<?>) o).get(0), (String) ((List<?>) o).get(1)));
		}
		return conditions;
	}

	private static Map<String, Object> source(UnitSource source) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("name", source.getName());
		if (source instanceof TableSource t) {
			map.put("catalog", t.getTableRef().getCatalog());
			map.put("schema", t.getTableRef().getSchema());
			map.put("table", t.getTableRef().getTableName());
		} else if (source instanceof QuerySource q) {
			map.put("query", q.getQuery());
		}
		return map;
	}

	private static UnitSource source(Map<String, Object> map) {
		String name = (String) map.get("name");
		// The present keys choose the kind: table first, then query, and otherwise a
		// DatasetPlaceholder with just the name. A TableSource always writes a table key, even a
		// null one, so it reads back as a table.
		if (map.containsKey("table")) {
			return new TableSource(name, new TableRef((String) map.get("catalog"), (String) map.get("schema"), (String) map.get("table")));
		}
		if (map.containsKey("query")) {
			return new QuerySource(name, (String) map.get("query"));
		}
		return new DatasetPlaceholder(name);
	}
}
