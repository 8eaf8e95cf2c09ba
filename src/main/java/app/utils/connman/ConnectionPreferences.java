/*
 * Keeps colour settings for one connection in ResourcesInfoStore, under the resource id given at
 * construction and a property named section/key. Colours are written as text by SwtUtils and
 * parsed back with JFace's StringConverter.
 */
package app.utils.connman;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.swt.SwtUtils;

/**
 * Settings the user keeps for one connection on this machine, such as the colours given to the
 * members of its replica set. They are stored with the connection's local resource properties
 * ({@link ResourcesInfoStore}), under "section/key".
 */
public class ConnectionPreferences {

	private final String resourceId;

	public ConnectionPreferences(String resourceId) {
		this.resourceId = resourceId;
	}

	/** The colour stored under the section and key, or null when none is set. */
	public Color getColorValue(String section, String key) {
		// Example: section replicaSet and key host1 read the property replicaSet/host1.
		String value = ResourcesInfoStore.INSTANCE.getProperty(resourceId, section + "/" + key);
		if (value == null || value.isEmpty()) {
			return null;
		}
		// With a null default, text that does not parse gives null, so a malformed value reads as
		// no colour instead of failing.
		RGB rgb = StringConverter.asRGB(value, null);
		return rgb == null ? null : new Color(rgb);
	}

	/** Stores the colour under the section and key; null removes it. */
	public void putColor(Color color, String section, String key) {
		if (color == null) {
			ResourcesInfoStore.INSTANCE.removeProperty(resourceId, section + "/" + key);
		} else {
			ResourcesInfoStore.INSTANCE.setProperty(resourceId, section + "/" + key, SwtUtils.rgbToString(color.getRGB()));
		}
	}
}
