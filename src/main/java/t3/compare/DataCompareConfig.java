/*
 * Keeps the source and target connection ids and the comparison pairs of a data compare task in
 * lists it owns. Each setter stores a fresh ArrayList of what it is given. copy duplicates the id
 * lists and copies each pair, so a copy shares no list or pair with this one.
 */
package t3.compare;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.compare.ComparisonConfig;

/**
 * What a data compare task compares: the connections chosen on the source and on the target side
 * (by id) and the collection pairs, one {@link ComparisonConfig} each.
 */
public class DataCompareConfig {

	private List<UUID> sourceIds = new ArrayList<>();

	private List<UUID> targetIds = new ArrayList<>();

	private List<ComparisonConfig> comparisons = new ArrayList<>();

	/**
	 * Returns the live list, not a copy, so adding to it changes this config.
	 */
	public List<UUID> getSourceIds() {
		return sourceIds;
	}

	public void setSourceIds(List<UUID> sourceIds) {
		this.sourceIds = new ArrayList<>(sourceIds);
	}

	public List<UUID> getTargetIds() {
		return targetIds;
	}

	public void setTargetIds(List<UUID> targetIds) {
		this.targetIds = new ArrayList<>(targetIds);
	}

	public List<ComparisonConfig> getComparisons() {
		return comparisons;
	}

	public void setComparisons(List<ComparisonConfig> comparisons) {
		this.comparisons = new ArrayList<>(comparisons);
	}

	public DataCompareConfig copy() {
		DataCompareConfig ret = new DataCompareConfig();
		ret.sourceIds = new ArrayList<>(sourceIds);
		ret.targetIds = new ArrayList<>(targetIds);
		for (ComparisonConfig c : comparisons) {
			ret.comparisons.add(c.copy());
		}
		return ret;
	}
}
