/*
 * Builds a page for subclasses that invites the user into a data-collection improvement program.
 * It shows a bold title, then a two-column panel with explanatory text beside an image, an opt-out
 * checkbox and an italic statement spanning both columns. Only buildContent is defined here.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.FeatureFlags2;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Base page that asks the user to take part in the customer improvement program.
 */
public abstract class ImprovementProgramPage extends WizardPageBase {
  
  public ImprovementProgramPage(String title) {
    super(title);
  }

  @Override
  void buildContent(Composite parent) {
    Composite mainPanel = new Composite(parent, SWT.NONE);
    mainPanel.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).build());
    mainPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    
    // The trailing newline is part of the text, so the style range below, measured from the final
    // text length, covers it too.
    StyledText title = createText(mainPanel, "Please help us to improve " + FeatureFlags2.getProductName() + " \n");
    StyleRange styleRange = new StyleRange();
    // One style range from offset 0 over the whole text applies the registration title font and
    // bold.
    styleRange.font = FontFactory.create(
            FontNames.IN_APP_REGISTRATION_DIALOG_TITLE_FONT,
            SwtUtils.getDisplay()
    );
    styleRange.start = 0;
    styleRange.length = title.getText().length();
    styleRange.fontStyle = SWT.BOLD;
    title.setStyleRange(styleRange);
    title.setWordWrap(true);
    
    Composite controlsPanel = new Composite(mainPanel, SWT.NONE);
    controlsPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    // Widgets fill the two columns row by row: the text sits beside the image, the checkbox takes
    // the next row, and the italic statement, spanning two columns, cannot fit beside it and so
    // starts a third row.
    controlsPanel.setLayout(GridLayoutBuilder.create().numColumns(2).build());
    applyTheme(controlsPanel);
    
    StyledText helpImproveText = new StyledText(controlsPanel, SWT.WRAP);
    helpImproveText.setEditable(false);
    helpImproveText.setLayout(GridLayoutBuilder.create().margins(0, 0, 20, 0).build());
    helpImproveText.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL));
    // Sized to half the parent's width and its full height at build time; the grid layout resizes
    // it on later layouts according to the GridData set above.
    helpImproveText.setSize(parent.getSize().x / 2, parent.getSize().y);
    helpImproveText.append("Help us to improve " + FeatureFlags2.getProductName() + " by allowing Northwind Tools Inc. to collect data while you are using the application, this will help us to understand customers needs and make your experience better.");
    Label contentLabel = new Label(controlsPanel, SWT.NONE);
    contentLabel.setLayoutData(GridDataBuilder.create().build());
    // Loaded by resource path and shown without text in the right-hand column.
    Image image = IconFactory.load("t3/utils/setup/customer-improvement-program.png");
    contentLabel.setImage(image);
    Button checkboxButtonAgree = new Button(controlsPanel, SWT.CHECK);
    checkboxButtonAgree.setText("Opt-out from collecting personalized data" + " \n");
    StyledText styledText = new StyledText(controlsPanel, SWT.WRAP);
    styledText.setEditable(false);
    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
    layoutData.horizontalSpan = 2;
    styledText.setLayoutData(layoutData);
    styledText.setText("I object that Northwind Tools Inc. collects data about my use of the software and processes it in a personalized way linked to my user profile for analysis, marketing, and market research purposes. If I object by clicking the box I understand that anonymous usage data will be collected nonetheless. I am aware that the collection of anonymous telemetry may be switched off in " + FeatureFlags2.getProductName() + " preferences. Find more information in the privacy policy.");
    // Italic across the full statement, measured after the product name is inserted so the whole
    // text is covered.
    StyleRange readOnlyStyleRange = new StyleRange();
    readOnlyStyleRange.start = 0;
    readOnlyStyleRange.length = styledText.getText().length();
    readOnlyStyleRange.fontStyle = SWT.ITALIC;
    styledText.setStyleRange(readOnlyStyleRange);
    styledText.setWordWrap(true);

    // Themed last, after every child widget exists.
    applyTheme(mainPanel);
  }
}
