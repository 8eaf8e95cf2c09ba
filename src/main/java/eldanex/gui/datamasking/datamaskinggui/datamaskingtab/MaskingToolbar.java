package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.TaskRunner;
import t3.utils.swt.SwtUtils;

/**
 * The tab of one data masking unit: the table of its rules (field, method, settings) and an
 * editor to set the masking method of a field or remove it.
 */
class MaskingToolbar extends Composite {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** The methods offered, with the labels of their (up to two) settings. */
	private enum Method {
		ADD("Add numeric value", "Value", null, AddNumericValueInfo::new),
		SUBTRACT("Subtract numeric value", "Value", null, SubtractNumericValueInfo::new),
		NUMBER("Replace number with a fixed number", "Value", null, NumericSubstitutionInfo::new),
		FIXED_STRING("Replace string with a fixed string", "String", null, SubstitutionStringInfo::new),
		FIRST_CHARS("Show first characters only", "Characters shown", "Mask character", ShowFirstCharsInfo::new),
		LAST_CHARS("Show last characters only", "Characters shown", "Mask character", ShowLastCharsInfo::new),
		RANDOM_STRING("Random letters and digits", null, null, RandomStringInfo::new),
		REGEX("Replace regular expression matches", "Regular expression", "Replacement", RegexValueInfo::new),
		FIXED_DATE("Replace date with a fixed date", "Date (" + DATE_FORMAT + ")", null, FixedDateInfo::new),
		RANDOM_DATE("Random date in a range", "From (" + DATE_FORMAT + ")", "To (" + DATE_FORMAT + ")", RandomDateInfo::new),
		BOOLEAN("Replace boolean with a fixed value", "Value (true/false)", null, BooleanSubstitutionInfo::new),
		NEGATE("Negate booleans at random", "Randomness factor (%)", null, NegateBoolValInfo::new);

		final String label;
		final String first;
		final String second;
		final Supplier<DMConfigurationInfo> factory;

		Method(String label, String first, String second, Supplier<DMConfigurationInfo> factory) {
			this.label = label;
			this.first = first;
			this.second = second;
			this.factory = factory;
		}

		static Method of(DMConfigurationInfo info) {
			for (Method m : values()) {
				if (m.factory.get().getClass() == info.getClass()) {
					return m;
				}
			}
			return null;
		}
	}

	private final MaskingItem unit;

	private final DataMaskingTab tab;

	private final Table rulesTable;

	private final Combo fieldCombo;

	private final Combo methodCombo;

	private final Label firstLabel;

	private final Text firstText;

	private final Label secondLabel;

	private final Text secondText;

	MaskingToolbar(CTabFolder parent, MaskingItem unit, DataMaskingTab tab) {
		super(parent, SWT.NONE);
		this.unit = unit;
		this.tab = tab;
		setLayout(new GridLayout(2, false));

		Label title = new Label(this, SWT.NONE);
		title.setText(unit.getConfig().getDatabase() + "." + unit.getConfig().getCollection() + "  \u2192  "
				+ unit.getConfig().getTargetDatabase() + "." + unit.getConfig().getTargetCollection());
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		rulesTable = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		rulesTable.setHeaderVisible(true);
		rulesTable.setLinesVisible(true);
		rulesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (String[] c : new String[][] {{"Field", "220"}, {"Masking method", "260"}, {"Settings", "260"}}) {
			TableColumn column = new TableColumn(rulesTable, SWT.NONE);
			column.setText(c[0]);
			column.setWidth(Integer.parseInt(c[1]));
		}
		rulesTable.addListener(SWT.Selection, e -> showSelectedRule());

		new Label(this, SWT.NONE).setText("Field:");
		fieldCombo = new Combo(this, SWT.DROP_DOWN);
		fieldCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Method:");
		methodCombo = new Combo(this, SWT.READ_ONLY);
		for (Method m : Method.values()) {
			methodCombo.add(m.label);
		}
		methodCombo.select(0);
		methodCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		methodCombo.addListener(SWT.Selection, e -> updateSettingLabels());
		firstLabel = new Label(this, SWT.NONE);
		firstText = new Text(this, SWT.BORDER);
		firstText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		secondLabel = new Label(this, SWT.NONE);
		secondText = new Text(this, SWT.BORDER);
		secondText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		Button setButton = new Button(buttons, SWT.PUSH);
		setButton.setText("Set masking");
		setButton.addListener(SWT.Selection, e -> setRule());
		Button removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText("Remove masking");
		removeButton.addListener(SWT.Selection, e -> removeRule());

		updateSettingLabels();
		refresh();
		loadFields();
	}

