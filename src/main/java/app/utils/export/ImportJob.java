/*
 * Holds an ordered list of copy operations under a UUID and converts to and from a plain map.
 * toMap writes the id, each unit's own map and a version number; the Map constructor rebuilds the
 * units with CopyOperation.fromMap and keeps the stored id. copy round-trips through this map, so
 * the copy has the same id, and duplicateWithNewId then gives it a fresh one.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.operations.CopyOperation;

public class ImportJob
{

    private static final int VERSION = 1;

    private UUID jobId = UUID.randomUUID();

    private List importUnits;

    public ImportJob( List importUnits )
    {
        // List.copyOf gives an unmodifiable copy and throws on null elements, whereas
        // setImportUnits keeps the caller's list itself.
        this.importUnits = List.copyOf( importUnits );
    }

    public UUID getJobId()
    {
        return jobId;
    }

    public void setJobId( UUID jobId )
    {
        this.jobId = jobId;
    }

    public List getImportUnits()
    {
        return importUnits;
    }

    public Map toMap()
    {
        Map map = new HashMap();
        map.put( "jobId", jobId );
        List l = new ArrayList();
        // Expects every unit to be a CopyOperation; any other element type fails the cast here.
        for ( CopyOperation u: (List<CopyOperation>) importUnits )
        {
            l.add( u.toMap() );
        }
        map.put( "importUnits", l );
        map.put( "version", VERSION );
        return map;
    }

    public ImportJob( Map m )
    {
        List l = (List) m.get( "importUnits" );
        importUnits = new ArrayList<>();
        for (Map u : (List<Map>) l)
        {
            importUnits.add( CopyOperation.fromMap( null, u ) );
        }

        this.jobId = UUID.randomUUID();
        // The id must be stored as a UUID object, as toMap does; without the key the random id
        // stays.
        if ( m.containsKey( "jobId" ) )
            jobId = (UUID) m.get( "jobId" );
    }

    public ImportJob copy()
    {
        return new ImportJob( toMap() );
    }

    public ImportJob duplicateWithNewId()
    {
        ImportJob of = copy();
        of.regenerateJobId();
        return of;
    }

    public void setImportUnits( List copy )
    {
        this.importUnits = copy;
    }

    public void regenerateJobId()
    {
        this.jobId = UUID.randomUUID();
    }

    /** Same as {@link #getImportUnits()}. */
    public List getOperations()
    {
        return getImportUnits();
    }

    /** Same as {@link #setImportUnits(List)}. */
    public void setOperations( List operations )
    {
        setImportUnits( operations );
    }

    /** Same as {@link #regenerateJobId()}. */
    public void regenerateId()
    {
        regenerateJobId();
    }

    /** Same as {@link #setJobId(UUID)}. */
    public void setId( UUID id )
    {
        setJobId( id );
    }

    /** The job in the form a task saves ({@link #toMap()}); {@link #ImportJob(Map)} reads it back. */
    public Map toTaskConfig()
    {
        return toMap();
    }

}
