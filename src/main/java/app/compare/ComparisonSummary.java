/*
 * Collects the results of one comparison run against a fixed ComparisonConfig: start and end
 * times, counts, a cancelled flag, the source, target and mismatch id collections, and the
 * difference texts and records. It is a plain mutable holder whose setters the running comparison
 * fills and whose getters report the results afterward; nothing here derives one value from
 * another.
 */
package app.compare;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Summary information about a comparison operation.
 */
public class ComparisonSummary {

    private Instant startTime;
    private Instant endTime;
    private long processed = 0L;
    private long matched = 0L;
    private long mismatched = 0L;
    private boolean cancelled;
    /**
     * Starts as an empty list, so getDifferences returns null only if setDifferences stores null.
     * The setter keeps the given list by reference.
     */
    private List<String> differences = new LinkedList<>();
    private final ComparisonConfig config;
    /**
     * These three id collections stay null until their setters run.
     */
    private List<String> sourceIds;
    private Set<String> targetIds;
    private Set<String> mismatchIds;
    private Collection records;

    private long docCount;
    private long skipCount;

    public ComparisonSummary(ComparisonConfig config) {
        this.config = config;
    }

    /**
     * Stores a read-only copy, so later changes to ids do not show up here and callers cannot
     * modify the stored list. The set setters below do the same, using a LinkedHashSet to keep the
     * given iteration order.
     */
    public void setSourceIds(List<String> ids) {
        this.sourceIds = Collections.unmodifiableList(new ArrayList<>(ids));
    }

    public void setTargetIds(Set<String> ids) {
        this.targetIds = Collections.unmodifiableSet(new LinkedHashSet<>(ids));
    }

    /**
     * Stored by reference, not copied, unlike the id collections.
     */
    public void setRecords(Collection records) {
        this.records = records;
    }

    public Collection getRecords() {
        return records;
    }

    public void setMismatchIds(Set<String> ids) {
        this.mismatchIds = Collections.unmodifiableSet(new LinkedHashSet<>(ids));
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public List<String> getSourceIds() {
        return sourceIds;
    }

    public Set<String> getTargetIds() {
        return targetIds;
    }

    public Set<String> getMismatchIds() {
        return mismatchIds;
    }

    public long getDocCount() {
        return docCount;
    }

    public void setDocCount(long c) {
        this.docCount = c;
    }

    public long getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(long c) {
        this.skipCount = c;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public long getProcessed() {
        return processed;
    }

    public void setProcessed(long processed) {
        this.processed = processed;
    }

    public long getMatched() {
        return matched;
    }

    public void setMatched(long matched) {
        this.matched = matched;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public long getMismatched() {
        return mismatched;
    }

    public void setMismatched(long mismatched) {
        this.mismatched = mismatched;
    }

    public List<String> getDifferences() {
        return differences;
    }

    public void setDifferences(List<String> differences) {
        this.differences = differences;
    }

}
