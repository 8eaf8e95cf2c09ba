/*
 * Builds one group per copied user inside a vertically scrolling body and keeps the per-stage
 * state beside it: textFields for validation, and passwords and customData keyed by stage for the
 * final read. Every text edit or radio change reruns validate, which shows the first problem found
 * in the message label and enables OK only when there is none. Own-database roles enter a stage's
 * model when their Assign button is clicked, roles of other databases at once. okPressed writes
 * each password and the chosen custom data into the models, so callers read finished UserEntry
 * models from stages.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.dialogs.BaseDialog;
import t3.utils.data.model.RoleEntry;
import t3.utils.data.model.UserEntry;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Dialog to paste copied users into a database. For each user (a stage) it asks the new name, a
 * password (passwords cannot be copied), whether to keep the copied custom data, and which of the
 * copied roles to assign; a role missing in the target database is created there. OK is enabled
 * once every enabled field is filled in; the result is in {@link #stages}.
 */
class PasteUsersDialog extends BaseDialog {

	/**
	 * Every text field of every stage, in creation order; validate checks only the enabled ones,
	 * so the disabled data field of the Copied choice never blocks OK.
	 */
	final List<Text> textFields = new ArrayList<>();
	/**
	 * One stage per copied user, in the copied order; package-visible so the listeners can reach
	 * every stage's model.
	 */
	final List<PastedUser> stages = new ArrayList<>();
	/**
	 * Null until the button bar exists; validate returns early while it is.
	 */
	Button okButton;
	private final RoleTarget roleTarget;
	/**
	 * Keyed by stage so okPressed finds each stage's password field; the LinkedHashMap keeps the
	 * stage order.
	 */
	private final Map<PastedUser, Text> passwords = new LinkedHashMap<>();
	private final Map<PastedUser, Text> customData = new LinkedHashMap<>();
	/**
	 * Created after all stages; validate updates it only while it exists and is not disposed.
	 */
	private Label message;

