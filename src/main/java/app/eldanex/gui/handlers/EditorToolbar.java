/*
 * Builds the bottom toolbar strip of a code editor: a framed status bar with editing buttons on
 * the left and caret and error labels on the right, where the flag bits choose the optional parts.
 * After construction it follows the editor, rewriting the line label on each caret move and moving
 * its left margin to match the editor's left margin on scroll. Callers attach behaviour to the
 * auto-suggest and help buttons and push error text through the public setters. Each setter does
 * nothing when its widget was never created or is disposed.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.editor.code.ComposITE;

public class EditorToolbar extends org.eclipse.swt.widgets.Composite
{

	/**
	 * Bit flags for the constructor's flags argument, combined with OR; for example FLAG_FORMAT |
	 * FLAG_HELP is 0x03 and adds the format and help buttons.
	 */
	public static final int FLAG_FORMAT			 				= 0x01;
	public static final int FLAG_HELP			 				= 0x02;
	public static final int FLAG_LINE_STATUS	 				= 0x04;	
	public static final int FLAG_AUTO_SUGGEST					= 0x08;
	public static final int FLAG_INDENT							= 0x10;
	
	/***************************************************************************
	 *  Members
	 **************************************************************************/
	 
	private int flags;
	
	/**
	 * statusBar is the framed two-column container, and toolBar and labelBar are its two columns.
	 */
	private Composite	statusBar;
	private Composite	labelBar;
	private	ToolBar		toolBar;

	/**
	 * These stay null unless their flag was given, so the public methods check them before use.
	 */
	private ToolItem	autoSuggestItem;
	private ToolItem	helpItem;

	private	Label		lineLabel;
	private Label		errorLabel;

	/**
	 * defaultMargin is the editor's left margin at construction; currentMargin is the margin last
	 * chosen by updateMargin and written into toolbarLayout.
	 */
	private int defaultMargin  = 0;
	private int currentMargin  = 0;
	
	private GridLayout toolbarLayout;
	private Composite  parentComposite;

	ComposITE editor;
	
	/***************************************************************************
	 *	Colors 
	 **************************************************************************/
	 
	Color	textColor  = Theme.getColor( "editorToolbar.text-foreground",		Display.getDefault().getSystemColor( SWT.COLOR_DARK_GRAY ) );
	/**
	 * Colours for setErrorStatus: errorColor when error is true, okColor otherwise and for the
	 * initial "No errors" text.
	 */
	Color	errorColor = Theme.getColorFromRgb( "editorToolbar.text-foreground-error",   new RGB( 156, 85, 85 ) );	
	Color	okColor    = Theme.getColorFromRgb( "editorToolbar.text-foreground-error",   new RGB( 107, 169, 112 ) );	
		
	/***************************************************************************
	 *  Constructor
	 **************************************************************************/
	 
	public EditorToolbar( Composite parent, ComposITE editor, int flags )
	{
		super( parent, SWT.NONE );
	
		this.parentComposite = parent;
		this.editor	  		 = editor;
		this.flags	  		 = flags;
		
		// The margin must be read before initLayout, which uses currentMargin as the layout's left
		// margin so the toolbar starts indented like the editor.
		this.defaultMargin	 = editor.getLeftMargin();
		this.currentMargin   = defaultMargin;
		
		initLayout();
		
		// Listeners are added only after initLayout so that the line label already exists when the
		// first caret event arrives.
		editor.addCaretListener( this::onCaretMoved );
		editor.addScrollListener( this::updateMargin );
	}

	/***************************************************************************
	 *  Layout initialization
	 **************************************************************************/
	  
	private void initLayout()
	{
		toolbarLayout = GridLayoutBuilder.create().spacing( 0, 0 ).margins( currentMargin, 0, 0, 0 ).build();
		
		setLayout      ( toolbarLayout );
		setLayoutData  ( GridDataBuilder.create().align( SWT.FILL, SWT.FILL ).grab( true, false ).build() );
		
		createStatusBar		( this );
		createToolBar		( statusBar );
		addToolItems		( toolBar );
		
		createLabelBar		( statusBar );
		createLineLabel		( );
	
		// FLAG_LINE_STATUS controls only the error label; the line label is always created.
		if ( ( flags & FLAG_LINE_STATUS ) != 0 )
			createErrorLabel( );
	}
	 
	private void createStatusBar( org.eclipse.swt.widgets.Composite parent )
	{
		// FLAG_INDENT raises the bottom margin from 2 to 3 and is also passed to paintFrame when
		// the frame is drawn.
		boolean indent = ( flags & FLAG_INDENT ) != 0;
		
		statusBar = new Composite( parent, SWT.NONE );
		statusBar.setLayout		 ( GridLayoutBuilder.createGrid().columns( 2 ).margins( 0, 0, 3, indent ? 3 : 2 ).build() );
		statusBar.setLayoutData	 ( GridDataBuilder.createEmpty().align( SWT.FILL, SWT.FILL ).size( -1, -1 ).grab( true, false ).build() );
		statusBar.setBackground  ( parent.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
		statusBar.addPaintListener( 
			(PaintEvent event ) ->  
			{
				SwtUtils.paintFrame( event.gc, statusBar, true, indent, false, false );
			});
	}

	private void createToolBar( Composite parent )
	{
		toolBar = ( ToolBar )  ToolBarFactory.instance.create ( parent );
		toolBar.setLayoutData( GridDataBuilder.createEmpty().align( SWT.BEGINNING, SWT.CENTER ).grab( true, false ).build() );
		// The toolbar, label bar and both labels copy the background of the editor's text widget,
		// each set inside SwtUtils.runIfAlive.
		SwtUtils.runIfAlive( toolBar, ()-> toolBar.setBackground( editor.getEditor().getTextWidget().getBackground() ) );
	}
	
	private void createLabelBar( Composite parent )
	{
		labelBar =  new Composite( parent, SWT.NONE );
		labelBar.setLayout( GridLayoutBuilder.create().columns( 2 ).padding( 5, 1 ).spacing( 5, 0 ).build() );
		SwtUtils.runIfAlive( labelBar, ()-> labelBar.setBackground( editor.getEditor().getTextWidget().getBackground() ) );
	}
		
    /***************************************************************************
     *  Actions
     **************************************************************************/
 
    private void addToolItems( ToolBar toolBar )
    {
		// The auto-suggest check item gets no listener here; callers wire it up through
		// addAutoSuggestListener and read its state through getAutoSuggestItem.
		if ( ( flags & FLAG_AUTO_SUGGEST ) != 0 )
		{
		    autoSuggestItem	= new ToolItem( toolBar, SWT.CHECK );
			autoSuggestItem.setImage( IconFactory.get( IconName.AutoSuggestAlternate ) );
		}
		
		if ( ( flags & FLAG_FORMAT ) != 0 )
		{
			ToolItem formatItem	= new ToolItem( toolBar, SWT.PUSH );
			formatItem.setImage( IconFactory.get( IconName.TextFormatSmall ) );
		 
			ShortcutUtils.setToolTip( formatItem, "Format Code", ActionId.CODE_EDITORS_FORMAT_SCRIPT );
			formatItem.addSelectionListener( new FormatCodeListener( this ) );
		}
		
		// The indent and unindent buttons are added whatever the flags are; only auto-suggest,
		// format and help are optional.
		ToolItem indentItem	= new ToolItem( toolBar, SWT.PUSH );
		indentItem.setImage( IconFactory.get( IconName.TextIndentSmall ) );
		ShortcutUtils.setToolTip( indentItem, "Indent Code", ActionId.CODE_EDITORS_INDENT_CODE );
		indentItem.addSelectionListener( new IndentCodeListener( this ) );
		
		ToolItem unindentItem	= new ToolItem( toolBar, SWT.PUSH );
		unindentItem.setImage( IconFactory.get( IconName.TextIndentRemoveSmall ) );
		ShortcutUtils.setToolTip( unindentItem, "Unindent Code", ActionId.CODE_EDITORS_DEDENT_CODE );
		unindentItem.addSelectionListener( new UnindentListener( this ) );
		
		if ( ( flags & FLAG_HELP ) != 0 )
		{
		    helpItem = new ToolItem( toolBar, SWT.PUSH );
			helpItem.setImage( IconFactory.get( IconName.HelpAlternate ) );
		}       
    }

	/**
	 * Returns null when FLAG_AUTO_SUGGEST was not given.
	 */
	public ToolItem getAutoSuggestItem()
	{
		return autoSuggestItem;
	}
		
	public void addAutoSuggestListener( int type, Listener listener )
	{
		if ( SwtUtils.isAlive( autoSuggestItem ) ) 		autoSuggestItem.addListener( type, listener );
	}

	public void setAutoSuggestTooltip( String tooltip )
	{
		if ( SwtUtils.isAlive( autoSuggestItem ) ) 		autoSuggestItem.setToolTipText( tooltip );
	}
	
	public void addHelpListener( int type, Listener listener )
	{
		if ( SwtUtils.isAlive( helpItem ) ) 	helpItem.addListener( type, listener );
	}

	public void setHelpTooltip( String tooltip )
	{
		if ( SwtUtils.isAlive( helpItem ) ) 		helpItem.setToolTipText( tooltip );
	}
	
	private void createLineLabel()
	{
		lineLabel = new Label( labelBar, SWT.NONE );
		lineLabel.setText( "Lin 1, Col 1" );
		lineLabel.setFont( FontFactory.get( FontNames.BOTTOM_TOOLBAR_LABEL_FONT, Display.getDefault() ) );
		SwtUtils.runIfAlive( lineLabel, () -> 
				{ 
					lineLabel.setBackground( editor.getEditor().getTextWidget().getBackground() );
					lineLabel.setForeground( textColor );
				} );
	}
	
	public void setLineStatus( String statusText )
	{
		if ( SwtUtils.isAlive( lineLabel ) )
		{
			lineLabel.setText( statusText );
			// The label bar is laid out again because new text can change the label's width, for
			// example going from Col 9 to Col 10.
			SwtUtils.runIfAlive( lineLabel, ()-> lineLabel.getParent().layout( true, true ) );
		}
	} 
	
	/**
	 * Runs on editor scroll. At horizontal offset 0, an editor margin that differs from
	 * defaultMargin is ignored and the default is restored; otherwise the editor's margin is
	 * adopted. Example: with a default of 40 and the editor reporting 20 at offset 0,
	 * currentMargin becomes 40; at offset 15 it becomes 20.
	 */
	private void updateMargin()
	{
		if ( isDisposed() ) return;
		
		int margin   = editor.getLeftMargin();
		int offset   = editor.getScrollState().getHorizontalOffset();

	   	boolean resetMargin = false;
		
	    if ( offset == 0 && margin != defaultMargin )
		{
			currentMargin = defaultMargin;
			resetMargin   = true;	
		}
		
		if ( margin != currentMargin )
		{
			// On a reset, currentMargin keeps the default just set instead of taking the editor's
			// margin.
			currentMargin = resetMargin ? currentMargin : margin;
			
			if ( !SwtUtils.isDisposed( parentComposite ) )
				SwtUtils.runAsync( 
						()-> 
						{
							if ( toolbarLayout != null ) toolbarLayout.marginLeft = currentMargin; 
						} );
		}
	}
	
		
	/**
	 * Produces text such as "Lin 12, Col 5", which replaces the initial "Lin 1, Col 1".
	 */
	private void onCaretMoved() 
	{
		if ( isDisposed() ) return;

		setLineStatus( "Lin " + editor.getLine() + ", Col " + editor.getColumn() );
	}
	
	/***************************************************************************
	 *  Error Label
	 **************************************************************************/
	 
	private void createErrorLabel()
	{
		errorLabel = new Label( labelBar, SWT.NONE );
		errorLabel.setText( "No errors" );
		errorLabel.setFont( FontFactory.get( FontNames.BOTTOM_TOOLBAR_LABEL_FONT, Display.getDefault() ) );
		SwtUtils.runIfAlive( errorLabel, ()-> {
													 errorLabel.setBackground( editor.getEditor().getTextWidget().getBackground() );
													 errorLabel.setForeground( okColor );
												 } );
	}
	
	/**
	 * Sets text and colour together and then lays out the whole toolbar, since the text length can
	 * change. Without FLAG_LINE_STATUS there is no error label and this does nothing.
	 */
	public void setErrorStatus( String statusText, boolean error )
	{
		if ( SwtUtils.isAlive( errorLabel ) )
		{
			errorLabel.setText( statusText );
			
			if ( error )	SwtUtils.runIfAlive( errorLabel, () -> errorLabel.setForeground( errorColor ) );
			else			SwtUtils.runIfAlive( errorLabel, () -> errorLabel.setForeground( okColor ) );
			
			layout( true, true );
		}
	}

}
