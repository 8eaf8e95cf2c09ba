/*
 * Composite holding a JFace TreeViewer fed by TreeElement nodes whose children come from futures.
 * setRoot makes the root the viewer's input, so the root's children become the top rows. While a
 * node's future is pending, the content provider returns no children and schedules a refresh of
 * that branch on the UI thread for when it completes. The init future lets callers wait until the
 * root's children are first shown. Selection and open events reach the handlers as lists of the
 * selected nodes.
 */
package t3.utils.gui;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree of {@link TreeElement}s whose children load lazily: a branch shows its children once their
 * future completes. The root element itself is not shown, only its children.
 */
public class TreeViewPanel<T extends TreeElement> extends Composite {

    private final TreeViewer viewer;

    private CompletableFuture<Boolean> initFuture = new CompletableFuture<>();

    private T root;

    /**
     * @param enableDropDown kept for callers; the tree looks the same either way
     */
    public TreeViewPanel(Composite parent, int style, boolean enableDropDown) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        // Hash lookup maps elements to tree items by equals and hashCode, so nodes must keep both
        // stable while they are shown.
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String text = ((TreeElement) element).getText();
                return text == null ? "" : text;
            }

            @Override
            public Image getImage(Object element) {
                return ((TreeElement) element).getImage();
            }
        });
    }

    /** Shows the children of the root; the init future completes once they are shown. */
    public void setRoot(T root) {
        this.root = root;
        // A future still pending is kept rather than replaced, so callers already waiting on it
        // are completed by this root's load.
        if (initFuture.isDone()) {
            initFuture = new CompletableFuture<>();
        }
        // Held in a local so the callback completes this future even if a later setRoot swaps the
        // field.
        CompletableFuture<Boolean> future = initFuture;
        viewer.setInput(root);
        CompletableFuture children = root.getChildren();
        // A null future means the root has no children, so the future is done at once.
        if (children == null) {
            future.complete(true);
        } else {
            // The children's future may complete on any thread, so the refresh is posted to the UI
            // thread.
            children.whenComplete((list, error) -> getDisplay().asyncExec(() -> {
                // The refresh is skipped when the viewer is gone or another root was set
                // meanwhile. The future is still completed, so waiters do not hang; it completes
                // with false when loading failed.
                if (!viewer.getControl().isDisposed() && this.root == root) {
                    viewer.refresh();
                }
                future.complete(error == null);
            }));
        }
    }

    /** Completes with true when the children of the current root have been shown. */
    public CompletableFuture<Boolean> getInitFuture() {
        return initFuture;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    @SuppressWarnings("unchecked")
    public List<T> getSelectedNodes() {
        // The cast is unchecked; the selection holds only nodes that came from the root and its
        // descendants.
        return ((IStructuredSelection) viewer.getSelection()).toList();
    }

    /** The handler gets the selected nodes each time the selection changes. */
    public void onSelectionChanged(Consumer<? super List<T>> handler) {
        viewer.addSelectionChangedListener(e -> handler.accept(getSelectedNodes()));
    }

    /** The handler gets the selected nodes on a double click or Enter. */
    public void onDefaultAction(Consumer<? super List<T>> handler) {
        viewer.addOpenListener(e -> handler.accept(getSelectedNodes()));
    }

    public void toggleExpanded(T node) {
        // Flips the node's state: an expanded node collapses and a collapsed node expands.
        viewer.setExpandedState(node, !viewer.getExpandedState(node));
    }

    private class ContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // The input is the root, so the top rows are the root's children and the root itself
            // gets no row.
            return getChildren(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            CompletableFuture future = ((TreeElement) parent).getChildren();
            if (future == null) {
                return new Object[0];
            }
            if (!future.isDone()) {
                // shown empty for now; refreshed when the children arrive
                future.whenComplete((list, error) -> {
                    // Disposal is checked before getDisplay, which throws on a disposed widget.
                    if (!isDisposed()) {
                        getDisplay().asyncExec(() -> {
                            if (!viewer.getControl().isDisposed()) {
                                // The root has no row of its own, so it is not passed as the
                                // element to refresh. Any other parent refreshes only its own
                                // branch.
                                viewer.refresh(parent == root ? null : parent);
                            }
                        });
                    }
                });
                return new Object[0];
            }
            List children;
            try {
                children = (List) future.getNow(Collections.emptyList());
            } catch (RuntimeException e) {
                return new Object[0];
            }
            // A future that completed with null also gives an empty branch.
            return children == null ? new Object[0] : children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            // Nodes keep no link to their parent, so the viewer gets none.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // This decides whether an expand arrow shows before the children load, so a node can
            // show one and then turn out to be empty.
            return ((TreeElement) element).hasChildren();
        }
    }
}
