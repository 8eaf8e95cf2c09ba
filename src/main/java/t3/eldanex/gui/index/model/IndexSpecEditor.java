/*
 * Turns the index held by an IndexEditor into what the driver needs to create it. The key tree
 * passes straight through. getOptions builds IndexOptions field by field from the editor's
 * getters, reads the weights from the raw options document, and turns the collation document into
 * a driver Collation through toCollation. Nothing is cached, so each call reflects the editor's
 * state at that moment.
 */
package t3.eldanex.gui.index.model;

import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;
import com.mongodb.client.model.IndexOptions;

import app.utils.CollationException;

/**
 * An index definition as the driver creates it: its key and its {@link IndexOptions}.
 */
public class IndexSpecEditor {

	private final IndexEditor index;

	public IndexSpecEditor(IndexEditor index) {
		this.index = index;
	}

	/** The key as a tree. */
	public IndexFields getKeys() {
		return index.getFields();
	}

	public boolean isHidden() {
		return index.isHidden();
	}

	/**
	 * The options to create the index with.
	 *
	 * @throws CollationException when the collation option is not a valid collation
	 */
	public IndexOptions getOptions() throws CollationException {
		Document o = index.getOptionsDocument();
		// A null or blank name is passed on as null, so the driver makes up the default name; any
		// other name is used as typed.
		IndexOptions options = new IndexOptions().name(index.getName() == null || index.getName().isBlank() ? null : index.getName()).background(index.isBackground())
				.unique(index.isUnique()).sparse(index.isSparse()).hidden(index.isHidden());
		// The TTL is set only when the editor has one; otherwise the option stays unset.
		if (index.getExpireAfterSeconds() != null) {
			options.expireAfter(index.getExpireAfterSeconds(), TimeUnit.SECONDS);
		}
		options.partialFilterExpression(index.getPartialFilterExpression());
		// The weights are read from the raw options document rather than from a getter; a missing
		// key gives null.
		options.weights(o.get("weights", Document.class));
		options.defaultLanguage(index.getLanguage());
		options.languageOverride(index.getLanguageOverride());
		options.textVersion(index.getIndexVersion());
		options.sphereVersion(index.getSphereVersion());
		options.bits(index.getBitPrecision());
		options.min(index.getLowerBound());
		options.max(index.getUpperBound());
		// A null collation leaves the option unset; a present one must convert, or getOptions
		// throws CollationException.
		if (index.getCollation() != null) {
			options.collation(toCollation(index.getCollation()));
		}
		return options;
	}

	/**
	 * Only keys that are present are copied, so absent ones keep the builder's defaults. A wrong
	 * value type (the getBoolean, getString or Number cast fails) or an unknown enum value
	 * (fromString or fromInt throws) lands in the catch. Example: {locale: "fr", strength: 7}
	 * fails in CollationStrength.fromInt and comes back as a CollationException carrying the JSON
	 * and the driver's message.
	 */
	private static Collation toCollation(Document c) throws CollationException {
		try {
			Collation.Builder b = Collation.builder().locale(c.getString("locale"));
			if (c.get("caseLevel") != null) {
				b.caseLevel(c.getBoolean("caseLevel"));
			}
			if (c.get("caseFirst") != null) {
				b.collationCaseFirst(CollationCaseFirst.fromString(c.getString("caseFirst")));
			}
			if (c.get("strength") != null) {
				b.collationStrength(CollationStrength.fromInt(((Number) c.get("strength")).intValue()));
			}
			if (c.get("numericOrdering") != null) {
				b.numericOrdering(c.getBoolean("numericOrdering"));
			}
			if (c.get("alternate") != null) {
				b.collationAlternate(CollationAlternate.fromString(c.getString("alternate")));
			}
			if (c.get("maxVariable") != null) {
				b.collationMaxVariable(CollationMaxVariable.fromString(c.getString("maxVariable")));
			}
			if (c.get("backwards") != null) {
				b.backwards(c.getBoolean("backwards"));
			}
			if (c.get("normalization") != null) {
				b.normalization(c.getBoolean("normalization"));
			}
			return b.build();
		} catch (RuntimeException e) {
			throw new CollationException("Invalid collation " + c.toJson() + ": " + e.getMessage());
		}
	}
}