	/**
	 * When the unit's fields are not known yet (e.g. a unit of a saved task), reads a sample of
	 * the source collection to offer them in the field list.
	 */
	private void loadFields() {
		Connection2 connection = tab.getSourceConnection();
		if (!unit.getRule().getFieldPaths().isEmpty() || connection == null || !connection.isConnected()) {
			return;
		}
		TaskRunner.loadItem(this, connection, unit.getConfig().getDatabase(), unit.getConfig().getCollection(),
				(session, sample) -> SwtUtils.runAsyncIfAlive(this, () -> {
					unit.bind(new MaskingRuleWrapper(session));
					refresh();
				}));
	}

	public MaskingItem getUnit() {
		return unit;
	}

	/** Shows the unit's current rules and known fields. */
	void refresh() {
		if (isDisposed()) {
			return;
		}
		rulesTable.removeAll();
		for (Map.Entry<String, DMConfigurationInfo> rule : unit.getRule().getRules().entrySet()) {
			TableItem item = new TableItem(rulesTable, SWT.NONE);
			Method m = Method.of(rule.getValue());
			item.setText(new String[] {rule.getKey(), m == null ? rule.getValue().getMethodName() : m.label, describe(rule.getValue())});
		}
		String text = fieldCombo.getText();
		List<String> fields = new ArrayList<>(unit.getRule().getFieldPaths());
		fieldCombo.setItems(fields.toArray(new String[0]));
		fieldCombo.setText(text);
	}

	private void updateSettingLabels() {
		Method m = Method.values()[Math.max(0, methodCombo.getSelectionIndex())];
		firstLabel.setText(m.first == null ? "" : m.first + ":");
		firstText.setEnabled(m.first != null);
		secondLabel.setText(m.second == null ? "" : m.second + ":");
		secondText.setEnabled(m.second != null);
		layout(true, true);
	}

	private void showSelectedRule() {
		int index = rulesTable.getSelectionIndex();
		if (index < 0) {
			return;
		}
		String field = rulesTable.getItem(index).getText(0);
		DMConfigurationInfo info = unit.getRule().getRule(field);
		fieldCombo.setText(field);
		Method m = Method.of(info);
		if (m != null) {
			methodCombo.select(m.ordinal());
		}
		updateSettingLabels();
		String[] values = settings(info);
		firstText.setText(values[0]);
		secondText.setText(values[1]);
	}

	private void setRule() {
		String field = fieldCombo.getText().trim();
		if (field.isEmpty()) {
			MessageBoxes.showError(getShell(), "Data masking", "Enter or choose the field to mask.");
			return;
		}
		Method m = Method.values()[Math.max(0, methodCombo.getSelectionIndex())];
		DMConfigurationInfo info = m.factory.get();
		try {
			apply(info, firstText.getText().trim(), secondText.getText().trim());
		} catch (NumberFormatException | ParseException e) {
			MessageBoxes.showError(getShell(), "Data masking", "The settings of the method are not valid: " + e.getMessage());
			return;
		}
		unit.getRule().setRule(field, info);
		changed();
	}

	private void removeRule() {
		String field = fieldCombo.getText().trim();
		if (unit.getRule().getRule(field) != null) {
			unit.getRule().setRule(field, null);
			changed();
		}
	}

	private void changed() {
		refresh();
		tab.job.notifyChanged();
	}

