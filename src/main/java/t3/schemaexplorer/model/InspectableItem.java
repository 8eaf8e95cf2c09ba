/*
 * Lets the inspector read and write a user comment on any schema node.
 */
package t3.schemaexplorer.model;

/**
 * A node of an analysed schema the inspector can show: a field or one type of a field. Each
 * keeps a comment the user writes for the schema documentation.
 */
public interface InspectableItem {
	String getComment();

	void setComment(String comment);
}
