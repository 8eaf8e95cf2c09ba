/*
 * Builds a row under the parent with a cancel tool item, an indeterminate progress bar and a
 * status label, and keeps a text log of the reported steps. Status updates, closing and completion
 * are posted through SwtUtils.execute, and each first checks that the container still exists.
 * setCancelAction swaps the default cancel listener for a guarded one that carries a caller's
 * callback. complete removes the row and then runs the completion listeners.
 */
package app.utils.connman;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Provides ways to display progress for an operation that may be cancelled.
 */
public class ProgressPanel implements ProgressReporter {
  private final Composite parent;
  Composite container;
  private ToolBar toolBar;
  private ToolItem cancelItem;
  private Label statusLabel;
  /**
   * Keeps insertion order and drops duplicates, so each listener runs once, in the order it was
   * added, when complete runs.
   */
  private final LinkedHashSet<CompletionListener> completionListeners = new LinkedHashSet<>();
  private final SelectionAdapter cancelListener;
  private final ProgressLog log = new ProgressLog();

  public ProgressPanel(Composite parent) {
    this.parent = parent;

    // Created before buildUi attaches it to the cancel item, because setCancelAction later needs
    // this same instance in order to remove it.
    cancelListener = new ConnectSelectionListener(this);

    buildUi();
  }

  
  @Override
  public String getLog() {
    return log.getText();
  }

  @Override
  public void logAndShow(String text) {
    // Once the parent is disposed, the text is neither logged nor shown.
    if (SwtUtils.isDisposed(parent)) {
      return;
    }

    log.append(text);
    showStatus(text);
  }

  @Override
  public void log(String text, boolean isSubStep, Throwable cause, boolean isError) {
    log.record(text, isSubStep, cause, isError);
  }

  @Override
  public void close() {
    // The log closes at once, while disposal is posted and skipped if the container is already
    // gone; parent.layout then reclaims the row's space.
    log.close();

    SwtUtils.execute(() -> {
      if (!SwtUtils.isDisposed(container)) {
        container.dispose();
        parent.layout(true);
      }
    });
  }

  /**
   * The default action of the cancel item: the panel stops showing progress and goes away.
   */
  final void connect() {
    close();
  }

  public void addCompletionListener(CompletionListener listener) {
    completionListeners.add(listener);
  }

  public void cancel() {
    if (SwtUtils.isDisposed(container) || SwtUtils.isDisposed(cancelItem)) {
      return;
    }

    // A synthetic Selection event runs whichever cancel listener is attached at the time, the
    // default one or the callback's, just as a click would.
    cancelItem.notifyListeners(SWT.Selection, new Event());
  }

  public void complete() {
    SwtUtils.execute(() -> {
      if (!SwtUtils.isDisposed(container)) {
        container.dispose();
        parent.layout(true);
      }

      // Runs even when the container was already disposed, for example after close.
      completionListeners.forEach(Runnable::run);
    });
  }

  public void setCancelAction(Consumer callback) {
    if (SwtUtils.isDisposed(cancelItem)) {
      return;
    }

    cancelItem.removeSelectionListener(cancelListener);
    cancelItem.addSelectionListener(new GuardedSelectionListener(this, callback));
  }

  private void buildUi() {
    container = SwtUtils.createComposite(parent, 3, false, false, false, false);

    toolBar = (ToolBar) ToolBarFactory.widgetFactory11.createWidget(container);
    toolBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.BEGINNING, SWT.CENTER).setGrab(false, false).build());
    cancelItem = new ToolItem(toolBar, SWT.PUSH);
    cancelItem.setImage(IconFactory.getImage(IconName.Cancel));
    cancelItem.addSelectionListener(cancelListener);

    // Progress bar.
    var progressContainer = new Composite(container, SWT.NONE);
    // This holder does not grab space and asks for a 250 pixel width, so the status label takes
    // the extra width.
    progressContainer.setLayoutData(GridDataBuilder.create()
        .setAlignment(SWT.FILL, SWT.CENTER)
        .setSpan(1, 1)
        .setGrab(false, false)
        .setSizeHint(250, SWT.DEFAULT)
        .build());
    progressContainer.setLayout(
        GridLayoutBuilder.create().setNumColumns(1).setEqualWidthColumns(false).setSpacing(0, 0).setMargins(0, 0).setMarginEdges(0, 0, 0, 0).build());
    new ProgressBar(progressContainer, SWT.INDETERMINATE).setLayoutData(GridDataBuilder.create()
        .setAlignment(SWT.FILL, SWT.FILL)
        .setSpan(1, 1)
        .setGrab(true, false)
        .build());

    // Status.
    statusLabel = new Label(container, SWT.NONE);
    statusLabel.setLayoutData(GridDataBuilder.create()
        .setAlignment(SWT.BEGINNING, SWT.CENTER)
        .setSpan(1, 1)
        .setGrab(true, false)
        .build());
  }

  private void showStatus(String text) {
    SwtUtils.execute(() -> {
      if (!SwtUtils.isDisposed(container)) {
        // The ellipsis is added here, so callers pass the bare step text, and both layouts rerun
        // because new text can change the row's size.
        statusLabel.setText(text + "...");
        container.layout(true);
        parent.layout(true);
      }
    });
  }
}
