/*
 * Tracks the folder invitations and Quick Share requests the user has been notified of, shows one
 * notification per item, and runs accept and decline actions against InvitationRepository or the
 * item itself. Items enter the two shown sets only through the show...Notification methods, which
 * add first and notify only when the add succeeds, so an item already held never produces a second
 * notification. Fetches and remote accept or decline calls run in CompletableFuture tasks;
 * afterwards the items are removed from the sets and the matching update listeners run so views
 * can refresh. UI work is handed to the SWT thread through SwtUtils. When a set held exactly
 * MAX_INVITES_NBR items before a removal, the whole list is fetched again instead of only running
 * the listeners.
 */
package app.sharing.invites;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import t3.sharing.FolderInvitation;
import t3.sharing.QuickShare;
import t3.sharing.ShareType;
import t3.sharing.dispatch.AppEventDispatcher;
import t3.sharing.api.InvitationRepository;
import t3.sharing.service.SharingEventHandler;
import t3.sqlnosql.connections.SqlConnection;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import t3.utils.gui.dialogs.notifications.NotificationStyle;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.telemetry.AiHelperTelemetry;

public enum InvitationManager {

    /**
     * The one constant of this enum, so every caller shares the same two shown sets and two
     * listener sets.
     */
    INSTANCE;

    /**
     * Count at which a shown set counts as full: a removal from a set of exactly 100 starts a
     * refetch, while a removal from a smaller set only runs the listeners.
     */
    public static final int MAX_INVITES_NBR = 100;

    /**
     * Being CopyOnWriteArraySets, adding the same Runnable twice registers it once, and forEach
     * walks a snapshot, so a listener can remove itself while running without a
     * ConcurrentModificationException.
     */
    private final Set<Runnable> onQuickShareUpdate = new CopyOnWriteArraySet<>();
    private final Set<Runnable> onFolderInvitationsUpdate = new CopyOnWriteArraySet<>();

    /**
     * Keeping in a copy-on-write set to preserve the order of the invitations and avoid duplicates.
     */
    private final Set<FolderInvitation> alreadyShownInvitations = new CopyOnWriteArraySet<>();
    /**
     * A CopyOnWriteArraySet keeps the order shown and makes a second add of an equal request a no-op,
     * which is what stops duplicate notifications.
     */
    private final Set<QuickShare> alreadyShownQuickShares = new CopyOnWriteArraySet<>();

    /**
     * Returns the live set rather than a copy, so callers see later additions and removals.
     */
    public Set<FolderInvitation> getTeamSharingFolderInvitations() {
        return alreadyShownInvitations;
    }

    public int getNbrTeamSharingFolderInvitations() {
        return alreadyShownInvitations.size();
    }

    public Set<QuickShare> getQuickShareInvitations() {
        return alreadyShownQuickShares;
    }

    public int getNbrQuickShareInvitations() {
        return alreadyShownQuickShares.size();
    }

    /**
     * Listeners are matched by equality, so removal needs the same Runnable instance that was
     * added; a new lambda will not match.
     */
    public void addOnQuickShareUpdate(Runnable onQuickShareUpdate) {
        this.onQuickShareUpdate.add(onQuickShareUpdate);
    }

    public void removeOnQuickShareUpdate(Runnable onQuickShareUpdate) {
        this.onQuickShareUpdate.remove(onQuickShareUpdate);
    }

    public void addOnFolderInvitationsUpdate(Runnable onFolderInvitationsUpdate) {
        this.onFolderInvitationsUpdate.add(onFolderInvitationsUpdate);
    }

    public void removeOnFolderInvitationsUpdate(Runnable onFolderInvitationsUpdate) {
        this.onFolderInvitationsUpdate.remove(onFolderInvitationsUpdate);
    }

    /**
     * Each call builds a new NotificationHandler bound to this manager and adds it to the
     * dispatcher.
     */
    public void setupEventHandler() {
        SharingEventHandler handler = createNotificationHandler();
        AppEventDispatcher.INSTANCE.addEventHandler(handler);
    }

