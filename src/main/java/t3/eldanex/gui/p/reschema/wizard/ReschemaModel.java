/*
 * State holder shared by the pages of one reschema wizard. It keeps the source document, schema
 * source, connection, name, title, the schema being built, the chosen collection, export options,
 * mode and optional target details. Pages write into it through the setters, and the wizards read
 * results back through the getters; it does no checking of its own.
 */
package t3.eldanex.gui.p.reschema.wizard;

import t3.eldanex.gui.tasks.CollectionSelection;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.tasks.SchemaSource;
import app.utils.connman.Connection2;
import dbdoc.utils.document.DocumentRoot;

public class ReschemaModel {

	private DocumentRoot document;
	private Connection2 connection;
	private String name;
	private String title;
	private SchemaDefinition schema;
	private SchemaSource source;
	private CollectionSelection selectedCollection;
	/**
	 * Options are created with the model and have no setter, so every caller of getOptions shares
	 * one instance.
	 */
	private ColumnLayout options = new ColumnLayout();
	/**
	 * Mode starts as CHANGE_SOURCE and changes only through setMode.
	 */
	private ReschemaMode mode = ReschemaMode.CHANGE_SOURCE;
	private Connection2 targetConnection;
	private String targetName;
	private String targetTitle;

	/**
	 * Leaves document, source, connection, name, title and schema null; only options and mode are
	 * set.
	 */
	public ReschemaModel() {}

	public ReschemaModel(DocumentRoot document, SchemaSource source, Connection2 connection, String name, String title) {
		this.document = document;
		this.source = source;
		this.connection = connection;
		this.name = name;
		this.title = title;
		this.schema = new SchemaDefinition();
	}

	/**
	 * Like the five-argument form, except that the schema is built from the given schema name.
	 */
	public ReschemaModel(DocumentRoot document, SchemaSource source, Connection2 connection, String name, String title, String schemaName) {
		this.document = document;
		this.source = source;
		this.connection = connection;
		this.name = name;
		this.title = title;
		this.schema = new SchemaDefinition(schemaName);
	}

	/**
	 * Merge form: the target connection, name and title are stored as well, and the schema is
	 * built from the target title.
	 */
	public ReschemaModel(DocumentRoot document, SchemaSource source, Connection2 connection, String name, String title, Connection2 targetConnection, String targetName, String targetTitle) {
		this.document = document;
		this.source = source;
		this.connection = connection;
		this.name = name;
		this.title = title;
		this.targetConnection = targetConnection;
		this.targetName = targetName;
		this.targetTitle = targetTitle;
		this.schema = new SchemaDefinition(targetTitle);
	}

	public CollectionSelection getSelectedCollection() { return this.selectedCollection; }
	public void setSelectedCollection(CollectionSelection selectedCollection) { this.selectedCollection = selectedCollection; }
	public DocumentRoot getDocument() { return this.document; }
	public Connection2 getConnection() { return this.connection; }
	public String getName() { return this.name; }
	public String getTitle() { return this.title; }
	public SchemaDefinition getSchema() { return this.schema; }
	public ColumnLayout getOptions() { return this.options; }
	public SchemaSource getSource() { return this.source; }
	public ReschemaMode getMode() { return this.mode; }
	public void setMode(ReschemaMode mode) { this.mode = mode; }
	public Connection2 getTargetConnection() { return this.targetConnection; }
	public String getTargetName() { return this.targetName; }
	public String getTargetTitle() { return this.targetTitle; }
}
