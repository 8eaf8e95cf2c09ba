/*
 * A job that moves SQL data into MongoDB: the ids of the source and target connections and an
 * ordered list of ImportUnit, each writing one collection. validate checks the units chosen to run
 * and gathers every problem as an ErrorMessage instead of stopping at the first. toMap and fromMap
 * turn the job into plain values and back. copy and withNewId reuse that round trip, so a copy
 * shares no unit or mapping object with the original.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.utils.connman.ConnectionHandle;
import t3.utils.validation.ErrorList;
import t3.utils.validation.ValidationMessage;

/**
 * A migration from SQL to MongoDB: the source SQL connection, the target MongoDB connection and
 * the units, one per collection written.
 */
public class MigrationJob {

	/**
	 * A new job gets a random id; fromMap replaces it only when the map carries one.
	 */
	private UUID id = UUID.randomUUID();

	private UUID sourceConnectionId;

	private UUID targetConnectionId;

	private final List<ImportUnit> units = new ArrayList<>();

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	/**
	 * The live list, so adding or removing through it changes the job.
	 */
	public List<ImportUnit> getUnits() {
		return units;
	}

	/**
	 * A new list of the enabled units in job order; changing it leaves the job alone.
	 */
	public List<ImportUnit> getEnabledUnits() {
		return units.stream().filter(ImportUnit::isEnabled).collect(Collectors.toList());
	}

	public void addUnit(ImportUnit unit) {
		units.add(unit);
	}

	public void removeUnit(ImportUnit unit) {
		// ImportUnit does not override equals, so this removes the first occurrence of this very
		// object.
		units.remove(unit);
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}

	/** Takes the id of the SQL connection the tab is connected to as the source; null (disconnected) keeps it. */
	public void setSourceLiveId(UUID liveId) {
		if (liveId != null) {
			sourceConnectionId = liveId;
		}
	}

	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}

	public void setTargetConnectionId(UUID targetConnectionId) {
		this.targetConnectionId = targetConnectionId;
	}

	/**
	 * Checks that the units can run: there are some, the connections are chosen, each names its
	 * target and its mapping passes the validation.
	 *
	 * @return the problems found, empty when the units can run
	 */
	public List<ErrorMessage> validate(ConnectionHandle target, Function<UnitList, ErrorList> validation, List<ImportUnit> toRun) {
		// Every check adds to one list. For example, a job with no source, no target handle and
		// one unit without a database reports three errors.
		List<ErrorMessage> errors = new ArrayList<>();
		if (toRun.isEmpty()) {
			errors.add(new ErrorMessage("No units", "There are no units to run."));
		}
		if (sourceConnectionId == null) {
			errors.add(new ErrorMessage("No source connection", "Select the SQL connection to migrate from."));
		}
		// The target is checked through the given handle, not through targetConnectionId.
		if (target == null) {
			errors.add(new ErrorMessage("No target connection", "Select the MongoDB connection to migrate to."));
		}
		for (ImportUnit unit : toRun) {
			// Messages name a unit by its mapping's main dataset, or by its collection when it has
			// no mapping.
			String name = unit.getMapping() == null ? unit.getCollection() : unit.getMapping().getSource().getName();
			if (unit.getDatabase() == null || unit.getDatabase().isBlank()) {
				errors.add(new ErrorMessage("No target database", "The unit '" + name + "' has no target database."));
			}
			if (unit.getCollection() == null || unit.getCollection().isBlank()) {
				errors.add(new ErrorMessage("No target collection", "The unit '" + name + "' has no target collection."));
			}
			if (unit.getMapping() == null) {
				errors.add(new ErrorMessage("No mapping", "The unit '" + name + "' has no mapping."));
				// With no mapping there is nothing to validate, so the validation function is
				// skipped for this unit.
				continue;
			}
			ErrorList problems = validation.apply(unit.getMapping());
			if (problems.hasErrors()) {
				// The validation's messages are listed one per line under the unit's name.
				errors.add(new ErrorMessage("Invalid mapping", "The mapping of the unit '" + name + "' is invalid:\n"
						+ ((List<ValidationMessage>) problems.copyErrors()).stream().map(ValidationMessage::getMessage).collect(Collectors.joining("\n"))));
			}
		}
		return errors;
	}

	/** The job as a map of plain values; the id only when asked for. */
	public Map<String, Object> toMap(boolean withId) {
		Map<String, Object> map = new LinkedHashMap<>();
		if (withId) {
			map.put("id", id.toString());
		}
		// Connection ids are stored as strings, or null when not chosen.
		map.put("source", sourceConnectionId == null ? null : sourceConnectionId.toString());
		map.put("target", targetConnectionId == null ? null : targetConnectionId.toString());
		map.put("units", units.stream().map(ImportUnit::toMap).collect(Collectors.toList()));
		return map;
	}

	public static MigrationJob fromMap(Map<String, Object> map) {
		MigrationJob job = new MigrationJob();
		// A map without an id keeps the new job's random id, which is how withNewId gets a fresh
		// one.
		if (map.get("id") != null) {
			job.id = UUID.fromString((String) map.get("id"));
		}
		job.sourceConnectionId = map.get("source") == null ? null : UUID.fromString((String) map.get("source"));
		job.targetConnectionId = map.get("target") == null ? null : UUID.fromString((String) map.get("target"));
		// The units list must be present; each entry becomes a new ImportUnit.
		for (Object unit : (List<?>) map.get("units")) {
			job.units.add(ImportUnit.fromMap((Map<String, Object>) unit));
		}
		return job;
	}

	public MigrationJob copy() {
		// Same id, but new unit and mapping objects built from the map form.
		return fromMap(toMap(true));
	}

	/** A copy under a new id. */
	public MigrationJob withNewId() {
		return fromMap(toMap(false));
	}
}
