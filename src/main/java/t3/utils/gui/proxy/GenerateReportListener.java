package t3.utils.gui.proxy;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class GenerateReportListener extends SelectionAdapter {
	/**
	 * Outer instance reference.
	 */
	final ConnectivityFailureDialog owner;

	/**
	 * Dialog board reference.
	 */
	final Composite composite;

	/**
	 * Create new instance with the provided owner.
	 *
	 * @param owner     Owner
	 * @param composite Dialog board reference
	 */
	GenerateReportListener(ConnectivityFailureDialog owner, Composite composite) {
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		try {
			ConnectivityReport.generateReport(composite.getShell(), owner.report);
		} catch (MalformedURLException | ExecutionException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
