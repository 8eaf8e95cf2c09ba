/*
 * Describes one unit of a script job: an export source, a script text, and a target container with
 * its path text. The unit keeps a source connection id and a SourceLabel derived from the source,
 * and setSource keeps all three in step. toMap and fromMap convert to and from the map layout
 * nested inside ScriptJob's map. exportTo resolves a directory and passes the result to every
 * registered listener.
 */
package t3.eldanex.gui.scriptjob;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSourceType;
import t3.utils.files.paths.PathResolver;

public class ScriptJobUnit {
	/**
	 * Stored under "version" in each unit map; fromMap reads ids and sources differently when this
	 * is 1.
	 */
	private static final int VERSION = 2;
	// field names are referenced by the XStream aliases in ScriptJob.registerConverters
	UUID abU;
	/**
	 * Connection id taken from the source. It is not written by toMap, because fromMap derives it
	 * again from the restored source.
	 */
	UUID Mx;

	String abV;
	String abW;
	SourceLabel abX;
	ExportSource aby;
	ScriptTarget abY;
	/**
	 * Receives the string form of each path produced by exportTo. The list is not part of the map
	 * form.
	 */
	private List<Consumer<String>> abZ = new ArrayList<>();
	private Integer aca;

	/**
	 * Used by fromMap. The source must not be null, since its connection id is read at once.
	 */
	private ScriptJobUnit(UUID id,
	                      String script, String targetFilePath, ExportSource source,
	                      Integer unitNumber, ScriptTarget target) {
		this.abU = id;
		this.Mx = source.getConnectionId();
		this.abV = script;
		this.abW = targetFilePath;
		this.aby = source;
		this.aca = unitNumber;
		this.abY = target;
		this.setSourceLabel(new SourceLabel(source));
	}

	/**
	 * Leaves the script, target path, target and unit number null until their setters are called.
	 */
	private ScriptJobUnit(UUID id, ExportSource source) {
		this.abU = id;
		this.Mx = source.getConnectionId();
		this.aby = source;
		this.setSourceLabel(new SourceLabel(source));
	}

	/**
	 * A null id is replaced with a random one, so each unit gets an id.
	 */
	public static ScriptJobUnit create(UUID id, ExportSource source) {
		return new ScriptJobUnit((null != id ? id : UUID.randomUUID()), source);
	}

	public UUID getId() {
		return abU;
	}

	public void setSourceLabel(SourceLabel sourceLabel) {
		this.abX = sourceLabel;
	}

	public Integer getUnitNumber() {
		return aca;
	}

	public void setUnitNumber(Integer unitNumber) {
		this.aca = unitNumber;
	}

	public SourceLabel getSourceLabel() {
		return abX;
	}

	public UUID getSourceId() {
		return Mx;
	}

	public void setSourceId(UUID sourceId) {
		this.Mx = sourceId;
	}

	public String getScript() {
		return abV;
	}

	public void setScript(String script) {
		this.abV = script;
	}

	public ExportSource getSource() {
		return aby;
	}

	public String getTargetFilePath() {
		return abW;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.abW = targetFilePath;
	}

	/**
	 * Updates the connection id and the label together with the source, so getSourceId and
	 * getSourceLabel always match it.
	 */
	public void setSource(ExportSource source) {
		this.aby = source;
		this.Mx = source.getConnectionId();
		this.setSourceLabel(new SourceLabel(source));
	}

	/**
	 * True only when a source is set and that source reports itself as defined.
	 */
	public boolean hasSource() {
		return null != aby && aby.isDefined();
	}

	public ScriptTarget getTarget() {
		return abY;
	}

	/**
	 * Overwrites the stored path text with the target's description, so the two stay consistent.
	 */
	public void setTarget(ScriptTarget target) {
		this.abY = target;
		this.abW = target.describe();
	}

	/**
	 * Builds a two-part text: the label of the source connection, or a placeholder if the registry
	 * has no connection with that id, and then the target's description. A target must be set.
	 */
	public String describe() {
		ConnectionInfo connectionInfo = (ConnectionInfo) ConnectionRegistry.getInstance().findConnection(getSourceId());
		StringBuilder builder = new StringBuilder();
		builder.append("Source connection (MongoDB):\n\t");
		builder.append(connectionInfo != null ? connectionInfo.getLabel() : "<Connection not found>");
		builder.append("\n");
		builder.append("Target File path:\n\t ");
		builder.append(getTarget().describe());
		return builder.toString();
	}

	public String getFileExtension() {
		return ".txt";
	}

	public void renewId() {
		this.abU = UUID.randomUUID();
	}

	public void addListener(Consumer<String> listener) {
		this.abZ.add(listener);
	}

	/**
	 * The directory goes through PathResolver. Listeners get the resolved path as a string before
	 * it is returned.
	 */
	public Path exportTo(Path exportDirectory) {
		Path resolved = PathResolver.resolve(exportDirectory);
		notifyListeners(resolved);
		return resolved;
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	public void notifyListeners(Path path) {
		abZ.forEach(path1 -> path1.accept(path.toString()));
	}

	/**
	 * Calls toMap on both the source and the target, so both must be set. The id is stored as a
	 * string, matching the version 2 reading in fromMap.
	 */
	public Map toMap() {
		Map<String, Object> value = new HashMap<>();
		value.put("version", VERSION);
		value.put("unitId", abU.toString());
		value.put("script", abV);
		value.put("targetFilePath", abW);
		value.put("source", aby.toMap());
		value.put("unitNumber", aca);
		value.put("intelliShellScriptTarget", abY.toMap());
		return value;
	}

	/**
	 * Accepts both map versions. A map with no "version" entry is treated as version 1.
	 */
	public static ScriptJobUnit fromMap(Map map) {
		UUID unitId;
		// From version 2 on, the id is stored as a string. In version 1 maps it is the UUID object
		// itself.
		if (null != map.get("version") && (int) map.get("version") > 1) {
			unitId = UUID.fromString((String) map.get("unitId"));
		} else {
			unitId = (UUID) map.get("unitId"); /* version 1 */
		}
		String script = (String) map.get("script");
		String targetFilePath = (String) map.get("targetFilePath");
		ExportSource source;
		// Version 2 sources are nested maps whose "type" names an ExportSourceType constant. That
		// constant selects how ConnectionExportSource rebuilds the source.
		if (null != map.get("version") && (int) map.get("version") > 1) {
			final Map sourceData = (Map<String, Object>) map.get("source");
			source = ConnectionExportSource.deserialize(ExportSourceType.valueOf((String) sourceData.get("type")), sourceData);
		} else {
			source = (ExportSource) map.get("source");
		}
		Integer unitNumber = (Integer) map.get("unitNumber");
		// The target map must be present, because ScriptTarget.fromMap reads its "container" entry
		// straight away.
		ScriptTarget target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));

		return new ScriptJobUnit(unitId, script, targetFilePath, source, unitNumber, target);
	}

}
