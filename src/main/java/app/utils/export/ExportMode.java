/*
 * Each constant pairs the target mode a copy dialog preselects with the fixed list of target modes
 * it offers; in every constant the default is one of the offered modes.
 */
package app.utils.export;

import java.util.List;

/**
 * The kind of collection copy a CopyCollectionDialog is shown for: which target modes it offers
 * and which one it starts with.
 */
public enum ExportMode
{
    /**
     * a single collection copied onto another collection: every target mode is offered
     */
    DEFAULT( TargetMode.APPEND, List.of( TargetMode.APPEND, TargetMode.REPLACE_TARGET, TargetMode.CREATE_NEW_TARGET ) ),

    /**
     * several collections, or a collection copied onto itself: replacing the target could drop
     * the source, so only appending or a new collection are offered
     */
    COPY_INTO_SELF( TargetMode.CREATE_NEW_TARGET, List.of( TargetMode.APPEND, TargetMode.CREATE_NEW_TARGET ) ),

    /**
     * a collection duplicated inside a database: the copy always goes to a new collection
     */
    DUPLICATE( TargetMode.CREATE_NEW_TARGET, List.of( TargetMode.CREATE_NEW_TARGET ) );

    /**
     * Package-private, so it is readable only from this package.
     */
    final TargetMode defaultCopyMode;

    final List< TargetMode > offeredCopyModes;

    /**
     * Built with List.of, so the offered list cannot be modified and holds no nulls.
     */
    ExportMode( TargetMode defaultCopyMode, List< TargetMode > offeredCopyModes )
    {
        this.defaultCopyMode = defaultCopyMode;
        this.offeredCopyModes = offeredCopyModes;
    }
}
