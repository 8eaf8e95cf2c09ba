/*
 * Extends the API key panel with deployment-name and endpoint inputs and replaces its remote key
 * check with a local blank test. createControls queues the two label rows through
 * taskRunner.addItem but creates both text fields at once, so the row fields stay null until those
 * lambdas run; the null checks in setFieldsVisible, setControlsEnabled and the getters cover that
 * gap. loadApiKey and loadStoredValues read the Azure entry of the shared AiSettings.
 */
package t3.utils.connman.ai;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.DateFormatter;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.utils.policy.InstallPolicy;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.proxy.AbstractSettingsPage;
import t3.utils.ad.store.AiSettings;

public class AzureAiPanel extends ApiKeyPanel {
	private Text deploymentNameText;
	private Text endpointText;
	private Composite deploymentNameRow;
	private Composite endpointRow;
	private Label deploymentNameLabel;
	private Label endpointLabel;
	private ToolBar deploymentNameToolBar;
	private ToolBar endpointToolBar;

	public AzureAiPanel(Composite parent, AbstractSettingsPage taskRunner, AiProvider provider) {
		super(parent, taskRunner, provider);
	}

	public AzureAiPanel(Composite parent, AbstractSettingsPage taskRunner, AiProvider provider,
						 boolean showHeader) {
		super(parent, taskRunner, provider, showHeader);
	}

	/** Same as {@link #createControls(Composite)}. */
	public void createFields(Composite parent) {
		createControls(parent);
	}

	public void createControls(Composite parent) {
		taskRunner.addItem(() -> {
			WidgetHolder row = createFieldRow(parent, "Deployment Name",
					"Refers to the user-defined name given to a specific model deployment, found <a href=\"https://oai.azure.com/resource/deployments\">here</a>");
			deploymentNameRow = row.composite;
			deploymentNameLabel = row.label;
			deploymentNameToolBar = row.toolBar;
			return new Pair<>("Deployment Name", row.label);
		});
		taskRunner.addItem(() -> {
			WidgetHolder row = createFieldRow(parent, "Endpoint",
					"Provide an Azure AI Endpoint key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>");
			endpointRow = row.composite;
			endpointLabel = row.label;
			endpointToolBar = row.toolBar;
			return new Pair<>("Endpoint", row.label);
		});
		deploymentNameText = createTextField(parent);
		endpointText = createTextField(parent);
		// If addItem defers the lambdas, deploymentNameRow is still null here and this call
		// returns without hiding anything.
		setFieldsVisible(false);
	}

	/**
	 * Creates a row with a label and an info toolbar whose tooltip shows {@code infoText}. The returned
	 * {@link WidgetHolder} exposes the row composite, the label, and the toolbar.
	 */
	private WidgetHolder createFieldRow(Composite parent, String text, String infoText) {
		Composite composite = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.withDefaultSpacing().spacing(0,0).numColumns(2)
				.margins(3, 3, 3, 0).build());
		Label label = new Label(composite, SWT.NONE);
		label.setText(text);
		ToolBar infoToolBar = (ToolBar) ToolBarFactory.TOOL_BAR.create(composite);
		infoToolBar.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER)
				.grab(false, false).build());
		SwtUtils.addInfoTooltip(infoToolBar, infoText, 200);
		return new WidgetHolder(composite, label, infoToolBar);
	}

	private Text createTextField(Composite parent) {
		Text inputField = (Text) ToolBarFactory.TEXT.create(parent);
		inputField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
				.grab(true, false).build());
		// Each inserted chunk passes through DateFormatter.normalize and then strip, so leading
		// and trailing whitespace of the normalized chunk never reaches the field.
		inputField.addVerifyListener(e -> e.text = DateFormatter.normalize(e.text).strip());
		return inputField;
	}

	public void setFieldsVisible(boolean visible) {
		if (deploymentNameRow == null) return;
		for (Control c : new Control[] {deploymentNameRow, endpointRow, deploymentNameText, endpointText}) {
			c.setVisible(visible);
			GridData gd = (GridData) c.getLayoutData();
			// Setting exclude makes the GridLayout leave no gap for a hidden control; no layout is
			// run here, so the change shows on the parent's next layout pass.
			gd.exclude = !visible;
		}
	}

	/**
	 * Calling this before the queued rows exist enables or disables only the two text fields.
	 */
	public void setControlsEnabled(boolean enabled) {
		if (deploymentNameText != null) {
			deploymentNameText.setEnabled(enabled);
		}
		if (endpointText != null) {
			endpointText.setEnabled(enabled);
		}
		if (deploymentNameLabel != null) {
			AiHelperUtils.applyDisabledForeground(new Control[]{deploymentNameLabel, endpointLabel},
					enabled);
		}
		if (deploymentNameToolBar != null) {
			deploymentNameToolBar.setEnabled(enabled);
		}
		if (endpointToolBar != null) {
			endpointToolBar.setEnabled(enabled);
		}
	}

	public void loadStoredValues() {
		if (deploymentNameText == null) return;
		// When settings are locked, both fields keep their current text, which is empty on a fresh
		// panel.
		if (!InstallPolicy.isSettingsLocked()) {
			AiSettings settings = AiSettings.getInstance();
			deploymentNameText.setText(settings.getAzureAiSettings().getDeploymentName());
			endpointText.setText(settings.getAzureAiSettings().getEndpoint());
		}
	}

	@Override
	public void loadApiKey() {
		AiSettings settings = AiSettings.getInstance();
		boolean enabled = !InstallPolicy.isSettingsLocked();
		// Always reads the Azure entry, whatever provider was passed in.
		apiKey = settings.getAzureAiSettings().getKey();
		if (apiKey.isSet() && enabled) {
			AiHelperUtils.bindTextWidget(apiKey, keyText);
		}
	}

	@Override
	public void bindValidator(ModelLister ml, ModelListener listener) {
		keyText.addModifyListener(e -> {
			String text = keyText.getText();
			// The key is not checked remotely; any non-blank key counts as valid
			listener.applyModels(text != null && !text.isBlank(), List.of());
		});
	}

	@Override
	public void validate(ModelLister ml, ModelListener listener) {
		// Runs synchronously on the caller's thread with no disposal check.
		String key = keyText.getText();
		listener.applyModels(key != null && !key.isBlank(), List.of());
	}

	public String getDeploymentName() {
		return deploymentNameText != null ? deploymentNameText.getText() : "";
	}

	public String getEndpoint() {
		return endpointText != null ? endpointText.getText() : "";
	}
}
