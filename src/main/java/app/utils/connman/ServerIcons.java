/*
 * Picks the server icon, using the lock variant only when readOnly is true and the READ_ONLY_LOCK
 * feature is present; getIcon just delegates to getServerIcon.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Image;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public class ServerIcons {
  /** Same as {@link #getServerIcon(boolean)}. */
  public static Image getIcon(boolean readOnly) {
    return getServerIcon(readOnly);
  }

  public static Image getServerIcon(boolean readOnly) {
    if (FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && readOnly) {
      return IconFactory.getImage(IconName.ServerLock);
    }

    return IconFactory.getImage(IconName.Server);
  }
}
