/*
 * Lists the collection names once, then pairs them: for each name ending in .files, the prefix
 * becomes a bucket only when the matching .chunks name is also present.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.DatabaseRef;

/**
 * The GridFS Buckets node of a database: one child per pair of {@code <bucket>.files} and {@code <bucket>.chunks} collections.
 */
public class BucketListNode extends LoadableNode<BucketNode> {

	public BucketListNode(DatabaseRef owner) {
		super(owner, "GridFS Buckets");
	}

	@Override
	protected List<BucketNode> fetch(MongoDatabase database) {
		List<BucketNode> result = new ArrayList<>();
		List<String> names = new ArrayList<>();
		database.listCollectionNames().into(names);
		for (String name : names) {
			if (name.endsWith(".files")) {
				// Example: "fs.files" gives bucket "fs", which is kept only if "fs.chunks" exists;
				// a lone "fs.files" adds nothing.
				String bucket = name.substring(0, name.length() - ".files".length());
				if (names.contains(bucket + ".chunks")) {
					result.add(new BucketNode(this, bucket));
				}
			}
		}
		// Sorting by lower-cased name puts the buckets in case-insensitive order.
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
