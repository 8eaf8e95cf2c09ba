/*
 * Walks a mapping tree from its root and collects validation errors for joins and column
 * references. Names are checked against the datasets in scope, and column lists are read from the
 * validator's schema cache. A join node copies its parent's scope, adds each readable target in
 * order, checks the conditions against that scope, and passes its own copy to its child. Group
 * nodes hand one scope to every child, and column nodes look their dataset up in it. All checks
 * append to one shared error list.
 */
package t3.utils.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.model.BookmarkEntry;
import t3.utils.model.ColumnNode;
import t3.utils.model.DatasetJoin;
import t3.utils.model.DatasetPlaceholder;
import t3.utils.model.GroupNode;
import t3.utils.model.IndexGroup;
import t3.utils.model.JoinCondition;
import t3.utils.model.MappingNode;
import t3.utils.migration.QuerySource;
import t3.utils.migration.TableSource;
import t3.utils.model.JoinNode;
import t3.utils.migration.UnitList;
import t3.utils.migration.UnitSource;
import t3.utils.validation.errors.ColumnJoinError;
import t3.utils.validation.errors.DatasetPlaceholderError;
import t3.utils.validation.errors.JoinConditionError;
import t3.utils.validation.errors.MissingColumnError;
import t3.utils.validation.errors.TableReadError;
import t3.utils.validation.errors.UnresolvedDatasetError;
import t3.utils.validation.errors.UnresolvedSourceDatasetError;

class DatasetValidation {
    /**
     * Shared accumulator that every check appends to; resolveErrors returns this same list, so a
     * second call on one instance appends a second round of messages.
     */
    private final List errors;
    /**
     * Built from the same unit list; used only to look up the join at the start of each join node.
     */
    private final BookmarkEntry resolver;

    final Validator validator;
    private final UnitList source;

    DatasetValidation(Validator validator, UnitList source) {
        this.validator = validator;
        this.errors = new ArrayList();
        this.source = source;
        this.resolver = new BookmarkEntry(source);
    }

    /**
     * Starts at the root with an empty scope, so a column outside every join node finds no dataset
     * and is reported as unresolved.
     */
    public List resolveErrors() {
        validateNode(source.getRoot(), Collections.emptyMap());
        return errors;
    }


    private void validateNode(MappingNode node, Map resolveCtx) {
        if (node instanceof JoinNode) {
            validateSourceNode((JoinNode) node, resolveCtx);
        } else if (node instanceof GroupNode) {
            validateGroup((GroupNode) node, resolveCtx);
        } else if (node instanceof ColumnNode) {
            validateColumn((ColumnNode) node, resolveCtx);
        }
    }

    private void validateSourceNode(JoinNode sourceNode, Map outerCtx) {
        // The copy keeps datasets added here out of the caller's scope, so sibling join nodes
        // under one group never see each other's targets.
        Map ctx = new HashMap(outerCtx);
        DatasetJoin join = sourceNode.getJoin();
        //JOIN ON
        if (resolver.lookup(join) != null && !ctx.containsKey(join.getSourceName())) {
            errors.add(new UnresolvedDatasetError(join, join.getSourceName()));
        }
        // The target is added before the condition check so the check can find it. An unreadable
        // target stays out, so the check fails too: a placeholder target with a named source
        // yields both a placeholder error and a join-condition error.
        if (checkDatasetAccessible(join.getTarget())) {
            ctx.put(join.getTarget().getName(), join.getTarget());
        }
        if (!checkTableJoin(join, ctx)) {
            errors.add(new JoinConditionError(join));
        }
        //USING
        for (IndexGroup indexG : (List<IndexGroup>) join.getIndexGroups()) {
            if (!ctx.containsKey(indexG.getSourceName())) {
                errors.add(new UnresolvedDatasetError(join, indexG.getSourceName()));
            }
            if (checkDatasetAccessible(indexG.getTarget())) {
                ctx.put(indexG.getTarget().getName(), indexG.getTarget());
            }
            if (!checkColumnJoin(indexG, ctx)) {
                errors.add(new ColumnJoinError(join, indexG));
            }
        }
        //Child node
        if (sourceNode.getJoin() != null) {
            validateNode(sourceNode.getChild(), new HashMap(ctx));
        }
    }

