/*
 * Builds an SWT tab that edits one stage of the controller's aggregation pipeline through an
 * operator combo, a template combo, Apply and Revert buttons and a body text. The constructor
 * resolves the stage, registers the tab with the controller, then loads the stage into the widgets
 * through cancelEditing and updateState. Edits stay in the widgets until applyChanges or
 * commitInput write them into the stage. updateControls compares the widgets with the stage to
 * enable Apply. The listener classes call back into the public methods, and the stage number saved
 * in the component state lets findStage find the stage again when the tab is recreated.
 */
package t3.eldanex.gui.aggregation;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * The tab of one aggregation stage: the stage operator (a combo whose last entry starts a custom
 * operator), a template combo, and the stage body, applied to the stage of the controller's
 * pipeline on request.
 */
public class AggregationPane extends Composite implements StatefulComponent {

	/** Last entry of the operator combo: picking it leaves a lone "$" to type a custom operator. */
	static final String CUSTOM_OPERATOR = "$...";

	/** Body given to a stage when the default template is chosen (the body of a new stage). */
	static final String DEFAULT_BODY = "{\n\n}";

	/**
	 * Both fields hold the same controller: builder is used to look up and select stages,
	 * pipelineEditor to mark the pipeline modified and refresh a stage.
	 */
	final AggregationController builder;
	final AggregationController pipelineEditor;
	final StageEntry stage;
	final AggregationStageTabType state;
	final Combo valueCombo;
	final Combo bookmarkCombo;
	final StyledText bodyText;
	final Label titleLabel;
	final Button applyButton;

	/** Operator combo entry under the pointer at the last press, -1 for none. */
	int focusedIndex = -1;

	/**
	 * Creates the tab; the arguments hold "parent" (Composite), "controller" (the aggregation
	 * editor) and "stage" (a StageEntry), or a saved "stageNum" in the state.
	 */
	public AggregationPane(AggregationStageTabType state, ArgumentMap map) {
		super((Composite) map.get("parent"), SWT.NONE);
		this.state = state;
		this.builder = (AggregationController) map.get("controller");
		this.pipelineEditor = builder;
		// The stage is resolved in this order: a StageEntry passed in the arguments, then the
		// saved stage number, then the controller's selected stage; it may still be null.
		this.stage = findStage(builder, state, map.get("stage"));
		// Registers this pane as the controller's stage tab, replacing any pane held there before.
		builder.stageTab = this;

		setLayout(new GridLayout(4, false));
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		valueCombo = new Combo(this, SWT.DROP_DOWN);
		// The copy is one slot longer, and its null last slot is filled below; with ten operators,
		// index 10 holds CUSTOM_OPERATOR.
		String[] items = Arrays.copyOf(AggregationController.STAGE_OPERATORS, AggregationController.STAGE_OPERATORS.length + 1);
		items[items.length - 1] = CUSTOM_OPERATOR;
		valueCombo.setItems(items);
		valueCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueCombo.addSelectionListener(new ValueEditorDollarAdapter(this));
		valueCombo.addKeyListener(new ReleaseEnterKeyListener(this));
		valueCombo.addMouseListener(new ValueEditorMouseAdapter(this));
		valueCombo.addMouseListener(new ValueEditorDoubleClickAdapter(this));
		valueCombo.addFocusListener(new PanelFocusListener(this));

		bookmarkCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		bookmarkCombo.setItems(DisplayMode.DEFAULT.toString(), DisplayMode.CUSTOM.toString(), DisplayMode.EMPTY.toString());
		bookmarkCombo.addSelectionListener(new BookmarkComboListener(this));

		applyButton = new Button(this, SWT.PUSH);
		applyButton.setText("Apply");
		applyButton.addSelectionListener(new TabApplyListener(this));

		Button revert = new Button(this, SWT.PUSH);
		revert.setText("Revert");
		revert.addListener(SWT.Selection, e -> {
			cancelEditing();
			updateControls();
		});

		bodyText = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		bodyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// Every change to the body re-evaluates whether Apply is enabled.
		bodyText.addModifyListener(e -> updateControls());
		Menu menu = new Menu(bodyText);
		menu.addMenuListener(new PanelMenuListener(this, menu));
		bodyText.setMenu(menu);

		// Loads the stage into the widgets before the title is set; updateState then also stores
		// the stage number.
		cancelEditing();
		updateState();
	}

	private static StageEntry findStage(AggregationController builder, ComponentState state, Object given) {
		if (given instanceof StageEntry) {
			return (StageEntry) given;
		}
		Object stageNum = state == null ? null : state.get("stageNum");
		if (stageNum instanceof Number) {
			// A saved number that no longer falls inside the stage list, for instance after stages
			// were deleted, falls through to the selected stage.
			int index = StageEntry.toIndex(((Number) stageNum).intValue());
			if (index >= 0 && index < builder.stages.size()) {
				return builder.stages.get(index);
			}
		}
		return builder.getSelectedStage();
	}

	/** Writes the operator and body shown into the stage, and marks the pipeline modified if they differ. */
	public void applyChanges() {
		if (stage == null || isDisposed()) {
			return;
		}
		String operator = normalizeOperator(valueCombo.getText());
		boolean changed = false;
		// Empty operator text leaves the stage's operator as it is.
		if (!operator.isEmpty() && !operator.equals(stage.getOperator())) {
			stage.setOperator(operator);
			changed = true;
		}
		if (!bodyText.getText().equals(stage.getSpecification())) {
			stage.setSpecification(bodyText.getText());
			changed = true;
		}
		// The controller is told only when the operator or the body really changed, so an
		// unchanged Apply leaves the pipeline unmodified.
		if (changed) {
			pipelineEditor.setModified(true);
			pipelineEditor.updateStage(stage.getIndex(), false);
		}
	}

