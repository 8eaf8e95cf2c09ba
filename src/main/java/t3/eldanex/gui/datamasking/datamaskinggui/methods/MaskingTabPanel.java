/*
 * Shows the masking technique of the element chosen in the tree and writes changes back to it. The
 * panel builds one editor per technique into a stack layout and shows the editor picked in the
 * combo. edit loads an element's method into every editor. apply runs on each METHOD_UPDATE the
 * editors fire and writes the chosen editor's settings back through controller.setMethod. The
 * loading flag stops that write-back while edit is loading.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.EditableControl;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMConfigurationInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;

/**
 * The technique of the rule chosen in the rule tree: the technique list and the editor of the
 * chosen technique's settings. Each change is written into the rule at once.
 */
public class MaskingTabPanel extends Composite implements EditableControl {

	private static final String NO_MASKING = "No masking";

	final MaskingController controller;

	private final Label fieldLabel;

	private final Combo techniqueCombo;

	private final Composite stack;

	private final StackLayout stackLayout = new StackLayout();

	private final Label none;

	/**
	 * One editor per technique, created once in the constructor and reused for every element.
	 */
	private final Map<InitialOperatorSelectionListener, MethodEditorBase> editors = new EnumMap<>(InitialOperatorSelectionListener.class);

	private MaskingElement edited;

	/** True while the settings of a rule are shown, when the editors' events change nothing. */
	private boolean loading;

	public MaskingTabPanel(Composite parent, MaskingController controller) {
		super(parent, SWT.NONE);
		this.controller = controller;
		setLayout(new GridLayout(2, false));
		fieldLabel = new Label(this, SWT.NONE);
		fieldLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(this, SWT.NONE).setText("Technique:");
		techniqueCombo = new Combo(this, SWT.READ_ONLY);
		// Index 0 is the no-masking entry and the techniques follow in enum order, so combo index
		// equals ordinal + 1; selectedKey and edit rely on this.
		techniqueCombo.add(NO_MASKING);
		for (InitialOperatorSelectionListener key : InitialOperatorSelectionListener.values()) {
			techniqueCombo.add(key.getLabel());
		}
		techniqueCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		techniqueCombo.addListener(SWT.Selection, e -> showEditor());
		techniqueCombo.addSelectionListener(new MethodUpdateListener(this));
		stack = new Composite(this, SWT.NONE);
		stack.setLayout(stackLayout);
		stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		none = new Label(stack, SWT.WRAP);
		none.setText("The field's values are copied as they are.");
		for (InitialOperatorSelectionListener key : InitialOperatorSelectionListener.values()) {
			MethodEditorBase editor = create(key);
			// init runs after the editor's constructor, once its settings controls exist, to add
			// the example row and the listeners.
			editor.init(controller);
			editors.put(key, editor);
		}
		// Setting field texts in edit fires modify listeners and therefore METHOD_UPDATE. Without
		// the loading check, those events would write half-loaded values into the rule.
		controller.on(MaskingTabEventType.METHOD_UPDATE, data -> {
			if (!loading) {
				apply();
			}
		});
		// Starts with no element: the prompt text is shown, "No masking" is selected and the plain
		// label is on top.
		edit(null);
	}

	private MethodEditorBase create(InitialOperatorSelectionListener key) {
		// Editors call this when their example text changes, so the whole panel lays itself out
		// again.
		RunnableAction resize = this::relayout;
		switch (key) {
			case MASK_ENTIRE_STRING_BY_FIXED_VALUE:
				return new FixedStringEditor(stack, resize);
			case SHOW_FIRST_CHARACTERS:
			case SHOW_LAST_CHARACTERS:
				return new ExampleEditor(stack, resize, key);
			case REPLACE_REGEX_MATCHES:
				return new PatternEditor(stack, resize);
			case SUBSTITUTE_NUMBER:
				return new NumberRangeEditor(stack, resize);
			case ADD_NUMERIC_VALUE:
			case SUBTRACT_NUMERIC_VALUE:
				return new DoubleEditor(stack, resize, key);
			case FIXED_DATE:
			case RANDOM_DATE:
				return new DateEditor(stack, resize, key);
			case SUBSTITUTE_BOOLEAN:
				return new BooleanEditor(stack, resize);
			case NEGATE_BOOLEAN_VALUE:
				return new RandomnessFactorEditor(stack, resize);
			// The remaining techniques get a base editor that has only a description and the
			// example row.
			default:
				MethodEditorBase plain = new MethodEditorBase(stack, resize, true);
				plain.infoKey = key;
				plain.description.setText("This method replaces each letter and digit of a string with a random "
						+ "one of the same kind; other characters stay.");
				return plain;
		}
	}

	private InitialOperatorSelectionListener selectedKey() {
		int index = techniqueCombo.getSelectionIndex();
		// Index 0, or -1 when nothing is selected, gives null, which means no masking; index 3
		// gives the technique with ordinal 2.
		return index <= 0 ? null : InitialOperatorSelectionListener.values()[index - 1];
	}

	private void showEditor() {
		InitialOperatorSelectionListener key = selectedKey();
		stackLayout.topControl = key == null ? none : editors.get(key);
		relayout();
	}

	private void relayout() {
		stack.layout(true, true);
		layout(true, true);
	}

	@Override
	public void edit(Object element) {
		loading = true;
		try {
			edited = (MaskingElement) element;
			fieldLabel.setText(edited == null ? "Choose a field in the tree." : "Field: " + edited.getPath());
			MaskingConfig config = new MaskingConfig(edited == null ? null : edited.getMethod());
			// Every editor reads the config, not only the chosen one, so switching technique in
			// the combo shows that technique's values from the same config.
			editors.values().forEach(editor -> editor.readFrom(config));
			// A config with no selection selects "No masking"; otherwise the index is ordinal + 1,
			// so ordinal 4 selects index 5.
			techniqueCombo.select(config.getSelected() == null ? 0 : config.getSelected().ordinal() + 1);
			showEditor();
		} finally {
			loading = false;
		}
	}

	@Override
	public void apply() {
		// Nothing is written when no element is chosen, or when setEditable(false) has disabled
		// the combo.
		if (edited == null || !techniqueCombo.isEnabled()) {
			return;
		}
		InitialOperatorSelectionListener key = selectedKey();
		DMConfigurationInfo method = null;
		if (key != null) {
			// The config starts from the rule's current method and only the chosen editor writes
			// into it; with "No masking" the method stays null.
			MaskingConfig config = new MaskingConfig(edited.getMethod());
			editors.get(key).writeTo(config);
			method = config.getSelectedInfo();
		}
		// setMethod is called only when the new method differs, by equals, from the current one.
		if (!Objects.equals(method, edited.getMethod())) {
			controller.setMethod(edited, method);
		}
	}

	@Override
	public void setEditable(boolean editable) {
		techniqueCombo.setEnabled(editable);
		editors.values().forEach(editor -> editor.setEnabled(editable));
	}
}
