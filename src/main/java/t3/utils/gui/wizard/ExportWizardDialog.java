package t3.utils.gui.wizard;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.model.ExportDataSource;
import t3.utils.export.wizard.model.types.ExportType;

/**
 * The export wizard for sources picked in the connection tree: one page that lists the sources
 * and lets the user pick the export format. Finish stores the format in the
 * {@link ExportDataSource}; the caller runs the export when the dialog returns OK.
 */
public class ExportWizardDialog extends WizardDialog {

	public ExportWizardDialog(Shell parentShell, ExportDataSource dataSource) {
		super(parentShell, new ExportWizard(dataSource));
	}

	static class ExportWizard extends WizardBase {

		private final ExportDataSource dataSource;
		private final FormatPage page;

		ExportWizard(ExportDataSource dataSource) {
			this.dataSource = dataSource;
			this.page = new FormatPage(dataSource);
			setWindowTitle("Export");
			addWizardPage(page);
		}

		@Override
		public boolean performFinish() {
			dataSource.setExportType(page.getSelectedType());
			return true;
		}
	}

	static class FormatPage extends WizardPage {

		private final ExportDataSource dataSource;
		private ExportType selectedType;

		FormatPage(ExportDataSource dataSource) {
			super("exportFormat", "Export", null);
			this.dataSource = dataSource;
			this.selectedType = dataSource.getExportType();
			setDescription("Choose the format to export the selected items to.");
		}

		ExportType getSelectedType() {
			return selectedType;
		}

		@Override
		public void createControl(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(1, false));

			new Label(panel, SWT.NONE).setText("Sources:");
			Table table = new Table(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
			GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
			tableData.heightHint = 120;
			table.setLayoutData(tableData);
			for (ExportSource source : (List<ExportSource>) dataSource.getSources()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(source.getSourceName() + ": " + source.getQualifiedLabel());
			}

			Group formats = new Group(panel, SWT.NONE);
			formats.setText("Format");
			formats.setLayout(new GridLayout(1, false));
			formats.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			for (ExportType type : ExportType.values()) {
				Button radio = new Button(formats, SWT.RADIO);
				radio.setText(type.getTitle());
				radio.setToolTipText(type.getDescription());
				radio.setSelection(type == selectedType);
				radio.addListener(SWT.Selection, e -> {
					if (radio.getSelection()) {
						selectedType = type;
					}
				});
			}
			setControl(panel);
			setPageComplete(!dataSource.getSources().isEmpty());
		}
	}
}
