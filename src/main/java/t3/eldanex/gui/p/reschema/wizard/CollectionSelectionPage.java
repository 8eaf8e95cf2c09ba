/*
 * Wizard page that shows a connection tree and records the user's pick in the shared ReschemaModel
 * as a CollectionSelection of connection id, database name and collection name. createPage builds
 * the tree and routes its selection changes to onSelectionChanged. That method updates the model
 * and asks the wizard container to refresh its buttons, so isPageComplete is checked again.
 */
package t3.eldanex.gui.p.reschema.wizard;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import t3.eldanex.gui.tasks.CollectionSelection;
import app.utils.Platform2;
import t3.utils.gui.wizard.TableView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.tree.NamedEntity;

public class CollectionSelectionPage extends TableView {

	private final ReschemaModel model;
	private ConnectionTreePanel collectionView;

	public CollectionSelectionPage(ReschemaModel model) {
		super("collectionSelectionPage");
		this.setTitle("Select collection");
		this.setDescription("Choose a new collection from the connection tree");

		this.model = model;
	}

	@Override
	public void createPage(final Composite container) {
		this.getShell().setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
		container.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());

		this.createHeader(container, this.getTitle(), this.getDescription());

		Composite body = new Composite(container, SWT.NONE);
		body.setLayout(GridLayoutBuilder.create()
			.margins(15, 15, 0, 6).minSize(-1, 15).build());
		// Requested size is 650 by 300 on Linux and 600 by 300 elsewhere.
		body.setLayoutData(GridDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL)
			.grab(true, true)
			.size(Platform2.isLinux() ? 650 :  600, 300)
			.build());

		// The tree allows only a single selection and is opened on the model's connection.
		this.collectionView = new ConnectionTreePanel(
			body, false, SWT.SINGLE, (Consumer<IStructuredSelection>)this::onSelectionChanged, this.model.getConnection());
	}

	private void onSelectionChanged(IStructuredSelection selections) {
		// Each selected item overwrites the model in turn, so the last one wins; an empty
		// selection skips the loop and leaves the earlier choice in place.
		for (Object selected : selections.toList()) {
			if (selected instanceof NamedEntity) {
				NamedEntity entity = (NamedEntity)selected;
				this.model.setSelectedCollection(new CollectionSelection(
					entity.getConnection().getId(),
					entity.getDatabaseName(),
					entity.getName()
				));
			} else {
				// A selected item that is not a NamedEntity clears the choice, which keeps the
				// page incomplete.
				this.model.setSelectedCollection((CollectionSelection)null);
			}
		}

		this.getWizard().getContainer().updateButtons();
	}

	@Override
	public void refresh() {
		this.collectionView.reloadIfChanged();
	}

	@Override
	public boolean isPageComplete() {
		// The page counts as complete only while it is the current page and a collection is
		// chosen.
		return (this.model.getSelectedCollection() != null
			&& this.isCurrentPage()
			&& super.isPageComplete());
	}

	@Override
	public void dispose() {
		super.dispose();
		this.collectionView.dispose();
	}
}
