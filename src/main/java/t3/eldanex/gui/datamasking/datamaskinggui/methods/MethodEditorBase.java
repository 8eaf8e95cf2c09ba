/*
 * Base of the technique editors. Subclass constructors add their settings rows; MaskingTabPanel
 * then calls init, which appends the optional example check box, the example label and the New
 * example button, then calls initListeners. The example is computed by writing the current
 * settings into a scratch MaskingConfig and masking a sample value of the matching type.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BooleanSubstitutionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMConfigurationInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FixedDateInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NegateBoolValInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RandomDateInfo;

/**
 * The editor of one technique's settings: a description, the settings in rows of label and
 * control, and (if asked for) a check box that shows an example value masked with the settings.
 * Subclasses read and write their technique's entry of the {@link MaskingConfig}.
 */
public class MethodEditorBase extends Composite implements PreviewEditor {

	/** The technique whose settings this edits. */
	protected InitialOperatorSelectionListener infoKey;

	protected MaskingController controller;

	protected final Label description;

	protected final RunnableAction resize;

	private final boolean withExample;

	Button toggle;

	/**
	 * State of the example check box; updateExample shows an example only while this is true.
	 */
	boolean selected;

	private Label example;

	public MethodEditorBase(Composite parent, RunnableAction resize, boolean withExample) {
		super(parent, SWT.NONE);
		this.resize = resize;
		this.withExample = withExample;
		setLayout(new GridLayout(2, false));
		description = new Label(this, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		data.widthHint = 320;
		description.setLayoutData(data);
	}

	/** Joins the editor to the controller once its settings controls are made. */
	void init(MaskingController controller) {
		// init must run after the subclass constructor: GridLayout places controls in creation
		// order, so the example rows end up below the settings, and initListeners uses the
		// subclass's fields.
		this.controller = controller;
		if (withExample) {
			toggle = new Button(this, SWT.CHECK);
			toggle.setText("Show an example");
			toggle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			toggle.addSelectionListener(new SelectionSyncListener(this));
			// Ticking or unticking the box recomputes the example at once.
			toggle.addListener(SWT.Selection, e -> updateExample());
			// The example has a row of its own and wraps, so the masked value shows in a narrow panel.
			example = new Label(this, SWT.WRAP);
			GridData exampleData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			exampleData.widthHint = 320;
			example.setLayoutData(exampleData);
			Button again = new Button(this, SWT.PUSH);
			again.setText("New example");
			again.addSelectionListener(new RefreshListener(this));
			// Both events redraw the example, so it follows every settings change and the
			// fixed-string field's focus loss.
			controller.on(MaskingTabEventType.METHOD_UPDATE, data -> updateExample());
			controller.on(MaskingTabEventType.EXAMPLE_UPDATE, data -> updateExample());
		}
		initListeners();
	}

	/** Writes the settings into the configuration and makes this technique its choice. */
	protected void writeTo(MaskingConfig config) {
		config.setSelected(infoKey);
	}

	/** Shows the settings of this technique from the configuration. */
	protected void readFrom(MaskingConfig config) {
	}

	/** Adds the listeners that tell the controller of changed settings, and the description. */
	protected void initListeners() {
	}

	/** Tells the panel that the settings changed; it writes them into the rule. */
	@Override
	public void apply() {
		controller.fire(MaskingTabEventType.METHOD_UPDATE, null);
	}

	@Override
	public void refresh() {
		updateExample();
	}

	public InitialOperatorSelectionListener getInfoKey() {
		return infoKey;
	}

	private void updateExample() {
		if (example == null || example.isDisposed()) {
			return;
		}
		String text = "";
		// With the box unticked or the editor hidden, the text becomes empty, which clears any
		// example shown earlier.
		if (selected && isVisible()) {
			// The settings go into a scratch config made from null, so the example never changes
			// the rule being edited. A PatternEditor writing an invalid pattern here still updates
			// its error label.
			MaskingConfig scratch = new MaskingConfig(null);
			writeTo(scratch);
			DMConfigurationInfo info = scratch.getInfos().get(infoKey);
			// The sample matches the technique's type: TRUE for the boolean techniques, the
			// current time for dates, 1234 for numeric ones, and a card-like number string for all
			// others.
			Object sample = sample(info);
			// A new Random is used on each redraw, so random techniques give a new result each
			// time.
			text = format(sample) + "  \u2192  " + format(info.mask(sample, new Random()));
		}
		// Layout and resize run only when the text has changed, so repeated events with the same
		// result cause no relayout.
		if (!text.equals(example.getText())) {
			example.setText(text);
			layout(true, true);
			resize.run();
		}
	}

	private static Object sample(DMConfigurationInfo info) {
		if (info instanceof BooleanSubstitutionInfo || info instanceof NegateBoolValInfo) {
			return Boolean.TRUE;
		} else if (info instanceof FixedDateInfo || info instanceof RandomDateInfo) {
			return new Date();
		} else if (info.getClass().getSimpleName().contains("Numeric")) {
			return 1234;
		}
		return "4111 2222 3333 4444";
	}

	private static String format(Object value) {
		// Dates are shown to the minute; anything else goes through String.valueOf, so null shows
		// as "null".
		return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value) : String.valueOf(value);
	}
}
