/*
 * Shows a wizard page with two item lists side by side, "Excluded" on the left and "Included" on
 * the right, and a column of four buttons between them that move items across. The button
 * listeners call back into moveToRight and moveToLeft, which change the two ItemList objects. A
 * change listener on both lists then re-enables the buttons and recomputes whether the page is
 * complete. The page counts as complete only while the right list holds at least one item.
 */
package t3.utils.gui.wizard;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ItemList;

public class AppWindow extends WizardPage {
    /**
     * Source side: moveToRight takes its items from this list, and the two rightward buttons are
     * enabled only while it is non-empty.
     */
    protected final ItemList leftItems;
    protected final ItemList rightItems;

    /**
     * One label provider shared by both viewers, so an item is rendered the same way on either
     * side.
     */
    protected final ColumnLabelProvider labelProvider = new ItemLabelProvider(this);

    public AppWindow(String title, ItemList leftItems, ItemList rightItems) {
        // The page name is empty and no title image is given.
        super("", title, null);
        this.leftItems = leftItems;
        this.rightItems = rightItems;
    }

    protected String getLeftTitle() {
        return "Excluded";
    }

    protected String getRightTitle() {
        return "Included";
    }

    /**
     * Returns null here; subclasses may override it to supply an image.
     */
    protected Image getItemImage() {
        return null;
    }

    @Override
    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        // Three columns: left list, button column, right list. The first row holds the two titles,
        // with an empty label filling the middle cell.
        panel.setLayout(createGridLayout().setNumColumns(3).build());
        Label label = new Label(panel, SWT.NONE);
        label.setText(getLeftTitle());
        label.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
        new Label(panel, SWT.NONE);
        label = new Label(panel, SWT.NONE);
        label.setText(getRightTitle());
        label.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
        // The grid fills cells in creation order, so the left list, the button panel and the right
        // list must be created in this order to form the second row.
        leftItems.createIn(panel);
        leftItems.getViewer().setLabelProvider(labelProvider);
        leftItems.getControl().setLayoutData(GridDataBuilder.create().grab(true, true).build());
        Composite buttonPanel = new Composite(panel, SWT.NONE);
        buttonPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().build());
        buttonPanel.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.CENTER, SWT.CENTER).build());
        rightItems.createIn(panel);
        rightItems.getControl().setLayoutData(GridDataBuilder.create().grab(true, true).build());
        rightItems.getViewer().setLabelProvider(labelProvider);

        Button button = new Button(buttonPanel, SWT.PUSH);
        button.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
        button.setText(" >> ");
        button.addSelectionListener(new MoveAllRightListener(this));

        Button addButton = new Button(buttonPanel, SWT.PUSH);
        addButton.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
        addButton.setText(" > ");
        addButton.addSelectionListener(new MoveRightListener(this));

        Button removeButton = new Button(buttonPanel, SWT.PUSH);
        removeButton.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
        removeButton.setText(" < ");
        removeButton.addSelectionListener(new MoveLeftListener(this));

        Button removeAllButton = new Button(buttonPanel, SWT.PUSH);
        removeAllButton.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
        removeAllButton.setText(" << ");
        removeAllButton.addSelectionListener(new MoveAllLeftListener(this));

        // Rightward buttons need a non-empty left list and leftward buttons a non-empty right
        // list; completion is recomputed on every change.
        Runnable stateUpdate = () -> {
            button.setEnabled(!leftItems.isEmpty());
            addButton.setEnabled(!leftItems.isEmpty());
            removeAllButton.setEnabled(!rightItems.isEmpty());
            removeButton.setEnabled(!rightItems.isEmpty());
            setPageComplete(isComplete());
        };
        leftItems.addChangeListener(stateUpdate);
        rightItems.addChangeListener(stateUpdate);
        // Run once now so the buttons and completion match the lists before any change fires.
        stateUpdate.run();
        setControl(panel);
    }

    /**
     * Items are added to the right list before they are removed from the left. Example: left
     * [a,b,c] with b selected gives right [b] and left [a,c].
     */
    protected void moveToRight(boolean all) {
        Collection items = null;
        if (all) {
            // Copy the list so removeAll below is not handed the very collection it is removing
            // from.
            items = new ArrayList<>(leftItems);
        } else {
            items = leftItems.getSelection();
        }
        rightItems.addAll(items);
        leftItems.removeAll(items);
    }

    protected void moveToLeft(boolean all) {
        Collection items = null;
        if (all) {
            items = new ArrayList<>(rightItems);
        } else {
            items = rightItems.getSelection();
        }
        leftItems.addAll(items);
        rightItems.removeAll(items);
    }

    /**
     * Example: an empty right list gives false, so the wizard cannot move past this page.
     */
    protected boolean isComplete() {
        return !rightItems.isEmpty();
    }

    @Override
    public void setVisible(boolean visible) {
        // Recompute on each show or hide so the wizard's buttons reflect the current right list.
        setPageComplete(isComplete());
        super.setVisible(visible);
    }

    protected GridLayoutBuilder createGridLayout() {
        return GridLayoutBuilder.withDefaultSpacing().setMargins(10, 10).setSpacing(5, 5);
    }
}
