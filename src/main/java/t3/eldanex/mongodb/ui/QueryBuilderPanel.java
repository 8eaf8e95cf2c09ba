/*
 * Owns the QueryBuilderModel and the three panels that edit it: the conditions, and the projection
 * and sort over the model's lists. Every edit ends in changed, which runs the model and shows its
 * filter or its error in the status label. Run also hands the model to the owner when there is no
 * error. Static helpers give controls a text-transfer drop target and let document views offer
 * selected nodes as fields.
 */
package t3.eldanex.mongodb.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.DragDataSource;
import app.utils.docsview.DocumentView;
import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.mongodb.querybuilder.QueryBuilderModel;

/**
 * The visual query builder shown beside a documents view: the query (conditions joined by match
 * all or any), the projection and the sort, built from fields dropped from the documents or typed.
 * Run hands the built query to the owner, which puts it into its query fields and runs it.
 */
public class QueryBuilderPanel extends Composite
{
  /**
   * The model is created before the constructor body runs, so the panels built there can read it
   * through getModel.
   */
  private final QueryBuilderModel model = new QueryBuilderModel();
  private final ItemPanel query;
  private final ValuePanel projection, sort;
  private final Label status;
  private final Consumer<QueryBuilderModel> owner;

  public QueryBuilderPanel(Composite parent, Consumer<QueryBuilderModel> owner) {
    super(parent, SWT.BORDER);

    this.owner = owner;
    setLayout(new GridLayout(1, false));
    query = new ItemPanel(this);
    projection = new ValuePanel(this, "Projection", false, model.getProjection());
    sort = new ValuePanel(this, "Sort", true, model.getSort());
    status = new Label(this, SWT.WRAP);
    status.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    ActionPanel actions = new ActionPanel(this);
    actions.addAction("Run", this::commit);
    actions.addAction("Reset", this::reset);
    // In a scrolled pane the builder becomes the content and recomputes its height on every
    // resize.
    if (parent instanceof ScrolledComposite pane) {
      pane.setContent(this);
      pane.setExpandHorizontal(true);
      pane.setExpandVertical(true);
      pane.addListener(SWT.Resize, e -> refreshView());
    }
    // Runs the model once so the status shows the empty query. changed writes to the status label,
    // so it must come after that label is created.
    changed();
  }

  QueryBuilderModel getModel() {
    return model;
  }

  /** Builds the query from the rows again and shows it. */
  void changed() {
    clear();
    model.run();
    refreshView();
  }

  void clear() {
    status.setText("");
  }

  /** Shows the built filter, or the message of a value that cannot be read. */
  void refreshView() {
    status.setText(model.getError() != null ? model.getError()
        : QueryBuilderModel.toJson(model.getFilterDocument()));
    layout(true, true);
    // in a scrolled pane the builder is as high as its rows
    if (getParent() instanceof ScrolledComposite pane) {
      // A width of 0 means the pane is not laid out yet, so the preferred width is measured
      // instead.
      pane.setMinHeight(computeSize(pane.getClientArea().width > 0 ? pane.getClientArea().width : SWT.DEFAULT, SWT.DEFAULT).y);
    }
  }

  /** Empties the query, projection and sort. */
  void reset() {
    // The model is emptied first, so each rebuild makes its rows from the empty lists.
    // query.rebuild also reruns the model and the status.
    model.reset();
    query.rebuild();
    projection.rebuild();
    sort.rebuild();
  }

  /** Hands a query that builds to the owner; a value that cannot be read keeps its message shown. */
  void commit() {
    changed();
    // changed reruns the model first, so the error checked is the one for the current rows.
    if (model.getError() == null) {
      owner.accept(model);
    }
  }

  /** Lets the control accept in-process drags. */
  static DropTarget dropTarget(Control control) {
    DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
    target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    return target;
  }

  /**
   * Lets the selected nodes of a documents view be dragged onto the builder, as fields of their
   * paths and values; a control that has a drag source already keeps it.
   */
  public static void addDragSource(Control control, Supplier<List<DocumentView.Node>> selection) {
    // SWT allows only one DragSource per control, so a control that already has one is left as it
    // is.
    if (control.getData(DND.DRAG_SOURCE_KEY) != null) return;
    DragSource source = new DragSource(control, DND.DROP_COPY | DND.DROP_MOVE);
    source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    source.addDragListener(new DragDataSource(() -> {
      // Whole documents are left out. A list value becomes an ArrayField on its path, and any
      // other value becomes a field with the type DocumentView gives it, carrying the value
      // itself.
      List<DocumentEventListener> fields = selection.get().stream().filter(n -> !n.isDocument())
          .map(n -> n.getValue() instanceof List ? new ArrayField(n.getPath())
              : new DocumentEventListener(n.getPath(), DocumentView.typeOf(n.getValue()), n.getValue()))
          .toList();
      // When no fields are left, the drag data is null rather than an empty list.
      return fields.isEmpty() ? null : fields;
    }));
  }
}
