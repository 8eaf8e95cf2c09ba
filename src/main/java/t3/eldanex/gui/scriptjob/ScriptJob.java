/*
 * Holds a script job: an identifier plus an ordered list of units, each pairing an export source
 * with a script and a target. The job moves between forms in two ways. The map form built by toMap
 * is read back by the map constructor, which also accepts older version 1 maps. The XStream form
 * relies on registerConverters. copy and duplicate both rebuild a job from its own map, and
 * duplicate then gives the job and each unit fresh identifiers.
 */
package t3.eldanex.gui.scriptjob;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.export.TableViewController;
import app.utils.export.Collection2;

public class ScriptJob {
	/**
	 * Written as "version" by toMap; readers treat any value above 1 as the string-id format.
	 */
	private static final int VERSION = 2;
	// field names are referenced by the XStream aliases in registerConverters
	UUID abS;
	/**
	 * Replaced wholesale by setUnits, and getUnits hands out this same list, so callers edit the
	 * job's units directly.
	 */
	private List<ScriptJobUnit> abT = new ArrayList<>();

	public ScriptJob(UUID jobId) {
		this.abS = jobId;
	}

	/**
	 * Rebuilds a job from a toMap result; the map must carry a "version" whenever it carries
	 * "jobId", and it must always carry "intelliShellScriptJobUnits".
	 */
	public ScriptJob(Map<String, Object> map) {
		abT = new ArrayList<>();
		// Version 2 maps store the id as its string form, so it is parsed back into a UUID.
		if (map.containsKey("jobId") && (int) map.get("version") > 1) {
			abS = UUID.fromString((String) map.get("jobId"));
		} else if (map.containsKey("jobId") && (int) map.get("version") == 1) {
			abS = (UUID) map.get("jobId");
		} else {
			// A map without "jobId" yields a job with a new random id.
			abS = UUID.randomUUID();
		}
		// Each unit map goes through ScriptJobUnit.fromMap, which keeps the list order.
		for (Map<String, Object> value : (List<Map<String, Object>>) map.get("intelliShellScriptJobUnits")) {
			abT.add(ScriptJobUnit.fromMap(value));
		}
	}

	public UUID getJobId() {
		return abS;
	}

	public void setUnits(List<ScriptJobUnit> units) {
		this.abT = units;
	}

	public List<ScriptJobUnit> getUnits() {
		return this.abT;
	}

	/**
	 * Produces the version 2 layout read by the map constructor: the id as a string and each unit
	 * converted by its own toMap.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("version", VERSION);
		map.put("jobId", abS.toString());
		map.put("intelliShellScriptJobUnits",
				abT.stream().map(ScriptJobUnit::toMap).collect(Collectors.toList()));
		return map;
	}

	/**
	 * Round-trips through toMap, so the copy gets new unit objects but keeps the same job and unit
	 * ids.
	 */
	public ScriptJob copy() {
		return new ScriptJob(toMap());
	}

	/**
	 * Unlike copy, the result can sit beside the original, because renewId replaces every id.
	 */
	public ScriptJob duplicate() {
		ScriptJob copy = copy();
		copy.renewId();
		return copy;
	}

	/**
	 * Also renews each unit's id, so no unit id is shared with the job it came from.
	 */
	public void renewId() {
		abS = UUID.randomUUID();
		for (ScriptJobUnit unit : abT) {
			unit.renewId();
		}
	}

	/**
	 * Maps stored element names to the current fields and classes, so stored XML binds to these
	 * members. If any field is missing, the error is logged and the remaining aliases are skipped.
	 */
	public static void registerConverters(XStream xstream) {
		try {
			xstream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("abS").getName());
			xstream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("abT").getName());
			xstream.aliasField("Jb", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("abU").getName());
			xstream.aliasField("fJ", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("Mx").getName());
			xstream.aliasField("Jc", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("abV").getName());
			xstream.aliasField("Jd", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("abW").getName());
			xstream.aliasField("Je", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("abX").getName());
			xstream.aliasField("IA", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("aby").getName());
			xstream.aliasField("Jf", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("abY").getName());
			xstream.aliasField("Jg", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("abZ").getName());
			xstream.aliasField("Jh", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("aca").getName());
			// "IA" is used again here for SourceLabel's field of the same name; aliasField applies
			// per class, so the two entries do not collide.
			xstream.aliasField("IA", SourceLabel.class, SourceLabel.class.getDeclaredField("aby").getName());
			xstream.aliasField("Ji", UnitTab.class, UnitTab.class.getDeclaredField("acb").getName());
			xstream.aliasField("Gb", UnitTab.class, UnitTab.class.getDeclaredField("YG").getName());
			xstream.aliasField("Jj", UnitTab.class, UnitTab.class.getDeclaredField("acc").getName());
			xstream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("acd").getName());
			xstream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("ace").getName());
			xstream.aliasField("Jm", ValidationState.class, ValidationState.class.getDeclaredField("acf")
					.getName());
			xstream.aliasField("Jn", ValidationState.class, ValidationState.class.getDeclaredField("acg")
					.getName());
			xstream.aliasField("bsa", TableViewController.class, TableViewController.class.getDeclaredField("aBi")
					.getName());
			xstream.aliasField("boa", TableViewController.class, TableViewController.class.getDeclaredField("bYr")
					.getName());
			// Binds stored type names to the current classes, so objects written under those names
			// still load.
			xstream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptJobUnit.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.d", UnitTab.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
			xstream.aliasType("t3.eldanex.gui.h.a.b.f", ValidationState.class);
			xstream.aliasType("t3.utils.export.u", Collection2.class);
			xstream.aliasType("t3.utils.export.w", TableViewController.class);
		} catch (NoSuchFieldException e) {
			Logger.error(e, "Field not found");
		}
	}

}
