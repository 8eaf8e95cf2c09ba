/*
 * Holds one join as fixed values: the source dataset name, the target UnitSource, the column
 * equalities between them and the IndexGroup entries that join further datasets. Both lists are
 * stored as passed, without a copy, so later changes the caller makes to them show through the
 * getters.
 */
package t3.utils.model;

import java.util.List;

import t3.utils.migration.UnitSource;

/**
 * Joins a target dataset to the dataset named by the source name (null when there is none),
 * plus the further datasets of its index groups.
 */
public class DatasetJoin {

	private final String sourceName;

	private final UnitSource target;

	private final List<JoinCondition> conditions;

	private final List<IndexGroup> indexGroups;

	public DatasetJoin(String sourceName, UnitSource target, List<JoinCondition> conditions, List<IndexGroup> indexGroups) {
		this.sourceName = sourceName;
		this.target = target;
		this.conditions = conditions;
		this.indexGroups = indexGroups;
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

	public List<IndexGroup> getIndexGroups() {
		return indexGroups;
	}
}
