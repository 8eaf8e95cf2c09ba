package t3.schema.analysis.state;

/**
 * A detached copy of one statistic of a schema model, to be merged into another model's
 * statistic with the same id.
 */
public class Snapshot {
   /** The id of the statistic the copy was taken from. */
   public int id;
}
