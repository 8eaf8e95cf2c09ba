/*
 * Tour bubble window with a title bar and close icon, an optional large icon, wrapping title and
 * description labels, and a painted navigation row holding Back, Next/Finish, Learn more and
 * progress dots. goNext and goBack record the time spent on the current step, move currentStep and
 * call updateStep. updateStep refreshes the button text, icon and dots, then asks the owning
 * TourOverlay to run that step's action. The buttons are drawn, not widgets: paint listeners store
 * their positions and widths in fields that the mouse listeners hit-test, so a paint must happen
 * before clicks and hovers map correctly. close acts once, logging per-step times and running
 * onFinish.
 */
package t3.eldanex.gui.tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class TourWindow extends SizedWindow {
  private static final Color accentColor = ColorFactory.getColor(new RGB(52, 88, 121));
  private static final Image inactiveDotImage = IconFactory.getImage(IconName.ProgressDotGrey);
  private static final Image activeDotImage = IconFactory.getImage(IconName.ProgressDotGreen);
  
  /**
   * Fixed part of the window height; resizeToFit adds both label heights to it.
   */
  private static final int titleHeight = SwtUtils.isScalingEnabled() ? SwtUtils.scaleY(113) : 119;
  private static final int buttonHeight = SwtUtils.scaleY(32);
  private static final int buttonTextY = SwtUtils.scaleY(7);
  private static final Image closeImage = IconFactory.getImage(IconName.ClosePanel);
  static final int closeImageWidth = closeImage.getImageData().width; 
  static final int closeImageHeight = closeImage.getImageData().height;
  /**
   * Written by the paint listeners and read by the mouse listeners; the value is 0 until the first
   * paint.
   */
  int closeX = 0;
  
  int learnMoreX = 0;
  int learnMoreWidth = 0;
  int backWidth = 0;
  int nextX = 0;
  int nextWidth = 0;
  
  private final IconName titleIcon;
  final Runnable onFinish;
  final Runnable onSkip;
  private final TourOverlay tour;
  private int currentStep = 0;
  private final int stepCount;
  private final String startLabel;
  private String buttonText = "Get started";
  private Composite iconPanel;
  private Label iconLabel;
  private Label titleLabel;
  private Label descriptionLabel;
  private Composite navPanel;
  private Composite dotsPanel;
  /**
   * Holds stepCount − 1 dot labels, one for each middle step from 1 to stepCount − 1.
   */
  private final List dotLabels = new ArrayList<Label>();
  private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
  private final Cursor arrowCursor = new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
  private final String title;
  /**
   * Start of the current step's timing window, reset each time a step's time is recorded.
   */
  private long stepStartTime = System.currentTimeMillis();
  /**
   * Has stepCount + 1 slots, indexed by step from 0 to stepCount.
   */
  private final long[] timeSpentPerStep;
  private boolean closed = false;

  protected TourWindow(final TourOverlay tour, final Shell parentShell, final int stepCount,
      final String startLabel, final String title, final IconName titleIcon,
      final Runnable onFinish, final Runnable onSkip) {
    super(parentShell, SwtUtils.scaleX(354), SwtUtils.scaleY(titleHeight));
    // On macOS the bubble is also application-modal; elsewhere it is only a trimless tool window.
    setShellStyle(SWT.NO_TRIM | SWT.TOOL | (Platform2.isMac() ? SWT.APPLICATION_MODAL : 0));
    timeSpentPerStep = new long[stepCount + 1];
    this.titleIcon = titleIcon;
    this.tour = tour;
    this.stepCount = stepCount;
    this.startLabel = startLabel;
    this.title = title;
    this.onFinish = onFinish;
    this.onSkip = onSkip;
  }

  @Override
  public synchronized boolean close() {
    // Later calls return false without logging, disposing or running onFinish again.
    if(closed) return false;
    closed = true;
    // The shell closes first; then the last step's time is recorded, telemetry is sent, the
    // cursors are freed and onFinish runs last.
    final boolean ret = super.close();
    recordStepTime();
    AiHelperTelemetry.INSTANCE.logFeatureTourUsage(tour.getKind(), timeSpentPerStep);
    handCursor.dispose();
    arrowCursor.dispose();
    onFinish.run();
    return ret;
  }
  
  private void recordStepTime() {
    final int step = getCurrentStep();
    
    // Steps past stepCount have no array slot, so their time is dropped. With stepCount 6 the
    // array has 7 slots and step 7 is skipped.
    if(step > stepCount) return;
    
    // Adds the elapsed milliseconds to the step and restarts the clock, so revisiting a step
    // accumulates its time.
    timeSpentPerStep[getCurrentStep()] += System.currentTimeMillis() - stepStartTime;
    stepStartTime = System.currentTimeMillis();
  }
  

  protected void positionBubble(final Rectangle pos, final TooltipPosition preferredPosition, final Shell shell) {
    // With NONE, pos already holds the bubble's top-left corner, as in the centred welcome and
    // finish screens.
    if(preferredPosition == TooltipPosition.NONE) {
      setPosition(pos.x, pos.y);
      return;
    }
    
    if(SwtUtils.isDisposed(shell)) return;
    
    final Rectangle shellClient = shell.getBounds();
    
    // Removes the overlay's top inset from the usable area, so no candidate point may fall in that
    // strip.
    shellClient.y += TourOverlay.topInset;
    shellClient.height -= TourOverlay.topInset;
    
    final int gap = 12;
    
    // candidate positions that keep the bubble inside the shell
    final Map Points = new HashMap();
    // Below placements count only if the bubble's far corner fits. Example: a target at
    // (100,200,50,20) and a 354×150 bubble give below = (100,232), and the checked corner is
    // (454,394).
    final Point below =  new Point(pos.x, pos.y + pos.height + gap);
    final Point below2 = new Point(below.x + this.width, below.y + this.height + gap);
    final Point current = below;
    
    if(shellClient.contains(below2)) {
      Points.put(TooltipPosition.BOTTOM, below);
    }
    
    final Point belowRight = new Point(pos.x + pos.width - this.width, pos.y + pos.height + gap);
    final Point belowRight2 = new Point(pos.x + pos.width, belowRight.y + this.height + gap);
    
    if(shellClient.contains(belowRight2)) {
      Points.put(TooltipPosition.BOTTOM_RIGHT, belowRight);
    }
    
    // For the placements above the target, only the top-left corner is tested against the shell.
    final Point above = new Point(pos.x, pos.y - this.height - gap);
    
    if(shellClient.contains(above)) {
      Points.put(TooltipPosition.TOP, above);
    }
    
    final Point aboveRight = new Point(pos.x + pos.width - width, pos.y - this.height - gap);
    
    if(shellClient.contains(aboveRight)) {
      Points.put(TooltipPosition.TOP_RIGHT, aboveRight);
    }
    
    // The preferred position is used if it fits. Otherwise the first entry in HashMap iteration
    // order, which is unspecified, is used. If nothing fits, the bubble goes below the target even
    // if it overflows.
    if(!Points.isEmpty()) { 
      if(Points.containsKey(preferredPosition)) {
        moveTo((Point)Points.get(preferredPosition));
      } else {
        final Iterator iter = Points.values().iterator();
        
        if(iter.hasNext()) {
          moveTo((Point)iter.next());
        } else {
          moveTo(current);
        }
      }
    } else {
      moveTo(current);
    }
  }
  
  int getCurrentStep() {
    return currentStep;
  }
  
  private void updateStep() {
    // Past the last step the tour finishes without refreshing the bubble.
    if(currentStep > stepCount) {
      onFinish.run();
      return;
    } 
    
    // With stepCount 6, step 0 shows "Get started", steps 1–4 show "Next", step 5 shows "Finish"
    // and step 6 shows startLabel.
    if(currentStep == 0) {
      buttonText = "Get started";
    } else if(currentStep < stepCount - 1) {
      buttonText = "Next";
    } else if(currentStep == stepCount - 1) {
      buttonText = "Finish";
    } else {
      buttonText = startLabel;
    }
    
    updateIcon();
    updateDots();
    navPanel.redraw();
    // The bubble's own widgets are refreshed before the overlay moves the highlight for the new
    // step.
    tour.runAction(currentStep);
  }
  
  public void goBack() {
    recordStepTime();
    // No lower bound is checked here; the Back button is painted only while hasBackButton is true.
    currentStep--;
    updateStep();
  }
  
  public void goNext() {
    recordStepTime();
    currentStep++;
    updateStep();
  }
  
  @Override
  protected void configureShell(final Shell shell) {
    super.configureShell(shell);
    shell.setBackground(backgroundColor);
    shell.setSize(width, height);
  }

  public Composite buildContents(final Composite parent) {
    final Color titleColor = ThemeState.CURRENT.isDarkTheme() ?
        Theme.getColor("alternate-background", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) :
        ColorFactory.getColor(new RGB(229, 230, 229));
    
    final Composite rootPanel = new Composite(parent, SWT.NONE);
    rootPanel.setBackground(backgroundColor);
    rootPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).setSpacing(0, 0).build());
    rootPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    
    final TitleBar titleBar = new TitleBar(rootPanel, SWT.NONE);
    titleBar.setLayout(GridLayoutBuilder.withDefaultSpacing().build());
    // The header is 35px high and spans both grid columns.
    titleBar.setLayoutData(GridDataBuilder.fillDefaults().hint(SWT.DEFAULT, 35).grab(true, false).span(2, 1).build());
    titleBar.setBackground(titleColor);
    titleBar.addPaintListener(e -> {
      final GC gc = e.gc;
      final int indent = SwtUtils.scaleY(15);
      gc.setFont(FontFactory.getFont(FontNames.DIALOG_ERROR_MESSAGE_FONT, Display.getCurrent()));
      gc.setForeground(ColorFactory.fromRgb(0x99, 0x99, 0x99));
      gc.drawText(title, indent, SwtUtils.scaleY(11));
      // The close icon's x is recomputed on every paint from the current width, so the hit tests
      // follow resizes.
      closeX = titleBar.getBounds().width - indent - closeImageWidth;
      gc.drawImage(closeImage, closeX, SwtUtils.scaleY(10));
    });
    titleBar.addMouseListener(new CloseButtonListener(this));
    titleBar.addMouseMoveListener(e -> {
      final int closeY = SwtUtils.scaleY(10);
      // Uses the same scaled y of 10 that the paint uses for the icon, so the hand cursor matches
      // the drawn close icon.
      if(e.x >= closeX && e.x <= closeX + closeImageWidth &&
          e.y >= closeY && e.y <= closeY + closeImageHeight) {
        titleBar.setCursor(handCursor);
      } else {
        titleBar.setCursor(arrowCursor);
      }
    });
    
    iconPanel = new Composite(rootPanel, SWT.NONE);
    iconPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(15, 0, 15, 0).build());
    iconPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.BEGINNING).build());
    iconPanel.setBackground(backgroundColor);
    
    iconLabel = new Label(iconPanel, SWT.NONE);
    iconLabel.setImage(IconFactory.getImage(titleIcon));
    iconLabel.setBackground(backgroundColor);
    
    final Composite textPanel = new Composite(rootPanel, SWT.NONE);
    textPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setSpacing(0, 10).setMargins(15, 15, 15, 15).build());
    // The 1×1 hint keeps this column's preferred size from growing with the text, so the wrapping
    // labels fit the fixed window width.
    textPanel.setLayoutData(GridDataBuilder.fillDefaults().hint(1, 1).grab(true, true).build());
    textPanel.setBackground(backgroundColor);
    
    final Composite titleDescriptionPanel = new Composite(textPanel, SWT.NONE);
    titleDescriptionPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setSpacing(0, 5).build());
    titleDescriptionPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    titleDescriptionPanel.setBackground(backgroundColor);
    
    titleLabel = new Label(titleDescriptionPanel, SWT.WRAP);
    titleLabel.setBackground(backgroundColor);
    titleLabel.setFont(FontFactory.getFont(FontNames.HIGHLIGHT_TITLE, Display.getCurrent()));
    titleLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
    titleLabel.addControlListener(new TutorialResizeListener(this));
    
    descriptionLabel = new Label(titleDescriptionPanel, SWT.WRAP);
    descriptionLabel.setBackground(backgroundColor);
    descriptionLabel.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
    descriptionLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
    // When the description wraps to a new height, the window height is recomputed.
    descriptionLabel.addControlListener(new ResizeRelayoutListener(this));
    
    final Composite buttonPanel = new Composite(textPanel, SWT.NONE);
    buttonPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).build());
    buttonPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 35).build());
    buttonPanel.setBackground(backgroundColor);
    
    navPanel = new Composite(buttonPanel, SWT.NONE);
    navPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().build());
    navPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    navPanel.setBackground(backgroundColor);
    
    final Image backButtonImage = IconFactory.getImage(IconName.BackArrow);
    final Image nextButtonImage = IconFactory.getImage(IconName.WhiteNextArrow);
    
    navPanel.addPaintListener(e -> {
      final GC gc = e.gc;
      
      // Next starts at 0 unless a Back button precedes it.
      nextX = 0;
      
      if(hasBackButton()) {
        final String back = "Back";
        // Back is 40 scaled pixels plus its text width. Text 30px wide at 100% scaling gives 70,
        // and Next then starts at 80.
        backWidth = SwtUtils.scaleX(40) + gc.textExtent(back).x;
        gc.drawImage(backButtonImage, SwtUtils.scaleX(8), SwtUtils.scaleY(8));
        gc.setForeground(Theme.getColor("smooth-border", Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)));
        gc.drawRectangle(0, 0, backWidth, buttonHeight);
        nextX = backWidth + SwtUtils.scaleX(10);
        gc.setForeground(Theme.getColor("text-alternate", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        gc.drawText(back, SwtUtils.scaleX(10 + backButtonImage.getImageData().width), buttonTextY);
      }

      nextWidth = SwtUtils.scaleX(40) + gc.textExtent(buttonText).x;
      gc.setBackground(accentColor);
      gc.fillRectangle(nextX, 0, nextWidth, buttonHeight);
      gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
      gc.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
      gc.drawText(buttonText, nextX + SwtUtils.scaleX(10), buttonTextY);
      // The arrow sits 14 scaled pixels past the end of the button text.
      gc.drawImage(nextButtonImage, nextX + gc.textExtent(buttonText).x + SwtUtils.scaleX(14), SwtUtils.scaleY(8));
      
      if(isLastStep()) {
        gc.setBackground(navPanel.getBackground());
        gc.setForeground(Theme.getColor("links", ColorFactory.fromRgb(68, 128, 234)));
        gc.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        
        final String learn = "Learn more";
        
        // The link starts 20 scaled pixels after the Next button; its width is stored for the
        // hover test.
        learnMoreX = nextX + nextWidth + SwtUtils.scaleX(20);
        learnMoreWidth = gc.textExtent(learn).x;
        gc.drawText(learn, learnMoreX, buttonTextY);
      }
    });
    
    navPanel.addMouseListener(new TutorialNavListener(this));
    navPanel.addMouseMoveListener(e -> {
      // With a Back button showing, Learn more is not tested, because hasBackButton and isLastStep
      // are never true together.
      if(hasBackButton()) {
        if(e.x >= 0 && e.x <= backWidth) {
          navPanel.setCursor(handCursor);
          return;
        } else if(e.x >= nextX && e.x <= nextX + nextWidth) {
          navPanel.setCursor(handCursor);
          return;
        }
      } else {
        if(e.x >= 0 && e.x <= nextWidth) {
          navPanel.setCursor(handCursor);
          return;
        } else if(isLastStep() && e.x > learnMoreX && e.x < learnMoreX + learnMoreWidth) {
          navPanel.setCursor(handCursor);
          return;
        }
      }
      navPanel.setCursor(arrowCursor);
    });

    dotsPanel = new Composite(buttonPanel, SWT.NONE);
    // One grid column per dot, so all the dots sit in a single row.
    dotsPanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setSpacing(5, 0).setNumColumns(stepCount - 1).build());
    dotsPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).build());
    dotsPanel.setBackground(backgroundColor);
    
    for(int i = 0; i < stepCount - 1; i++) {
      final Label temp = new Label(dotsPanel, SWT.NONE);
      temp.setImage(inactiveDotImage);
      temp.setBackground(backgroundColor);
      dotLabels.add(temp);
    }
    
    // Hidden at first because step 0 shows no progress.
    dotsPanel.setVisible(false);
    
    return rootPanel;
  }
  
  final boolean hasBackButton() {
    // True only for the middle steps 1 to stepCount − 1; the welcome and final screens have no
    // Back button.
    return currentStep > 0 && currentStep < stepCount;
  }
  
  final boolean isLastStep() {
    return currentStep == stepCount;
  }
  
  public void setTitle(final String text) {
    if(SwtUtils.isDisposed(titleLabel)) return;
    titleLabel.setText(text);
    titleLabel.requestLayout();
  }
  
  public void setDescription(final String text) {
    if(SwtUtils.isDisposed(descriptionLabel)) return;
    descriptionLabel.setText(text);
    descriptionLabel.requestLayout();
  }
  
  public synchronized void resizeToFit() {
    final Shell shell = getShell();
    
    if(SwtUtils.isDisposed(shell)) return;
    
    // The layout runs first so that the label bounds reflect newly wrapped text before they are
    // measured.
    shell.layout(true, true);
    // Example: 113 + a 24px title + a 60px description gives 197; the width stays fixed.
    height = titleHeight + titleLabel.getBounds().height + descriptionLabel.getBounds().height;
    shell.setSize(this.width, this.height);
  }

  private void updateIcon() {
    if(currentStep == 0) { // first step
      ((GridData)iconPanel.getLayoutData()).exclude = false;
      iconPanel.setVisible(true);
      iconLabel.setImage(IconFactory.getImage(titleIcon));
    } else if(currentStep == stepCount) { // final step
      ((GridData)iconPanel.getLayoutData()).exclude = false;
      iconPanel.setVisible(true);
      iconLabel.setImage(IconFactory.getImage(IconName.LargeTickGreen));
    } else {
      ((GridData)iconPanel.getLayoutData()).exclude = true;
      iconPanel.setVisible(false);
    }
    
    iconPanel.layout();
  }
  
  private void updateDots() {
    if(hasBackButton()) {
      dotsPanel.setVisible(true);
      
      for(int i = 0; i < stepCount - 1; i++) {
        ((Label)dotLabels.get(i)).setImage(currentStep != i + 1 ? inactiveDotImage : activeDotImage);
      }
    } else {
      dotsPanel.setVisible(false);
      
      // Only the final screen drops the dots from the layout; the welcome screen just hides them.
      if(isLastStep()) {
        ((GridData)dotsPanel.getLayoutData()).exclude = true;
      }
    }
    
    dotsPanel.layout();
  }
  
  public Control createContents(final Composite parent) {
    return buildContents(parent);
  }
}
