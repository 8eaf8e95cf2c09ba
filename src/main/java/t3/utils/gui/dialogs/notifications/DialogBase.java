/*
 * Base for borderless notification windows: JFace calls createContents, which builds a bordered,
 * themed composite and fills it through the header, body and footer hooks, in that order, that
 * subclasses override. Subclasses must set contentSize before the window opens, because both the
 * initial shell size and reposition read it. reposition pins the shell to the parent's
 * bottom-right corner, and close disposes the hand cursor before closing the window.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

class DialogBase extends Window {

  protected Point contentSize;
  /**
   * Gap in unscaled pixels between the dialog and the parent's right and bottom edges; reposition
   * scales it by the DPI factor.
   */
  protected final int margin = 25;
  protected DialogComposite contentComposite;
  /**
   * Created per dialog and disposed in close.
   */
  protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

  protected Runnable closeAction;
  protected Color borderColor;

  DialogBase(Shell parentShell) {
    super(parentShell);
    // NO_TRIM removes the title bar and window border; TOOL gives a small tool-window shell.
    setShellStyle(SWT.NO_TRIM | SWT.TOOL);

    // The border is mid-grey on a dark theme and near-black otherwise; the paint listener added in
    // createBody draws it.
    this.borderColor = ThemeState.INSTANCE.isDarkTheme() ?
        ColorFactory.rgb(125, 125, 125) :
        ColorFactory.rgb(36, 36, 36);
  }

  @Override
  protected void configureShell(Shell shell) {
    shell.setLayout(new FillLayout(SWT.VERTICAL));
  }

  @Override
  protected Point getInitialSize() {
    // Reads contentSize, so it fails if a subclass has not set it before open.
    return getShell().computeSize(contentSize.x, contentSize.y, true);
  }

  public Composite createBody(Composite parent) {
    contentComposite = new DialogComposite(parent, SWT.NONE);
    contentComposite.setBackground(createBackgroundColor());
    contentComposite.setLayout(GridLayoutBuilder.newBuilder()
        .margins(1, 1)
        .spacing(0, 0)
        .numColumns(1)
        .build());
    contentComposite.setLayoutData(GridDataBuilder.newBuilder()
        .grab(true, true)
        .build());
    // Clicking the dialog's background moves keyboard focus back to the main application shell.
    contentComposite.addListener(SWT.MouseUp,
        e -> AppWindow.getShell().forceFocus());

    // The hooks run after the layout is set, so each sees a one-column grid whose one-pixel
    // margins leave room for the painted border.
    configureHeader(contentComposite);
    configureBody(contentComposite);
    configureFooter(contentComposite);

    contentComposite.addPaintListener(event ->
        SwtUtils.drawBorder(event.gc, contentComposite, borderColor));

    return contentComposite;
  }

  protected Color createBackgroundColor() {
    Color color = Theme.getColor("primary-background",
        ColorFactory.rgb(247, 247, 247));

    // On a dark theme each channel drops by 16, so 247 becomes 231; rgbClamped receives the
    // adjusted values, which can fall below zero for very dark theme colors.
    int offset = ThemeState.INSTANCE.isDarkTheme() ? -16 : 0;

    int red = color.getRed() + offset;
    int green = color.getGreen() + offset;
    int blue = color.getBlue() + offset;

    return ColorFactory.rgbClamped(red, green, blue);
  }

  protected void configureHeader(Composite parent) {
  }

  protected void configureBody(Composite parent) {
  }

  protected void configureFooter(Composite parent) {
  }

  /**
   * Adds a toolbar with one push button showing the theme's Close icon; clicking it closes this
   * dialog, and hovering over the toolbar shows the hand cursor.
   */
  protected ToolItem createCloseItem(Composite parent, String helpText) {
    ToolBar toolBar = (ToolBar) ToolBarFactory.DEFAULT.create(parent);

    toolBar.setLayoutData(GridDataBuilder.newBuilder()
        .grab(false, true)
        .build());

    ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
    toolItem.setImage(IconFactory.load(ThemeState.INSTANCE.getImageDirectory() + "Close.png"));
    toolItem.setToolTipText(helpText);

    toolItem.addListener(SWT.Selection,
        e -> close());

    toolBar.addListener(SWT.MouseEnter,
        e -> toolBar.setCursor(handCursor));

    return toolItem;
  }

  public void setCloseAction(Runnable closeAction) {
    this.closeAction = closeAction;
  }

  // Places the shell in the bottom-right corner of the parent shell
  protected void reposition() {
    Shell parentShell = getParentShell();
    Rectangle windowBounds = parentShell.getBounds();
    // Example: parent x 100 and width 1000, contentSize.x 300 and DPI scale 1.5 give a margin of
    // round(37.5) = 38, so x = 100 + 1000 - 300 - 38 = 762.
    int x = windowBounds.x + windowBounds.width
        - contentSize.x - (int) Math.round(margin * SwtUtils.getDpiScaleX());

    int y = windowBounds.y + windowBounds.height
        - contentSize.y - (int) Math.round(margin * SwtUtils.getDpiScaleY());

    getShell().setLocation(x, y);
  }

  @Override
  public boolean close() {
    handCursor.dispose();
    return super.close();
  }

  @Override
  public Control createContents(Composite parent) {
    return createBody(parent);
  }
}
