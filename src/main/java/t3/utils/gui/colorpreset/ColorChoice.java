/*
 * Common face of preset and custom colours; fromMap rebuilds either kind from a saved map,
 * choosing by whether the "preset" key is present.
 */
package t3.utils.gui.colorpreset;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ColorChoice {
	public RGB getRGB();
	public String getDescription();
	public Image getIcon();
	public boolean isPreset();
	public Map toMap();

	public static ColorChoice fromMap(Map map){
		if (map.containsKey("preset")){
			return ColorPreset.valueOf(String.valueOf(map.get("preset")));
		} else {
			return CustomColor.fromMap(map);
		}
	}
}
