package app.utils.gui.dialogs;

/** Enumeration for prompting a save and possible different save options */
public enum SaveChoice
{
	/**
	 * The & in each label marks the mnemonic letter of its button.
	 */
	DISCARD_ALL( "Discard &All" ),
	SAVE( "&Save" ),
	SAVE_AS_QUERY( "&Save as query" ),
	SAVE_AS_SCRIPT( "&Save as script" ),
	SAVE_AS_FILE( "&Save as file" ),
	DISCARD( "&Discard" ),
	CANCEL( "&Cancel" );

	final String buttonText;

	SaveChoice( String buttonText ) { this.buttonText = buttonText; }

	public String getButtonText( ) { return buttonText; }
}
