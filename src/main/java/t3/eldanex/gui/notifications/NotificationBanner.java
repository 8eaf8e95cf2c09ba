/*
 * Shows one notification at a time in a strip that does not block the UI, keeping all pending
 * messages in a deque whose head is the one displayed. postNotification and showNotification push
 * a message onto the head, replacing any queued message with an equal id, while dismissCurrent and
 * removeNotificationsFor take messages out. Each of these paths ends in refreshBanner, which
 * renders the head or collapses the strip when the deque is empty. Compound queue changes hold the
 * deque's monitor so they stay atomic against one another, and the "don't show again" choice is
 * recorded in AppPreferences, which later filters out repeat dismissible messages.
 */
package t3.eldanex.gui.notifications;

import com.google.common.base.Strings;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureFlags;
import t3.utils.connman.model.ConnectionInfo;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

/**
 * A notification banner that doesn't block the UI.
 */
public final class NotificationBanner extends Composite implements NotificationView {

    /**
     * The head is the visible message: push adds at the front and peek or pop read it there, so
     * the newest post shows first and dismissing it reveals the one posted before it.
     */
    private final Deque<NotificationMessage> pendingQueue = new ConcurrentLinkedDeque<>();
    /**
     * SWT cursors hold native resources, so this one is disposed by the dispose listener
     * registered at the end of the constructor.
     */
    private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
    final Label iconLabel;
    final Label spacerLabel;
    final Link messageLink;
    final StyledText dontShowAgainText;
    final ToolBar closeToolBar;
    final List listeners;

    public NotificationBanner(Composite parent, int style) {
        this(parent, style, false);
    }

