package t3.utils.connman.ai;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.DateFormatter;
import app.utils.FeatureFlags2;
import t3.utils.ai.crypto.ConfigChange;
import t3.utils.policy.InstallPolicy;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.eldanex.gui.chatGPT.ChatColors;
import t3.utils.ad.store.AiSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.proxy.AbstractSettingsPage;
import t3.utils.gui.proxy.NoticePanel;
import t3.utils.gui.proxy.NoticeSeverityLevel;
import t3.utils.gui.theming.Theme;

public class ApiKeyPanel extends Composite {
	private final boolean revealDisabled = InstallPolicy.isRevealPasswordDisabled();
	private final char placeholderChar = '\u0000';
	final char maskChar;
	protected ConfigChange apiKey;
	protected Text keyText;
	protected ToolItem revealItem;
	protected String hintText = "Passwords are encrypted for storage.";
	protected Composite keyParent;
	protected Link link;
	protected Label headerLabel;
	protected ToolBar infoToolBar;
	protected Composite infoRow;
	protected AiProvider provider;
	private final boolean showHeader;
	private Color normalBackground;
	boolean keyInvalid;
	Runnable pendingValidation;
	Composite invalidKeyTip;
	private Link tipLink;
	private Listener dismissFilter;
	AbstractSettingsPage taskRunner;

	public ApiKeyPanel(Composite parent, AbstractSettingsPage taskRunner, AiProvider provider) {
		this(parent, taskRunner, provider, true);
	}

