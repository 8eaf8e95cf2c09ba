/*
 * Dialog that asks how to copy or duplicate one MongoDB collection into a target, and hands back
 * the choices through getters after OK. Callers construct it with the proposed target name, the
 * flags and an ExportMode, then call setCollectionInfo, and optionally setCopyMode and
 * setApplyAllLabel, before opening it. The dialog area builds the info section first and the
 * options area second, because choosing the initial target mode already calls updateDescriptions,
 * which writes the info labels. The copy-mode selector drives two StackLayouts that swap a
 * document-mode selector or a new-name field into view. okPressed copies widget state into fields
 * before the widgets close.
 */
package app.utils.export;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.gui.OptionSelector;
import t3.utils.gui.GridLayouts;
import app.utils.gui.dialogs.BaseDialog;
import app.utils.connman.Connection2;

/**
 * Dialog box for copying Mongo collection
 */

public class CopyCollectionDialog extends BaseDialog
{

    /**
     * Holds the status line and the source and target rows; updateDescriptions lays it out again
     * after changing their text.
     */
    private Composite infoComposite;
    private Label sourceLabel;
    private Label targetLabel;
    private OptionSelector documentModeSelector;

    private String sourceServerName;
    private String sourceServerTooltip;
    private String sourceDatabaseName;
    private String sourceCollectionName;
    private String targetServerName;
    private String targetServerTooltip;
    private String targetDatabaseName;
    /**
     * Name of the existing target collection, filled only by setCollectionInfo; the descriptions
     * fall back to it whenever newTargetName is empty.
     */
    private String targetCollectionName = null;
    private Optional< String > newTargetName = Optional.empty(); //used when copying to a new collection - empty otherwise

    /**
     * the selected target mode
     */
    private TargetMode copyMode;

    /**
     * the document target mode when there is an existing target collection
     */
    private DocumentClashMode documentCopyMode = DocumentClashMode.OVERWRITE_EXISTING;

    /**
     * the name of the created/selected target collection
     */
    private String targetName = "";

    /**
     * Fixed at construction; when true, createButtonsForButtonBar adds the apply-to-all checkbox
     * and a filler label before the buttons.
     */
    private boolean showApplyAllButton;
    private String applyAllLabel = "Apply to all remaining name clashes";

    /**
     * Decides the titles, the captions, the offered copy modes and the fallback copy mode;
     * ExportMode.DUPLICATE switches the wording from copying to duplicating.
     */
    private final ExportMode operation;

    /**
     * Stays false unless the apply-all checkbox exists and is ticked when OK is pressed.
     */
    private boolean applyToAll = false;

    /** copy indexes along to the new collection */
    boolean copyIndexes;

    /** copy document validator along to the new collection */
    boolean copyValidator;

    //UI Elements
    private StackLayout modeStack = null;
    /**
     * Shows either the document-mode selector or the new-name field in the right column, while
     * modeStack shows the matching caption on the left.
     */
    private StackLayout documentStack = null;
    private Label documentModeLabel = null;
    private OptionSelector copyModeSelector = null;

    private Label newNameLabel;
    private Text newTargetNameText;

    private Button applyAllButton = null;

    private Label statusLabel;

    /**
     * Created in createInfoSection from the status label's font and disposed on shell close, since
     * an SWT font built in code must be disposed by its creator.
     */
    private Font boldFont = null;

    /**
     * Null until createButtonsForButtonBar runs; the name field's modify listener does nothing
     * while it is null.
     */
    private Button okButton = null;

    public CopyCollectionDialog( Shell parent, String targetCollectionName,
            boolean showApplyAllButton, boolean copyIndexes, boolean copyValidator, ExportMode operation )
    {

        super( parent );

        // The parameter becomes the proposed name shown in the new-name field; the field
        // targetCollectionName is left for setCollectionInfo.
        this.targetName = targetCollectionName;
        this.showApplyAllButton = showApplyAllButton;
        this.copyIndexes = copyIndexes;
        this.operation = operation;
        // Starts from the operation's default; setCopyMode may override it before the dialog is
        // built.
        this.copyMode = operation.defaultCopyMode;
        this.copyValidator = copyValidator;
    }


    @Override
    protected void configureShell( Shell shell )
    {

        super.configureShell( shell );
        shell.setText( operation == ExportMode.DUPLICATE ? "Duplicate Collection" : "Copy Collection" );

    }

