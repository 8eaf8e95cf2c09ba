/*
 * Base for guided tours that dim a shell except for one target area. It owns three windows over
 * the shell: a HintPopup whose shell gets a region covering the parent with the target cut out, a
 * BackdropPanel placed over the target, and the TourWindow card showing the steps. Subclasses call
 * open once, then updateRegion and showAt for each step. onStepChanged records whether the region
 * must be rebuilt and runs the action registered for the new step, and close shuts all three
 * windows and the retry scheduler.
 */
package t3.eldanex.gui.tour;

import com.sun.jna.platform.win32.User32;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.SwtUtils;

public abstract class TourOverlay {

    protected final Shell shell;
    protected final HintPopup primaryPanel;
    protected final BackdropPanel backdropPanel;
    protected TourWindow tourPanel;
    /**
     * Starts at -1 so the first updateRegion rebuilds the region, given that steps are
     * non-negative.
     */
    private int lastStep = -1;
    /**
     * Index of the final step, also passed to the card.
     */
    protected final int stepIndex;
    protected boolean opened = false;
    /**
     * Set by close and never reset; subclasses check it before showing a step.
     */
    protected boolean closed = false;
    /**
     * Set through onStepChanged and cleared only when a region is rebuilt.
     */
    private boolean regionDirty = false;
    private long lastRegionUpdate = 0;
    protected static final int topInset;
    private static final int borderWidth;
    private static final int sideInset;
    /**
     * A single thread, used only to delay region-update retries on Windows; close shuts it down
     * for good.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Holds one action per step; registering a step again replaces its action.
     */
    private final HashMap<Integer, Runnable> actions = new HashMap<>();

    static {
        // On Windows the top inset is the sum of three system metrics read through JNA; elsewhere
        // it is 29 scaled for the display. The side inset counts the border on both sides.
        int h = 0;
        if (Platform2.isWindows()) {
            h = User32.INSTANCE.GetSystemMetrics(33);
            h += User32.INSTANCE.GetSystemMetrics(4);
            h += User32.INSTANCE.GetSystemMetrics(92);
        }
        topInset = Platform2.isWindows() ?
                h : SwtUtils.scaleHeight(29);
        borderWidth = Platform2.isWindows() ? SwtUtils.scaleWidth(7) : 0;
        sideInset = borderWidth * 2;
    }

    protected TourOverlay(Shell shell, int stepIndex,
                          IconName icon, String title, String description,
                          String learnMoreUrl) {
        this.shell = shell;
        this.stepIndex = stepIndex;
        // Opens the learn-more URL with the platform's default program.
        Runnable learnMoreAction = () -> Program.launch(learnMoreUrl);
        // Shared by the overlay and the backdrop: a click on either hands focus back to the card,
        // if the card's shell still exists.
        Runnable backdropTapped = () -> SwtUtils.runAsync(() -> {
            if (tourPanel != null && tourPanel.getShell() != null && !tourPanel.getShell().isDisposed()) {
                tourPanel.getShell().forceFocus();
            }
        });
        this.primaryPanel = new HintPopup(shell, backdropTapped);
        backdropPanel = new BackdropPanel(shell, backdropTapped);
        // The card closes the whole tour through close.
        this.tourPanel = new TourWindow(this, shell, stepIndex, title, description, icon,
                TourOverlay.this::close, learnMoreAction);
    }