	/**
	 * @param source the commands of the server the users were copied from, or null
	 * @param target the commands of the server to paste into
	 * @param database the database to paste into
	 * @param copied the copied users
	 */
	PasteUsersDialog(Shell shell, AccessCommands source, AccessCommands target, String database, List<UserEntry> copied) {
		super(shell, "access.pasteUsersDialog", true);
		this.roleTarget = new RoleTarget(this, source, target, database, AccessCommands.RoleScope.DATABASE);
		for (UserEntry user : copied) {
			stages.add(new PastedUser(user, database));
		}
		setDialogTitle("Paste Users into " + database);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		ScrolledComposite scroll = new ScrolledComposite(area, SWT.V_SCROLL);
		GridData scrollData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// About 190 pixels per stage, capped at 480: one user gives 190, three give 480 instead of
		// 570, and the scroll bar covers the rest.
		scrollData.heightHint = Math.min(480, 190 * stages.size());
		scrollData.widthHint = 560;
		scroll.setLayoutData(scrollData);
		Composite body = new Composite(scroll, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		for (PastedUser stage : stages) {
			createStage(body, stage);
		}
		message = new Label(body, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		scroll.setContent(body);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		// The minimum size is the body's natural size, so with both expand flags the scroller
		// shows its bar once the content is taller than the viewport; it must be computed after
		// all stages and the message are added.
		scroll.setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return area;
	}

	private void createStage(Composite parent, PastedUser stage) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Copy of " + stage.source.getQualifiedName());
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		new Label(group, SWT.NONE).setText("User name:");
		Text name = new Text(group, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Set before any listener is added, so the initial text triggers neither the name listener
		// nor validate.
		name.setText(stage.source.getName());
		name.addModifyListener(new StageNameListener(this, stage, name));
		name.addModifyListener(e -> validate());
		textFields.add(name);

		new Label(group, SWT.NONE).setText("Password:");
		// Masked input; the field starts empty for every stage, so OK stays disabled until each
		// user has a password.
		Text password = new Text(group, SWT.BORDER | SWT.PASSWORD);
		password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		password.addModifyListener(e -> validate());
		textFields.add(password);
		passwords.put(stage, password);

		new Label(group, SWT.NONE).setText("Custom data:");
		Button copiedData = new Button(group, SWT.RADIO);
		copiedData.setText("Copied");
		// Copied is the initial choice, and the data field starts disabled to match it.
		copiedData.setSelection(true);
		Button ownData = new Button(group, SWT.RADIO);
		ownData.setText("Own (JSON):");
		new Label(group, SWT.NONE);
		Text dataText = new Text(group, SWT.BORDER);
		dataText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		dataText.setEnabled(false);
		// The copied custom data is shown as JSON so the Own choice starts from it; a user without
		// custom data starts blank, which fails validation as soon as Own is picked.
		if (stage.source.getCustomData() != null) {
			dataText.setText(stage.source.getCustomData().toJson());
		}
		dataText.addModifyListener(e -> validate());
		textFields.add(dataText);
		customData.put(stage, dataText);
		copiedData.addSelectionListener(new CopiedDataListener(roleTarget, copiedData, ownData, dataText, stage));
		// Listeners run in the order added, so this validate sees the field CopiedDataListener has
		// already disabled; the Own button does both steps in its single lambda below.
		copiedData.addListener(SWT.Selection, e -> validate());
		ownData.addListener(SWT.Selection, e -> {
			if (ownData.getSelection()) {
				copiedData.setSelection(false);
				dataText.setEnabled(true);
				stage.useCustomValue = Optional.of(true);
				stage.useDefaultValue = Optional.of(false);
				validate();
			}
		});

		Label rolesLabel = new Label(group, SWT.NONE);
		rolesLabel.setText("Roles:");
		rolesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		Composite roles = new Composite(group, SWT.NONE);
		roles.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout rolesLayout = new GridLayout(1, false);
		rolesLayout.marginWidth = 0;
		rolesLayout.marginHeight = 0;
		roles.setLayout(rolesLayout);
		if (stage.source.getRoles().isEmpty()) {
			new Label(roles, SWT.NONE).setText("No roles");
		}
		for (RoleEntry role : stage.source.getRoles()) {
			ToolBar toolBar = new ToolBar(roles, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
			ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			// Own-database roles wait for a click on Assign, while roles of any other database go
			// into the model right away with a disabled button that only shows them.
			if (role.getDatabase() != null && role.getDatabase().equals(stage.source.getDatabase())) {
				// A role of the user's own database is assigned in the target database, created
				// there first if missing.
				RoleEntry target = AccessCommands.copyRoleTo(role, roleTarget.context);
				item.setText("Assign role: " + target.getName());
				item.setImage(IconFactory.getImage(IconName.Add));
				item.addSelectionListener(new AssignRoleListener(roleTarget, target, stage, item, toolBar, roles));
				// Added after AssignRoleListener, so it runs after it and disables the button once
				// the stage's roles contain the target role, as RoleEntry equality decides.
				item.addListener(SWT.Selection, e -> item.setEnabled(!stage.getModel().getRoles().contains(target)));
			} else {
				// A role of another database is kept as it is.
				stage.getModel().getRoles().add(new RoleEntry(role));
				item.setText("Role: " + role.getQualifiedName());
				item.setImage(IconFactory.getImage(IconName.Role));
				item.setEnabled(false);
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button only exists after the super call; validating at once disables it while any
		// password is still blank.
		okButton = getButton(IDialogConstants.OK_ID);
		validate();
	}

	/** Enables OK when every enabled field is filled in and all custom data is JSON. */
	@Override
	protected void validate() {
		// Listeners may call this before OK exists or after it is disposed; nothing is checked
		// then.
		if (okButton == null || okButton.isDisposed()) {
			return;
		}
		String problem = null;
		// Blank means empty or whitespace only, so a password made of spaces is refused too.
		if (!textFields.stream().filter(Text::getEnabled).allMatch(text -> !StringUtils.isBlank(text.getText()))) {
			problem = "Fill in every field.";
		} else {
			// Each enabled data field must parse as a JSON document; when several fail, the
			// message names the last one checked, so invalid stages a and b report b.
			for (Map.Entry<PastedUser, Text> entry : customData.entrySet()) {
				if (entry.getValue().getEnabled()) {
					try {
						// Document.parse throws a runtime exception on text that is not a JSON
						// document, such as plain words; the parsed result is not kept.
						Document.parse(entry.getValue().getText());
					} catch (RuntimeException e) {
						problem = "The custom data of " + entry.getKey().getModel().getName() + " is not a JSON document.";
					}
				}
			}
		}
		if (message != null && !message.isDisposed()) {
			message.setText(problem == null ? "" : problem);
		}
		okButton.setEnabled(problem == null);
	}

	@Override
	protected void okPressed() {
		for (PastedUser stage : stages) {
			UserEntry model = stage.getModel();
			// getTextChars gives the password without creating a String; the model gets its own
			// copy and the widget's array is then zeroed.
			char[] password = passwords.get(stage).getTextChars();
			model.setPassword(Arrays.copyOf(password, password.length));
			Arrays.fill(password, '\0');
			// Own data is parsed from its field, text that validate already parsed before enabling
			// OK; the Copied choice reuses the source user's document.
			model.setCustomData(stage.isCustomValue() ? Document.parse(customData.get(stage).getText())
					: stage.source.getCustomData());
		}
		// Runs only after every model has been filled in.
		super.okPressed();
	}
}
