package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.BaseDialog;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMConfigurationInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper;

/**
 * Edits the masking rules of one masking unit: for each field path (dotted, e.g.
 * "address.street") the masking technique applied to it. With OK the rules are written into the
 * unit and {@link #getResult()} gives them; with Cancel the unit is left as it was.
 */
public class MaskingEditorDialog extends BaseDialog {

	/** The techniques offered, by class name in the masking package. */
	private static final String[] METHODS = { "RandomStringInfo", "SubstitutionStringInfo", "ShowFirstCharsInfo",
			"ShowLastCharsInfo", "RegexValueInfo", "NumericSubstitutionInfo", "AddNumericValueInfo",
			"SubtractNumericValueInfo", "RandomDateInfo", "FixedDateInfo", "BooleanSubstitutionInfo",
			"NegateBoolValInfo" };

	private static final String NO_MASKING = "No masking";

	private final MaskingItem unit;

	private final Map<String, DMConfigurationInfo> rules = new LinkedHashMap<>();

	private final List<DMConfigurationInfo> methods = new ArrayList<>();

	private MaskingRuleWrapper result;

	private Table table;

	private Combo methodCombo;

	private Text fieldText;

	public MaskingEditorDialog(Shell parentShell, MaskingItem unit) {
		super(parentShell);
		this.unit = unit;
		MaskingRuleWrapper current = unit.getRule() == null ? new MaskingRuleWrapper() : unit.getRule();
		current.getFieldPaths().forEach(path -> rules.put(path, null));
		current.getRules().forEach((path, method) -> rules.put(path, method.copy()));
		for (String name : METHODS) {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("method", name);
			DMConfigurationInfo method = DMConfigurationInfo.fromMap(map);
			if (method != null) {
				methods.add(method);
			}
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Field masking");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));

		table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableData.widthHint = 520;
		tableData.heightHint = 260;
		table.setLayoutData(tableData);
		TableColumn fieldColumn = new TableColumn(table, SWT.LEFT);
		fieldColumn.setText("Field");
		fieldColumn.setWidth(260);
		TableColumn methodColumn = new TableColumn(table, SWT.LEFT);
		methodColumn.setText("Data masking technique");
		methodColumn.setWidth(240);
		table.addListener(SWT.Selection, e -> showSelectedMethod());

		new Label(area, SWT.NONE).setText("Technique:");
		methodCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		methodCombo.add(NO_MASKING);
		methods.forEach(method -> methodCombo.add(method.getMethodName()));
		methodCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		methodCombo.addListener(SWT.Selection, e -> applySelectedMethod());

		new Label(area, SWT.NONE).setText("Field:");
		fieldText = new Text(area, SWT.BORDER);
		fieldText.setMessage("Field path, e.g. address.street");
		fieldText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button addButton = new Button(area, SWT.PUSH);
		addButton.setText("Add field");
		addButton.addListener(SWT.Selection, e -> addField());

		refreshTable(null);
		return area;
	}

	private void refreshTable(String select) {
		table.removeAll();
		rules.forEach((path, method) -> {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { path, method == null ? NO_MASKING : method.getMethodName() });
			item.setData(path);
			if (path.equals(select)) {
				table.setSelection(item);
			}
		});
		showSelectedMethod();
	}

	private String selectedPath() {
		TableItem[] selection = table.getSelection();
		return selection.length == 0 ? null : (String) selection[0].getData();
	}

	private void showSelectedMethod() {
		String path = selectedPath();
		methodCombo.setEnabled(path != null);
		DMConfigurationInfo method = path == null ? null : rules.get(path);
		int index = 0;
		for (int i = 0; method != null && i < methods.size(); i++) {
			if (methods.get(i).getClass() == method.getClass()) {
				index = i + 1;
			}
		}
		methodCombo.select(index);
	}

	private void applySelectedMethod() {
		String path = selectedPath();
		if (path == null) {
			return;
		}
		int index = methodCombo.getSelectionIndex();
		DMConfigurationInfo current = rules.get(path);
		if (index <= 0) {
			rules.put(path, null);
		} else if (current == null || current.getClass() != methods.get(index - 1).getClass()) {
			rules.put(path, methods.get(index - 1).copy());
		}
		refreshTable(path);
	}

	private void addField() {
		String path = fieldText.getText().trim();
		if (path.isEmpty()) {
			return;
		}
		rules.putIfAbsent(path, null);
		fieldText.setText("");
		refreshTable(path);
	}

	@Override
	protected void okPressed() {
		MaskingRuleWrapper edited = unit.getRule() == null ? new MaskingRuleWrapper() : unit.getRule();
		new ArrayList<>(edited.getRules().keySet()).forEach(path -> edited.setRule(path, null));
		rules.forEach(edited::setRule);
		unit.bind(edited);
		result = edited;
		super.okPressed();
	}

	/** The edited rules once the dialog was closed with OK; empty otherwise. */
	public Optional<MaskingRuleWrapper> getResult() {
		return getReturnCode() == Window.OK ? Optional.ofNullable(result) : Optional.empty();
	}
}