    /**
     * Preselects a target mode. It takes effect only if called before the options area is built
     * and only if the operation offers that mode; otherwise the default is used.
     */
    public void setCopyMode( TargetMode tm )
    {

        copyMode = tm;
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite dialogArea = new Composite( parent, SWT.NONE );
        dialogArea.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, true )
                .minSize( 500, 150 ).create() );
        dialogArea.setLayout( GridLayoutBuilder.fillDefaults().numColumns( 1 ).margins( 10, 10 ).spacing( 10, 10 ).create() );

        // Order matters: createOptionsArea ends by applying the initial mode, which calls
        // updateDescriptions and so needs the labels made here.
        createInfoSection( dialogArea );
        createOptionsArea( dialogArea );

        final Button copyIndexesButton = new Button( dialogArea, SWT.CHECK );
        copyIndexesButton.setText( "Copy indexes from the source collection" );
        copyIndexesButton.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).create() );
        copyIndexesButton.setSelection( copyIndexes );
        copyIndexesButton.addSelectionListener( new CopyIndexesSelectionListener( this, copyIndexesButton ) );

        final Button copyValidatorButton = new Button( dialogArea, SWT.CHECK );
        copyValidatorButton.setText( "Copy document validator from the source collection" );
        copyValidatorButton.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).create() );
        // Enabled only when the validator flag was true at construction; when it was false the box
        // stays disabled and unchecked, so isCopyValidator returns false.
        copyValidatorButton.setEnabled( copyValidator );
        copyValidatorButton.setSelection( copyValidator );
        copyValidatorButton.addSelectionListener( new ValidatorSelectionListener( this, copyValidatorButton ) );

        return dialogArea;
    }

    @Override
    protected void handleShellCloseEvent()
    {

        // Null when the status label's font had no FontData, in which case no bold font was made.
        if ( boldFont != null )
            boldFont.dispose();

        super.handleShellCloseEvent();
    }

    /**
     * Builds a bold status line and a two-column grid of captions and value labels; the values
     * start empty and the status text is a placeholder until updateDescriptions fills them.
     */
    protected void createInfoSection( Composite parent )
    {
        infoComposite = new Composite( parent, SWT.NONE );
        infoComposite.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL ).span( 1, 1 )
                .grab( true, false ).create() );
        infoComposite.setLayout( GridLayoutBuilder.fillDefaults().numColumns( 1 ).extendedMargins( 0, 0, 0, 0 ).create() );

        statusLabel = new Label( infoComposite, SWT.NONE );
        statusLabel.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).create() );

        statusLabel.setText( "Target collection already exists" );

        FontData[] fd = statusLabel.getFont().getFontData();
        if ( fd.length > 0 )
        {
            // Bold copy of the first FontData with the same name and height; for example, a
            // 9-point label font gives a 9-point bold font.
            boldFont = new Font( Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD );
            statusLabel.setFont( boldFont );
        }

        Composite infoComposite0 = new Composite( infoComposite, SWT.NONE );
        infoComposite0.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).indent( 0, 5 ).create() );
        infoComposite0.setLayout( GridLayouts.columns( 2 ) );

        Label caption1 = new Label( infoComposite0, SWT.NONE );
        caption1.setText( "Source Collection:" );
        sourceLabel = new Label( infoComposite0, SWT.NONE );
        sourceLabel.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).create() );

        Label caption2 = new Label( infoComposite0, SWT.NONE );

        // In duplicate mode the target row names only the database, matching the shorter text
        // updateDescriptions writes there.
        caption2.setText( operation == ExportMode.DUPLICATE ? "Target Database:" : "Target Collection:" );
        targetLabel = new Label( infoComposite0, SWT.NONE );
        targetLabel.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).create() );
    }

    /**
     * Lays out a two-column grid: a hidden zero-height row, then the copy-mode selector row, then
     * a row whose left and right cells are stacks switched by the chosen target mode.
     */
    private void createOptionsArea( Composite container )
    {
        Composite optionsComposite = new Composite( container, SWT.NONE );
        optionsComposite.setLayout( GridLayouts.columns( 2 ) );

        optionsComposite.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, true )
                .create() );

        Label label;
        {
            label = new Label( optionsComposite, SWT.NONE );
            label.setText( "New Target Collection Name:" );
            label.setVisible( false );
            // Height hint 0 keeps this hidden label from taking vertical space while it still
            // fills a grid cell.
            label.setLayoutData( GridDataBuilder.swtDefaults().hint( SWT.DEFAULT, 0 ).create() );
        }

        {
            // placeholder item
            label = new Label( optionsComposite, SWT.NONE );
            // A second hidden, zero-height cell completes the first row of the two columns.
            label.setVisible( false );
            GridData span2Data = GridDataBuilder.swtDefaults().grab( true, false ).hint( SWT.DEFAULT, 0 ).create();
            label.setLayoutData( span2Data );
        }

        new Label( optionsComposite, SWT.NONE ).setText( "Collections Copy Mode:" );
        List< TargetMode > modeList = operation.offeredCopyModes;
        // A mode set through setCopyMode that this operation does not offer falls back to the
        // operation default, so the selector starts on a listed mode.
        if ( !modeList.contains( copyMode ) )
            copyMode = operation.defaultCopyMode;

        copyModeSelector = new OptionSelector( optionsComposite, modeList, copyMode,
                (Function< TargetMode, String >) TargetMode::toLongDescription );
        copyModeSelector.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL )
                .grab( true, false ).create() );

        // left column: the label of the mode-specific option
        Composite dmode = new Composite( optionsComposite, SWT.NONE );
        GridData copyModeFormData = GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.CENTER )
                .grab( false, false ).create();
        dmode.setLayoutData( copyModeFormData );

        // right column: the control of the mode-specific option
        Composite dmods = new Composite( optionsComposite, SWT.NONE );
        GridData optionsModeFormData = GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL )
                .grab( true, false ).create();
        dmods.setLayoutData( optionsModeFormData );

        this.modeStack = new StackLayout();
        this.documentStack = new StackLayout();

        dmode.setLayout( modeStack );
        dmods.setLayout( documentStack );

        this.documentModeLabel = new Label( dmode, SWT.NONE );
        documentModeLabel.setText( "Documents Copy Mode:" );

        // Offers five document modes, starting on OVERWRITE_EXISTING unless documentCopyMode was
        // changed earlier.
        this.documentModeSelector =
                new OptionSelector( dmods, Lists.newArrayList(
                        DocumentClashMode.OVERWRITE_EXISTING,
                        DocumentClashMode.ALWAYS_INSERT_WITH_NEW_ID,
                        DocumentClashMode.INSERT_WITH_NEW_ID_ON_CLASH,
                        DocumentClashMode.SKIP,
                        DocumentClashMode.ABORT
                ), documentCopyMode, (Function< DocumentClashMode, String >) DocumentClashMode::toLongDescription );


        this.newNameLabel = new Label( dmode, SWT.NONE );
        newNameLabel.setText( "New Target Collection Name:" );

        this.newTargetNameText = (Text) ToolBarFactory.TEXT.create( dmods );

        // Runs on every text change, including the setText calls below and in the mode handler.
        newTargetNameText.addModifyListener( e ->
        {
            if ( okButton != null )
            {
                // OK is disabled while the typed name equals the source collection name, for
                // example when typing 'users' while copying 'users'.
                okButton.setEnabled( !newTargetNameText.getText().equals( sourceCollectionName ) );
                newTargetName = Optional.of( newTargetNameText.getText() );
                updateDescriptions();
            }
        } );
        // Seeds the field with the proposed name; the listener ignores this call while okButton is
        // still null, so newTargetName is set explicitly next.
        newTargetNameText.setText( targetName );
        newTargetName = Optional.of( targetName );

        // Maps each target mode to the controls shown in the two stacks and to the name used in
        // the descriptions.
        Consumer< TargetMode > targetModeConsumer = targetMode ->
        {
            if ( targetMode == TargetMode.APPEND )
            {

                modeStack.topControl = documentModeLabel;
                documentStack.topControl = documentModeSelector;
                // setText fires the modify listener, which may store the text in newTargetName;
                // clearing it afterwards makes the descriptions use the existing
                // targetCollectionName.
                newTargetNameText.setText( targetName );
                newTargetName = Optional.empty();
                updateDescriptions();
            }

            else if ( targetMode == TargetMode.CREATE_NEW_TARGET )
            {
                modeStack.topControl = newNameLabel;
                documentStack.topControl = newTargetNameText;
                newTargetNameText.setFocus();
                // Uses targetName, which holds the constructor's proposal until OK; for example,
                // 'users_copy' gives the status "Copying 'users' into 'users_copy'".
                newTargetName = Optional.of( targetName );
                updateDescriptions();
            }
            else if ( targetMode == TargetMode.REPLACE_TARGET )
            {

                newTargetName = Optional.empty();
                // A null top control makes both stacks show nothing, so no option row appears for
                // replacing.
                modeStack.topControl = null;
                documentStack.topControl = null;
                updateDescriptions();

            }
            else
            {

                // Any other mode hides both stacks without refreshing the descriptions.
                modeStack.topControl = null;
                documentStack.topControl = null;
            }
            // hack to have the dialog recompute its layout
            optionsComposite.getParent().layout( true, true );
        };

        copyModeSelector.addSelectionHandler( targetModeConsumer );

        // Applies the starting mode once, so a stack shows its controls and the labels are filled
        // before the dialog opens.
        targetModeConsumer.accept( copyMode );
    }

    /**
     * Must be called before the dialog area is built; otherwise updateDescriptions concatenates
     * nulls and the labels read 'null.null @ null'. Only each connection's server name and tooltip
     * are kept.
     */
    public void setCollectionInfo( Connection2 sourceConnection, String sourceDatabaseName, String sourceCollectionName,
            Connection2 targetConnection, String targetDatabaseName, String targetCollectionName )
    {

        this.sourceServerName = sourceConnection.getServerInfo().getName();
        this.sourceServerTooltip = sourceConnection.getToolTipText();
        this.sourceDatabaseName = sourceDatabaseName;
        this.sourceCollectionName = sourceCollectionName;
        this.targetServerName = targetConnection.getServerInfo().getName();
        this.targetServerTooltip = targetConnection.getToolTipText();
        this.targetDatabaseName = targetDatabaseName;
        this.targetCollectionName = targetCollectionName;
    }

    /**
     * Rewrites the status and the source and target labels from the fields; the target collection
     * shown is newTargetName if present, else targetCollectionName. For example, source database
     * db1, collection users, on server 'local' gives 'db1.users @ local'.
     */
    @Override
    protected void updateDescriptions()
    {

        if ( operation == ExportMode.DUPLICATE )
            statusLabel.setText( "Duplicating '" + sourceCollectionName + "'" );
        else
            statusLabel.setText( "Copying '" + sourceCollectionName +
                    "' into '" + newTargetName.orElse( targetCollectionName ) + "'" );

        sourceLabel.setText( sourceDatabaseName + "." + sourceCollectionName + " @ " + sourceServerName );
        sourceLabel.setToolTipText( sourceServerTooltip );
        if ( operation != ExportMode.DUPLICATE )
        {
            targetLabel.setText(
                    targetDatabaseName + "." + newTargetName.orElse( targetCollectionName ) + " @ " + targetServerName );
            targetLabel.setToolTipText( targetServerTooltip );
        }
        else
        {
            targetLabel.setText( targetDatabaseName + " @ " + targetServerName );
            targetLabel.setToolTipText( targetServerTooltip );
        }
        // Lays out the info area again with caches flushed, since the label texts change length.
        infoComposite.layout( true, true );
    }

    protected String getApplyAllLabel()
    {

        return applyAllLabel;
    }

    /**
     * Affects the checkbox only if called before the button bar is created; returns the label just
     * set.
     */
    public String setApplyAllLabel( String label )
    {

        applyAllLabel = label;
        return applyAllLabel;
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // JFace createButton adds one grid column per button, so the checkbox and the filler label
        // need two columns added here; unequal widths stop the wide checkbox from widening the
        // buttons.
        if ( showApplyAllButton )
        {
            ( (GridLayout) parent.getLayout() ).numColumns += 2;
            ( (GridLayout) parent.getLayout() ).makeColumnsEqualWidth = false;
            applyAllButton = new Button( parent, SWT.CHECK );
            applyAllButton.setText( getApplyAllLabel() );

            // Filler that grabs spare width, pushing the buttons to the right of the checkbox.
            new Label( parent, SWT.NONE ).setLayoutData( GridDataBuilder.fillDefaults()
                    .align( SWT.FILL, SWT.FILL ).grab( true, false ).create() );
        }

        okButton = createButton( parent, IDialogConstants.OK_ID,
                operation != ExportMode.DUPLICATE ? "Copy Collection" : "Duplicate Collection", true );
        createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );
    }

    @Override
    protected Control createButtonBar( Composite parent )
    {
        // With the checkbox, the bar is stretched across the dialog so the filler label has room;
        // otherwise the default layout data stays.
        if ( showApplyAllButton )
        {
            Control buttonBar = super.createButtonBar( parent );
            buttonBar.setLayoutData( GridDataBuilder.fillDefaults()
                    .align( SWT.FILL, SWT.CENTER ).grab( true, false ).create() );
            return buttonBar;
        }
        return super.createButtonBar( parent );
    }

    @Override
    protected void okPressed()
    {
        // Widget values are read here because the controls are disposed once super.okPressed
        // closes the dialog; on cancel the fields keep their earlier values.
        copyMode = (TargetMode) copyModeSelector.getSelected();
        documentCopyMode = (DocumentClashMode) documentModeSelector.getSelected();
        // Read from the field in every mode; in APPEND it holds the proposed name written back by
        // the mode handler.
        targetName = newTargetNameText.getText();
        if ( applyAllButton != null )
            applyToAll = applyAllButton.getSelection();

        super.okPressed();
    }

    /**
     * These getters report the choices captured by okPressed; copyValidator is also updated as its
     * checkbox is clicked.
     */
    public DocumentClashMode getDocumentCopyMode()
    {
        return documentCopyMode;
    }

    public TargetMode getCopyMode()
    {
        return copyMode;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public boolean isApplyToAll()
    {
        return applyToAll;
    }

    public boolean isCopyIndexes()
    {
        return copyIndexes;
    }

    public boolean isCopyValidator()
    {
        return copyValidator;
    }


}
