package t3.utils.export.wizard.model;

import java.util.List;

/**
 * The model of the source dialog, where the user picks a connection and its databases (or the
 * whole server) to export: starts empty and is filled when the dialog is confirmed.
 */
public class ConnectionSourceModel extends ExportDataSource {

	public ConnectionSourceModel() {
		super(List.of());
	}
}
