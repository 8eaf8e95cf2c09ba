/*
 * Holds one extra dataset joined in by a DatasetJoin: the name of the dataset it joins from, its
 * target UnitSource and its column equalities, all fixed at construction.
 */
package t3.utils.model;

import java.util.List;

import t3.utils.migration.UnitSource;

/**
 * A further dataset joined in by a join (USING), with its own source name and conditions.
 */
public class IndexGroup {

	private final String sourceName;

	private final UnitSource target;

	/**
	 * The list is kept as passed, not copied, in the same way as the conditions of DatasetJoin.
	 */
	private final List<JoinCondition> conditions;

	public IndexGroup(String sourceName, UnitSource target, List<JoinCondition> conditions) {
		this.sourceName = sourceName;
		this.target = target;
		this.conditions = conditions;
	}

	public String getSourceName() {
		return sourceName;
	}

	public UnitSource getTarget() {
		return target;
	}

	public List<JoinCondition> getConditions() {
		return conditions;
	}
}