    /**
     * With autoClose true the tool bar gets no close button, and the flag is also passed on to the
     * link's selection listener.
     */
    public NotificationBanner(Composite parent, int style, boolean autoClose) {
        super(parent, style);

        //Parent container
        setLayout(GridLayoutBuilder.create().numColumns(3).margins(4, 0, 0, 0).spacing(8, 0).build());
        listeners = new LinkedList<>();

        iconLabel = new Label(this, SWT.NONE);
        iconLabel.setLayoutData(GridDataBuilder.create().alignment(0, 2).span(2, 1).build());

        closeToolBar = (ToolBar) ToolBarFactory.DEFAULT.create(this);
        closeToolBar.setLayoutData(GridDataBuilder.create().span(1, 3).grab(false, false).align(SWT.END, SWT.TOP).build());

        if (!autoClose) {
            ToolItem closeIcon = new ToolItem(closeToolBar, SWT.PUSH);
            closeIcon.setImage(IconFactory.get(IconName.ClosePanel));
            closeIcon.addSelectionListener(new CloseListener(this));
        }

        messageLink = new Link(this, SWT.WRAP);
        messageLink.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).build());
        messageLink.addSelectionListener(new BannerLinkListener(this, autoClose));

        //Inline hyperlink
        String dontShowAgainContent = "(don't show again)";
        EditTaskListener dontShowContainer = new EditTaskListener(this, this);

        dontShowAgainText = new StyledText(dontShowContainer, SWT.WRAP);
        dontShowAgainText.setText(dontShowAgainContent);
        dontShowAgainText.setBackground(dontShowContainer.getBackground());
        dontShowAgainText.setForeground(Theme.getColor("links",
                ColorFactory.rgb(68, 128, 234)));
        // The hand cursor is set on mouse entry so the inline text reads as a clickable link.
        dontShowAgainText.addListener(SWT.MouseEnter, event -> dontShowAgainText.setCursor(handCursor));

        // Underlines the whole "(don't show again)" text, from index 0 through its full length, so
        // it matches link styling.
        StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        styleRange.length = dontShowAgainContent.length();
        styleRange.underline = true;
        dontShowAgainText.setStyleRange(styleRange);
        dontShowAgainText.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        dontShowAgainText.addMouseListener(new DontShowAgainListener(this));

        spacerLabel = new Label(this, SWT.NONE);
        spacerLabel.setLayoutData(GridDataBuilder.create().alignment(0, 2).span(2, 1).build());

        //Start hiding the banner
        setLayoutData(GridDataBuilder.create().alignment(0, 0).build());

        addDisposeListener(event -> {
            if (!handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });
    }

    /**
     * Returns the displayed message, or null when the deque is empty.
     */
    final NotificationMessage currentNotification() {
        return (NotificationMessage) pendingQueue.peek();
    }

    /**
     * If a {@link RenameTaskListener} is permanently dismissed then remove it from the {@link #pendingQueue}
     * @param renameTaskListener the key of the notifications to remove
     */
    @Override
    public void removeNotificationsFor(RenameTaskListener renameTaskListener ) {
        // Collecting and removing under the lock keeps a push from another thread from landing
        // between the two steps; ids are matched here by identity, not equals.
        synchronized(pendingQueue) {
            List victims = pendingQueue
                    .stream()
                    .filter(n -> n.getId() == renameTaskListener)
                    .collect(Collectors.toList());
            pendingQueue.removeAll(victims);
        }
        // The refresh is queued through SwtUtils.asyncExec rather than run here, unlike
        // dismissCurrent, which calls refreshBanner directly.
        SwtUtils.asyncExec(this::refreshBanner);
    }

    @Override
    public boolean hasNotificationFor(RenameTaskListener renameTaskListener) {
        synchronized(pendingQueue) {
            return pendingQueue
                    .stream()
                    .anyMatch(n -> n.getId() == renameTaskListener);
        }
    }

    /**
     * Pops the displayed message. When addToIntercept is false, its connection info is saved under
     * its id in AppPreferences, the record showNotification checks to skip a matching dismissible
     * message later. On an empty deque nothing is popped and the strip is only refreshed.
     */
    final void dismissCurrent(boolean addToIntercept) {
        synchronized (pendingQueue) {
            if (!pendingQueue.isEmpty()) {
                NotificationMessage message = (NotificationMessage) pendingQueue.pop();
                if (!addToIntercept) {
                    AppPreferences.getInstance().getConnections().put(message.getId(), message.getConnectionInfo());
                    AppPreferences.getInstance().save();
                }

            }
        }
        refreshBanner();
    }

    private void  refreshBanner() {
        // While the accessibility automation flag is on, the strip is never rendered or hidden,
        // though the deque is still updated.
        if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return;
        }
        // A queued refresh can arrive after disposal, and SWT throws when a disposed widget is
        // touched.
        if (isDisposed()) {
            return;
        }
        NotificationMessage head = null;
        // Only the peek is locked; rendering runs outside the lock so other threads are not held
        // up by layout work.
        synchronized (pendingQueue) {
            if (!pendingQueue.isEmpty()) {
                head = (NotificationMessage) pendingQueue.peek();
            }
        }
        if (head != null) {
            renderNotification(head);
        }
        else {
            hideBanner();
        }
    }

    /**
     * Takes a new push notification and hides everything but that.
     *
     * @param notificationMessage The message to render.
     */
    private void showNotification (NotificationMessage notificationMessage) {
        //skip a dismissible notification that was already dismissed for this connection
        if (notificationMessage.isDismissible()) {
            // A stored entry for this id together with matching connection info means the user
            // chose not to see it for this connection, so the message is dropped before it reaches
            // the deque.
            ConnectionInfo info = (ConnectionInfo) AppPreferences.getInstance().getConnections().get(notificationMessage.getId());
            if (info != null && notificationMessage.getConnectionInfo().matches(info) ) {
                return;
            }
        }

        synchronized (pendingQueue) {
            // Removing by equal id first keeps at most one message per id in the deque; the
            // replacement then goes to the head and is shown at once.
            boolean wasReplaced = pendingQueue.removeIf(n -> n.getId().equals(notificationMessage.getId()));
            if (!wasReplaced) {
                // Telemetry is logged once per id while the message stays queued: a re-post that
                // replaces a queued copy is not logged again.
                AiHelperTelemetry.INSTANCE.logInAppBannerShown(notificationMessage.getId().toString(), notificationMessage.getMessage());
            }
            pendingQueue.push(notificationMessage);
        }
        refreshBanner();
    }

    private void renderNotification(NotificationMessage notificationMessage) {
        // Redraw is off during the many colour and layout changes, and the finally block turns it
        // back on even if a step throws.
        setRedraw(false);
        try {
            int offset = ThemeState.current.getOffset();
            // Each style picks a base colour darkened by the theme offset, e.g. offset 20 turns
            // HINT into RGB(220, 200, 160). RGB accepts only 0 to 255 per channel, so the offset
            // must stay between 0 and 180 for every style to be valid.
            switch (notificationMessage.getStyle()) {
                case HINT:
                    setBackground(ColorFactory.getColor(new RGB(240 - offset, 220 - offset, 180 - offset)));
                    break;
                case WARNING:
                    setBackground(ColorFactory.getColor(new RGB(193 - offset, 228 - offset, 255 - offset)));
                    break;
                case ERROR:
                    setBackground(ColorFactory.getColor(new RGB(255 - offset, 191 - offset, 191 - offset)));
                    break;
                default:
                    setBackground(ColorFactory.getColor(new RGB(190 - offset, 240 - offset, 190 - offset)));
            }

            messageLink.setText(notificationMessage.getMessage());
            // The children are coloured one by one so the strip looks uniform behind them.
            spacerLabel.setBackground(getBackground());
            messageLink.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
            messageLink.setBackground(getBackground());
            dontShowAgainText.setBackground(getBackground());
            iconLabel.setBackground(getBackground());
            closeToolBar.setBackground(getBackground());

            //update this render to exclude the dismissible if we can't dismiss
            if (notificationMessage.isDismissible()) {
                // GridData.exclude makes GridLayout skip the control, so a hidden link leaves no
                // empty cell; setting visibility alone would keep its space.
                dontShowAgainText.setVisible(true);
                ((GridData) dontShowAgainText.getLayoutData()).exclude = false;
            }
            else {
                dontShowAgainText.setVisible(false);
                ((GridData) dontShowAgainText.getLayoutData()).exclude = true;
            }

            //Adjust the layout to accommodate this notification
            setLayoutData(GridDataBuilder.create().alignment(0, SWT.DEFAULT).build());
            // Lays out the banner's own children first, then the parent, so the strip's new size
            // shifts the widgets around it.
            layout();
            getParent().layout();
            messageLink.redraw();
        }
        finally
        {
            setRedraw(true);
        }
    }

    private void hideBanner() {
        setRedraw(false);
        try {
            messageLink.setText("");

            // Returns to the hiding layout data the constructor starts with; only the parent needs
            // a new layout for the strip to collapse.
            setLayoutData(GridDataBuilder.create().alignment(0, 0).build());

            getParent().layout();
        }
        finally {
            setRedraw(true);
        }
    }

    /**
     * Posts a new notification message to appear on to the top of the screen.
     * @param notificationMessage The message to post to the user.
     */
    @Override
    public void postNotification(final NotificationMessage notificationMessage) {
        // Null or empty text is dropped before any queue change; otherwise showNotification runs
        // through SwtUtils.syncExec with this widget.
        if (!Strings.isNullOrEmpty(notificationMessage.getMessage())) {
            SwtUtils.syncExec(this, () -> showNotification(notificationMessage));
        }
    }

    @Override
    public void addListener(Consumer listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Consumer listener) {
        listeners.remove(listener);
    }

    @Override
    public void refresh() {
        // Both flags true flush cached sizes and lay out every descendant, not only the direct
        // children.
        super.layout(true, true);
    }
}
