/*
 * Turns one comparison difference into a pair that can be viewed. fetchPair looks up the document
 * for one key in both collections. buildRecord converts both documents to trees, trims them to
 * chosen top-level fields if asked, and marks every node. DocComparer supplies the differing
 * dotted paths under the config. markChildren then walks both trees together, linking same-named
 * nodes as counterparts and marking each path as identical, differing or on one side only.
 */
package app.compare;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.sync.ui.DiffRecord;
import app.sync.ui.DocPair;
import app.utils.connman.Connection2;
import dbdoc.utils.document.CompositeField;
import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.compare.CollectionComparer;
import t3.compare.sync.diff.DiffEntry;
import t3.utils.document.compare.DocComparer;
import t3.utils.operations.ShellValueConverter;

/**
 * Reads the two documents of a difference again and builds the side-by-side record: each node
 * gets its {@link DiffKind} under the comparison's rules and is linked to its counterpart.
 */
public class PairBuilder {

	private final ComparisonConfig config;

	public PairBuilder(ComparisonConfig config) {
		this.config = config;
	}

	/** Finds the documents with the entry's match values on both servers. */
	public DocPair fetchPair(DiffEntry diff, Connection2 sourceConnection, Connection2 targetConnection) {
		// The source id is preferred; when only the target has the document, the target id is used
		// for both lookups. The cast means the id must be a Document of match values.
		Document key = (Document) (diff.getSourceId() != null ? diff.getSourceId() : diff.getTargetId());
		Document source = find(sourceConnection, config.getSourceConfig(), key);
		Document target = find(targetConnection, config.getTargetConfig(), key);
		FieldList match = config.getEffectiveMatchFields();
		// Key documents are built only for the sides that were found; a missing side keeps a null
		// key.
		return new DocPair(source, target, source == null ? null : CollectionComparer.keyDocument(source, match),
				target == null ? null : CollectionComparer.keyDocument(target, match));
	}

	private static Document find(Connection2 connection, CollectionConfig side, Document key) {
		MongoCollection<Document> coll = connection.getMongoDatabase(side.getDatabase()).getCollection(side.getCollection());
		// first() gives a single document even when the key matches several, and null when none
		// match.
		return coll.find(key).first();
	}

	/**
	 * Builds the trees of the pair. Only top-level fields matching {@code fieldFilter} are shown
	 * when it is not empty.
	 */
	public DiffRecord buildRecord(DocPair pair, DiffEntry diff, FieldList fieldFilter) {
		// Filtering happens before marking, so removed fields are neither linked nor marked.
		DocumentRoot source = filter(ShellValueConverter.toDocumentRoot(pair.getSource()), fieldFilter);
		DocumentRoot target = filter(ShellValueConverter.toDocumentRoot(pair.getTarget()), fieldFilter);
		DiffKind kind;
		// When both documents are missing, target is null too and markAll ignores it, so the
		// record is TARGET_ONLY with two null trees.
		if (source == null) {
			kind = DiffKind.TARGET_ONLY;
			markAll(target, kind);
		} else if (target == null) {
			kind = DiffKind.SOURCE_ONLY;
			markAll(source, kind);
		} else {
			// Compared on the full documents rather than the filtered trees, so a difference in a
			// hidden field still makes the record DIFFERING.
			List<String> differing = DocComparer.differingFields(pair.getSource(), pair.getTarget(), config);
			kind = differing.isEmpty() ? DiffKind.IDENTICAL : DiffKind.DIFFERING;
			source.setMatchMode(kind);
			target.setMatchMode(kind);
			link(source, target);
			// An empty prefix gives top-level paths such as "name"; nested calls pass "name." and
			// so on.
			markChildren(source, target, "", differing);
		}
		return new DiffRecord(diff, pair, source, target, kind);
	}

	private static DocumentRoot filter(DocumentRoot root, FieldList fieldFilter) {
		if (root != null && fieldFilter != null && !fieldFilter.isEmpty()) {
			// toArray takes a snapshot, so removing nodes does not disturb the loop.
			for (Object o : root.getChildren().toArray()) {
				DocumentEventListener node = (DocumentEventListener) o;
				if (!matchesAny(node.getName(), fieldFilter)) {
					root.remove(node);
				}
			}
		}
		return root;
	}

	private static boolean matchesAny(String path, FieldList fields) {
		for (FieldMatch fm : fields) {
			// Only top-level node names are tested here, since filter passes just the root's
			// children.
			if (DocComparer.matches(path, fm)) {
				return true;
			}
		}
		return false;
	}

	/** Marks the children of two counterpart nodes; {@code prefix} is their dotted path plus a dot. */
	static void markChildren(DocumentEventListener source, DocumentEventListener target, String prefix, List<String> differing) {
		for (Object o : source.getChildren()) {
			DocumentEventListener child = (DocumentEventListener) o;
			String path = prefix + child.getName();
			// A source child has a counterpart only when the target node is a composite with a
			// child of the same name.
			DocumentEventListener other = target instanceof CompositeField ? target.getChild(child.getName()) : null;
			if (other == null) {
				// For example, if the source alone has "tags" and "tags.0" is listed as differing,
				// the whole "tags" subtree becomes SOURCE_ONLY; otherwise it is IDENTICAL.
				markAll(child, concerns(path, differing) ? DiffKind.SOURCE_ONLY : DiffKind.IDENTICAL);
				continue;
			}
			link(child, other);
			DiffKind kind = concerns(path, differing) ? DiffKind.DIFFERING : DiffKind.IDENTICAL;
			child.setMatchMode(kind);
			other.setMatchMode(kind);
			// Recurses only when both nodes are composites; a composite facing a scalar marks both
			// whole subtrees with the pair's kind.
			if (child instanceof CompositeField && other instanceof CompositeField) {
				markChildren(child, other, path + ".", differing);
			} else {
				markAll(child, kind);
				markAll(other, kind);
			}
		}
		for (Object o : target.getChildren()) {
			DocumentEventListener child = (DocumentEventListener) o;
			// Target children still without a counterpart matched no source child of the same name
			// and are treated as target-only.
			if (child.counterpart() == null) {
				markAll(child, concerns(prefix + child.getName(), differing) ? DiffKind.TARGET_ONLY : DiffKind.IDENTICAL);
			}
		}
	}

	/** True when the path or a path below it differs. */
	private static boolean concerns(String path, List<String> differing) {
		for (String d : differing) {
			// The added dot keeps siblings apart: path "a" concerns "a" and "a.b" but not "ab".
			if (d.equals(path) || d.startsWith(path + ".")) {
				return true;
			}
		}
		return false;
	}

	private static void link(DocumentEventListener a, DocumentEventListener b) {
		// Linked both ways, so each node can reach its counterpart.
		a.setOrigin(b);
		b.setOrigin(a);
	}

	private static void markAll(DocumentEventListener node, DiffKind kind) {
		// Null is ignored, which covers a missing side in buildRecord.
		if (node == null) {
			return;
		}
		node.setMatchMode(kind);
		if (node instanceof CompositeField) {
			for (Object o : node.getChildren()) {
				markAll((DocumentEventListener) o, kind);
			}
		}
	}
}