    /**
     * Runs on the common ForkJoinPool because runAsync is given no executor, so the listeners run
     * on a pool thread and must move any SWT work to the UI thread themselves.
     */
    public void retrieveInvitationsAndNotify() {
        CompletableFuture.runAsync(() -> {
            List<FolderInvitation> invitations = InvitationRepository.fetchFolderInvitations();
            for (FolderInvitation invitation : invitations) {
                // Invitations already in the set are skipped inside
                // showFolderInvitationNotification, so refetching after a removal only notifies
                // for new ones.
                showFolderInvitationNotification(invitation);
            }
            // Runs once after the loop, even when the fetch brought nothing new.
            onFolderInvitationsUpdate.forEach(Runnable::run);
        });
    }

    public void retrieveQuickSharesAndNotify() {
        CompletableFuture.runAsync(() -> {
            List<QuickShare> quickShares = InvitationRepository.fetchQuickShares();
            for (QuickShare quickShare : quickShares) {
                showQuickShareNotification(quickShare);
            }
            onQuickShareUpdate.forEach(Runnable::run);
        });
    }

    /**
     * Takes hex id strings as returned by the bulk accept and decline calls; fullness is measured
     * before removing, e.g. 100 shown and 3 removed leaves 97 and starts a refetch.
     */
    private void removeQuickShares(List<String> sharesIds) {
        boolean maxReached = getNbrQuickShareInvitations() == MAX_INVITES_NBR;

        // Ids are compared as ObjectId.toHexString strings, so sharesIds must use that same form
        // to match.
        alreadyShownQuickShares.removeIf(quickShare -> sharesIds.contains(quickShare.getId().toHexString()));

        // A full list may not hold all requests, so fetch them again
        if (maxReached) {
            retrieveQuickSharesAndNotify();
        } else {
            onQuickShareUpdate.forEach(Runnable::run);
        }
    }

    /**
     * A null from a failed lookup is ignored; listeners run only when the request was really in
     * the set, so removing an absent one changes nothing.
     */
    private void removeQuickShare(QuickShare quickShare) {
        if (quickShare == null) {
            return;
        }

        boolean maxReached = getNbrQuickShareInvitations() == MAX_INVITES_NBR;
        boolean fitRemoved = alreadyShownQuickShares.remove(quickShare);

        if (maxReached && fitRemoved) {
            retrieveQuickSharesAndNotify();
        } else if (fitRemoved) {
            onQuickShareUpdate.forEach(Runnable::run);
        }
    }

    /**
     * Looks up the shown request by ObjectId equality; when none matches, null is passed on and
     * removeQuickShare returns without effect.
     */
    final void deleteQuickShareContainer(ObjectId quickShareId) {
        QuickShare quickShare = alreadyShownQuickShares.stream()
                .filter(s -> Objects.equals(s.getId(), quickShareId))
                .findAny()
                .orElse(null);
        removeQuickShare(quickShare);
    }

    /**
     * Same rules as removeQuickShares, applied to folder invitations: fullness is read before
     * removing, and only a set that was at 100 is refetched.
     */
    private void removeFolderInvitations(List<String> sharesIds) {
        boolean maxReached = getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;

        alreadyShownInvitations.removeIf(invitation -> sharesIds.contains(invitation.getId().toHexString()));

        if (maxReached) {
            retrieveInvitationsAndNotify();
        } else {
            onFolderInvitationsUpdate.forEach(Runnable::run);
        }
    }

    /**
     * Null is ignored, and listeners run only if the invitation was actually in the set.
     */
    private void removeFolderInvitation(FolderInvitation invitation) {
        if (invitation == null) {
            return;
        }

        boolean maxReached = getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
        boolean fitRemoved = alreadyShownInvitations.remove(invitation);

        if (maxReached && fitRemoved) {
            retrieveInvitationsAndNotify();
        } else if (fitRemoved) {
            onFolderInvitationsUpdate.forEach(Runnable::run);
        }
    }

    /**
     * Finds the shown invitation with this id; when none matches, removeFolderInvitation receives
     * null and does nothing.
     */
    final void deleteFolderInvitation(ObjectId inviteId) {
        FolderInvitation remFolder = alreadyShownInvitations.stream()
                .filter(i -> Objects.equals(i.getId(), inviteId))
                .findAny()
                .orElse(null);
        removeFolderInvitation(remFolder);
    }

