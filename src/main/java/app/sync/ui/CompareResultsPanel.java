/*
 * Lays out a two-column grid: the summary text and a Legend button on top, and a SyncViewContainer
 * spanning both columns below. On each Modify event from the sync view, the panel recomputes the
 * matched and mismatched counts from the differences still open and rewrites the text. The
 * ComparisonSummary object is updated in place.
 */
package app.sync.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.compare.ComparisonConfig;
import app.compare.ComparisonSummary;
import app.utils.connman.Connection2;
import t3.compare.sync.diff.DiffEntry;

/**
 * The result of comparing one collection pair: the counts, a legend, and the differences side by
 * side, from where they are synced.
 */
public class CompareResultsPanel extends Composite {

	private final SyncViewContainer syncView;

	@SuppressWarnings("unchecked")
	public CompareResultsPanel(Composite parent, ComparisonSummary summary, Connection2 sourceConnection, Connection2 targetConnection) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		ComparisonConfig config = summary.getConfig();
		Label counts = new Label(this, SWT.WRAP);
		counts.setText(describe(summary));
		counts.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button legend = new Button(this, SWT.PUSH);
		legend.setText("Legend");
		legend.addSelectionListener(new LegendListener(this));
		// The summary's records are cast to DiffEntry without a check, so the summary must hold
		// DiffEntry objects.
		syncView = new SyncViewContainer(this, SWT.NONE, config, sourceConnection, targetConnection, (List<DiffEntry>) summary.getRecords());
		syncView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Differences synced are equal now: the counts follow the differences still open.
		syncView.addListener(SWT.Modify, e -> {
			List<DiffEntry> open = syncView.getDifferences();
			// Nothing is recomputed while the open count equals the recorded mismatched count.
			if (open.size() != summary.getMismatched()) {
				// Target-only differences have no source document, so they are not subtracted from
				// the processed source count. Example: 100 processed and 5 open, 1 of them
				// target-only, gives 96 equal and 5 different.
				summary.setMatched(summary.getProcessed() - open.stream().filter(d -> d.getKind() != dbdoc.utils.document.DiffKind.TARGET_ONLY).count());
				summary.setMismatched(open.size());
				counts.setText(describe(summary));
				// Lays the panel out again because the wrapped label text may change height.
				layout();
			}
		});
	}

	private static String describe(ComparisonSummary summary) {
		ComparisonConfig config = summary.getConfig();
		return "Matched on " + config.getMatchFieldsText() + "; compared " + config.describeCompareFields() + ". Source documents: "
				+ summary.getProcessed() + ", equal: " + summary.getMatched() + ", different or missing: " + summary.getMismatched()
				+ (summary.isCancelled() ? " (cancelled)" : "");
	}

	public SyncViewContainer getSyncView() {
		return syncView;
	}
}
