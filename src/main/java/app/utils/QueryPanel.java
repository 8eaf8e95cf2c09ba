/*
 * Builds an SWT panel of text fields for the parts of a find query, and keeps the collation and
 * the active-cursor flag in plain fields beside them. Setters write into the widgets and getters
 * read straight from them, so the widgets hold the only copy of query, projection, sort, skip and
 * limit. With the options hidden, only the query field exists, and the absent parts read as "{}"
 * or 0. Every change of a field, including text put in by setQuery, runs onChange.
 */
package app.utils;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.model.Collation;

import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.swt.GridDataBuilder;
import t3.utils.validation.ValidationException;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The parts of a find query, each edited on its own: the query (filter) and, with the options
 * shown, projection, sort, skip and limit. Query, projection and sort are read in shell syntax;
 * those that cannot be read are listed by {@link #getErrors()}. The collation and whether the
 * cursor is kept active are held with the query.
 */
public class QueryPanel {

	private final Composite panel;

	private final Runnable onChange;

	/**
	 * Holds only the parts that were built: with the options hidden just QUERY is present, and
	 * get, set, getErrors and setReadOnly all rely on that.
	 */
	private final Map<QueryPart, Text> parts = new EnumMap<>(QueryPart.class);

	/**
	 * Skip and limit are always created together, so skipText being non-null means limitText is
	 * non-null too.
	 */
	private Text skipText;

	private Text limitText;

	private boolean activeCursor;

	private Collation collation;

	/**
	 * @param showOptions whether projection, sort, skip and limit are shown beside the query
	 * @param readOnly    whether the fields start read-only
	 * @param onChange    run after every change of a part
	 * @param background  the panel's background, or null
	 * @param onEnter     run when Enter is pressed in a field, or null
	 */
	public QueryPanel(Composite parent, boolean showOptions, boolean readOnly, Runnable onChange, Color background,
			Runnable onEnter) {
		this.onChange = onChange;
		panel = new Composite(parent, SWT.NONE);
		// Four columns: the query's label plus its three-column text fill the first row, then
		// projection with sort, and skip with limit, each pair as label and text, fill the next
		// two rows.
		panel.setLayout(GridLayoutBuilder.create().setNumColumns(4).build());
		panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
		// Set before any field is built, because each label copies the panel's background when it
		// is created.
		panel.setBackground(background);
		field(QueryPart.QUERY, 3, onEnter);
		if (showOptions) {
			field(QueryPart.PROJECTION, 1, onEnter);
			field(QueryPart.SORT, 1, onEnter);
			skipText = number("Skip", onEnter);
			limitText = number("Limit", onEnter);
		}
		setReadOnly(readOnly);
	}

	private Text text(String label, int span, Runnable onEnter) {
		Label name = new Label(panel, SWT.NONE);
		name.setText(label);
		name.setBackground(panel.getBackground());
		Text text = new Text(panel, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(span, 1).build());
		// SWT sends a modify event for programmatic setText as well as for typing, so onChange
		// also runs during setQuery and applySpec.
		text.addModifyListener(e -> {
			if (onChange != null) {
				onChange.run();
			}
		});
		if (onEnter != null) {
			// On a single-line Text, DefaultSelection is sent when the user presses Enter.
			text.addListener(SWT.DefaultSelection, e -> onEnter.run());
		}
		return text;
	}

	private void field(QueryPart part, int span, Runnable onEnter) {
		Text text = text(part.getDescription(), span, onEnter);
		// Every document field starts as "{}", so an untouched field parses as an empty document.
		text.setText("{}");
		parts.put(part, text);
	}

	private Text number(String label, Runnable onEnter) {
		Text text = text(label, 1, onEnter);
		// An insertion is refused unless every character is a digit, so pasting "12a" is rejected
		// whole and a minus sign can never be typed. A deletion carries empty text, which allMatch
		// accepts, so clearing still works.
		text.addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
		return text;
	}

	/** Puts a whole query into the panel; a skip or limit of 0 leaves its field empty. */
	public void setQuery(String query, String projection, String sort, int skip, int limit, boolean activeCursor,
			Collation collation) {
		set(QueryPart.QUERY, query);
		set(QueryPart.PROJECTION, projection);
		set(QueryPart.SORT, sort);
		if (skipText != null) {
			skipText.setText(skip > 0 ? String.valueOf(skip) : "");
		}
		if (limitText != null) {
			limitText.setText(limit > 0 ? String.valueOf(limit) : "");
		}
		this.activeCursor = activeCursor;
		this.collation = collation;
	}

	/** Puts a find query read from shell text into the panel; the active-cursor choice stays. */
	public void applySpec(NamespaceKey spec) {
		// Passes the panel's own activeCursor back in, so applying a spec leaves that choice as it
		// was. A missing projection or sort becomes "{}", and the spec's collation is turned into
		// a driver Collation through its JSON.
		setQuery(spec.getQueryText(), spec.hasProjection() ? spec.getProjection().toJson() : "{}",
				spec.hasSort() ? spec.getSort().toJson() : "{}", spec.getSkip(), spec.getLimit(), activeCursor,
				spec.getCollation() == null ? null : CollationMapper.toCollation(spec.getCollation().toJson()));
	}

	private void set(QueryPart part, String value) {
		Text text = parts.get(part);
		if (text != null) {
			// Null or blank becomes "{}", so a field never shows an empty document as empty text.
			text.setText(value == null || value.isBlank() ? "{}" : value);
		}
	}

	private String get(QueryPart part) {
		Text text = parts.get(part);
		return text == null ? "{}" : text.getText();
	}

	public String getQuery() {
		return get(QueryPart.QUERY);
	}

	public String getProjection() {
		return get(QueryPart.PROJECTION);
	}

	public String getSort() {
		return get(QueryPart.SORT);
	}

	public int getSkip() {
		// NumberUtils.toInt falls back to 0 for empty text or for digits too large for an int
		// ("99999999999" reads as 0), the same value setQuery writes as an empty field.
		return skipText == null ? 0 : NumberUtils.toInt(skipText.getText(), 0);
	}

	public int getLimit() {
		return limitText == null ? 0 : NumberUtils.toInt(limitText.getText(), 0);
	}

	public boolean isActiveCursor() {
		return activeCursor;
	}

	public Collation getCollation() {
		return collation;
	}

	/** The parts (query, projection, sort) that cannot be read, with why; empty when all can. */
	public Map<QueryPart, Object> getErrors() {
		Map<QueryPart, Object> errors = new EnumMap<>(QueryPart.class);
		// Only the parts present are checked, and each failure is stored under its part with the
		// exception message as the value.
		for (QueryPart part : parts.keySet()) {
			try {
				parse(get(part));
			} catch (ValidationException e) {
				errors.put(part, e.getMessage());
			}
		}
		return errors;
	}

	/** Reads a part of the query in shell syntax; blank text is an empty document. */
	public static Document parse(String text) throws ValidationException {
		// A new interpreter is made for each call, so nothing carries over from parsing one part
		// to the next.
		return new ShellInterpreter().parseDocument(text, true);
	}

	public void setReadOnly(boolean readOnly) {
		parts.values().forEach(t -> t.setEditable(!readOnly));
		if (skipText != null) {
			skipText.setEditable(!readOnly);
			limitText.setEditable(!readOnly);
		}
	}

	public void setEnabled(boolean enabled) {
		// Disabling the composite stops input to every field in it without changing whether they
		// are editable.
		panel.setEnabled(enabled);
	}
}