    /**
     * A null fetch result shows an error on the UI thread; otherwise the invitation goes through
     * showFolderInvitationNotification, so an already shown one gets no new notification, though
     * the listeners still run.
     */
    final void retrieveInvitationAndNotify(String invitationId) {
        CompletableFuture.supplyAsync(() -> InvitationRepository.fetchFolderInvitation(invitationId))
                .thenAccept(invitation -> {
                            if (invitation == null) {
                                SwtUtils.runOnUiThread(() -> MessageBoxes.showError(
                                        AppWindow.getShell(),
                                        "Invitation not found",
                                        "The invitation could not be found. Has it already been accepted or declined?"
                                ));
                            } else {
                                showFolderInvitationNotification(invitation);
                                onFolderInvitationsUpdate.forEach(Runnable::run);
                            }
                        }
                );
    }

    /**
     * Mirrors retrieveInvitationAndNotify for a single Quick Share request fetched by id.
     */
    final void retrieveQuickSharePreviewAndNotify(String quickShareId) {
        CompletableFuture.supplyAsync(() -> InvitationRepository.fetchQuickShare(quickShareId))
                .thenAccept(quickShare -> {
                            if (quickShare == null) {
                                SwtUtils.runOnUiThread(this::showErrorQuickShareNotFound);
                            } else {
                                showQuickShareNotification(quickShare);
                                onQuickShareUpdate.forEach(Runnable::run);
                            }
                        }
                );
    }

    /**
     * The returned index follows the button array: 0 accepts and 1 declines; any other value
     * leaves the invitation shown and untouched.
     */
    public void showInvitationDetails(FolderInvitation invitation) {
        int response = MessageBoxes.showOptionsWithBody(AppWindow.getShell(), "Team Sharing folder invitation", (Composite parent) -> {
                    Composite container = new Composite(parent, SWT.NONE);
                    container.setLayout(GridLayoutBuilder.create().build());

                    Label introLabel = new Label(container, SWT.WRAP);
                    introLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
                    // Uses the same wording as the notification built in
                    // showFolderInvitationNotification.
                    introLabel.setText(String.format(
                            "%s is inviting you to join the shared folder \"%s\" as %s.",
                            invitation.getInviter().getDisplayName(), invitation.getFolderName(), invitation.getRole().getInviteAction()
                    ));

                    Label questionLabel = new Label(container, SWT.WRAP);
                    questionLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
                    questionLabel.setText("Would you like to accept the invitation?");

                    return container;
                }, 3,
                new String[]{"Accept Invitation", "Decline Invitation"}, 0
        );

        if (response == 0) {
            acceptSharedFolderInvitation(invitation);
        } else if (response == 1) {
            declineSharedFolderInvitation(invitation);
        }
    }

