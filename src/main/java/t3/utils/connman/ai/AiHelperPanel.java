/*
 * Holds the AI Helper settings panel: checkboxes for the helper and its optional servers, a
 * provider selector with one API key panel per provider, a model combo, and a stack of help
 * notices for each provider. The constructor builds every widget first. refresh then copies stored
 * settings into the widgets and applies the organization policy and feature flags to what can be
 * edited. Changing the provider runs showProvider, which swaps the visible key panel and help
 * notice, and updateModels, which fills the model combo. The package-private maps
 * modelEnabledByProvider and selectedModels hold per-provider state that updateModelEnabled and
 * setModelItems use; the binding objects built with this panel can also reach them.
 */
package t3.utils.connman.ai;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.chatGPT.AiHelperUtils;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.OptionSelector;
import t3.utils.gui.proxy.AbstractSettingsPage;
import t3.utils.gui.proxy.NoticePanel;
import t3.utils.gui.proxy.NoticeSeverityLevel;
import t3.utils.gui.theming.Theme;
import t3.utils.policy.OrganizationPolicy;
import t3.utils.ad.store.AiSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class AiHelperPanel extends Composite {

    /**
     * Page on which each captioned control is registered through addItem, as a pair of its caption
     * text and the control itself.
     */
    AbstractSettingsPage taskRunner;
    private Button enableCheckBox;
    private Button mcpCheckBox;
    private Button localServerCheckBox;
    OptionSelector providerCombo;
    private Label providerLabel;
    Combo modelCombo;
    private Label modelLabel;
    private Label apiKeyLabel;
    private ToolBar apiKeyToolBar;
    /**
     * Filled by buildPanels with entries for OPENAI, CLAUDEAI and AZUREAI only; the AZUREAI value
     * is an AzureAiPanel, which getAzurePanel casts back.
     */
    private final Map<AiProvider, ApiKeyPanel> providerPanels = new HashMap<>();
    private ApiKeyPanel activePanel;
    private Composite providerPanelHost;
    private Composite stackContainer;
    private StackLayout stackLayout;
    /**
     * Holds one help composite per AiProvider value; stackLayout shows one of them at a time.
     */
    private final Map<AiProvider, Composite> providerHelpPanels = new HashMap<>();
    /**
     * Says, per provider, whether the model controls may be enabled; updateModelEnabled treats a
     * missing entry as false.
     */
    final Map<AiProvider, Boolean> modelEnabledByProvider = new HashMap<>();
    /**
     * Last model picked per provider, written by loadSettings, the model combo listener and
     * setModelItems.
     */
    final Map<AiProvider, String> selectedModels = new HashMap<>();
    /**
     * A single lister built on the AiSettings singleton, shared by every key panel for validation
     * and model lookup.
     */
    private final ModelLister taskQueue;


    public AiHelperPanel(Composite parent, AbstractSettingsPage taskRunner) {
        super(parent, SWT.NONE);
        this.taskRunner = taskRunner;
        taskQueue = new ModelLister(AiSettings.getInstance());
        // Widgets must exist before refresh, because loadSettings writes into the checkboxes,
        // combos and panels.
        initLayout();
        refresh();
        layout(true, true);
    }

    private void loadSettings() {
        AiSettings settings = AiSettings.getInstance();
        boolean aiHelperEnabled = settings.isAiHelperEnabled();
        boolean mcpEnabled = AiHelperUtils.isAiHelperPlusEnabled();
        // When the policy or the restriction flag applies, the helper box is forced off and MCP is
        // shown as off, whatever the stored settings say.
        if (OrganizationPolicy.isAiHelperDisabled() || FeatureFlags2.getInstance().isAiHelperRestricted()) {
            enableCheckBox.setSelection(false);
            mcpEnabled = false;
        } else {
            enableCheckBox.setSelection(aiHelperEnabled);
        }
        if (!SwtUtils.isDisposed(mcpCheckBox)) {
            mcpCheckBox.setSelection(mcpEnabled);
        }
        if (!SwtUtils.isDisposed(localServerCheckBox)) {
            localServerCheckBox.setSelection(settings.isAiHelperLocalMcpEnabled());
        }
        // Model controls start enabled only for AZUREAI with a non-blank key; for example, a
        // filled OPENAI key or a blank Azure key both store false here.
        providerPanels.forEach((provider, panel) -> {
            String key = panel.getKeyText().getText();
            boolean hasKey = key != null && !key.isBlank();
            modelEnabledByProvider.put(provider, provider == AiProvider.AZUREAI && hasKey);
        });
        AiProvider selectedProvider = settings.getAiHelperModel();
        String selectedModel = settings.getAiHelperModelName();
        // Records the stored model under the stored provider, so the stored model is what
        // updateModels later prefers.
        selectedModels.put(selectedProvider, selectedModel);
        providerCombo.select(selectedProvider);
        showProvider(selectedProvider);
        updateModels(selectedProvider);
        getAzurePanel().loadStoredValues();
    }

    public void refresh() {
        loadSettings();
        // available falls to false under the policy or the restriction flag, and that blocks the
        // MCP and local server boxes as well.
        boolean available = true;
        if (OrganizationPolicy.isAiHelperDisabled() || FeatureFlags2.getInstance().isAiHelperRestricted()) {
            setEnabledState(false);
            enableCheckBox.setEnabled(false);
            available = false;
        } else {
            setEnabledState(enableCheckBox.getSelection());
            enableCheckBox.setEnabled(true);
        }
        if (!SwtUtils.isDisposed(mcpCheckBox)) {
            // The MCP box needs both availability and the AI_HELPER_PLUS flag.
            mcpCheckBox.setEnabled(available && FeatureFlags.AI_HELPER_PLUS.isEnabled());
        }
        updateLocalServerEnabled(available);
    }

    /**
     * With AI_HELPER_PLUS on, the local server box also needs the MCP box ticked; with the flag
     * off, availability alone decides.
     */
    private void updateLocalServerEnabled(boolean available) {
        if (!SwtUtils.isDisposed(localServerCheckBox)) {
            boolean localEnabled = available;
            if (FeatureFlags.AI_HELPER_PLUS.isEnabled()) {
                localEnabled = available && !SwtUtils.isDisposed(mcpCheckBox) && mcpCheckBox.getSelection();
            }
            localServerCheckBox.setEnabled(localEnabled);
        }
    }

    private void initLayout() {
        setLayout(GridLayoutBuilder.withDefaultSpacing().setSpacing(0, 0).build());
        setLayoutData(GridDataBuilder.defaults().grab(true, true).build());
        buildContent();
    }

    /**
     * Children are added to this composite in grid order: the settings section, a background fill
     * composite, the provider section, then the help stack from buildProviderPanels.
     */
    private void buildContent() {
        Composite settingsSection = buildSettingsSection();
        applyPanelBackground(this);
        buildProviderSection();
        settingsSection.layout(true, true);
    }

    private Composite buildSettingsSection() {
        Composite section = new Composite(this, SWT.NONE);
        section.setLayoutData(GridDataBuilder.defaults().grab(true, false).build());
        section.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(5, 5).setSpacing(-1, 20).build());

        // Each supplier passed to addItem creates its control inside section and returns the
        // caption together with the control.
        taskRunner.addItem(() -> {
            Label label = new Label(section, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String text = "Configure the AI Helper tool";
            label.setText(text);
            return new Pair<>(text, label);
        });

        taskRunner.addItem(() -> {
            Label label = new Label(section, SWT.NONE);
            String text = "The AI helper leverages your chosen AI model's services to create queries using natural language.";
            label.setText(text);
            return new Pair<>(text, label);
        });

        // The notice appears only under the organization policy, not under the restriction flag.
        if (OrganizationPolicy.isAiHelperDisabled()) {
            NoticePanel notice = new NoticePanel(section, "AI Helper has been disabled in your organization.", NoticeSeverityLevel.WARNING);
            taskRunner.addItem(notice::getTextAndLink);
        }

        taskRunner.addItem(() -> {
            enableCheckBox = new Button(section, SWT.CHECK);
            final String t = "Enable AI Helper";
            enableCheckBox.setText(t);
            return new Pair<>(t, enableCheckBox);
        });

        if (FeatureFlags.AI_HELPER_PLUS.isEnabled()) {
            taskRunner.addItem(() -> {
                mcpCheckBox = new Button(section, SWT.CHECK);
                final String t = "Enable MongoDB MCP Server";
                mcpCheckBox.setText(t);
                // Ticking or clearing MCP enables or disables the local server box at once,
                // without the availability check that refresh applies.
                mcpCheckBox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    if (!SwtUtils.isDisposed(localServerCheckBox)) {
                        localServerCheckBox.setEnabled(mcpCheckBox.getSelection());
                    }
                }));
                return new Pair<>(t, mcpCheckBox);
            });
        }

        if (FeatureFlags.BUNDLED_MCP_SERVER.isEnabled()) {
            taskRunner.addItem(() -> {
                localServerCheckBox = new Button(section, SWT.CHECK);
                final String t = "Start local MCP server on startup (for Claude Code, VS Code)";
                localServerCheckBox.setText(t);
                return new Pair<>(t, localServerCheckBox);
            });
        }

        return section;
    }

    protected void applyPanelBackground(Composite parent) {
        Composite panel = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.withDefaultSpacing().setMargins(5, 0).build());
        SwtUtils.applyBackground(panel);
    }

    private void buildProviderSection() {
        Composite providerSection = new Composite(this, SWT.NONE);
        // Two equal columns, so the widgets below fill rows in build order: provider label and API
        // key row, then combo and key panel host, then the Azure fields, then the model label and
        // combo spanning both columns.
        providerSection.setLayout(GridLayoutBuilder.withDefaultSpacing()
                .setNumColumns(2)
                .setEqualWidthColumns(true)
                .setMargins(0,0,10,0)
                .setSpacing(Platform2.isMac() ? 2 : 4, 3).build());
        final GridData sectionLayoutData = GridDataBuilder.defaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build();
        providerSection.setLayoutData(sectionLayoutData);

        buildProviderLabel(providerSection);
        buildApiKeyRow(providerSection);
        buildProviderCombo(providerSection);
        buildPanels(providerSection);
        getAzurePanel().createFields(providerSection);
        buildModelLabel(providerSection);
        buildModelCombo(providerSection);
        buildProviderPanels();

        // The two negations cancel, so setEnabledState gets the box's current selection; the
        // relayout follows because key panels and dimmed labels change.
        enableCheckBox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            boolean enabled = !enableCheckBox.getSelection();
            setEnabledState(!enabled);
            layout(true, true);
        }));
    }

    private void buildProviderPanels() {
        stackContainer = new Composite(this, SWT.NONE);
        stackLayout = new StackLayout();
        stackContainer.setLayout(stackLayout);
        GridData stackLayoutData = GridDataBuilder.defaults()
                .grab(true, true)
                .indent(0, 10)
                .build();
        stackContainer.setLayoutData(stackLayoutData);

        // Every provider gets an info notice built from getNotificationInfo and registered with
        // the settings page.
        for (AiProvider provider : AiProvider.values()) {
            Composite helpPanel = new Composite(stackContainer, SWT.NONE);
            helpPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().build());

            NoticePanel notice = new NoticePanel(helpPanel, provider.getNotificationInfo(), NoticeSeverityLevel.INFO);
            taskRunner.addItem(notice::getTextAndLink);

            providerHelpPanels.put(provider, helpPanel);
        }

        // Starts on OPENAI to match the provider combo's default option.
        stackLayout.topControl = providerHelpPanels.get(AiProvider.OPENAI);
    }

    private void buildProviderLabel(Composite parent) {
        taskRunner.addItem(() -> {
            Composite buffer = AiHelperUtils.createFillComposite(parent,
                    GridLayoutBuilder.withDefaultSpacing().setSpacing(0, 0).setMargins(3, 3, 3, 0).build());
            providerLabel = new Label(buffer, SWT.NONE);
            final String text = "Provider";
            providerLabel.setText(text);
            return new Pair<>(text, providerLabel);
        });
    }

    private void buildApiKeyRow(Composite parent) {
        String tooltipText = "API Keys are encrypted for storage.";
        // When password reveal is disabled, that fact is placed before the note about encryption
        // in the tooltip.
        if (OrganizationPolicy.isPasswordRevealDisabled()) {
            tooltipText = "The option to reveal passwords has been disabled in this installation.\n\n" + tooltipText;
        }

        String finalTooltipText = tooltipText;
        taskRunner.addItem(() -> {
            Composite keyRow = AiHelperUtils.createFillComposite(parent,
                    GridLayoutBuilder.withDefaultSpacing().setSpacing(0, 0).setNumColumns(2).setMargins(3, 3, 3, 0).build());
            apiKeyLabel = new Label(keyRow, SWT.NONE);
            String text = "API Key";
            apiKeyLabel.setText(text);
            apiKeyToolBar = SwtUtils.createHelpToolBar(keyRow, finalTooltipText, 200);
            return new Pair<>(text, apiKeyLabel);
        });
    }

    private void buildProviderCombo(Composite parent) {
        // Options are every AiProvider value with OPENAI preselected; a new selection first
        // refreshes the models, then shows the provider.
        providerCombo = new OptionSelector(parent, (Function<AiProvider, String>) AiProvider::getProviderName);
        providerCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        List<AiProvider> options = Arrays.stream(AiProvider.values()).toList();
        providerCombo.setOptions(options, AiProvider.OPENAI);

        providerCombo.addSelectionHandler((Consumer<AiProvider>) newProvider -> {
            updateModels(newProvider);
            showProvider(newProvider);
        });
    }

    private void buildPanels(Composite parent) {
        providerPanelHost = new Composite(parent, SWT.NONE);
        providerPanelHost.setLayout(GridLayoutBuilder.withDefaultSpacing().setSpacing(0,0).build());
        providerPanelHost.setLayoutData(GridDataBuilder.defaults().grab(true, false).build());

        ApiKeyPanel openAi = new ApiKeyPanel(providerPanelHost, taskRunner, AiProvider.OPENAI, false);
        openAi.setLayoutData(GridDataBuilder.defaults().grab(true, false).build());
        providerPanels.put(AiProvider.OPENAI, openAi);

        ApiKeyPanel claudeAi = new ApiKeyPanel(providerPanelHost, taskRunner, AiProvider.CLAUDEAI, false);
        claudeAi.setLayoutData(GridDataBuilder.defaults().grab(true, false).build());
        providerPanels.put(AiProvider.CLAUDEAI, claudeAi);

        AzureAiPanel azureAi = new AzureAiPanel(providerPanelHost, taskRunner, AiProvider.AZUREAI, false);
        azureAi.setLayoutData(GridDataBuilder.defaults().grab(true, false).build());
        providerPanels.put(AiProvider.AZUREAI, azureAi);

        // Stored keys are loaded into each panel before visibility and validators are set up.
        providerPanels.values().forEach(ApiKeyPanel::loadApiKey);

        activePanel = providerPanels.get(AiProvider.OPENAI);
        // exclude keeps hidden panels from taking grid space, so only the OPENAI panel sizes the
        // host at first.
        providerPanels.forEach((provider, panel) -> {
            boolean active = provider == AiProvider.OPENAI;
            panel.setVisible(active);
            ((GridData) panel.getLayoutData()).exclude = !active;
        });

        // Each panel gets a validator whose ProviderBinding is tied to that panel's own provider.
        providerPanels.forEach((key, value) -> value.bindValidator(taskQueue, createBinding(key)));
    }

    private ModelListener createBinding(AiProvider provider) {
        return new ProviderBinding(this, provider);
    }

    private void buildModelLabel(Composite parent) {
        taskRunner.addItem(() -> {
            Composite buffer = AiHelperUtils.createFillComposite(parent,
                    GridLayoutBuilder.withDefaultSpacing().setSpacing(0, 0).setMargins(3, 3, 3, 0).build());
            buffer.setLayoutData(GridDataBuilder.defaults().grab(true, false).span(2, 1).build());
            modelLabel = new Label(buffer, SWT.NONE);
            final String text = "Model";
            modelLabel.setText(text);
            return new Pair<>(text, modelLabel);
        });
    }

    private void buildModelCombo(Composite parent) {
        modelCombo = (Combo) ToolBarFactory.widgetFactory02.createWidget(parent);
        GridData modelComboLayoutData = GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .span(2, 1)
                .build();
        modelCombo.setLayoutData(modelComboLayoutData);
        // The model name is stored under whichever provider the combo currently shows, not under
        // the provider that filled the list.
        modelCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selectedModels.put((AiProvider) providerCombo.getSelected(), modelCombo.getText())));
    }

    private void updateModels(AiProvider provider) {
        // Azure always gets a one-item list holding the provider's default model, and no
        // validation is run for it.
        if (provider == AiProvider.AZUREAI) {
            setModelItems(List.of(provider.getModel()), provider.getModel());
            return;
        }
        ApiKeyPanel panel = providerPanels.get(provider);
        if (panel == null) {
            return;
        }

        // Other providers fill the combo through the panel's validate call, with a ModelBinding
        // for this provider receiving the outcome.
        panel.validate(taskQueue, new ModelBinding(this, provider));
    }

    /**
     * Picks in order: the preferred model, then the provider's default if it is listed, then the
     * first entry. For example, with no preference, a default of "x" and the list ["a","x"], the
     * result is "x". An empty list with no preference throws IndexOutOfBoundsException.
     */
    String chooseModel(AiProvider provider, List<String> models, String preferredModel) {
        if (preferredModel != null) {
            return preferredModel;
        }
        String defaultModel = provider.getModel();
        if (models.contains(defaultModel)) {
            return defaultModel;
        }
        return models.get(0);
    }

    /**
     * Replaces all combo items. A model that is in the list is selected by index; otherwise it is
     * shown as text. With a null model, the combo is left without a selection and selectedModels
     * is unchanged.
     */
    final void setModelItems(List<String> models, String model) {
        modelCombo.setItems(models.toArray(new String[0]));
        if (model != null) {
            int idx = modelCombo.indexOf(model);
            if (idx >= 0) {
                modelCombo.select(idx);
            } else {
                modelCombo.setText(model);
            }
            selectedModels.put((AiProvider) providerCombo.getSelected(), model);
        }
    }

    private void showProvider(AiProvider provider) {
        // Only one key panel is visible and included in the layout; the host is laid out again so
        // the excluded panels collapse.
        activePanel = providerPanels.get(provider);
        providerPanels.forEach((p, panel) -> {
            boolean active = p == provider;
            panel.setVisible(active);
            ((GridData) panel.getLayoutData()).exclude = !active;
        });
        providerPanelHost.layout(true, true);
        // The help stack is skipped when it has not been built yet or has no composite for this
        // provider.
        if (stackLayout != null && providerHelpPanels.containsKey(provider)) {
            stackLayout.topControl = providerHelpPanels.get(provider);
            stackContainer.layout(true, true);
        }
        getAzurePanel().setFieldsVisible(provider == AiProvider.AZUREAI);
        // Model enablement is recomputed only while the helper is ticked; otherwise
        // setEnabledState has already disabled the model controls.
        if (enableCheckBox.getSelection()) {
            updateModelEnabled();
        }
        layout(true, true);
    }

    /**
     * Turning on defers the model combo and Azure controls to updateModelEnabled; turning off
     * disables them outright and dims the model label.
     */
    private void setEnabledState(boolean enabled) {
        providerCombo.setEnabled(enabled);
        if (!SwtUtils.isDisposed(mcpCheckBox)) {
            mcpCheckBox.setEnabled(enabled);
        }
        setDimmed(new Control[] { providerLabel, apiKeyLabel }, enabled);
        if (apiKeyToolBar != null) {
            apiKeyToolBar.setEnabled(enabled);
        }
        providerPanels.values().forEach(panel -> panel.setFieldsEnabled(enabled));
        if (enabled) {
            updateModelEnabled();
        } else {
            modelCombo.setEnabled(false);
            setDimmed(new Control[] { modelLabel }, false);
            getAzurePanel().setControlsEnabled(false);
        }
    }

    final void updateModelEnabled() {
        // For example, AZUREAI with a stored key dims nothing and enables the Azure controls, yet
        // keeps the combo disabled, since its single model is fixed; a provider with no entry is
        // treated as keyless.
        AiProvider provider = (AiProvider) providerCombo.getSelected();
        boolean hasKey = Boolean.TRUE.equals(modelEnabledByProvider.get(provider));
        boolean enable = hasKey && provider != AiProvider.AZUREAI;
        modelCombo.setEnabled(enable);
        setDimmed(new Control[] { modelLabel }, hasKey);
        getAzurePanel().setControlsEnabled(hasKey);
    }

    /**
     * true restores the parent's foreground; false applies the theme "text" colour at alpha 100.
     */
    private void setDimmed(Control[] controls, boolean enabled) {
        for (Control control : controls) {
            control.setForeground(enabled
                    ? control.getParent().getForeground()
                    : ColorFactory.withAlpha(Theme.getColor("text"), 100));
        }
    }

    /**
     * Uses the first font entry, made 3 points smaller on Mac and 1 point smaller elsewhere; for
     * example, 12 becomes 9 or 11. Each call makes a new Font, which is freed when this panel is
     * disposed.
     */
    public void applyLinkFont(Link link) {
        FontData[] fds = getFont().getFontData();
        if (fds.length > 0) {
            int height = fds[0].getHeight();
            if (Platform2.isMac()) {
                height -= 3;
            } else {
                height -= 1;
            }
            Font smallFont = new Font(Display.getDefault(), fds[0].getName(), height, SWT.NORMAL);
            addDisposeListener((DisposeEvent e) -> smallFont.dispose());
            link.setFont(smallFont);
        }
    }

    private AzureAiPanel getAzurePanel() {
        return (AzureAiPanel) providerPanels.get(AiProvider.AZUREAI);
    }

    /**
     * Only OPENAI, CLAUDEAI and AZUREAI have panels; any other provider gives a null panel and a
     * NullPointerException.
     */
    public String getProviderApiKey(AiProvider provider) {
        return providerPanels.get(provider).getKeyText().getText();
    }

    public String getAzureEndpoint() {
        return getAzurePanel().getEndpoint();
    }

    public String getAzureDeployment() {
        return getAzurePanel().getDeploymentName();
    }

    public boolean isAiHelperEnabled() {
        if (SwtUtils.isDisposed(enableCheckBox)) {
            return false;
        }
        return enableCheckBox.getSelection();
    }

    public boolean isMcpEnabled() {
        if (SwtUtils.isDisposed(mcpCheckBox)) {
            return false;
        }
        return mcpCheckBox.getSelection();
    }

    public boolean isLocalServerEnabled() {
        if (SwtUtils.isDisposed(localServerCheckBox)) {
            return false;
        }
        return localServerCheckBox.getSelection();
    }

    /**
     * Falls back to OPENAI once the selector is disposed.
     */
    public AiProvider getSelectedProvider() {
        if (SwtUtils.isDisposed(providerCombo)) {
            return AiProvider.OPENAI;
        }
        return (AiProvider) providerCombo.getSelected();
    }

    /**
     * Returns null once the combo is disposed, and otherwise the combo's text, which may be a
     * model set as text and not in the list.
     */
    public String getSelectedModel() {
        if (SwtUtils.isDisposed(modelCombo)) {
            return null;
        }
        return modelCombo.getText();
    }
}
