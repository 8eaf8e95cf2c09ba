package t3.j.template;

/**
 * Shows what an export is doing.
 */
public interface ProgressDisplay {
   void setText( String text );
}
