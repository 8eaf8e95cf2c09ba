package t3.j.model;

/**
 * Minimum, maximum and average of the numbers a field type held.
 */
public class DocumentStatistic extends ModelElement {
   private long count;
   private double min = Double.NaN, max = Double.NaN, sum;

   public DocumentStatistic( int id ) {
      super( id );
   }

   /** The number a value stands for. */
   protected double toNumber( Object value ) {
      return value instanceof Number ? ((Number)value).doubleValue() : Double.NaN;
   }

   @Override
   public void addValue( Object value ) {
      double d = toNumber( value );
      if( Double.isNaN( d ) )
         return;
      min = count == 0 ? d : Math.min( min, d );
      max = count == 0 ? d : Math.max( max, d );
      sum += d;
      count++;
   }

   public long getCount() {
      return count;
   }

   /** NaN while no number was added. */
   public double getMin() {
      return min;
   }

   public double getMax() {
      return max;
   }

   public double getAverage() {
      return count == 0 ? Double.NaN : sum / count;
   }

   @Override
   public void accept( ModelVisitor visitor ) {
      visitor.visit( this );
   }
}
