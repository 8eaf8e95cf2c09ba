/*
 * File-backed Collection2 holding a folder and a file name, saved as a map tagged "file" and
 * rebuilt by readMap. Equality and hashing use both strings, and toString shows the joined path.
 */
package app.utils.export;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A file a script unit writes its output to: a folder and a file name.
 */
public class TableViewController extends Collection2 {

	static final String TYPE = "file";

	// field names are referenced by the XStream aliases in ScriptJob.registerConverters
	private String aBi;
	private String bYr;

	/**
	 * @param folder the folder of the file
	 * @param fileName the name of the file in the folder
	 */
	public TableViewController(String folder, String fileName) {
		this.aBi = folder;
		this.bYr = fileName;
	}

	/** Splits a file path into its folder and file name. */
	public static TableViewController of(Path file) {
		Path parent = file.getParent();
		// A bare name has no parent, so the folder becomes the empty string; a root path has no
		// file name, so the name becomes empty.
		return new TableViewController(parent == null ? "" : parent.toString(), file.getFileName() == null ? "" : file.getFileName().toString());
	}

	public String getFolder() {
		return aBi;
	}

	public String getFileName() {
		return bYr;
	}

	public Path getPath() {
		// A null folder is read as empty, so the result is just the file name.
		return Paths.get(aBi == null ? "" : aBi, bYr);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public Map toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("type", TYPE);
		map.put("folder", aBi);
		map.put("fileName", bYr);
		return map;
	}

	static TableViewController readMap(Map map) {
		// A missing key gives a null field, and a value that is not a String throws
		// ClassCastException.
		return new TableViewController((String) map.get("folder"), (String) map.get("fileName"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TableViewController other = (TableViewController) o;
		return Objects.equals(aBi, other.aBi) && Objects.equals(bYr, other.bYr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(aBi, bYr);
	}

	@Override
	public String toString() {
		return getPath().toString();
	}
}
