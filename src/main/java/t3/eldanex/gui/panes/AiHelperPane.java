/*
 * Side pane that hosts a ReviewPromptPanel filling its content area, with one toolbar item wired
 * to the AI helper help. The panel is only created in createContent, so refreshChat and
 * setQuestion do nothing before then. Showing the pane refreshes the chat. The pane's size is read
 * from and written to the application preferences under its own key.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.chatGPT.aihelper.ReviewPromptPanel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Pane hosting the AI Helper panel.
 */
public class AiHelperPane extends ResizablePane {

    /**
     * Key under which this pane's size is kept in the preferences' pane sizes.
     */
    private final String paneSizeKey = "aiHelperPaneSize";
    private ReviewPromptPanel promptPanel;

    public AiHelperPane(Composite parent, int style, AppWindow appWindow) {
        super(parent, style, appWindow);
    }

    @Override
    public String getTitle() {
        return "AI Helper";
    }

    @Override
    public void createToolItems() {
        ToolItem settingsItem = new ToolItem(toolBar, SWT.PUSH);
        settingsItem.setImage(IconFactory.getImage(IconName.CogWheel));
        settingsItem.setToolTipText("Configure AI Helper");
        settingsItem.addSelectionListener(new AiHelperHelpListener(this));
        // Lays out the toolbar again now that the item is in it.
        layoutToolBar();
    }

    @Override
    public void createContent() {
        // The header is hidden and excluded from the grid so it takes no space; hiding it alone
        // would leave a gap.
        headerContainer.setVisible(false);
        Object headerData = headerContainer.getLayoutData();
        if (headerData instanceof GridData) {
            ((GridData) headerData).exclude = true;
        }
        promptPanel = new ReviewPromptPanel(getContentArea(), appWindow);
        promptPanel.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        // This deferred task only checks for disposal and does nothing more.
        promptPanel.getDisplay().asyncExec(() -> {
            if (SwtUtils.isDisposed(promptPanel)) return;
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // Unlike SidebarHost, visibility is not saved to the preferences here.
        super.setVisible(visible);
        // The chat client is built when the pane shows (it was hidden when the panel was made).
        if (visible) {
            refreshChat();
        }
    }

    @Override
    public int[] getPaneSize() {
        // Falls back to the size the base class gives while nothing is stored under the key.
        return AppPreferences.getInstance().getPaneSizes().get(paneSizeKey, super.getPaneSize());
    }

    @Override
    public void setPaneSize(int[] paneSize) {
        super.setPaneSize(paneSize);
        // Each change is saved to the preferences at once, not at shutdown.
        AppPreferences.getInstance().getPaneSizes().put(paneSizeKey, paneSize);
        AppPreferences.getInstance().save();
    }

    public void refreshChat() {
        // promptPanel stays null until createContent runs, so calls made before then are ignored.
        if (promptPanel != null) {
            promptPanel.refreshChat();
        }
    }

    public void setQuestion(String message) {
        if (promptPanel != null) {
            promptPanel.setQuestion(message);
        }
    }
}
