/*
 * Names the container a unit exports into, together with a validity flag and an error message held
 * in a ValidationState. toMap and fromMap carry the invalid state through the "invalidPath" key,
 * and equality depends only on the container.
 */
package t3.eldanex.gui.scriptjob;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.utils.export.Collection2;

public class ScriptTarget {


	/**
	 * Created valid with no message. The object itself is never replaced; only its contents
	 * change.
	 */
	private final ValidationState acd = ValidationState.createValid();
	/**
	 * The container where the file shall be exported to
	 */
	private Collection2 ace;

	public ScriptTarget(Collection2 container) {
		this.ace = container;
	}
	public Collection2 getContainer() {
		return ace;
	}

	public String getContainerType() {
		return ace.getType();
	}

	/**
	 * "invalidPath" is written only while the target is invalid, so valid targets store just the
	 * container.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("container", ace.toMap());
		if (!isValid()) {
			map.put("invalidPath", getErrorMessage());
		}
		return map;
	}

	/**
	 * A present "invalidPath" restores both the message and the invalid flag. For example, a map
	 * holding "invalidPath" set to "no access" yields isValid() false and getErrorMessage() "no
	 * access".
	 */
	public static ScriptTarget fromMap(Map map) {
		ScriptTarget scriptTarget = new ScriptTarget(Collection2.fromMap((Map) map.get("container")));
		if (null != map.get("invalidPath")) {
			scriptTarget.setErrorMessage((String) map.get("invalidPath"));
			scriptTarget.setValid(false);
		}
		return scriptTarget;
	}

	/**
	 * Two targets with the same container are equal even when their validity or message differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ScriptTarget ScriptTarget = (ScriptTarget) o;
		return Objects.equals(ace, ScriptTarget.ace);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ace);
	}

	/**
	 * ScriptJobUnit.setTarget stores this text as the unit's target path.
	 */
	public String describe() {
		return ace.toString();
	}

	public void setValid(boolean validTarget) {
		acd.setValid(validTarget);
	}
	public void setErrorMessage(String errorMessage) {
		acd.setErrorMessage(errorMessage);
	}

	public boolean isValid() {
		return acd.isValid();
	}

	public String getErrorMessage() {
		return acd.getErrorMessage();
	}
}