    /**
     * Sends the ids of every shown invitation; the repository result is the list of accepted ids,
     * and null is handled as a failed request.
     */
    public void acceptAllSharedFolderInvitations() {
        CompletableFuture.supplyAsync(() -> InvitationRepository.acceptFolderInvitations(alreadyShownInvitations.stream().map(FolderInvitation::getId).map(ObjectId::toHexString).toList()))
                .thenAccept(ids -> {
                    if (ids != null) {
                        // Must be read before removeFolderInvitations shrinks the set: e.g. 5
                        // shown and 4 accepted gives false, so an error is shown while the 4 are
                        // removed and the fifth stays.
                        boolean full = alreadyShownInvitations.size() == ids.size();
                        removeFolderInvitations(ids);
                        SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
                            if (!full) {
                                MessageBoxes.showError(
                                        AppWindow.getShell(),
                                        "Error accepting invitations",
                                        "Some invitations could not be accepted. Have they already been accepted or declined?"
                                );
                            } else {
                                NotificationManager.INSTANCE.showToast(AppWindow.getShell(),
                                        NotificationStyle.SUCCESS,
                                        "You have successfully joined the shared folders."
                                );
                            }
                        });

                        // As in the other folder-invitation calls the first flag is true, and as
                        // in the other bulk calls the last flag is true.
                        AiHelperTelemetry.INSTANCE.logQuickShareAcceptInvite(true, ShareType.UNKNOWN, full, true);
                    } else {
                        SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> MessageBoxes.showError(
                                AppWindow.getShell(),
                                "Error accepting invitations",
                                "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening."
                        ));

                        AiHelperTelemetry.INSTANCE.logQuickShareAcceptInvite(true, ShareType.UNKNOWN, false, true);
                    }
                });
    }

    /**
     * Same flow as acceptAllSharedFolderInvitations, but no message is shown when every invitation
     * was declined; only a partial or failed result gets an error.
     */
    public void declineAllSharedFolderInvitations() {
        CompletableFuture.supplyAsync(() -> InvitationRepository.declineFolderInvitations(alreadyShownInvitations.stream().map(FolderInvitation::getId).map(ObjectId::toHexString).toList())).thenAccept(ids -> {
            if (ids != null) {
                boolean full = alreadyShownInvitations.size() == ids.size();
                removeFolderInvitations(ids);
                if (!full) {
                    SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> MessageBoxes.showError(
                            AppWindow.getShell(),
                            "Error declining invitations",
                            "Some invitations could not be declined. Have they already been accepted or declined?"
                    ));
                }

                AiHelperTelemetry.INSTANCE.logQuickShareRejectInvite(true, ShareType.UNKNOWN, full, true);
            } else {
                SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> MessageBoxes.showError(
                        AppWindow.getShell(),
                        "Error declining invitations",
                        "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening."
                ));

                AiHelperTelemetry.INSTANCE.logQuickShareRejectInvite(true, ShareType.UNKNOWN, false, true);
            }
        });
    }

    /**
     * invitation.accept runs on a pool thread; the result handling, removal and listeners then run
     * on the shell's display thread.
     */
    public void acceptSharedFolderInvitation(FolderInvitation invitation) {
        CompletableFuture.supplyAsync(invitation::accept).thenAccept(result -> SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
            if (result) {
                NotificationManager.INSTANCE.showToast(AppWindow.getShell(),
                        NotificationStyle.SUCCESS,
                        "You have successfully joined the shared folder " + invitation.getFolderName() + "."
                );
            } else {
                MessageBoxes.showError(AppWindow.getShell(),
                        "Error accepting invitation",
                        "The invitation could not be accepted. Has it already been accepted or declined?"
                );
            }

            // The invitation is removed whether or not accept succeeded.
            removeFolderInvitation(invitation);
            AiHelperTelemetry.INSTANCE.logQuickShareAcceptInvite(true, ShareType.UNKNOWN, result, false);
        }));
    }

    /**
     * invitation.decline runs on a pool thread; the invitation is removed afterwards whether or
     * not it succeeded, and the success case shows nothing.
     */
    public void declineSharedFolderInvitation(FolderInvitation invitation) {
        CompletableFuture.supplyAsync(invitation::decline).thenAccept(result -> SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
            if (!result) {
                MessageBoxes.showError(AppWindow.getShell(),
                        "Error declining invitation",
                        "The invitation could not be declined. Has it already been accepted or declined?"
                );
            }

            AiHelperTelemetry.INSTANCE.logQuickShareRejectInvite(true, ShareType.UNKNOWN, result, false);
            removeFolderInvitation(invitation);
        }));
    }

    /**
     * Clears both sets and runs both listener sets even when they were already empty; cleared
     * items will notify again when next fetched, since deduplication rests only on set membership.
     */
    public void resetInvites() {
        alreadyShownQuickShares.clear();
        alreadyShownInvitations.clear();

        onQuickShareUpdate.forEach(Runnable::run);
        onFolderInvitationsUpdate.forEach(Runnable::run);
    }

    private void showFolderInvitationNotification(FolderInvitation invitation) {
        // Adding before showing is the dedupe step: add returns false for an item equal to one
        // already held, and the method then returns without a notification.
        if (!alreadyShownInvitations.add(invitation)) {
            return;
        }

        // The notification id is UUID.nameUUIDFromBytes over the invitation's ObjectId bytes,
        // which gives the same UUID for the same id every time.
        SwtUtils.runOnUiThread(() -> {
            NotificationManager.INSTANCE.show(
                    new NotificationMessage(
                            NotificationStyle.INFO,
                            "Team Sharing folder invitation",
                            String.format(
                                    "%s is inviting you to join the shared folder \"%s\" as %s.",
                                    invitation.getInviter().getDisplayName(), invitation.getFolderName(), invitation.getRole().getInviteAction()
                            ),
                            "Review Invitation",
                            () -> SwtUtils.runOnUiThread(() -> showInvitationDetails(invitation)),
                            true
                    ),
                    UUID.nameUUIDFromBytes(invitation.getId().toByteArray())
            );
        });
    }

    /**
     * A null request already shows an error inside fetchQuickShareContentIfMissing, so this only
     * returns.
     */
    public void showQuickShareDetails(QuickShare quickShare) {
        CompletableFuture<QuickShare> quickShareFuture = fetchQuickShareContentIfMissing(quickShare);
        if (quickShareFuture == null) {
            return;
        }

        quickShareFuture.thenAccept(fetchedQuickShare ->
                SwtUtils.runOnUiThread(() -> {
                            if (fetchedQuickShare == null) {
                                showErrorQuickShareNotFound();
                            } else {
                                // Dialog result 0 accepts, -1 declines, and any other value leaves
                                // the request untouched.
                                int response = new QuickShareDialog(AppWindow.getShell(), fetchedQuickShare).open();
                                if (response == 0) {
                                    acceptQuickShare(fetchedQuickShare);
                                } else if (response == -1) {
                                    declineQuickShare(fetchedQuickShare);
                                }
                            }
                        }
                ));
    }

    /**
     * On null, shows the error on the calling thread and returns null; otherwise returns a future
     * yielding the request itself when it has content, or a freshly fetched one, which may be
     * null, when it does not.
     */
    private CompletableFuture<QuickShare> fetchQuickShareContentIfMissing(QuickShare quickShare) {
        if (quickShare == null) {
            showErrorQuickShareNotFound();
            return null;
        }

        // The id is read on the calling thread, before the async task starts.
        String quickShareId = quickShare.getId().toHexString();
        return CompletableFuture.supplyAsync(() -> quickShare.getContent() == null
                ? InvitationRepository.fetchQuickShare(quickShareId)
                : quickShare
        );
    }

    /**
     * Declines every shown request in one call; the result is the list of declined ids, and null
     * is treated as a failed request.
     */
    public void declineAllQuickShareInvitations() {
        CompletableFuture.supplyAsync(() -> InvitationRepository.declineQuickShares(alreadyShownQuickShares.stream().map(QuickShare::getId).map(ObjectId::toHexString).toList())).thenAccept(ids -> {
            if (ids != null) {
                // Read before removeQuickShares runs, since removal changes the set size this
                // compares against.
                boolean full = alreadyShownQuickShares.size() == ids.size();
                removeQuickShares(ids);
                SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
                    if (!full) {
                        MessageBoxes.showError(
                                AppWindow.getShell(),
                                "Error declining Quick Share requests",
                                "Some Quick Share requests could not be declined. Have they already been accepted or declined?"
                        );
                    }
                });

                AiHelperTelemetry.INSTANCE.logQuickShareRejectInvite(false, ShareType.UNKNOWN, full, true);
            } else {
                SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> MessageBoxes.showError(
                        AppWindow.getShell(),
                        "Error declining Quick Share requests",
                        "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening."
                ));

                AiHelperTelemetry.INSTANCE.logQuickShareRejectInvite(false, ShareType.UNKNOWN, false, true);
            }
        });
    }

    /**
     * Runs on the shell's display thread because storeQuickShare may open a save dialog; that
     * method joins its fetch, so the UI thread waits until the content is loaded.
     */
    public void acceptQuickShare(QuickShare quickShare) {
        SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
            boolean stored = storeQuickShare(quickShare);
            // When storing fails or is cancelled, acceptShare is never called and the request
            // stays in the shown set.
            if (!stored) {
                return;
            }

            CompletableFuture.supplyAsync(quickShare::acceptShare).thenAccept(result -> {
                // A null accept result is the failure case; the request is removed either way.
                removeQuickShare(quickShare);
                SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
                    if (result == null) {
                        MessageBoxes.showError(AppWindow.getShell(),
                                "Error accepting Quick Share request",
                                "The Quick Share request could not be accepted. Has it already been accepted or declined?"
                        );
                    } else {
                        NotificationManager.INSTANCE.showToast(AppWindow.getShell(),
                                NotificationStyle.SUCCESS,
                                "The resource has been successfully saved to your selected folder."
                        );
                    }
                });

                // Telemetry records the outcome as result != null, matching the check above.
                AiHelperTelemetry.INSTANCE.logQuickShareAcceptInvite(false, quickShare.getShareType(), result != null, false);
            });
        });
    }

    /**
     * The request is removed after the result is handled, whether or not decline succeeded.
     */
    public void declineQuickShare(QuickShare quickShare) {
        CompletableFuture.supplyAsync(quickShare::decline).thenAccept(result -> SwtUtils.runOnShellDisplay(AppWindow.getShell(), () -> {
            if (!result) {
                MessageBoxes.showError(AppWindow.getShell(),
                        "Error declining Quick Share request",
                        "The Quick Share request could not be declined. Has it already been accepted or declined?"
                );
            }

            removeQuickShare(quickShare);
            AiHelperTelemetry.INSTANCE.logQuickShareRejectInvite(false, quickShare.getShareType(), result, false);
        }));
    }

    /**
     * Returns true only when the content was stored locally; a null request, a null fetch or
     * missing content all give false.
     */
    private boolean storeQuickShare(QuickShare quickShare) {
        CompletableFuture<QuickShare> quickShareFuture = fetchQuickShareContentIfMissing(quickShare);
        if (quickShareFuture != null) {
            // join rethrows any exception from the fetch as a CompletionException.
            quickShare = quickShareFuture.join();
        }

        if (quickShare == null || quickShare.getContent() == null) {
            return false;
        }

        // The content is cast by share type, so content whose class does not match its ShareType
        // throws ClassCastException.
        return switch (quickShare.getShareType()) {
            // Counts as stored when addConnection returns a non-null result.
            case MONGODB_CONNECTION -> ConnectionRegistry.getInstance().addConnection((ConnectionInfo) quickShare.getContent()) != null;
            case SQL_CONNECTION -> ConnectionManager.getInstance().addConnection((SqlConnection) quickShare.getContent());
            case BOOKMARK -> {
                BookmarkItem item = (BookmarkItem) quickShare.getContent();
                // The callback passed is a no-op, and the item's own parent folder is passed
                // along.
                yield BookmarkSaveDialog.saveBookmark(AppWindow.getShell(), item, false,
                        ShareOperation.QUICKSHARE_ACCEPT, ResourceLocation.MY_RESOURCES, (b, replace) -> {
                        }, item.getParentFolder(), false
                );
            }
            default -> false; // Unknown type
        };
    }


    /**
     * Called on the UI thread from showQuickShareDetails and the retrieve path, and on the
     * caller's thread from fetchQuickShareContentIfMissing.
     */
    private void showErrorQuickShareNotFound() {
        MessageBoxes.showError(AppWindow.getShell(),
                "Quick Share request not found",
                "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection."
        );
    }

    private void showQuickShareNotification(QuickShare quickShare) {
        // Same add-first dedupe as folder invitations: an equal request already held is not
        // notified again.
        if (!alreadyShownQuickShares.add(quickShare)) {
            return;
        }

        // The notification UUID comes from the request's ObjectId bytes, so it is stable for the
        // same request.
        SwtUtils.runOnUiThread(() -> {
            NotificationManager.INSTANCE.show(
                    new NotificationMessage(
                            NotificationStyle.INFO,
                            "Incoming Quick Share request",
                            String.format(
                                    "%s would like to share the %s \"%s\" with you.",
                                    quickShare.getSender().getDisplayName(), quickShare.getShareType().getDescription(), quickShare.getName()
                            ),
                            "Review Quick Share",
                            () -> SwtUtils.runOnUiThread(() -> showQuickShareDetails(quickShare)),
                            true
                    ),
                    UUID.nameUUIDFromBytes(quickShare.getId().toByteArray())
            );
        });
    }

    /**
     * The handler is built with this manager so it can call its methods.
     */
    private SharingEventHandler createNotificationHandler() {
        return new NotificationHandler(this);
    }

}
