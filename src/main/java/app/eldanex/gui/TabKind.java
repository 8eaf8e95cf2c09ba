package app.eldanex.gui;

/**
 * Kind of tab opened for a database.
 * 
 */
public enum TabKind {
	
	/**
	 * Tabs are created per kind; VIEW is used by the view info bar.
	 */
	COLLECTION,
	VIEW,
	BUCKET, 
	COLLECTION_MODIFIABLE,
	NONE
	
}
