/*
 * Singleton that turns show calls into NotificationRequests, sends them through
 * NotificationDispatcher and, when the dispatcher runs them, opens or updates a stackable or toast
 * dialog, reusing one already tracked for the same parent shell. The constructor registers the
 * executor that routes each request by type. Both paths resolve the real parent shell, hook its
 * resize and move events to reposition the dialogs, and keep open dialogs in two lists that each
 * dialog's close action prunes. Changes to a stack also reposition the toast of the same parent.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;

/**
 * The notification manager. This class displays stackable and toast notifications
 * as requested by the app.
 */
public class NotificationManager
{
  /**
   * Creating the instance installs the dispatcher's executor; until this class is first used,
   * dispatched requests find no executor and are only logged.
   */
  public static NotificationManager INSTANCE = new NotificationManager();

  /**
   * Raw lists of StackableNotificationDialog and ToastNotificationDialog; entries are added before
   * open and removed by each dialog's close action.
   */
  private final List stackableDialogs = new ArrayList();
  private final List toastDialogs = new ArrayList();

  private NotificationManager()
  {
    // Initialize the dispatcher with a delegate that executes the notification requests.
    NotificationDispatcher.INSTANCE.setRequestExecutor((Consumer<NotificationRequest>) request -> {
      // Runs on whatever thread the dispatcher uses: the caller's for immediate requests, the
      // async runner's for flushed ones.
      if (request.getType() == NotificationType.STACKABLE) {
        showStackableInternal(
            request.getParentShell(),
            request.getStackableData(),
            request.getRequestID(),
            request.getOnClose());
      } else if (request.getType() == NotificationType.TOAST) {
        showToastInternal(
            request.getParentShell(),
            request.getToastData(),
            request.getMessage());
      }
    });
  }

  /**
   * These overloads target the main application shell; this one gives each call a fresh random
   * UUID, so updateStackable will not treat it as a repeat.
   */
  public void show(NotificationMessage notification)
  {
    showStackable(AppWindow.getShell(), notification, UUID.randomUUID());
  }

  public void show(NotificationMessage notification, UUID requestId)
  {
    showStackable(AppWindow.getShell(), notification, requestId);
  }

  public void show(NotificationMessage notification, UUID requestId, Runnable onClose)
  {
    showStackable(AppWindow.getShell(), notification, requestId, onClose);
  }

  private void showStackable(Shell parentShell, NotificationMessage notification, UUID requestId)
  {
    showStackable(parentShell, notification, requestId, null);
  }

  private void showStackable(Shell parentShell, NotificationMessage notification, UUID requestId, Runnable onClose)
  {
    NotificationDispatcher.INSTANCE.dispatch(NotificationRequest.create(parentShell, notification, requestId, onClose));
  }

  private void showStackableInternal(Shell requestedShell, NotificationMessage notification, UUID requestId,
      Runnable onClose)
  {
    try {
      // Prefer the display's active shell, falling back to the requested parent
      Shell parentShell = NotificationDispatcher.INSTANCE.resolveParentShell(requestedShell);

      Logger.debug("Showing stackable notificationInternal: " + notification.getTitle() + " parent=" + parentShell);

      // Hooks resize and move so the stack and toast follow the parent when it changes size or
      // position.
      ensureListener(parentShell, SWT.Resize);
      ensureListener(parentShell, SWT.Move);

      // A dialog matches only if its shell is live and directly parented by this shell, so one
      // whose shell is not yet created is not found.
      StackableNotificationDialog existing = findStackable(parentShell);
      // With no stack for this parent, a new dialog is built and given a callback that repositions
      // this parent's toast.
      if (existing == null) {
        // Create a new dialog and open it
        StackableNotificationDialog stackableNotificationDialog =
            new StackableNotificationDialog(parentShell, notification, requestId, () -> refreshToast(parentShell),
                onClose);

        // On close the dialog is untracked and the toast for the same parent is repositioned.
        stackableNotificationDialog.setCloseAction(() -> {
          stackableDialogs.remove(stackableNotificationDialog);
          refreshToast(parentShell);
        });

        // Added before open so it is tracked even if open throws; the failure is logged and the
        // toast refresh below still runs.
        stackableDialogs.add(stackableNotificationDialog);

        try {
          int openResult = stackableNotificationDialog.open();
          Logger.debug("StackableNotificationDialog.open returned: " + openResult);
        } catch (Throwable t) {
          Logger.error(t, "Failed to open StackableNotificationDialog");
        }
      } else {
        // Otherwise the notification joins the existing stack, subject to the repeat check in
        // updateStackable.
        updateStackable(existing, notification, requestId, onClose);
      }

      // Always reposition the toast after the stack is shown or updated
      refreshToast(parentShell);

    }
    catch (Throwable t) {
      Logger.error(t, "Exception in showStackableNotificationInternal");
    }
  }