    protected void updateRegion(Rectangle target) {
        Rectangle parentBounds = shell.getBounds();
        // In macOS full screen the bounds are stretched 100 pixels upward, so the region also
        // covers the area above the reported shell top.
        if (Platform2.isMac() && shell.getFullScreen()) {
            parentBounds.y -= 100;
            parentBounds.height += 100;
        }
        Shell overlayShell = primaryPanel.getShell();
        // The overlay moves to the parent's origin on every call, even when the region is not
        // rebuilt, so the region's local coordinates line up with the parent.
        overlayShell.setLocation(parentBounds.x, parentBounds.y);

        // on Windows, a forced update right after another one is retried a little later
        if (Platform2.isWindows() && regionDirty && System.currentTimeMillis() - lastRegionUpdate <= 250) {
            // For example, a rebuild at 1000 ms followed by a dirty call at 1200 ms gives 200 ≤
            // 250, so the call returns and retries at about 1325 ms, when 325 > 250 lets it
            // rebuild. The retry reuses the same target, and no retry is scheduled after close.
            if (!scheduler.isShutdown()) {
                scheduler.schedule(() -> SwtUtils.runAsync(() -> updateRegion(target)),
                        125, TimeUnit.MILLISECONDS);
            }
            return;
        }
        // Rebuilds only when the card's step differs from the last one seen or a dirty flag is
        // pending. A new target at the same step, not flagged, leaves the old region in place.
        if (lastStep != tourPanel.getCurrentStep() || regionDirty) {
            lastRegionUpdate = System.currentTimeMillis();
            lastStep = tourPanel.getCurrentStep();
            regionDirty = false;

            Region region = new Region(shell.getDisplay());
            // An overlay-local rectangle inside the borders and below the top inset: with a zero
            // border, a top inset of 29 and a 1000×700 parent it is (0, 29, 1000, 671).
            region.add(new Rectangle(borderWidth, topInset,
                    parentBounds.width - sideInset,
                    parentBounds.height - topInset - borderWidth));
            // The target is shifted into local coordinates, so a target at (199, 299) in a parent
            // at (100, 100) becomes a hole at (99, 199).
            region.subtract(new Rectangle(target.x - parentBounds.x,
                    target.y - parentBounds.y,
                    target.width, target.height));

            // Bounds of the region after the hole is cut; its bottom edge, rect.y + rect.height,
            // anchors the corner cuts.
            Rectangle rect = region.getBounds();
            // trim small triangles off the bottom-left and bottom-right corners of the overlay region
            if (Platform2.isWindows() && !shell.getMaximized()) {
                // Applies only to a Windows shell that is not maximized, using 7-pixel legs inset
                // by the border. Integer division sets the inner point: a bottom edge of 700 gives
                // (2100 − 7) / 3 = 697, or one less at high DPI.
                region.subtract(new int[]{borderWidth, rect.y + rect.height,
                        borderWidth + 7, rect.y + rect.height,
                        ((borderWidth * 3) + 7) / 3 - (SwtUtils.isHighDpi() ? 1 : 0),
                        ((rect.y + rect.height) * 3 - 7) / 3 - (SwtUtils.isHighDpi() ? 1 : 0),
                        borderWidth, rect.y + rect.height - 7});
                region.subtract(new int[]{rect.x + rect.width - 7,
                        rect.y + rect.height,
                        rect.x + rect.width, rect.y + rect.height,
                        rect.x + rect.width, rect.y + rect.height - 7,
                        ((rect.x + rect.width) * 3 - 7) / 3 + 1,
                        ((rect.y + rect.height) * 3 - 7) / 3});
            } else if (!shell.getFullScreen()) {
                // Any other shell not in full screen, a maximized Windows shell included, gets
                // 6-pixel cuts at the very edges; a bottom edge of 700 puts the inner point at
                // (2100 − 6) / 3 = 698. A full-screen shell gets no cut.
                region.subtract(new int[]{0, rect.y + rect.height,
                        6, rect.y + rect.height,
                        3, ((rect.y + rect.height) * 3 - 6) / 3,
                        0, rect.y + rect.height - 6});
                region.subtract(new int[]{rect.x + rect.width - 6,
                        rect.y + rect.height,
                        rect.x + rect.width, rect.y + rect.height,
                        rect.x + rect.width, rect.y + rect.height - 6,
                        ((rect.x + rect.width) * 3 - 6) / 3,
                        ((rect.y + rect.height) * 3 - 6) / 3});
            }

            overlayShell.setRegion(region);
        }
    }

    public abstract WorkspaceMode getKind();

    protected void showAt(Rectangle targetBounds, TooltipPosition position) {
        // The step's title and description set the card's height, which its placement uses; it
        // is fitted again once a card opened just now is shown (the toolkit keeps the first size
        // of a window that is not mapped yet).
        tourPanel.resizeToFit();
        tourPanel.positionBubble(targetBounds, position, shell);
        SwtUtils.runAsync(tourPanel::resizeToFit);
        backdropPanel.positionFor(targetBounds, position);
    }

    protected void open() {
        // The flag is never cleared, so after close this does not open the windows again.
        if (opened) {
            return;
        }
        opened = true;

        primaryPanel.open();
        backdropPanel.open();
        tourPanel.open();
    }

    public void close() {
        // Closes all three windows and cancels pending retries; it does not check opened, and
        // closed is set last.
        primaryPanel.close();
        tourPanel.close();
        backdropPanel.close();
        scheduler.shutdownNow();
        closed = true;
    }

    public int getStep() {
        return tourPanel.getCurrentStep();
    }

    public void registerAction(Integer step, Runnable action, Composite composite) {
        actions.put(step, action);
        // Disposing the given composite closes the whole tour; a null composite registers the
        // action without that link.
        if (composite != null) {
            composite.addDisposeListener(de -> TourOverlay.this.close());
        }
    }

    protected void runAction(Integer step) {
        Runnable action = actions.get(step);
        // A step with no registered action does nothing.
        if (action != null) {
            action.run();
        }
    }

    public void onStepChanged(boolean regionDirty) {
        // The OR keeps a pending true until updateRegion clears it, so a later false cannot cancel
        // a needed rebuild; the action for the new current step then runs.
        this.regionDirty |= regionDirty;
        runAction(tourPanel.getCurrentStep());
    }
}
