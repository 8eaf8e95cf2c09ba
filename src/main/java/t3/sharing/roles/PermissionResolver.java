/*
 * Base tree viewer that decides, for each tree element, whether it can be shared, whether the user
 * has full access to it and which CopyMode applies. Both checks are memoised in private maps that
 * nothing in this class clears, so a result stays fixed once computed. Permissions live in an
 * insertion-ordered synchronized map, and a node without an entry inherits its parent's mode when
 * resolved.
 */
package t3.sharing.roles;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import t3.sharing.ShareType;
import app.connections.tree.AbstractShareContentProvider;
import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.connman.ConnectionHandle;
import t3.utils.swt.TreeViewerComposite;

public abstract class PermissionResolver extends TreeViewerComposite {

    protected final Map<Object, CopyMode> permissions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Object, Boolean> shareableCache = new HashMap<>();
    private final Map<Object, Boolean> fullAccessCache = new HashMap<>();


    public PermissionResolver(Composite parent, ShareType shareType, AbstractShareContentProvider contentProvider) {
        super(parent, contentProvider, shareType);
    }

    final boolean isShareable(Object element) {
        if(shareableCache.containsKey(element)) {
            return shareableCache.get(element);
        }
        boolean shareable = true;

        if(element instanceof TreeNode node) {
            // A loaded node with children is shareable only if at least one child is; loaded nodes
            // without children stay shareable.
            if(node.isLoaded() && !node.getChildren().isEmpty() && node.getChildren().stream().noneMatch(this::isShareable)) {
                shareable = false;
            }
        }

        if(element instanceof ConnectionNodeBase connectionNode && !connectionNode.isLoaded()) {
            // Blocks until the connection future completes, and a null connection counts as not
            // shareable.
            var connection = (ConnectionHandle) connectionNode.getConnectionFuture().join();
            shareable = connection != null && (connection.isOwner() || (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && connection.canCopyPassword()));
        }

        shareableCache.put(element, shareable);
        return shareable;
    }

    final boolean hasFullAccess(Object element) {
        if(fullAccessCache.containsKey(element)) {
            return fullAccessCache.get(element);
        }
        boolean fullAccess = isShareable(element);

        if(fullAccess && element instanceof TreeNode node) {
            if(node.isLoaded()) {
                // allMatch returns true for an empty child list, so a loaded node with no children
                // keeps full access.
                fullAccess = node.getChildren().stream().allMatch(this::hasFullAccess);
            } else if (node instanceof ConnectionNodeBase connectionNode){
                fullAccess = ((ConnectionHandle) connectionNode.getConnectionFuture().join()).isOwner();
            }
        }

        fullAccessCache.put(element, fullAccess);
        return fullAccess;
    }

    final CopyMode resolvePermission(TreeNode node) {
        if(node == null || permissions == null) {
            return CopyMode.NONE;
        }

        TreeNode parent = node.getParent();
        // Resolving walks up to the root first, and a node with no parent defaults to DO_NOT_COPY.
        // computeIfAbsent stores each inherited value, so after resolving a child of an unmapped
        // root, both the root and the child hold DO_NOT_COPY.
        CopyMode parPermission = parent == null ? CopyMode.DO_NOT_COPY : resolvePermission(parent);

        return permissions.computeIfAbsent(node, nd -> parPermission);
    }

    private void applyPermission(TreeNode source, CopyMode permission, boolean recursive) {
        if((!source.isLoaded() && permission != CopyMode.COPY_USERNAME_IF_APPLICABLE) || source.isLoaded()) {
            //A node that is not loaded never stores COPY_USERNAME_IF_APPLICABLE; a loaded node stores any permission
            permissions.put(source, permission);
        }

        if(recursive) {
            source.getChildren().forEach(child -> {
                // COPY_USERNAME_IF_APPLICABLE passes unchanged to loaded children but becomes
                // COPY_USERNAME for unloaded ones; every other mode is copied as it is.
                CopyMode childPermission = permission != CopyMode.COPY_USERNAME_IF_APPLICABLE ?
                        permission : (child.isLoaded() ? CopyMode.COPY_USERNAME_IF_APPLICABLE : CopyMode.COPY_USERNAME);
                applyPermission(child, childPermission, true);
            });
        }
    }
}
