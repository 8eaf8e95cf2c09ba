/*
 * Composite that turns a find or aggregate query into mongo shell, Java or Python source text. The
 * caller sets the layout data, then calls initLanguageBar and initCodeArea. setQuery only marks
 * the text stale and updateCode writes it, while picking a language rewrites it at once. The
 * static code method builds the text, with helpers for the collection setup line, documents and
 * quoting.
 */
package app.eldanex.gui.codegen;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.query.model.AggregateQuery;
import app.utils.query.model.FindQuery;
import app.utils.query.model.RunnableQuery;

/**
 * Shows a query as code in the language picked in its language bar.
 */
public class QueryCodeView extends Composite {

	/** The languages the query can be written in. */
	public enum Language {
		/**
		 * The picker lists the languages in declaration order, because it selects them by ordinal.
		 */
		MONGO_SHELL("mongo shell"), JAVA("Java"), PYTHON("Python");

		private final String label;

		Language(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Shell mode writes BSON types in shell syntax for the shell text; relaxed mode gives plain
	 * JSON for the Document.parse calls in the Java text.
	 */
	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private final CodeViewContext context;

	private Combo languageBar;

	private StyledText codeArea;

	/**
	 * Must be set before initCodeArea, which applies it once when it makes the area.
	 */
	private Object codeLayoutData;

	private RunnableQuery query;

	private Language language = Language.MONGO_SHELL;

	/**
	 * Starts true so the first updateCode after the area exists fills it in.
	 */
	private boolean stale = true;

	public QueryCodeView(Composite parent, int style, CodeViewContext context) {
		super(parent, style);
		this.context = context;
	}

	public CodeViewContext getContext() {
		return context;
	}

	/** Layout data of the code area, given before it is made. */
	public void setCodeLayoutData(GridData data) {
		this.codeLayoutData = data;
	}

	/** Makes the language picker. */
	public void initLanguageBar() {
		languageBar = new Combo(this, SWT.READ_ONLY);
		for (Language each : Language.values()) {
			languageBar.add(each.toString());
		}
		// Works because the items were added in values() order, so each index equals the ordinal.
		languageBar.select(language.ordinal());
		// Maps the picked index back to a Language through the same ordering.
		languageBar.addListener(SWT.Selection, e -> setLanguage(Language.values()[languageBar.getSelectionIndex()]));
	}

	/** Makes the read-only area the code is shown in. */
	public void initCodeArea() {
		codeArea = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		codeArea.setFont(JFaceResources.getTextFont());
		codeArea.setLayoutData(codeLayoutData);
	}

	public void setQuery(RunnableQuery query) {
		this.query = query;
		// Only marks the text stale; the caller must call updateCode before the shown text
		// changes.
		markStale();
	}

	public void setLanguage(Language language) {
		this.language = language;
		markStale();
		// Unlike setQuery, this shows the change at once.
		updateCode();
	}

	/** The shown code no longer matches the query; the next {@link #updateCode()} writes it again. */
	public void markStale() {
		stale = true;
	}

	/** Writes the query's code into the code area when it is stale. */
	public void updateCode() {
		// Does nothing before initCodeArea or after disposal, and skips rewriting text that is
		// still current.
		if (codeArea == null || codeArea.isDisposed() || !stale) {
			return;
		}
		// A null query clears the area.
		codeArea.setText(query == null ? "" : code(query, language));
		stale = false;
	}

	public String getCode() {
		// Needs initCodeArea to have run; it returns what the area shows, even when that is stale.
		return codeArea.getText();
	}

	/** The query as code in the language. */
	public static String code(RunnableQuery query, Language language) {
		String collection = query.getCollection();
		// Aggregate queries take this branch, with each pipeline stage on its own indented line
		// and the stages joined by commas.
		if (query instanceof AggregateQuery aggregate) {
			List<Document> pipeline = aggregate.getPipeline();
			return switch (language) {
			case MONGO_SHELL -> "db.getCollection(" + quote(collection) + ").aggregate([\n"
					+ pipeline.stream().map(stage -> "    " + stage.toJson(SHELL)).collect(Collectors.joining(",\n")) + "\n])";
			case JAVA -> javaHead(query) + "List<Document> pipeline = List.of(\n"
					+ pipeline.stream().map(stage -> "        " + javaDoc(stage)).collect(Collectors.joining(",\n"))
					+ ");\nfor (Document document : collection.aggregate(pipeline)) {\n    System.out.println(document.toJson());\n}\n";
			case PYTHON -> pythonHead(query) + "pipeline = [\n"
					+ pipeline.stream().map(stage -> "    " + python(stage)).collect(Collectors.joining(",\n"))
					+ "\n]\nfor document in collection.aggregate(pipeline):\n    print(document)\n";
			};
		}
		// Every query that is not an AggregateQuery is treated as a FindQuery, so any other kind
		// fails this cast.
		FindQuery find = (FindQuery) query;
		// An empty projection or sort is left out, the same as a null one.
		boolean projected = find.getProjection() != null && !find.getProjection().isEmpty();
		boolean sorted = find.getSort() != null && !find.getSort().isEmpty();
		StringBuilder code = new StringBuilder();
		switch (language) {
		case MONGO_SHELL -> {
			// Builds a chain such as db.getCollection("c").find(filter).sort(sort).limit(10),
			// appending each optional call only when its value is set.
			code.append("db.getCollection(").append(quote(collection)).append(").find(").append(find.getFilter().toJson(SHELL));
			code.append(projected ? ", " + find.getProjection().toJson(SHELL) : "").append(')');
			code.append(sorted ? ".sort(" + find.getSort().toJson(SHELL) + ")" : "");
			// Skip and limit are written whenever they are non-null, zero included.
			code.append(find.getSkip() != null ? ".skip(" + find.getSkip() + ")" : "");
			code.append(find.getLimit() != null ? ".limit(" + find.getLimit() + ")" : "");
		}
		case JAVA -> {
			code.append(javaHead(query)).append("FindIterable<Document> result = collection.find(").append(javaDoc(find.getFilter())).append(')');
			code.append(projected ? "\n        .projection(" + javaDoc(find.getProjection()) + ")" : "");
			code.append(sorted ? "\n        .sort(" + javaDoc(find.getSort()) + ")" : "");
			code.append(find.getSkip() != null ? "\n        .skip(" + find.getSkip() + ")" : "");
			code.append(find.getLimit() != null ? "\n        .limit(" + find.getLimit() + ")" : "");
			code.append(";\nfor (Document document : result) {\n    System.out.println(document.toJson());\n}\n");
		}
		case PYTHON -> {
			code.append(pythonHead(query)).append("cursor = collection.find(").append(python(find.getFilter()));
			code.append(projected ? ", " + python(find.getProjection()) : "").append(')');
			// Sort keys become tuples in map order: a sort of age -1 gives .sort([("age", -1)]).
			code.append(sorted ? find.getSort().entrySet().stream().map(e -> "(" + quote(e.getKey()) + ", " + e.getValue() + ")")
					.collect(Collectors.joining(", ", ".sort([", "])")) : "");
			code.append(find.getSkip() != null ? ".skip(" + find.getSkip() + ")" : "");
			code.append(find.getLimit() != null ? ".limit(" + find.getLimit() + ")" : "");
			code.append("\nfor document in cursor:\n    print(document)\n");
		}
		}
		return code.toString();
	}

	private static String javaHead(RunnableQuery query) {
		// The Java text refers to a variable named client, which it does not declare.
		return "MongoCollection<Document> collection = client.getDatabase(" + quote(query.getDatabase())
				+ ").getCollection(" + quote(query.getCollection()) + ");\n";
	}

	private static String javaDoc(Document document) {
		// The document's relaxed JSON is escaped into a Java string literal and handed to
		// Document.parse.
		return "Document.parse(" + quote(document.toJson(RELAXED)) + ")";
	}

	private static String pythonHead(RunnableQuery query) {
		return "collection = client[" + quote(query.getDatabase()) + "][" + quote(query.getCollection()) + "]\n";
	}

	/** A value as Python (pymongo) writes it. */
	private static String python(Object value) {
		// The branch order matters: Map is checked before List and the fallback, so nested
		// documents become dicts, while numbers and other values fall through to String.valueOf.
		if (value == null) {
			return "None";
		}
		if (value instanceof Boolean b) {
			return b ? "True" : "False";
		}
		if (value instanceof String s) {
			return quote(s);
		}
		if (value instanceof ObjectId id) {
			return "ObjectId(" + quote(id.toHexString()) + ")";
		}
		if (value instanceof BsonRegularExpression regex) {
			return "re.compile(" + quote(regex.getPattern()) + ")";
		}
		if (value instanceof Map<?, ?> map) {
			return map.entrySet().stream().map(e -> quote(String.valueOf(e.getKey())) + ": " + python(e.getValue()))
					.collect(Collectors.joining(", ", "{", "}"));
		}
		if (value instanceof List<?> list) {
			return list.stream().map(QueryCodeView::python).collect(Collectors.joining(", ", "[", "]"));
		}
		return String.valueOf(value);
	}

	private static String quote(String text) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled: a"b becomes "a\"b".
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
