package app.utils.export;

/**
 * The target mode when copying/exporting a collection
 *
 */
public enum TargetMode
{

    /**
     * append to the existing collection, append data to it
     */
    APPEND( "Append to existing target collection" ),

    /**
     * replace the existing collection
     */
    REPLACE_TARGET( "Replace existing target collection" ),

    /**
     * create a new collection with another name, append data to it
     */
    CREATE_NEW_TARGET( "Create new target collection" );

    private final String longDescription;

    TargetMode( String longDescription )
    {
        this.longDescription = longDescription;
    }

    public String toLongDescription()
    {
        return longDescription;
    }


}
