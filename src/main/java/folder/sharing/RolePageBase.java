/*
 * Wizard page where the user picks resources to copy into the shared folder, with one tab per
 * resource type; the Tasks tab appears only when its feature flag is on. Each tab's panel is
 * created lazily when first shown, so a panel field stays null until then and every method skips
 * null panels. collectEntries merges the selections of the created panels and records in
 * panelCounts how many resources each type contributed. The static mergeEntries then collapses
 * linked duplicates and makes names unique.
 */
package folder.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.sharing.ResourceKey;
import t3.sharing.ShareType;
import t3.sharing.SharedResource;
import t3.sharing.roles.ShareTypePanel;
import app.utils.FeatureFlags;
import app.utils.UniqueNames;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.wizard.CheckedWizardPage;
import t3.utils.widgets.ExtendedTabFolder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;

public class RolePageBase extends CheckedWizardPage {
    private ShareTypePanel mongoPanel;
    private ShareTypePanel sqlPanel;
    private ShareTypePanel taskPanel;
    private ShareTypePanel queryPanel;

    /**
     * Maps a ShareType description to the number of resources selected for it. Only collectEntries
     * writes it and never clears it, so a type whose selection later becomes empty keeps its
     * earlier count.
     */
    private Map panelCounts = new HashMap();

    protected RolePageBase() {
        super("");
    }

    @Override
    protected void createControl2(Composite parent) {
        Label l = new Label(parent, SWT.NONE);
        l.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT,
                SwtUtils.getDisplay()));
        l.setText("Copy resources to the shared folder");
        l.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label l2 = new Label(parent, SWT.NONE);
        l2.setText("Select the resources to be copied to the shared folder.");
        l2.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        ExtendedTabFolder tabFolder = new ExtendedTabFolder(parent, true);

        tabFolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        tabFolder.addTab("Connections", SwtUtils.createLazy(tabFolder,
                this::createMongoPanel));
        tabFolder.addTab("SQL Connections", SwtUtils.createLazy(tabFolder,
                this::createSqlPanel));
        if (FeatureFlags.SHAREABLE_TASKS.isEnabled()) {
            tabFolder.addTab("Tasks", SwtUtils.createLazy(tabFolder,
                    this::createTaskPanel));
        }
        tabFolder.addTab("Queries", SwtUtils.createLazy(tabFolder,
                this::createQueryPanel));
    }

    /**
     * Turns deferred layout off for each created panel; tabs never opened are skipped.
     */
    public void resumeLayouts() {
        if (mongoPanel != null)
            mongoPanel.setLayoutDeferred(false);
        if (sqlPanel != null)
            sqlPanel.setLayoutDeferred(false);
        if (taskPanel != null)
            taskPanel.setLayoutDeferred(false);
        if (queryPanel != null)
            queryPanel.setLayoutDeferred(false);
    }

    private Composite createMongoPanel(Composite parent) {
        mongoPanel = new ShareTypePanel(parent, ShareType.MONGODB_CONNECTION);
        return mongoPanel;
    }

    private Composite createSqlPanel(Composite parent) {
        sqlPanel = new ShareTypePanel(parent, ShareType.SQL_CONNECTION);
        return sqlPanel;
    }

    private Composite createTaskPanel(Composite parent) {
        taskPanel = new ShareTypePanel(parent, ShareType.TASK);
        return taskPanel;
    }

    private Composite createQueryPanel(Composite parent) {
        queryPanel = new ShareTypePanel(parent, ShareType.BOOKMARK);
        return queryPanel;
    }

    @Override
    public boolean canFlipToNextPage() {
        // Moving to another page is never allowed, so the wizard can only finish from here.
        return false;
    }

    @Override
    public boolean canFinish() {
        return super.canFinish();
    }

    @SuppressWarnings("unchecked")
    public Map collectEntries() {
        // putAll lets a later panel's entry replace an earlier one that has an equal key.
        Map res = new HashMap();
        if (mongoPanel != null) {
            Map entries = mongoPanel.getSelectedResources();
            res.putAll(entries);
            if (!entries.isEmpty())
                panelCounts.put(ShareType.MONGODB_CONNECTION.getDescription(), entries.size());
        }
        if (sqlPanel != null) {
            Map entries = sqlPanel.getSelectedResources();
            res.putAll(entries);
            if (!entries.isEmpty())
                panelCounts.put(ShareType.SQL_CONNECTION.getDescription(), entries.size());
        }
        if (taskPanel != null) {
            Map entries = taskPanel.getSelectedResources();
            res.putAll(entries);
            if (!entries.isEmpty())
                panelCounts.put(ShareType.TASK.getDescription(), entries.size());
        }

        if (queryPanel != null) {
            Map entries = queryPanel.getSelectedResources();
            res.putAll(entries);
            if (!entries.isEmpty())
                panelCounts.put(ShareType.BOOKMARK.getDescription(), entries.size());
        }
        return res;
    }

    public Map getPanelCounts(){
        return panelCounts;
    }

    /**
     * Remaps parent ids until the collection no longer shrinks, then makes
     * the names unique within each key.
     */
    public static Collection<SharedResource> mergeEntries(Collection<SharedResource> entries) {
        int size;
        // Each pass can drop duplicates and move their children under the resource that is kept,
        // which can make those children duplicates in turn, so passes repeat until one removes
        // nothing. For example, take linked folders A and A2 that each hold a copy of c, where
        // isDuplicateOf holds for each pair. Pass one drops A2 and moves its c under A, pass two
        // drops that c, and pass three changes nothing.
        do {
            size = entries.size();
            entries = remapIds(entries);
        } while (entries.size() != size);
        Map<ResourceKey, List<SharedResource>> groupedByKey = entries
                .stream()
                .collect(Collectors.groupingBy(r -> r.getKey()));

        // Names are made unique within each ResourceKey group, with PermissionTableEditor reading
        // and renaming the resources.
        groupedByKey.forEach((key, list) -> UniqueNames.assignUniqueLabels(list, new PermissionTableEditor()));
        return entries;
    }

    private static Collection<SharedResource> remapIds(Collection<SharedResource> entries) {
        Collection<SharedResource> result = new ArrayList<>();
        Map<UUID, UUID> remap = new HashMap<>();

        // Group resources by parent id
        Collection<List<SharedResource>> grouped = entries
                .stream()
                .collect(Collectors.groupingBy(r -> Optional.ofNullable(r.getParentId())))
                .values();

        // Wrapping the parent id in Optional lets resources with a null parent form their own
        // group, since groupingBy rejects null keys. Each resource maps to the first resource in
        // its group that it duplicates, which may be itself; unlinked resources always map to
        // themselves.
        grouped.forEach(group -> group
                .forEach(r -> remap.put(r.getId(),
                        group.stream()
                                // Map to the first resource in the group that this one duplicates
                                .filter(e-> r.isLinked() && r.isDuplicateOf(e))
                                .map(SharedResource::getId)
                                .findFirst()
                                .orElse(r.getId()))));


        // Rewrite parent ids and store the remaining resources into result
        entries.forEach(connection -> {
            UUID parent = connection.getParentId();
            // Children of a dropped resource now point at the resource that replaces it; a parent
            // id not in remap stays as it is.
            connection.setParentId(remap.getOrDefault(parent, parent));

            // Keep only resources that are not replaced by another one
            UUID id = connection.getId();
            // A resource survives only if it maps to itself, so every replaced duplicate is left
            // out of the result.
            if (Objects.equals(id, remap.get(id))) {
                result.add(connection);
            }

        });
        return result;
    }
}
