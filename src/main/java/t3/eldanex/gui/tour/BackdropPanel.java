package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;

public class BackdropPanel extends SizedWindow {

    final Runnable onClick;

    protected BackdropPanel(Shell parent, Runnable onClick) {
        super(parent, 0, 0);
        setShellStyle(24);
        this.onClick = onClick;
    }

    @Override
    protected void configureShell(Shell shell) {
        // The shell is almost fully transparent (alpha 1 or 13 out of 255), yet it still receives
        // mouse clicks.
        shell.setAlpha(Platform2.isWindows() ? 1 : 13);
        shell.addMouseListener(new DismissOnClickListener(this));
    }

    public void positionFor(Rectangle targetBounds, TooltipPosition position) {
        // With NONE there is no target, so the backdrop shrinks to zero size and is hidden (a
        // shell cannot be smaller than its toolkit's minimum, which would cover the screen's corner).
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setVisible(position != TooltipPosition.NONE);
        }
        if (position == TooltipPosition.NONE) {
            placeAt(0, 0, 0, 0);
        } else {
            placeAt(targetBounds);
        }
    }

}
