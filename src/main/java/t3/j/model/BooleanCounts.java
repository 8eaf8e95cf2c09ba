package t3.j.model;

/**
 * How many of a field's boolean values were true and how many false.
 */
public class BooleanCounts extends ModelElement {
   private long trueCount, falseCount;

   public BooleanCounts( int id ) {
      super( id );
   }

   @Override
   public void addValue( Object value ) {
      if( Boolean.TRUE.equals( value ) )
         trueCount++;
      else if( Boolean.FALSE.equals( value ) )
         falseCount++;
   }

   public long getTrueCount() {
      return trueCount;
   }

   public long getFalseCount() {
      return falseCount;
   }

   @Override
   public void accept( ModelVisitor visitor ) {
      visitor.visit( this );
   }
}
