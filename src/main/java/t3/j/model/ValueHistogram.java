package t3.j.model;

import java.util.Map;
import java.util.TreeMap;

import org.bson.types.Binary;

/**
 * How many of a field's binary values had each binary sub-type.
 */
public class ValueHistogram extends ModelElement {
   private final Map<Byte, Long> subTypeCounts = new TreeMap<>();

   public ValueHistogram( int id ) {
      super( id );
   }

   @Override
   public void addValue( Object value ) {
      byte subType = value instanceof Binary ? ((Binary)value).getType() : 0;
      subTypeCounts.merge( subType, 1L, Long::sum );
   }

   /** Sub-type to count, in sub-type order. */
   public Map<Byte, Long> getSubTypeCounts() {
      return subTypeCounts;
   }

   @Override
   public void accept( ModelVisitor visitor ) {
      visitor.visit( this );
   }
}