	/** Shows the stage's number, name and enabled flag in the title and updates the controls. */
	public void updateState() {
		if (isDisposed()) {
			return;
		}
		titleLabel.setText(stage == null ? "No stage" : stage.describe(true));
		if (state != null && stage != null) {
			// Saving the number lets findStage restore this stage when the tab is rebuilt from its
			// state.
			state.put("stageNum", stage.getStageNum());
		}
		updateControls();
	}

	/** Drops the edits and shows the stage's operator and body again. */
	public void cancelEditing() {
		if (isDisposed()) {
			return;
		}
		// A stage without an operator shows an empty combo.
		valueCombo.setText(stage == null || stage.getOperator() == null ? "" : stage.getOperator());
		bodyText.setText(stage == null ? "" : stage.getSpecification());
		// Clears the combo entry that handleMouseDown remembered.
		focusedIndex = -1;
	}

	/** Takes the operator typed in the combo into the stage. */
	public void commitInput() {
		if (stage == null || valueCombo.isDisposed()) {
			return;
		}
		String operator = normalizeOperator(valueCombo.getText());
		// A lone "$", which is what picking CUSTOM_OPERATOR gives, is skipped so the user can go
		// on typing; an unchanged operator is skipped so the pipeline is not marked modified.
		if (operator.isEmpty() || operator.equals("$") || operator.equals(stage.getOperator())) {
			return;
		}
		stage.setOperator(operator);
		// Writes the normalized form back, so typing "match" shows "$match".
		valueCombo.setText(operator);
		pipelineEditor.setModified(true);
	}

	/** Ends the operator input: the stage list is updated and the body gets the focus. */
	public void finishInput() {
		if (stage != null) {
			pipelineEditor.updateStage(stage.getIndex(), false);
		}
		updateState();
		if (!bodyText.isDisposed()) {
			bodyText.setFocus();
		}
	}

	/** Applies a template by name: the default template restores the body of a new stage. */
	public void applyBookmark(String name) {
		if (stage == null) {
			return;
		}
		// Only the default template has an effect here; the other names just refresh the title and
		// controls.
		if (DisplayMode.DEFAULT.toString().equals(name)) {
			stage.setSpecification(DEFAULT_BODY);
			// Writing both the stage and the text keeps them equal, so Apply stays disabled after
			// a template.
			bodyText.setText(DEFAULT_BODY);
		}
		updateState();
	}

	/** A double click on the operator selects its whole text, for overtyping. */
	public void handleDoubleClick() {
		if (!valueCombo.isDisposed()) {
			// The point gives the range from 0 to the text length, which selects all of the text.
			valueCombo.setSelection(new Point(0, valueCombo.getText().length()));
		}
	}

	/** Remembers the operator entry selected when the combo was pressed. */
	public void handleMouseDown() {
		if (!valueCombo.isDisposed()) {
			focusedIndex = valueCombo.getSelectionIndex();
		}
	}

	/** Enables Apply only while the shown operator or body differ from the stage. */
	public void updateControls() {
		if (isDisposed() || applyButton.isDisposed()) {
			return;
		}
		// The operator is compared in its normalized form, with a null operator taken as "", so a
		// shown "match" equals a stage operator "$match" and does not enable Apply.
		boolean modified = stage != null
				&& (!normalizeOperator(valueCombo.getText()).equals(stage.getOperator() == null ? "" : stage.getOperator())
						|| !bodyText.getText().equals(stage.getSpecification()));
		applyButton.setEnabled(modified);
		// Without a stage the editors are disabled, since there is nothing to write into.
		bodyText.setEnabled(stage != null);
		valueCombo.setEnabled(stage != null);
	}

	/** Selects the stage in the pipeline and gives the body the focus. */
	public void activate() {
		if (isDisposed()) {
			return;
		}
		if (stage != null) {
			builder.selectStage(stage.getIndex());
		}
		bodyText.setFocus();
	}

	private static String normalizeOperator(String text) {
		String operator = text == null ? "" : text.trim();
		// Examples: "" gives "", "$..." gives "$", " match " gives "$match", and "$group" stays
		// "$group".
		if (operator.isEmpty() || operator.equals(CUSTOM_OPERATOR)) {
			return operator.isEmpty() ? "" : "$";
		}
		return operator.startsWith("$") ? operator : "$" + operator;
	}

	@Override
	public ComponentState getViewSettings() {
		return state;
	}

	/**
	 * Fills a stage context menu: running, showing a stage's input or output, adding, duplicating,
	 * deleting and moving stages, and copying or pasting the aggregate query. With a null stage only
	 * pipeline-wide entries are built. Stage numbers start at 1, so Move Up is enabled from stage 2
	 * and Move Down up to the second-to-last stage.
	 */
	static void populateMenu(Menu contextMenu, final AggregationController builder, final StageEntry stage) {
		// All entries are built by PipelinePreview.createContextMenu; this method only forwards
		// its arguments.
		PipelinePreview.createContextMenu(contextMenu, builder, stage);
	}
}
