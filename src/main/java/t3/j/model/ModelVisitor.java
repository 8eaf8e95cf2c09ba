package t3.j.model;

/**
 * Visitor interface for model elements.
 * Redirects type-specific callbacks to an 'unknown' visit method.
 */
public interface ModelVisitor {
   /**
    * Every typed visit falls back here unless it is overridden.
    */
   public default void visitOther(ModelElement element) {}
   
   public default void visit(FrequentValues doc) { visitOther(doc); }   
   public default void visit(DocumentStatistic doc) { visitOther(doc); }
   public default void visit(BooleanCounts vals) { visitOther(vals); }
   public default void visit(ValueHistogram hist) { visitOther(hist); }
   public default void visit(DateDistribution hist) { visitOther(hist); }
   /**
    * Delegates to the overload of visit that matches StringStatistic.
    */
   public default void visitBuilder(StringStatistic builder) { visit(builder); } 
}
