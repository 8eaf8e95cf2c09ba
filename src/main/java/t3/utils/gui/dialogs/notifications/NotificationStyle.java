/*
 * Notification styles, each tied to an icon name; ERROR uses the cancel icon, and the last three
 * reuse the info icon.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public enum NotificationStyle
{
  INFO(IconName.Info),
  WARNING(IconName.Warning),
  SUCCESS(IconName.Success),
  ERROR(IconName.Cancel),

  SURVEY(IconName.Info),
  APP_UPDATE(IconName.Info),
  PUSH_NOTIFICATION(IconName.Info);

  private final IconName iconType;
  private Image icon;

  NotificationStyle(IconName iconType)
  {
    this.iconType = iconType;
  }

  /**
   * Loads the image on the first call and caches it in the constant for every user; if loading
   * throws it returns null and tries again on the next call.
   */
  public Image getIcon()
  {
    if (icon == null) {
      try {
        icon = IconFactory.create(iconType);
      } catch (Throwable e) {
        return null;
      }
    }

    return icon;
  }
}
