/*
 * Whenever the watched control gains focus, refreshes the builder of the PipelinePreview passed
 * in.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class HostFocusListener extends FocusAdapter {
	final PipelinePreview host;

	HostFocusListener(PipelinePreview host) {
		this.host = host;
	}

	@Override
	public void focusGained(FocusEvent e) {
		host.builder.refresh();
	}
}