    /**
     * Passes only when the dataset is in scope, the column name is non-empty and the cache lists
     * that name. A lookup that throws, including with a null cache, is logged and reported as a
     * missing column.
     */
    private void validateColumn(ColumnNode node, Map resolveCtx) {
        String datasetName = node.getReference().getDatasetName();
        if (!resolveCtx.containsKey(datasetName) ||
                Strings.isNullOrEmpty(node.getReference().getColumnName())) {
            errors.add(new UnresolvedSourceDatasetError(node));
        } else {
            try {
                UnitSource dataset = (UnitSource) resolveCtx.get(datasetName);
                if (!validator.metadata.getColumnNames(dataset).contains(node.getReference().getColumnName())) {
                    errors.add(new MissingColumnError(node));
                }
            } catch (Exception e) {
                Logger.error("An error occurred while fetching SQL metadata", e);
                errors.add(new MissingColumnError(node));
            }
        }
    }

    private void validateGroup(GroupNode node, Map resolveCtx) {
        for (Pair el : (List<Pair>) node.getChildren()) {
            validateNode((MappingNode) el.getValue(), resolveCtx);
        }
    }

    /**
     * Placeholders always fail. Table and query sources are probed by reading their column names
     * and fail if that throws, while any other source type passes unprobed. Each failure records
     * its own error.
     */
    private boolean checkDatasetAccessible(UnitSource outSource) {
        if (outSource instanceof DatasetPlaceholder) {
            errors.add(new DatasetPlaceholderError((DatasetPlaceholder) outSource));
            return false;
        } else if (outSource instanceof TableSource) {
            TableSource tabSource = (TableSource) outSource;
            try {
                this.validator.metadata.getColumnNames(tabSource);
            } catch (Exception e) {
                errors.add(new TableReadError(tabSource));
                return false;
            }
        } else if (outSource instanceof QuerySource) {
            QuerySource querySource = (QuerySource) outSource;
            try {
                this.validator.metadata.getColumnNames(querySource);
            } catch (Exception e) {
                errors.add(new TableReadError(querySource));
                return false;
            }
        }
        return true;
    }

    /**
     * A null source name passes. Otherwise both names must be in scope and at least one condition
     * must exist. A metadata read that throws is logged, leaving an empty list that fails every
     * condition. Example: with source columns [id, name] and target columns [user_id], id to
     * user_id passes, but email to user_id fails.
     */
    private boolean checkJoinConditions(String fromName, String toName, List joinConditions, Map resolveCtx) {
        if (fromName == null) {
            return true;
        } else if (!resolveCtx.containsKey(fromName)) {
            return false;
        } else if (!resolveCtx.containsKey(toName)) {
            return false;
        } else {
            List fromColumns = new ArrayList();
            List toColumns = new ArrayList();

            try {
                fromColumns.addAll(validator.metadata.getColumnNames((UnitSource) resolveCtx.get(fromName)));
                toColumns.addAll(validator.metadata.getColumnNames((UnitSource) resolveCtx.get(toName)));
            } catch (Exception e) {
                Logger.error("An error occurred while fetching SQL metadata", e);
            }

            if (joinConditions == null || joinConditions.isEmpty()) {
                return false;
            } else {
                return joinConditions.stream().allMatch(i -> toColumns.contains(((JoinCondition) i).getTargetColumn()) && fromColumns.contains(((JoinCondition) i).getSourceColumn()));
            }
        }
    }

    /**
     * Checks an index group's conditions from its source dataset to its own target.
     */
    private boolean checkColumnJoin(IndexGroup indexG, Map resolveCtx) {
        return checkJoinConditions(indexG.getSourceName(), indexG.getTarget().getName(), indexG.getConditions(), resolveCtx);
    }

    /**
     * Checks the join's own conditions from its source dataset to its target.
     */
    private boolean checkTableJoin(DatasetJoin join, Map resolveCtx) {
        return checkJoinConditions(join.getSourceName(), join.getTarget().getName(), join.getConditions(), resolveCtx);
    }
}
