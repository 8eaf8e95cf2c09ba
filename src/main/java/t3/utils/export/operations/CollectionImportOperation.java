/*
 * A copy operation whose source is a collection named by a SourceRef. It adds a "source" entry to
 * the saved map, and read rebuilds it when CopyOperation.fromMap sees the type "collection".
 */
package t3.utils.export.operations;

import java.util.Map;

/**
 * Copies the documents of a collection ({@link SourceRef}) into the target.
 */
public class CollectionImportOperation extends CopyOperation {

	/**
	 * Type tag written by toMap and matched in CopyOperation.fromMap.
	 */
	static final String TYPE = "collection";

	private final SourceRef source;

	public CollectionImportOperation(TargetOptions target, SourceRef source) {
		super(target);
		this.source = source;
	}

	public SourceRef getSource() {
		return source;
	}

	@Override
	protected String getType() {
		return TYPE;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("source", source.toMap());
		return map;
	}

	/**
	 * The id is not read here; fromMap sets it afterwards. Non-map "target" or "source" entries
	 * fail with ClassCastException.
	 */
	static CollectionImportOperation read(Map<?, ?> map) {
		return new CollectionImportOperation(TargetOptions.fromMap((Map<?, ?>) map.get("target")),
				SourceRef.fromMap((Map<?, ?>) map.get("source")));
	}
}
