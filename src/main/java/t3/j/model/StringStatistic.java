package t3.j.model;

/**
 * String statistics: the lengths of the strings (as numbers) and how many held only white space.
 */
public class StringStatistic extends DocumentStatistic {
   private long whitespaceOnly;

   public StringStatistic( int id ) {
      super( id );
   }

   @Override
   protected double toNumber( Object value ) {
      return value instanceof String ? ((String)value).length() : Double.NaN;
   }

   @Override
   public void addValue( Object value ) {
      super.addValue( value );
      if( value instanceof String && !((String)value).isEmpty() && ((String)value).isBlank() )
         whitespaceOnly++;
   }

   public long getWhitespaceOnlyCount() {
      return whitespaceOnly;
   }

   @Override
   public void accept( ModelVisitor visitor ) {
      visitor.visitBuilder( this );
   }
}
