package t3.j.model;

import t3.schema.analysis.state.Snapshot;

/**
 * One statistic of a field type in a schema model, fed with the type's values one by one.
 */
public abstract class ModelElement {
   private final int id;

   protected ModelElement( int id ) {
      this.id = id;
   }

   public abstract void addValue( Object value );

   public abstract void accept( ModelVisitor visitor );

   /** A copy of the statistic that later values do not change; here only its id. */
   public Snapshot copy() {
      Snapshot snapshot = new Snapshot();
      copyStateTo( snapshot );
      return snapshot;
   }

   /**
    * Adds a copy taken from the statistic with the same id; false when it does not fit. A
    * statistic that keeps no copyable state takes none.
    */
   public boolean merge( Snapshot other ) {
      return false;
   }

   protected void copyStateTo( Snapshot snapshot ) {
      snapshot.id = this.id;
   }

   protected boolean canMerge( Snapshot other, Class type ) {
      return type.isInstance( other ) && other.id == this.id;
   }
}
