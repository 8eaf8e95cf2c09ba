/*
 * Wizard page that builds a sample of merged output and shows it as text. createPage stacks a
 * loading message over a code editor, with the message on top. startMergePreview, which needs
 * createPage to have run, reads documents on a background thread and formats each as Mongo shell
 * JSON. It then brings the editor to the top on the UI thread. previewReady decides
 * isPageComplete, and cancelRequested lets performCancel stop the scan between documents.
 */
package t3.eldanex.gui.p.reschema.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.layout.ExportMode;
import t3.eldanex.gui.tasks.PreviewRequest;
import app.utils.NamedThread;
import app.utils.editor.EditorLanguage;
import app.utils.editor.widgets.CodeEditor;
import app.utils.connman.Connection2;
import dbdoc.utils.document.DocumentRoot;
import app.utils.export.ExportFormat;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.TableView;
import t3.utils.io.ScriptWriter;
import t3.utils.io.data.cursor.StreamCursor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class MergePreviewPage extends TableView {

	private ReschemaModel model;
	private Composite container;
	private CodeEditor previewView;
	/**
	 * Set once a sample has been shown and never reset here, so later runs keep the page complete.
	 */
	private boolean previewReady = false;
	/**
	 * The worker checks this before each document; performCancel sets it, and it is cleared when
	 * the worker obeys it or a new preview starts.
	 */
	private boolean cancelRequested = false;
	private StackLayout stack;

	protected MergePreviewPage(ReschemaModel model) {
		super("previewPage");
		this.setTitle("Merge preview");
		this.setDescription("Preview of the merged documents");
		this.model = model;
	}

	@Override
	protected void createPage(Composite container) {
		this.getShell().setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
		container.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());

		this.createHeader(container, this.getTitle(), this.getDescription());

		this.container = new Composite(container, SWT.NONE);
		this.stack = new StackLayout();
		this.container.setLayout(this.stack);
		this.container.setLayoutData(GridDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		Composite loadingView = new Composite(this.container, SWT.NONE);
		loadingView.setLayout(GridLayoutBuilder.create()
			.numColumns(1)
			.margins(0, 0, 0, 0)
			.spacing(0, 0)
			.build());
		loadingView.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());

		Label tipIcon = new Label(loadingView, SWT.NONE);
		tipIcon.setImage(IconFactory.get(IconName.Info));
		tipIcon.setLayoutData(GridDataBuilder.create()
			.alignment(SWT.CENTER, SWT.BOTTOM).grab(true, true).build());

		Label info = new Label(loadingView, SWT.NONE);
		info.setText("Scanning documents, please wait.");
		info.setLayoutData(GridDataBuilder.create()
			.alignment(SWT.CENTER, SWT.TOP).grab(true, true).build());

		this.previewView = new CodeEditor(
			this.container, SWT.NONE, EditorLanguage.JAVA_JSON, 1025);
		this.previewView.setLayoutData(GridDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		this.previewView.setLayout(GridLayoutBuilder.create()
			.spacing(10, 0)
			.build());
		// Under the grid layout the text fills the preview, whatever size the documents have.
		this.previewView.getViewer().getControl().setLayoutData(GridDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		this.stack.topControl = loadingView;
		this.container.layout();
	}

	public void startMergePreview() {
		Connection2 connection = this.model.getConnection();

		PreviewRequest request;
		// A PreviewRequest source is rebuilt from its map form and given the schema's fields. Any
		// other source gets a new request from the connection id, name, title and schema fields,
		// which needs a non-null connection.
		if (this.model.getSource() instanceof PreviewRequest) {
			request = (PreviewRequest)PreviewRequest.fromMap(this.model.getSource().toMap());
			request.setFields(this.model.getSchema().getFields());
		} else {
			request = new PreviewRequest(
				connection.getId(),
				this.model.getName(),
				this.model.getTitle(),
				this.model.getSchema().getFields()
			);
		}

		this.cancelRequested = false;
		// Export mode and count are read here, before the thread starts, and the worker captures
		// them.
		ExportMode exportMode = this.model.getOptions().getExportMode();
		int count = this.model.getOptions().getCount();
		Runnable function = () -> {
			// Generate sample
			StreamCursor cursor = request.export(connection, exportMode, count).cursor();
			List<String> result = new ArrayList<>();
			// At most five documents are taken: a cursor holding two yields two samples, and an
			// empty cursor yields an empty preview.
			while (cursor.hasNext() && result.size() < 5) {
				if (this.cancelRequested) {
					// The flag is cleared so a later preview is not stopped at once; returning
					// here leaves the loading view up and previewReady unchanged.
					this.cancelRequested = false;
					return;
				}
				DocumentRoot document = cursor.next();
				ScriptWriter writer = new ScriptWriter();
				String transformed = writer.format(ExportFormat.JSON_MONGO_SHELL).write(document).text;
				result.add(transformed);
			}

			// Show preview
			this.previewReady = true;
			SwtUtils.runOnUi(() -> {
				// The wizard may close during the scan, so a disposed container ends the update.
				if (SwtUtils.isDisposed(this.container)) return;

				// Samples are joined with a comma and a line break, so A, B and C become A, B and
				// C on separate lines with commas between them.
				this.previewView.setText(String.join(",\n", result));
				this.stack.topControl = this.previewView;
				this.container.layout();

				// Buttons are refreshed so canFinish sees previewReady.
				this.getWizard().getContainer().updateButtons();
			});
		};
		new NamedThread(function, "ReschemaTab::mergePreview").start();
	}

	@Override
	public boolean isPageComplete() {
		return this.previewReady;
	}

	@Override
	public boolean performCancel() {
		// Setting the flag makes a running scan stop before its next document.
		this.cancelRequested = true;
		return super.performCancel();
	}
}
