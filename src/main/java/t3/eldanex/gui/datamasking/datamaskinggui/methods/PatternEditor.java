/*
 * Edits the regex replacement technique: a pattern, its replacement, and a label for pattern
 * errors. writeTo checks that the pattern compiles before storing it and shows the error text in
 * the label. Both text fields fire METHOD_UPDATE on each edit.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.task.FormRows;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RegexValueInfo;

/** Editor of the regular expression whose matches are replaced, and their replacement. */
class PatternEditor extends MethodEditorBase {

	Text patternField;

	Text replacementField;

	/**
	 * Shows the last compile error; a valid pattern and readFrom both clear it.
	 */
	private final Label problem;

	PatternEditor(Composite parent, RunnableAction resize) {
		super(parent, resize, true);
		infoKey = InitialOperatorSelectionListener.REPLACE_REGEX_MATCHES;
		FormRows.addLabeledControl(this, "Pattern:", composite -> patternField = new Text(composite, SWT.BORDER));
		FormRows.addLabeledControl(this, "Replacement:", composite -> replacementField = new Text(composite, SWT.BORDER));
		problem = new Label(this, SWT.NONE);
		problem.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	/** A pattern that does not compile is not taken: the configuration keeps the one it had. */
	@Override
	protected void writeTo(MaskingConfig config) {
		super.writeTo(config);
		RegexValueInfo info = (RegexValueInfo) config.getInfos().get(infoKey);
		try {
			// Compiled only as a test; the compiled Pattern is not kept.
			Pattern.compile(patternField.getText());
			info.setRegex(patternField.getText());
			problem.setText("");
		} catch (PatternSyntaxException e) {
			// For example, "(\d+" has an unclosed group, so the label shows the description and
			// the regex entry keeps its earlier value.
			problem.setText("Not a valid pattern: " + e.getDescription());
		}
		// The replacement is stored even when the pattern was rejected.
		info.setReplacement(replacementField.getText());
	}

	@Override
	protected void readFrom(MaskingConfig config) {
		super.readFrom(config);
		RegexValueInfo info = (RegexValueInfo) config.getInfos().get(infoKey);
		patternField.setText(info.getRegex());
		replacementField.setText(info.getReplacement());
		// A newly loaded rule starts with no error message.
		problem.setText("");
	}

	@Override
	protected void initListeners() {
		patternField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		replacementField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		description.setText("This method replaces every match of the pattern (a Java regular expression) in each "
				+ "string with the replacement; $1, $2 ... stand for the pattern's groups.");
	}
}