  private void updateStackable(StackableNotificationDialog stackable, NotificationMessage notification, UUID requestId,
      Runnable onClose)
  {
    if (null == stackable) {
      return;
    }

    if (null == notification) {
      return;
    }

    Map requests = stackable.getRequests();

    // With an empty map no request can be a repeat, so the lookup is skipped.
    boolean stackIsEmpty = requests.isEmpty();

    // A push notification that is already in the stack is not added again
    boolean toDismiss = !stackIsEmpty && null != requests.get(requestId);

    // Only PUSH_NOTIFICATION requests are deduplicated: two INFO notifications sent with the same
    // UUID both reach addNotification, while a second push whose UUID is already in the map is
    // dropped.
    boolean isAppEvent = notification.getStyle() == NotificationStyle.PUSH_NOTIFICATION;

    if (toDismiss && isAppEvent) {
      return;
    }

    // Append the notification to the existing stackable
    stackable.addNotification(notification, requestId, onClose);
  }

  /**
   * The style is stored as the request's toast data and the text as its message.
   */
  public void showToast(Shell parentShell, NotificationStyle notification, String message)
  {
    NotificationDispatcher.INSTANCE.dispatch(NotificationRequest.create(parentShell, notification, message));
  }

  private void showToastInternal(Shell parentShell, NotificationStyle notification, String message)
  {
    try {
      parentShell = NotificationDispatcher.INSTANCE.resolveParentShell(parentShell);

      Logger.debug("Showing toast notificationInternal: " + message + " parent=" + parentShell);

      ensureListener(parentShell, SWT.Resize);
      ensureListener(parentShell, SWT.Move);

      // An existing toast for this parent is updated in place with the new style and message
      // instead of a second one being opened.
      ToastNotificationDialog existing = findToast(parentShell);
      if (existing == null) {
        ToastNotificationDialog toastNotificationDialog =
            new ToastNotificationDialog(parentShell, notification, message);

        // The toast's close action only untracks it; unlike the stack's, it repositions nothing.
        toastNotificationDialog.setCloseAction(() -> {
          toastDialogs.remove(toastNotificationDialog);
        });

        toastDialogs.add(toastNotificationDialog);

        try {
          toastNotificationDialog.open();
        } catch (Throwable t) {
          Logger.error(t, "Failed to open ToastNotificationDialog");
        }
      } else {
        existing.update(notification, message);
      }
    } catch (Throwable t) {
      Logger.error(t, "Exception in showToastNotificationInternal");
    }
  }

  /**
   * Builds a listener that repositions this parent's stack and toast, and registers it for the
   * given event type unless getListeners already returns a listener equal to it.
   */
  private void ensureListener(Shell parentShell, int listenerKey)
  {
    boolean listenerAlreadyExists = false;

    Listener parentShellListener = event -> {
      refreshStackable(parentShell);
      refreshToast(parentShell);
    };

    parentShell.getListeners(listenerKey);
    for (Listener listener : parentShell.getListeners(listenerKey)) {
      if (listener.equals(parentShellListener)) {
        listenerAlreadyExists = true;
        break;
      }
    }

    if (!listenerAlreadyExists) {
      parentShell.addListener(listenerKey, parentShellListener);
    }
  }

  private void refreshToast(Shell parentShell)
  {
    ToastNotificationDialog dialog = findToast(parentShell);

    if (null != dialog) {
      dialog.reposition();
    }
  }

  private void refreshStackable(Shell parentShell)
  {
    StackableNotificationDialog dialog = findStackable(parentShell);

    if (null != dialog) {
      dialog.reposition();
    }
  }

  /**
   * Linear search returning the first tracked toast that is a live child of parentShell, or null.
   */
  private ToastNotificationDialog findToast(Shell parentShell)
  {
    for (Object obj : toastDialogs) {
      ToastNotificationDialog dialog = (ToastNotificationDialog) obj;
      if (isChildOf(dialog.getShell(), parentShell)) {
        return dialog;
      }
    }

    return null;
  }

  StackableNotificationDialog findStackable(Shell parentShell)
  {
    for (Object obj : stackableDialogs) {
      StackableNotificationDialog dialog = (StackableNotificationDialog) obj;
      if (isChildOf(dialog.getShell(), parentShell)) {
        return dialog;
      }
    }

    return null;
  }

  /**
   * A null or disposed shell never matches; the parent is compared by identity through getParent.
   */
  private boolean isChildOf(Shell childShell, Shell parentShell)
  {
    return childShell != null && !childShell.isDisposed() && childShell.getParent() == parentShell;
  }

}
