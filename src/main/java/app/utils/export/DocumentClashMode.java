/*
 * Strategies for a copied document whose _id already exists in the target, or for an existing
 * target collection, each with a display text. toString returns that text, so widgets listing the
 * constants show it.
 */
package app.utils.export;

/**
 * How to handle clashes when copying (or exporting) a mongodb document
 *
 */
public enum DocumentClashMode
{
    INSERT_WITH_NEW_ID_ON_CLASH( "Insert with new _id if _id exists" ),
    OVERWRITE_EXISTING( "Overwrite documents with same _id" ),
    SKIP( "Skip documents with existing _id" ),
    ALWAYS_INSERT_WITH_NEW_ID( "Always insert with new _id" ),
    /**
     * DROP_EXISTING_COLLECTION and CLEAR_EXISTING_COLLECTION are not offered by
     * CopyCollectionDialog's document selector.
     */
    DROP_EXISTING_COLLECTION( "Drop collection first if it already exists" ),
    CLEAR_EXISTING_COLLECTION( "Clear collection first if it already exists" ),
    ABORT( "Abort if _id already exists" );

    private final String longDescription;

    DocumentClashMode( String longDescription )
    {
        this.longDescription = longDescription;
    }

    public String toLongDescription()
    {
        return longDescription;
    }

    @Override
    public String toString()
    {
        return toLongDescription();
    }
}
