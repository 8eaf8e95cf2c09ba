/*
 * Handles the add-repository action by asking the user for a new local repository and adding it as
 * a SharedFolder to the root of the host's tree menu. The names of all root folders and the
 * aliases of the shared ones are gathered first, so the dialog can refuse duplicates. Only a
 * confirmed dialog changes the tree.
 */
package t3.eldanex.gui.panes;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.folders.SharedFolder;
import app.connections.tree.FolderBase;

/**
 * Adds a new local repository chosen in the {@link AddRepositoryDialog} to the tree.
 */
class AddRepositoryListener extends SelectionAdapter {
    final SidebarHost host;

    AddRepositoryListener(SidebarHost host) {
        this.host = host;
    }

    /**
     * Opens the add-repository dialog with the names and aliases already in use.
     * If the dialog is confirmed, the new repository folder is created, initialized,
     * added to the tree root and the tree root is refreshed.
     *
     * @param e SWT selection event
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Names and aliases already in use are passed to the dialog so it can reject duplicates;
        // getTreeRoot() must not be null here.
        Set<String> existingNames = host.treeMenu.getTreeRoot().folders.stream().map(FolderBase::getName).collect(Collectors.toSet());
        // Only SharedFolder entries carry an alias, so other folder kinds are skipped here; their
        // names still count in existingNames.
        Set<String> existingAliases = host.treeMenu.getTreeRoot().folders.stream()
                .filter(SharedFolder.class::isInstance)
                .map(SharedFolder.class::cast)
                .map(SharedFolder::getAlias)
                .collect(Collectors.toSet());
        AddRepositoryDialog addRepositoryDialog = new AddRepositoryDialog(host.getShell(), existingNames, existingAliases);
        // Any result other than OK leaves the tree unchanged.
        if (addRepositoryDialog.open() == Window.OK) {
            String alias = addRepositoryDialog.getRepositoryName();
            String path = addRepositoryDialog.getRepositoryPath();
            // The dialog's repository name is used as the folder alias; the first argument is
            // null.
            SharedFolder folder = new SharedFolder(null, alias, path);
            // Initialized before it is added so the refresh shows the complete folder.
            folder.initialize();
            // The root's folder list is changed in place, and refresh then redraws the tree from
            // it.
            host.treeMenu.getTreeRoot().folders.add(folder);
            host.treeMenu.getTreeRoot().refresh();
        }
    }
}
