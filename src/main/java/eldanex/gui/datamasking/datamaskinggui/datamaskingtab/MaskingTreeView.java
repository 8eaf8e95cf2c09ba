/*
 * Composite holding a three-column tree viewer of masking elements together with a MaskingEditor
 * attached to the given control. Selection queries narrow the structured selection either to
 * MaskingElement items or to a single MaskingRuleWrapper. isActionAllowed combines these with each
 * element's rule or group lock to answer the enable checks used by menus, shortcuts and the
 * toolbar. Select helpers refresh the viewer before selecting, and refresh and input changes go
 * through SwtUtils.runUi.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import app.utils.EditableControl;
import t3.utils.swt.ControlFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import app.utils.docsview.ItemLabelProvider;
import dbdoc.utils.document.FieldType;

public class MaskingTreeView extends Composite {

    /**
     * Kept so the editor can be attached and detached. It is cast to EditableControl both times,
     * so it has to implement that interface.
     */
    private final Control control;

    private TreeViewer viewer;
    MaskingEditor editor;

    private static final int DEFAULT_WIDTH = 50;
    /**
     * Comes from Display.getCurrent(), so the view has to be constructed on the UI thread, where
     * getCurrent is not null.
     */
    private final Color highlightColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);


    /**
     * Returns dark gray for a rule that is rule-locked or a group that is group-locked. Anything
     * else, including values that are not MaskingElement, gets the passed color e back unchanged.
     */
    final BiFunction highlightFunction = (v,e)->{
        if ( v instanceof  MaskingElement) {
            MaskingElement el = (MaskingElement)v;
            if ( el.isRule()) {
                if ( el.getPermissions().isRuleLocked()) {
                    return highlightColor;
                }
            } else {
                if ( el.getPermissions().isGroupLocked()) {
                    return highlightColor;
                }
            }
        }
        return (Color) e;
    };

    public MaskingTreeView(Composite parent, Control control) {
        super(parent, SWT.NONE);
        this.control = control;
        initialize();
    }

    private void initialize() {
        setLayout(GridLayoutBuilder.create().build());
        setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.TOP).build());

        // The editor is attached before the tree is built and detached on dispose, so it does not
        // stay bound to the control after this view is gone.
        editor = new MaskingEditor(this);
        editor.attach((EditableControl) control);
        addDisposeListener(l -> editor.detach((EditableControl) control));

        TreeColumnLayout layout = new TreeColumnLayout();
        Composite columnComposite = new Composite(this, SWT.NONE);
        columnComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        columnComposite.setLayout(layout);

        // The tree sits in its own composite because TreeColumnLayout has to be the layout of the
        // tree's parent. The weights 2:1:2 give the name and technique columns twice the width of
        // the type column.
        Tree tree = (Tree) ControlFactory.TREE.create(columnComposite);
        viewer = new TreeViewer(tree);
        // Hash lookup speeds up finding items by element. Auto-expand level 2 shows the root
        // wrapper's children as soon as input is set.
        viewer.setUseHashlookup(true);
        viewer.setAutoExpandLevel(2);

        viewer.getControl().addListener(SWT.MeasureItem, event -> {
        });

        // don't draw the focus state of rows
        viewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);

        // columns
        TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
        layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(2));
        nameColumn.getColumn().setText("Fields");
        nameColumn.setLabelProvider(SwtUtils.wrapLabelProvider(new NameLabelProvider(this)));

        TreeViewerColumn typeColumn = new TreeViewerColumn(viewer, SWT.NONE);
        layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
        typeColumn.getColumn().setText("Field Types");
        typeColumn.setLabelProvider(SwtUtils.wrapLabelProvider(new TypeLabelProvider(this)));

        TreeViewerColumn techniqueColumn = new TreeViewerColumn(viewer, SWT.NONE);
        layout.setColumnData(techniqueColumn.getColumn(), new ColumnWeightData(2));
        techniqueColumn.getColumn().setText("Data Masking Techniques");
        ColumnViewerToolTipSupport.enableFor(techniqueColumn.getViewer());
        techniqueColumn.setLabelProvider(SwtUtils.wrapLabelProvider(new TechniqueLabelProvider(this)));

        viewer.setContentProvider(new MaskingContentProvider());

        viewer.getTree().setHeaderVisible(true);

        editor.setEditingEnabled(false);

        // This goes through the overridden addKeyListener, so the listener lands on the tree
        // rather than on this composite.
        addKeyListener(new MaskingKeyListener(this));

    }

    public TreeViewer getViewer() {
        return viewer;
    }

    protected Image getTypeImage(FieldType type) {
        return ItemLabelProvider.getImage(type);
    }

    /**
     * Returns a raw list of only the selected MaskingElement items, in selection order. Other
     * selected objects are dropped, so such a selection can give an empty list.
     */
    public List getSelectedElements() {
        return (List) viewer.getStructuredSelection().toList().stream()
                .filter(e -> e instanceof MaskingElement)
                .map(MaskingElement.class::cast).collect(Collectors.toList());
    }

    /**
     * Returns the element inside a MaskingRuleWrapper only when exactly one item is selected and
     * that item is a wrapper; otherwise it returns null.
     */
    public MaskingElement getSelectedWrapperRule() {
        ITreeSelection selectors = viewer.getStructuredSelection();
        if (selectors.toList().size() == 1) {
            Object selection = selectors.getFirstElement();
            if (selection instanceof MaskingRuleWrapper) {
                return ((MaskingRuleWrapper) selection).element;
            }
        }
        return null;
    }

    /**
     * Returns null unless exactly one MaskingElement is selected. Items that are not elements
     * don't count toward that single element.
     */
    public MaskingElement getSingleSelectedElement() {
        List<MaskingElement> kids = getSelectedElements();
        if (kids.size() != 1) return null;
        return kids.get(0);
    }

    /**
     * select and reveal the given element.
     *
     * @param element Element to show and select.
     */
    public void select(MaskingElement element) {
        selectAndReveal(element, true);
    }

    /**
     * select and optionally reveal the given element.
     *
     * @param element Element to select.
     * @param open  open parent chain if true.
     */
    public void selectAndReveal(MaskingElement element, boolean open) {
        // Refreshing first gives a newly added element a tree item before it is expanded to and
        // selected. Redraw is suspended meanwhile and restored in finally, even if selecting
        // throws.
        viewer.refresh();
        viewer.getTree().setRedraw(false);
        try {
            if (open) {
                // Expansion starts from the parent, so the element itself stays collapsed. The
                // true argument to setSelection then reveals it.
                expandAncestors(element.getParent());
            }
            viewer.setSelection(new StructuredSelection(element), true);
        } finally {
            viewer.getTree().setRedraw(true);
        }
    }

    /**
     * expand the given group and all its parents.
     */
    private void expandAncestors(MaskingGroup group) {
        // Stops at a null parent or at a group the viewer can't expand. In that case the group's
        // ancestors are not expanded either.
        if (group == null) return;
        if (!viewer.isExpandable(group)) return;
        // Ancestors expand first, top-down, so each group's item exists before it is expanded. The
        // root instead expands the whole tree to level 2.
        expandAncestors(group.getParent());

        if (group.isRoot()) {
            viewer.expandToLevel(2);
        } else {
            viewer.expandToLevel(group, 1);
        }
    }

    public void refresh() {
        SwtUtils.runUi(viewer::refresh);
    }

    /**
     * set the root element of the tree.
     *
     * @param root root element.
     */
    public void setRootInput(MaskingRuleWrapper root) {
        SwtUtils.runUi(() -> {
            // The input is a one-element array, so the tree's top level holds just the root
            // wrapper.
            viewer.setInput(new MaskingRuleWrapper[]{root});
        });
    }

    /**
     * returns the editor attached to this view.
     *
     * @return the editor.
     */
    public MaskingEditor getEditor() {
        return editor;
    }

    public void applyPendingEdits() {
        // After dispose this returns without committing, so pending edits are not written.
        if (SwtUtils.isDisposed(this)) return;
        editor.commit();
    }

    @Override
    public void addKeyListener(org.eclipse.swt.events.KeyListener listener) {
        viewer.getTree().addKeyListener(listener);
    }

    /**
     * A single selected wrapper sets isRule true, and then only ADD_CHILD passes. Otherwise the
     * first selected element's lock decides isActionPossible. isAllowed further requires exactly
     * one selected element.
     */
    public boolean isActionAllowed(MaskingPrecondition precondition) {
        List<MaskingElement> selectors = getSelectedElements();
        boolean isRule = getSelectedWrapperRule() != null;
        if (selectors.isEmpty() && !isRule) {
            return false;
        }
        // When a wrapper is selected the element list is not read. Otherwise the list has at least
        // one entry at this point.
        MaskingElement selector = (isRule) ? null : selectors.get(0);
        boolean isSingleSelection = selectors.size() == 1;
        boolean isActionPossible = !isRule;
        // Only the first element's lock is checked. Example: selecting an unlocked rule and then a
        // locked group gives isActionPossible true, so EDIT_MASKING passes, but isAllowed is false
        // because two elements are selected.
        if (isActionPossible) {
            if (selector.isRule()) {
                isActionPossible = !selector.getPermissions().isRuleLocked();
            } else {
                isActionPossible = !selector.getPermissions().isGroupLocked();
            }
        }
        boolean isAllowed = isActionPossible && isSingleSelection;
        switch (precondition) {
            // EDIT_MASKING ignores the selection size. REMOVE_MASKING tests every selected element
            // and passes if any one of them is unlocked.
            case EDIT_MASKING:
                return isActionPossible;
            case ADD_CHILD:
                return isAllowed || isRule;
            case ADD_SIBLING:
                return isAllowed;
            case MOVE_DOWN:
                return isAllowed;
            case MOVE_UP:
                return isAllowed;
            case REMOVE_MASKING:
                return !isRule && selectors.stream().anyMatch(isEditablePredicate());
            default:
                // Reached only by a MaskingPrecondition constant that has no case here.
                throw new IllegalStateException("Invalid Precondition Type");
        }
    }

    /**
     * Raw predicate over selected elements: a rule passes when it is not rule-locked and a group
     * when it is not group-locked. This is the same test isActionAllowed applies to the first
     * element.
     */
    private Predicate isEditablePredicate() {
        return e -> {
            if (((MaskingElement) e).isRule()) {
                return !((MaskingElement) e).getPermissions().isRuleLocked();
            }
            return !((MaskingElement) e).getPermissions().isGroupLocked();
        };
    }
}
