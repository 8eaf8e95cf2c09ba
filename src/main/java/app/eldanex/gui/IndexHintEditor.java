/*
 * Lets the user switch an index hint on, type it, and get it back as a string or a document. The
 * checkbox drives setHintEnabled, which gates the label, text and button; getErrorMessage checks
 * the text, while getHint only converts it. Enter in the text passes a valid key pattern to the
 * consumer, and the button fills the text from the supplier.
 */
package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.MongoHelper;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits an index hint: a checkbox turns the hint on, and the hint is either an index name or a key
 * pattern document (text starting with "{"). Laid out like {@link CollationOptionsComposite}, in
 * two columns whose widths can be shared with it.
 */
public class IndexHintEditor extends Composite {

	public final Button enableButton;
	private final Composite optionsHolder;
	private final Label hintLabel;
	private final Text hintText;
	private final Button currentButton;
	/**
	 * Read on each button click, so it gives the hint at that moment; a null supplier keeps the
	 * button disabled.
	 */
	private final Supplier<?> currentHintSupplier;
	/**
	 * May be null, in which case Enter does nothing.
	 */
	private final Consumer<Document> hintDocumentConsumer;

	/**
	 * @param currentHintSupplier gives the hint document currently set, or null when there is none to offer
	 * @param hintDocumentConsumer takes a key pattern confirmed with Enter
	 */
	@SuppressWarnings("unchecked")
	public IndexHintEditor(Composite parent, int style, Supplier currentHintSupplier, Consumer<Document> hintDocumentConsumer) {
		super(parent, style);
		this.currentHintSupplier = currentHintSupplier;
		this.hintDocumentConsumer = hintDocumentConsumer;
		// Two columns; the checkbox and the options holder span both, while the holder lays out
		// label and input side by side.
		setLayout(GridLayoutBuilder.create().margins(0, 8).columns(2).build());
		enableButton = t3.utils.swt.SwtUtils.createCheckbox(this);
		enableButton.setText("Use index hint");
		enableButton.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
		enableButton.addListener(SWT.Selection, e -> setHintEnabled(enableButton.getSelection()));

		optionsHolder = new Composite(this, SWT.NONE);
		optionsHolder.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
		optionsHolder.setLayout(GridLayoutBuilder.create().margins(20, 5).columns(2).build());
		hintLabel = new Label(optionsHolder, SWT.NONE);
		hintLabel.setText("Index name or key pattern:");
		hintText = new Text(optionsHolder, SWT.BORDER | SWT.SINGLE);
		hintText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		// Fires on Enter in the single-line text; only an enabled, valid key pattern is passed on,
		// never an index name.
		hintText.addListener(SWT.DefaultSelection, e -> {
			if (getErrorMessage() == null && hintDocumentConsumer != null) {
				Optional<BsonValue> hint = getHint();
				if (hint.isPresent() && hint.get() instanceof BsonDocument) {
					// Converted through JSON because the consumer takes a Document while getHint
					// yields a BsonDocument.
					hintDocumentConsumer.accept(Document.parse(((BsonDocument) hint.get()).toJson()));
				}
			}
		});
		// An empty filler in the first column, so the button sits under the text field.
		new Label(optionsHolder, SWT.NONE);
		currentButton = new Button(optionsHolder, SWT.PUSH);
		currentButton.setText("Use Current Hint");
		currentButton.addListener(SWT.Selection, e -> {
			Object current = currentHintSupplier == null ? null : currentHintSupplier.get();
			if (current instanceof Document) {
				Document document = (Document) current;
				// A document whose only key is $hint shows that value, so a hint of a_1 shows as
				// a_1; any other document shows as JSON, and a non-document is ignored.
				hintText.setText(document.size() == 1 && document.get("$hint") != null
						? document.get("$hint").toString() : document.toJson());
			}
		});
		// Starts off, so the text and button are disabled until the box is ticked or setValue is
		// called.
		setHintEnabled(false);
	}

	/** Turns the hint on or off; the text can be edited only while it is on. */
	public void setHintEnabled(boolean enabled) {
		enableButton.setSelection(enabled);
		hintLabel.setEnabled(enabled);
		hintText.setEnabled(enabled);
		// The button also needs a supplier, so without one it stays disabled even while the hint
		// is on.
		currentButton.setEnabled(enabled && currentHintSupplier != null);
	}

	/**
	 * Shows a hint and turns the hint on.
	 *
	 * @throws IndexHintException if the hint is neither an index name nor a key pattern
	 */
	public void setValue(BsonValue value) throws IndexHintException {
		if (value instanceof BsonString) {
			hintText.setText(((BsonString) value).getValue());
		}
		else if (value instanceof BsonDocument) {
			hintText.setText(((BsonDocument) value).toJson());
		}
		else {
			// Thrown before anything changes, so the text and checkbox keep their previous state;
			// a null value is named as null.
			throw new IndexHintException("The index hint has the unsupported type "
					+ (value == null ? "null" : value.getBsonType().name()));
		}
		setHintEnabled(true);
	}

	/** Returns why the hint entered cannot be used, or null when it can (or the hint is off). */
	public String getErrorMessage() {
		if (!enableButton.getSelection()) {
			return null;
		}
		String text = hintText.getText().trim();
		if (text.isEmpty()) {
			return "No index name or key pattern given";
		}
		// Only text starting with a brace is parsed; anything else, such as a_1, is accepted as an
		// index name.
		if (text.startsWith("{")) {
			try {
				BsonDocument.parse(text);
			}
			catch (RuntimeException e) {
				return "The key pattern is not a valid document: " + e.getMessage();
			}
		}
		return null;
	}

	/** Returns the hint entered (a string or a document), or nothing when the hint is off or empty. */
	public Optional<BsonValue> getHint() {
		String text = hintText.getText().trim();
		// The text is trimmed first, so whitespace-only text counts as empty.
		if (!enableButton.getSelection() || text.isEmpty()) {
			return Optional.empty();
		}
		return Optional.ofNullable(MongoHelper.toBsonValue(text));
	}

	/** Returns the widest label and the widest input, so several panels can share column widths. */
	public int[] computeColumnWidths() {
		int[] widths = new int[]{0, 0};
		// Each column takes the largest preferred width of its kind; the push button counts toward
		// neither column.
		for (Control control : optionsHolder.getChildren()) {
			if (control instanceof Label) {
				widths[0] = Math.max(widths[0], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			}
			else if (control instanceof Text) {
				widths[1] = Math.max(widths[1], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			}
		}
		return widths;
	}

	/** Expects at least two widths, as made by computeColumnWidths. */
	public void applyColumnWidths(int[] widths) {
		// Replaces each control's layout data, so the text's grab is set again here; the filler
		// label is a Label too and gets the label width, keeping the button under the text.
		for (Control control : optionsHolder.getChildren()) {
			if (control instanceof Label) {
				control.setLayoutData(GridDataBuilder.create().hint(widths[0], SWT.DEFAULT).build());
			}
			else if (control instanceof Text) {
				control.setLayoutData(GridDataBuilder.create().grab(true, false).hint(widths[1], SWT.DEFAULT).build());
			}
		}
		// Lays out all descendants again so the new width hints take effect.
		layout(true, true);
	}
}
