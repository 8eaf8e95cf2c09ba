/*
 * Opens a tour's welcome card over a real SWT shell and lets the event loop run for a while. It
 * then walks every control inside the card and checks that none that is visible ends below the
 * card's client area. It also checks that the backdrop's shell stays hidden afterwards.
 */
package t3.eldanex.gui.tour;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.icons.IconName;

/** A feature tour's card, shown centred as the tours' welcome steps show it, holds its text and buttons, and nothing else shows at the screen's corner. */
class TourOverlayTest {

	/** A tour as the aggregation, SQL and IntelliShell tours are built, with one welcome step. */
	private static final class Tour extends TourOverlay {
		Tour(Shell shell) {
			super(shell, 2, IconName.GlobalToolBarAggregation, "Get started", "Welcome", "https://example.org");
		}

		void showWelcome() {
			open();
			tourPanel.setTitle("Welcome to the Aggregation Editor");
			tourPanel.setDescription("Learn to write complex aggregate queries with greater confidence and accuracy in just 4 steps.");
			Rectangle area = shell.getBounds();
			// Places a 1 by 1 rectangle at the shell's centre. With shell bounds of 20, 20, 1000,
			// 700 it sits at 520, 370.
			updateRegion(new Rectangle(area.x + area.width / 2, area.y + area.height / 2, 1, 1));
			// The card goes 100 pixels in from the shell's corner at the panel's own width and
			// height, with TooltipPosition.NONE.
			showAt(new Rectangle(area.x + 100, area.y + 100, tourPanel.width, tourPanel.height), TooltipPosition.NONE);
		}

		@Override
		public WorkspaceMode getKind() {
			return WorkspaceMode.AGGREGATION;
		}
	}

	@Test
	void welcomeCardHoldsItsTextAndButtons() {
		Display display = new Display();
		try {
			Shell main = new Shell(display);
			main.setBounds(20, 20, 1000, 700);
			main.open();
			Tour tour = new Tour(main);
			tour.showWelcome();
			// Lets layout and painting settle for 1.5 seconds. The empty timer wakes sleep() every
			// 20 ms so the loop can check the clock again.
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.timerExec(20, () -> {
					});
					display.sleep();
				}
			}
			Shell card = tour.tourPanel.getShell();
			int height = card.getClientArea().height;
			// Depth-first walk over every descendant of the card. Each popped Composite pushes its
			// own children.
			Deque<Control> open = new ArrayDeque<>(List.of(card.getChildren()));
			while (!open.isEmpty()) {
				Control control = open.pop();
				if (control.isVisible()) {
					// display.map turns the control's bounds from its parent's coordinates into
					// the card's. This lets deeply nested controls be measured against the same
					// client height.
					int bottom = display.map(control.getParent(), card, control.getBounds()).y + control.getBounds().height;
					assertTrue(bottom <= height, control + " ends at " + bottom + ", below the card's " + height);
				}
				if (control instanceof Composite composite) {
					open.addAll(List.of(composite.getChildren()));
				}
			}
			assertFalse(tour.backdropPanel.getShell().isVisible());
			tour.close();
		} finally {
			// Disposing in finally frees the shells even when an assertion fails, so a later test
			// on this thread can create its own Display.
			display.dispose();
		}
	}
}
