package t3.j.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import t3.schema.analysis.ObjectFieldEntry;
import t3.schema.analysis.FieldEntry;
import t3.schema.analysis.FieldNode;
import t3.schema.analysis.ArrayFieldEntry;
import t3.schema.result.SchemaReport;

/**
 * Base of the schema documentation writers: lists the fields of an analysed collection depth
 * first, each field followed by the fields nested in it (embedded documents and array elements).
 */
public abstract class SchemaExporter {
   protected final SchemaReport report;
   protected final List entries = new ArrayList();

   protected SchemaExporter( SchemaReport report ) {
      this.report = report;
      collect( report.root, 0 );
   }

   private void collect( FieldNode field, int depth ) {
      for( FieldEntry type : (Collection<FieldEntry>)field.getTypes() ) {
         List<FieldNode> children = new ArrayList<>();
         if( type instanceof ObjectFieldEntry )
            children.addAll( ((ObjectFieldEntry)type).getFields() );
         else if( type instanceof ArrayFieldEntry && ((ArrayFieldEntry)type).getElement() != null )
            children.add( ((ArrayFieldEntry)type).getElement() );
         for( FieldNode child : children ) {
            entries.add( new ExportEntry( child, depth ) );
            collect( child, depth + 1 );
         }
      }
   }
}
