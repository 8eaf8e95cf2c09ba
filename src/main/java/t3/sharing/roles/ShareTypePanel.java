package t3.sharing.roles;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.ConnectionRegistry;
import t3.sharing.ShareType;
import t3.sharing.SharedResource;
import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The user's own resources of one kind, each with a check box: the ones checked are copied into
 * the shared folder. MongoDB connections come from the connection store, SQL connections from
 * theirs; kinds whose store this page does not read list nothing.
 */
public class ShareTypePanel extends Composite {

	private final CheckboxTableViewer viewer;

	public ShareTypePanel(Composite parent, ShareType type) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().build());
		viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.V_SCROLL);
		viewer.getTable().setLayoutData(GridDataBuilder.create().grab(true, true).build());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SharedResource) element).getName();
			}
		});
		viewer.setInput(load(type));
	}

	private static List<SharedResource> load(ShareType type) {
		if (type == ShareType.MONGODB_CONNECTION) {
			return ConnectionRegistry.getInstance().getConnections().stream().map(SharedResource::of).toList();
		}
		if (type == ShareType.SQL_CONNECTION) {
			return SqlConnectionStore.getInstance().getConnections().stream()
					.map(ShareTypePanel::resource).toList();
		}
		return List.of();
	}

	private static SharedResource resource(SqlConnection sql) {
		return new SharedResource(sql.getId(), null, sql.getName(), ShareType.SQL_CONNECTION, sql, false);
	}

	/** The checked resources by id. */
	public Map<UUID, SharedResource> getSelectedResources() {
		Map<UUID, SharedResource> selected = new LinkedHashMap<>();
		for (Object checked : viewer.getCheckedElements()) {
			SharedResource resource = (SharedResource) checked;
			selected.put(resource.getId(), resource);
		}
		return selected;
	}
}
