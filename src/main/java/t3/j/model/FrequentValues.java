package t3.j.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The values a field type held most often, with their counts. Distinct values are counted up to
 * a limit; values first seen after it are counted in the total only.
 */
public class FrequentValues extends ModelElement {
   static final int MAX_DISTINCT = 10000;
   static final int TOP = 10;
   private final Map<String, Long> counts = new HashMap<>();
   private double total;

   public FrequentValues( int id ) {
      super( id );
   }

   @Override
   public void addValue( Object value ) {
      total++;
      String key = String.valueOf( value );
      if( counts.containsKey( key ) || counts.size() < MAX_DISTINCT )
         counts.merge( key, 1L, Long::sum );
   }

   public String getTitle() {
      return "Most Frequent Values";
   }

   /** The most frequent values, most frequent first (ties in value order), at most ten. */
   public List<Map.Entry<String, Long>> getFrequencies() {
      return counts.entrySet().stream()
            .sorted( Map.Entry.<String, Long>comparingByValue().reversed().thenComparing( Map.Entry.comparingByKey() ) )
            .limit( TOP ).collect( Collectors.toList() );
   }

   /** The number of values counted. */
   public double getTotal() {
      return total;
   }

   @Override
   public void accept( ModelVisitor visitor ) {
      visitor.visit( this );
   }
}
