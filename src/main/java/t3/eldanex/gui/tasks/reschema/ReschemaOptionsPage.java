/*
 * A wizard page whose controls write straight back into its state: the spinner into the
 * ColumnLayout's weight, and the checkboxes into three boolean fields. The wizard passes in the
 * starting values and reads them afterwards through the getters. Nothing is copied when the page
 * closes, so the values reflect the last edit.
 */
package t3.eldanex.gui.tasks.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.layout.ColumnLayout;
import t3.utils.gui.wizard.TableView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Options page of the reschema wizards: how many documents are scanned (written into the given
 * {@link ColumnLayout}) and the three generation flags, preset by the wizard.
 */
public class ReschemaOptionsPage extends TableView {

	/**
	 * Shared with the wizard; the scan count is its weight, changed in place.
	 */
	private final ColumnLayout options;
	private boolean avoidNullValues;
	private boolean rangesPercentages;
	private boolean gaussianDistribution;

	public ReschemaOptionsPage(ColumnLayout options, boolean avoidNullValues, boolean rangesPercentages, boolean gaussianDistribution) {
		super("optionsPage");
		this.setTitle("Options");
		this.setDescription("Choose how documents are scanned and generated");
		this.options = options;
		this.avoidNullValues = avoidNullValues;
		this.rangesPercentages = rangesPercentages;
		this.gaussianDistribution = gaussianDistribution;
	}

	@Override
	protected void createPage(Composite container) {
		// Zero spacing lets the header sit flush against the body.
		container.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
		this.createHeader(container, this.getTitle(), this.getDescription());

		Composite body = new Composite(container, SWT.NONE);
		body.setLayout(GridLayoutBuilder.create().numColumns(2).margins(15, 15, 0, 6).build());
		body.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		new Label(body, SWT.NONE).setText("Documents to scan:");
		Spinner count = new Spinner(body, SWT.BORDER);
		// Starts at the current weight and allows 1 up to Integer.MAX_VALUE, with no decimal
		// digits, steps of 100 and pages of 1000.
		count.setValues(this.options.getWeight(), 1, Integer.MAX_VALUE, 0, 100, 1000);
		// Every edit writes the weight at once, so the ColumnLayout already holds the count when
		// the page is left.
		count.addModifyListener(e -> this.options.setWeight(count.getSelection()));

		// Each lambda sets the matching field, which the getters below return.
		this.createCheck(body, "Avoid null values", this.avoidNullValues, v -> this.avoidNullValues = v);
		this.createCheck(body, "Show ranges as percentages", this.rangesPercentages, v -> this.rangesPercentages = v);
		this.createCheck(body, "Gaussian distribution", this.gaussianDistribution, v -> this.gaussianDistribution = v);
	}

	private void createCheck(Composite parent, String text, boolean selected, java.util.function.Consumer<Boolean> onChange) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(text);
		check.setSelection(selected);
		// Spanning both columns puts each checkbox on its own row below the label and spinner.
		check.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		check.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onChange.accept(check.getSelection());
			}
		});
	}

	public ColumnLayout getOptions() { return this.options; }
	public boolean isAvoidNullValues() { return this.avoidNullValues; }
	public boolean isRangesPercentages() { return this.rangesPercentages; }
	public boolean isGaussianDistribution() { return this.gaussianDistribution; }
}
