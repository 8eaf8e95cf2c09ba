/*
 * Picks which NotificationManager path, stackable dialog or toast, handles a request.
 */
package t3.utils.gui.dialogs.notifications;

public enum NotificationType {
  STACKABLE,
  TOAST
}