	public ApiKeyPanel(Composite parent, AbstractSettingsPage taskRunner,
					   AiProvider provider, boolean showHeader) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.withDefaultSpacing().spacing(0,0).build());
		this.provider = provider;
		this.taskRunner = taskRunner;
		this.showHeader = showHeader;
		if (Platform2.isMac() || Platform2.isWindows()) {
			maskChar = '\u25cf';
		} else {
			maskChar = '*';
		}
		init();
	}

	protected void init() {
		if (revealDisabled) {
			hintText = "The option to reveal passwords has been disabled in this installation.\n\n" + hintText;
		}
		buildKeyField(this);
	}

	protected void buildKeyField(Composite parent) {
		addHeader(parent, "API Key");
	}

	protected void addHeader(Composite parent, String text) {
		keyParent = parent;
		if (showHeader) {
			taskRunner.addItem(() -> {
				Composite header = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.withDefaultSpacing().spacing(0,0)
						.numColumns(2).margins(3, 3, 3, 10).build());
				headerLabel = new Label(header, SWT.NONE);
				headerLabel.setText(text);
				infoToolBar = SwtUtils.createInfoToolBar(header, hintText, 200);
				return new Pair<>(text, headerLabel);
			});
		}
		createKeyInput(parent);
		addRevealListener(revealItem, keyText);
	}

	public void createKeyInput(Composite parent) {
		Composite keyRow = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.withDefaultSpacing().spacing(5,0)
				.numColumns(2).build());

		keyText = (Text) ToolBarFactory.PASSWORD.create(keyRow);
		keyText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		normalBackground = Theme.getColor(
				"primary-background", keyText.getBackground());
		keyText.addVerifyListener(e -> e.text = DateFormatter.normalize(e.text).strip());

		ToolBar toolBar = (ToolBar) ToolBarFactory.TOOL_BAR.create(keyRow);
		toolBar.setLayoutData(GridDataBuilder.fill().align(SWT.RIGHT,SWT.CENTER)
				.build());
		revealItem = new ToolItem(toolBar, SWT.PUSH);
		revealItem.setImage(IconFactory.getImage(IconName.ShowPassword));
	}

	protected void addRevealListener(ToolItem revealItem, Text keyText) {
		revealItem.addSelectionListener(
				new PasswordVisibilityToggle(this, keyText, revealItem));

		if (revealDisabled) {
			revealItem.setEnabled(false);
		}
	}

	protected void addLink(String href, String text) {
		Composite finalParent = AiHelperUtils.createFillComposite(keyParent,
			GridLayoutBuilder.withDefaultSpacing().margins(3, 3, 3, 10).build());
		taskRunner.addItem(() -> {
			link = new Link(finalParent, SWT.WRAP);
			link.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
			link.addSelectionListener(new LinkLauncher(this, href));
			link.setText(text);
			applySmallFont(link);
			return new Pair<>(text, link);
		});
	}

	public void applySmallFont(Link link) {
		//create a new font from default font data that is smaller
		FontData[] currentFontData = getFont().getFontData();
		if (currentFontData.length > 0) {
			int fontHeight = currentFontData[0].getHeight();
			if (Platform2.isMac()) {
				fontHeight -= 3;
			} else {
				fontHeight -= 1;
			}
			Font smallerFont = new Font(Display.getDefault(), currentFontData[0].getName(), fontHeight, SWT.NORMAL);
			addDisposeListener(e -> smallerFont.dispose());
			link.setFont(smallerFont);
		}
	}

	protected Composite addInfoRow(Composite parent, String text, GridData gd) {
		Composite infoPanel = new Composite(parent, SWT.NONE);
		infoPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().build());
		infoPanel.setLayoutData(gd);
		NoticePanel infoWidget = new NoticePanel(infoPanel, text,
				NoticeSeverityLevel.INFO);
		taskRunner.addItem(infoWidget::getTextAndLink);
		return infoPanel;
	}

	protected void addNotificationInfo() {
		GridData gd = GridDataBuilder.fill().grab(true, false)
				.span(AiProvider.AZUREAI.equals(provider) ? 2 : 1, 1).build();
		infoRow = addInfoRow(keyParent, provider.getNotificationInfo(), gd);
	}

	public void loadApiKey() {
		AiSettings settings = AiSettings.getInstance();
		boolean enabled = !InstallPolicy.isSettingsLocked();
		if (provider.equals(AiProvider.OPENAI)) {
			apiKey = settings.getOpenAiSettings().getKey();
		}
		if (provider.equals(AiProvider.CLAUDEAI)) {
			apiKey = settings.getClaudeAiSettings().getKey();
		}
		if (apiKey.isSet() && enabled) {
			AiHelperUtils.bindTextWidget(apiKey, keyText);
		}
	}

	public void setFieldsEnabled(boolean value) {
		Control[] controls = {keyText};
		ToolItem[] toolItems = {revealItem};
		AiHelperUtils.setControlsEnabled(controls, value);
		AiHelperUtils.setItemsEnabled(toolItems, value);
		if (revealDisabled) {
			revealItem.setEnabled(false);
		}
		if (headerLabel != null) {
			AiHelperUtils.applyDisabledForeground(new Control[]{headerLabel},
					value);
		}
		updateRevealState();
	}

	protected void updateRevealState() {
		boolean revealLocked = InstallPolicy.isSettingsLocked()
				|| FeatureFlags2.getInstance().isRestricted();
		if (infoToolBar != null) infoToolBar.setEnabled(!revealLocked);
		layout(true, true);
	}

	public Text getKeyText() {
		return keyText;
	}

	public void bindValidator(ModelLister ml, ModelListener listener) {
		keyText.addModifyListener(e -> {
			keyText.setBackground(normalBackground);
			keyInvalid = false;
			hideInvalidKeyTip();
			listener.onSettingsChanged();
			// Restart the pending validation so it only runs once typing pauses
			if (pendingValidation != null) {
				Display.getCurrent().timerExec(-1, pendingValidation);
			}
			pendingValidation = () -> validate(ml, listener);
			Display.getCurrent().timerExec(300, pendingValidation);
		});
		keyText.addFocusListener(new ProviderFocusAdapter(this, ml, listener));
		keyText.addMouseTrackListener(new KeyTipTrackListener(this));
	}
	public void validate(ModelLister ml, ModelListener listener) {
		// due 300 ms after typing: the page may have closed meanwhile
		if (SwtUtils.isDisposed(keyText)) {
			return;
		}
		String key = keyText.getText();
		if (key == null || key.isBlank()) {
			keyText.setBackground(normalBackground);
			keyInvalid = false;
			listener.applyModels(false, List.of());
			return;
		}

		new Thread(() -> {
			try {
				List models = ml.listModels(provider, key);
				SwtUtils.asyncExec(() -> {
					if (SwtUtils.isDisposed(keyText)) {
						return;
					}
					keyText.setBackground(normalBackground);
					keyInvalid = false;
					listener.applyModels(true, models);
				});
			} catch (Exception e) {
				SwtUtils.asyncExec(() -> {
					if (SwtUtils.isDisposed(keyText)) {
						return;
					}
					keyText.setBackground(ChatColors.errorBackground());
					keyInvalid = true;
					listener.applyModels(false, List.of());
				});
			}
		}).start();
	}

	final void showInvalidKeyTip() {
		hideInvalidKeyTip();
		Point p = Display.getCurrent().getCursorLocation();
		invalidKeyTip = GridLayouts.createPopup(getShell(), p.x + SwtUtils.scale(10), p.y,
				200, 10, false);
		Label title = new Label(invalidKeyTip, SWT.NONE);
		title.setText("Invalid API Key");
		title.setBackground(invalidKeyTip.getBackground());
		FontData[] fd = invalidKeyTip.getFont().getFontData();
		Font bold = new Font(Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
		title.setFont(bold);
		title.addDisposeListener(ev -> bold.dispose());
		String body = "Provide an " + provider.getProviderName() + " API key which can be generated <a href=\""
				+ provider.getApiUrl() + "\">here</a>.";
		tipLink = new Link(invalidKeyTip, SWT.WRAP);
		tipLink.setText(body);
		tipLink.setBackground(invalidKeyTip.getBackground());
		tipLink.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL)
				.hint(200, -1).grab(true, false).build());
		tipLink.addSelectionListener(new LinkSelectionListener(this));
		invalidKeyTip.pack();
		invalidKeyTip.setVisible(true);
		// Dismiss on a mouse click or focus change anywhere while the cursor is outside the tip.
		dismissFilter = ev -> {
			if (invalidKeyTip == null || invalidKeyTip.isDisposed()) {
				return;
			}
			if (!isCursorInTip()) hideInvalidKeyTip();
		};
		Display.getCurrent().addFilter(SWT.MouseDown, dismissFilter);
		Display.getCurrent().addFilter(SWT.FocusIn, dismissFilter);
	}

	final boolean isCursorInTip() {
		Control c = Display.getCurrent().getCursorControl();
		return c == invalidKeyTip
				|| (c != null && c.getParent() == invalidKeyTip);
	}

	final void hideInvalidKeyTip() {
		if (dismissFilter != null) {
			Display.getCurrent().removeFilter(SWT.MouseDown, dismissFilter);
			Display.getCurrent().removeFilter(SWT.FocusIn, dismissFilter);
			dismissFilter = null;
		}
		if (invalidKeyTip != null && !invalidKeyTip.isDisposed()) {
			invalidKeyTip.setVisible(false);
			invalidKeyTip.dispose();
		}
		invalidKeyTip = null;
		tipLink = null;
	}
}
