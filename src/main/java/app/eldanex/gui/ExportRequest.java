/*
 * Value object carrying the settings of one export: the source collection, target mode, clash
 * policy, target name and three copy flags. Every field is final and package-private, and each is
 * set once in the constructor.
 */
package app.eldanex.gui;

import t3.utils.tree.CollectionRef;
import app.utils.export.DocumentClashMode;
import app.utils.export.TargetMode;

class ExportRequest {

    final CollectionRef source;
    final TargetMode mode;
    final DocumentClashMode policy;

    final String targetName;
    final boolean keepIndexes;

    final boolean copyData;
    final boolean copyIndexes;

    /**
     * The parameters take copyIndexes before copyData, while the fields list copyData first, so
     * callers must follow the parameter order.
     */
    ExportRequest(CollectionRef source,
                  TargetMode selectedMode,
                  DocumentClashMode insertionPolicy,
                  String targetName,
                  boolean keepIndexes,
                  boolean copyIndexes,
                  boolean copyData) {

        this.source = source;
        this.mode = selectedMode;
        this.policy = insertionPolicy;

        this.targetName = targetName;
        this.keepIndexes = keepIndexes;
        this.copyIndexes = copyIndexes;

        this.copyData = copyData;

        if (mode == TargetMode.CREATE_NEW_TARGET) {
            DocumentClashMode clashMode = DocumentClashMode.INSERT_WITH_NEW_ID_ON_CLASH;
        } else if (mode == TargetMode.REPLACE_TARGET) {
            DocumentClashMode clashMode = DocumentClashMode.OVERWRITE_EXISTING;
        }
    }
}
