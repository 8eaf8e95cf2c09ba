/*
 * Borderless, resizable popup over the parent shell with a semi-transparent black background,
 * which runs its onDismiss callback when its shell gains focus. The initial size is read from the
 * inherited width and height, which the constructor sets to 0 and 0. Content comes from
 * buildContents through createContents.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.theming.ThemeState;

class HintPopup extends SizedWindow {
  final Runnable onDismiss;
  
  public HintPopup(final Shell parentShell, final Runnable onDismiss) {
    super(parentShell, 0, 0);
    setShellStyle(SWT.NO_TRIM | SWT.RESIZE);
    this.onDismiss = onDismiss;
  }

  @Override
  protected void configureShell(final Shell shell) {
  	shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
  	// Opacity depends on theme and platform: a light theme gets 200 on Windows and 240 elsewhere,
  	// and any other theme gets 175, on SWT's 0–255 alpha scale.
  	shell.setAlpha(ThemeState.CURRENT.isLightTheme() ? 
  			Platform2.isWindows() ? 200 : 240 : 
  				175);
  	shell.addFocusListener(new DismissOnFocusListener(this));
  }
  
  protected Point getInitialSize() {
  	return new Point(width, height);
  }
  
  protected Composite buildContents(final Composite parent) {
  	return null;
  }
  
  protected Control createContents(final Composite parent) {
  	return buildContents(parent);
  }
}
