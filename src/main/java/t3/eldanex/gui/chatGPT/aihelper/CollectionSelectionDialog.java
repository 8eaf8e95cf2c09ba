/*
 * Dialog that lets the user pick collections of one connection from a tree and returns them as
 * export contexts. createDialogArea builds the tree, limited to the connection whose id equals
 * connectionId, and a warning notice. Each selection change calls updateSelectionState, which
 * shows the warning and disables Select unless the selection is non-empty and every item is a
 * CollectionRef of one database. On Select, buttonPressed turns each selected TreeNode into a
 * source through ExportSources and keeps the ExportContext ones in selectedItems, which
 * getSelectedItems returns after the dialog closes.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.sources.ExportSources;
import t3.utils.gui.proxy.NoticePanel;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.TreeNode;

public class CollectionSelectionDialog extends BaseDialog {

  ConnectionTreePanel collectionList;
  /**
   * Filled only when Select is pressed, so it stays empty after Cancel.
   */
  List<Object> selectedItems = new ArrayList<>();
  List collections;
  UUID connectionId;
  private NoticePanel warningLabel;
  private Button selectButton;

  /**
   * CollectionSelectionDialog is a dialog that allows the user to select collections from a list of available collections.
   *
   * @param parentShell the parent shell
   * @param connectionId the connection ID of the parent database connection
   * @param collections the list of collections to select from
   */
  protected CollectionSelectionDialog(
      Shell parentShell,
      UUID connectionId,
      List collections
  ) {
    super(parentShell);
    this.collections = collections;
    this.connectionId = connectionId;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Select Collections");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    parent.setLayout(
        GridLayoutBuilder.swtDefaults()
            .numColumns(1)
            .equalWidth(false)
            .create()
    );
    parent.setLayoutData(
        GridDataBuilder.swtDefaults()
            .indent(4, 4)
            .grab(true, true)
            .hint(SWT.DEFAULT, 400)
            .create()
    );


    // this::updateSelectionState is called on selection changes, and the last argument keeps only
    // the connection whose id equals connectionId.
    collectionList =
        new ConnectionTreePanel(
            parent,
            true,
            SWT.NONE,
            this::updateSelectionState,
            null,
            collections,
            false,
            false,
            false,
            false,
            true,
            conn -> conn.getId().equals(connectionId));

    // The notice's action handler is empty, so the notice only informs.
    warningLabel = new NoticePanel(parent,
        "Selected collections need to belong to the same database.",
        IconName.Warning,
        e -> {
        }
    );

    // JFace creates the dialog area before the button bar, so at this point selectButton is still
    // null and only the warning's visibility is set.
    collectionList.reloadIfChanged();
    updateControls(collectionList.getSelection().isEmpty());
    return parent;
  }

  /**
   * The warning is shown when any item is not a CollectionRef, when the selection is empty, or
   * when a ref's database or database ref differs from the first one's. The comparison uses ==, so
   * equal but distinct objects count as different. Example: A(db1), B(db1), C(db2) → A seeds db1,
   * B matches, C differs, and the warning is shown.
   */
  private void updateSelectionState(IStructuredSelection iStructuredSelection) {
    if (iStructuredSelection.toList().stream().anyMatch((ch) -> !(ch instanceof CollectionRef))) {
      updateControls(true);
      return;
    }
    ArrayList<CollectionRef> array = new ArrayList(iStructuredSelection.toList());
    if (array.size() == 0) {
      updateControls(true);
      return;
    }
    Database db = null;
    DatabaseRef dbRef = null;
    for (CollectionRef ref : array) {
      // The first ref seeds db and dbRef; if both come back null, the next ref seeds them again.
      if (db == null && dbRef == null) {
        db = ref.getDatabase();
        dbRef = ref.getDatabaseRef();
        continue;
      }
      if (db == ref.getDatabase() && dbRef == ref.getDatabaseRef()) {
        continue;
      }
      updateControls(true);
      return;
    }
    updateControls(false);
  }


  /**
   * Called before either widget may exist, hence the null checks; Select is always set to the
   * opposite of the warning, and the deep relayout lets the notice's space appear or vanish.
   */
  private void updateControls(boolean showWarning) {
    if (warningLabel != null) {
      warningLabel.setVisible(showWarning);
    }
    if (selectButton != null) {
      selectButton.setEnabled(!showWarning);
    }
    getShell().layout(true, true);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    selectButton = createButton(parent, IDialogConstants.FINISH_ID, "Select", true);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    // Set from emptiness alone; the same-database check runs only on the next selection change.
    selectButton.setEnabled(!collectionList.getSelection().isEmpty());
  }

  @Override
  protected void buttonPressed(int act) {
    switch (act) {
      case IDialogConstants.CANCEL_ID:
        setReturnCode(IDialogConstants.CANCEL_ID);
        close();
        break;
      case IDialogConstants.FINISH_ID:
        // Items that are not TreeNode, or whose source is not an ExportContext, are skipped, so
        // the result can be shorter than the selection.
        for (Object item : collectionList.getSelection().toList()) {
          if (item instanceof TreeNode) {
            ConnectionExportSource eSource = ExportSources.fromItem(item);
            if (eSource instanceof ExportContext) {
              ExportContext ctx = (ExportContext) eSource;
              selectedItems.add(ctx);
            }
          }
        }
        setReturnCode(IDialogConstants.FINISH_ID);
        close();
        break;
      default:
        // Other ids neither close the dialog nor set a return code.
        Logger.warn(String.format("unrecognized button id: %d", act));
    }
  }

  public List getSelectedItems() {
    return selectedItems;
  }
}
