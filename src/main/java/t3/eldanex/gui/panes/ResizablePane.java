package t3.eldanex.gui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/** Base class for resizable panes in the sidebar. */
public abstract class ResizablePane extends Composite {
  private Composite body;
  private Composite contentArea;
  protected AppWindow appWindow;
  int[] paneSize;

  final Composite headerContainer;
  final Composite titleBar;
  final Composite actionBar;
  final Label titleLabel;
  final ToolBar toolBar;
  /** The bar with the title ({@link #titleBar}); its content is the title label. */
  final Composite headerBar;
  /** The bar with the tool bar ({@link #actionBar}); its content is the tool bar. */
  final Composite footerBar;
  protected StackLayout stackLayout;

  ResizablePane(Composite parent, int style, AppWindow appWindow) {
    super(parent, style);
    this.appWindow = appWindow;
    // The constructor builds the header and then calls createToolItems and createContent; subclass
    // field initializers have not run yet at that point.
    setLayout(GridLayoutBuilder.compact()
                               .spacing(5, 0)
                               .build());
    setLayoutData(GridDataBuilder.fill()
                                 .grab(true, true)
                                 .build());
    // body holds the header and the content area, which lets subclasses relayout or dispose-check
    // a single composite.
    body = new Composite(this, SWT.NONE);
    body.setLayout(GridLayoutBuilder.compact()
                                    .spacing(5, 0)
                                    .build());
    body.setLayoutData(GridDataBuilder.fill()
                                      .grab(true, true)
                                      .build());
    headerContainer = new Composite(body, SWT.NONE);
    headerContainer.setLayoutData(GridDataBuilder.fill()
                                                 .grab(true, false)
                                                 .build());
    headerContainer.setLayout(GridLayoutBuilder.compact()
                                               .build());
    titleBar = new Composite(headerContainer, SWT.NONE);
    titleBar.setLayoutData(GridDataBuilder.fill()
                                          .grab(true, false)
                                          .build());
    // Linux uses larger vertical margins and a left inset to line up with the platform's widget
    // metrics.
    titleBar.setLayout(GridLayoutBuilder.compact()
                                   .margins(8, Platform2.isLinux() ? 8 : 5)
                                   .extendedMargins(Platform2.isLinux()?5:0, 0, 5, 5)
                                   .build());
    // Flags for the title bar select top and right borders, matching the actionBar call below that
    // draws only the right border.
    titleBar.addPaintListener((e) -> SwtUtils.drawBorders(e.gc, titleBar, Theme.getColor("smooth-border",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, false));
    titleLabel = new Label(titleBar, SWT.NONE);
    titleLabel.setText(getTitle());
    titleLabel.setBackground(headerContainer.getBackground());
    titleLabel.setLayoutData(GridDataBuilder.defaults()
                                            .align(SWT.FILL, SWT.CENTER)
                                            .grab(true, false)
                                            .build());
    actionBar = new Composite(headerContainer, SWT.NONE);
    actionBar.setLayoutData(GridDataBuilder.fill()
                                           .grab(true, false)
                                           .build());
    actionBar.setLayout(GridLayoutBuilder.compact()
                                    .spacing(8, 0)
                                    .extendedMargins(8, 0, 0, Platform2.isLinux()?2:5)
                                    .build());
    actionBar.addPaintListener((e) -> SwtUtils.drawBorders(e.gc, actionBar, Theme.getColor("smooth-border",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, true, false, false));
    this.toolBar = (ToolBar)ToolBarFactory.DEFAULT.create(actionBar);
    toolBar.setBackground(actionBar.getBackground());
    headerBar = titleBar;
    footerBar = actionBar;
    // Tool items must be created here because toolBar is final and set just above; createContent
    // then fills the body below the header.
    createToolItems();
    createContent();
  }

  public abstract String getTitle();

  public abstract void createToolItems();

  /**
   * Fills the body below the header. By default it calls {@link #initialize()}; panes override
   * one or the other.
   */
  public void createContent() {
    initialize();
  }

  /**
   * Builds the pane's content; called from {@link #createContent()} during construction. Does
   * nothing by default.
   */
  public void initialize() {
  }

  /** Same as {@link #getContentArea()}: the composite that holds the pane's view. */
  public Composite getViewContainer() {
    return getContentArea();
  }

  /** The content of the header bar: the title label. */
  public Control getHeaderContent() {
    return titleLabel;
  }

  /** The content of the footer bar: the tool bar. */
  public Control getFooterContent() {
    return toolBar;
  }

  /** Adds a blank gap after the last tool item, as wide as the spacing of {@link #layoutToolBar()}. */
  protected ToolItem addSeparator() {
    return SwtUtils.addSeparator(toolBar, !Platform2.isLinux() ? 10 : 6, false);
  }

  public Composite getContentArea() {
    // Created lazily on first call, so it is placed in body after the header regardless of which
    // subclass asks first.
    if (contentArea == null) {
      contentArea = new Composite(body, SWT.NONE);
      contentArea.setLayout(new FillLayout());
      contentArea.setLayoutData(GridDataBuilder.fill()
                                               .grab(true, true)
                                               .build());
    }
    return contentArea;
  }

  public Composite getBody() {
    return body;
  }

  public Composite getTitleBar() {
    return titleBar;
  }

  public Composite getActionBar() {
    return actionBar;
  }

  public int[] getPaneSize() {
    return paneSize;
  }

  public void setPaneSize(int[] paneSize) {
    this.paneSize = paneSize;
  }

  /** Same as {@link #getPaneSize()}. */
  public int[] getSizes() {
    return getPaneSize();
  }

  /** Same as {@link #setPaneSize(int[])}. */
  public void setSizes(int[] sizes) {
    setPaneSize(sizes);
  }

  int getHeaderHeight() {
    return headerContainer.getClientArea().height;
   }

  public void layoutToolBar() {
    // Spacing of 10 on other platforms and 6 on Linux.
    SwtUtils.adjustToolBar(toolBar, !Platform2.isLinux()?10:6,false);
  }
}