	private static void apply(DMConfigurationInfo info, String first, String second) throws ParseException {
		if (info instanceof AddNumericValueInfo) {
			((AddNumericValueInfo) info).setValue(Double.parseDouble(first));
		} else if (info instanceof SubtractNumericValueInfo) {
			((SubtractNumericValueInfo) info).setValue(Double.parseDouble(first));
		} else if (info instanceof NumericSubstitutionInfo) {
			((NumericSubstitutionInfo) info).setSubstitutionValue(Double.parseDouble(first));
		} else if (info instanceof SubstitutionStringInfo) {
			((SubstitutionStringInfo) info).setSubstitutionStringValue(first);
		} else if (info instanceof ShowFirstCharsInfo) {
			((ShowFirstCharsInfo) info).setCharCount(Integer.parseInt(first));
			((ShowFirstCharsInfo) info).setMaskCharacter(second.isEmpty() ? "*" : second);
		} else if (info instanceof ShowLastCharsInfo) {
			((ShowLastCharsInfo) info).setCharCount(Integer.parseInt(first));
			((ShowLastCharsInfo) info).setMaskCharacter(second.isEmpty() ? "*" : second);
		} else if (info instanceof RegexValueInfo) {
			java.util.regex.Pattern.compile(first);
			((RegexValueInfo) info).setRegex(first);
			((RegexValueInfo) info).setReplacement(second);
		} else if (info instanceof FixedDateInfo) {
			((FixedDateInfo) info).setDate(date(first));
		} else if (info instanceof RandomDateInfo) {
			((RandomDateInfo) info).setStartDate(date(first));
			((RandomDateInfo) info).setEndDate(date(second));
		} else if (info instanceof BooleanSubstitutionInfo) {
			((BooleanSubstitutionInfo) info).setSubstitutionValue(Boolean.parseBoolean(first));
		} else if (info instanceof NegateBoolValInfo) {
			int factor = first.isEmpty() ? 100 : Integer.parseInt(first);
			((NegateBoolValInfo) info).setRandomnessFactor(Math.max(0, Math.min(100, factor)));
		}
	}

	private static Date date(String text) throws ParseException {
		return new SimpleDateFormat(DATE_FORMAT).parse(text);
	}

	/** The two settings of the method as text, as the editor shows them. */
	private static String[] settings(DMConfigurationInfo info) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		if (info instanceof AddNumericValueInfo) {
			return new String[] {String.valueOf(((AddNumericValueInfo) info).getValue()), ""};
		} else if (info instanceof SubtractNumericValueInfo) {
			return new String[] {String.valueOf(((SubtractNumericValueInfo) info).getValue()), ""};
		} else if (info instanceof NumericSubstitutionInfo) {
			return new String[] {String.valueOf(((NumericSubstitutionInfo) info).getSubstitutionValue()), ""};
		} else if (info instanceof SubstitutionStringInfo) {
			return new String[] {((SubstitutionStringInfo) info).getSubstitutionStringValue(), ""};
		} else if (info instanceof ShowFirstCharsInfo) {
			return new String[] {String.valueOf(((ShowFirstCharsInfo) info).getCharCount()), ((ShowFirstCharsInfo) info).getMaskCharacter()};
		} else if (info instanceof ShowLastCharsInfo) {
			return new String[] {String.valueOf(((ShowLastCharsInfo) info).getCharCount()), ((ShowLastCharsInfo) info).getMaskCharacter()};
		} else if (info instanceof RegexValueInfo) {
			return new String[] {((RegexValueInfo) info).getRegex(), ((RegexValueInfo) info).getReplacement()};
		} else if (info instanceof FixedDateInfo) {
			return new String[] {format.format(((FixedDateInfo) info).getDate()), ""};
		} else if (info instanceof RandomDateInfo) {
			return new String[] {format.format(((RandomDateInfo) info).getStartDate()), format.format(((RandomDateInfo) info).getEndDate())};
		} else if (info instanceof BooleanSubstitutionInfo) {
			return new String[] {String.valueOf(((BooleanSubstitutionInfo) info).getSubstitutionValue()), ""};
		} else if (info instanceof NegateBoolValInfo) {
			return new String[] {String.valueOf(((NegateBoolValInfo) info).getRandomnessFactor()), ""};
		}
		return new String[] {"", ""};
	}

	private static String describe(DMConfigurationInfo info) {
		Method m = Method.of(info);
		String[] values = settings(info);
		if (m == null || m.first == null) {
			return "";
		}
		return m.first + ": " + values[0] + (m.second == null ? "" : ", " + m.second + ": " + values[1]);
	}
}
