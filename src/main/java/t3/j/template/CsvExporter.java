/*
 * Exports the field entries held by the SchemaExporter base to a CSV file on a background thread,
 * one row per FieldNode. exportAsync posts progress text through the SWT display, starts a thread
 * that builds and writes the file, and settles the returned future with the file or the failure.
 * writeCsv builds the whole text in memory before touching the disk, and describeType renders the
 * field_type column.
 */
package t3.j.template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.schema.analysis.FieldNode;
import t3.schema.analysis.TypeNode;
import t3.schema.result.SchemaReport;
import app.utils.NamedThread;
import t3.utils.swt.SwtUtils;

/**
 * Writes one CSV row for each exported FieldNode entry.
 */
public class CsvExporter extends SchemaExporter {

   public CsvExporter( SchemaReport taskContext ) {
      super( taskContext );
   }

   /**
    * Returns at once, and the future completes on the writer thread. Progress text goes to the SWT
    * UI thread through asyncExec and is dropped once the future has been cancelled.
    */
   public CompletableFuture exportAsync( File csvFile, ProgressDisplay progress ) {
      CompletableFuture result = new CompletableFuture();
      ProgressDisplay reporter = ( msg ) -> {
         if( !result.isCancelled() ) {
            Display.getDefault().asyncExec( () -> {
               progress.setText( msg );
            } );
         }
      };
      reporter.setText( "Generating document body..." );
      (new NamedThread( () -> {
         try {
            // Any exception from writing, including the RuntimeException that wraps an I/O
            // failure, reaches the future instead of escaping the thread.
            this.writeCsv( csvFile );
            SwtUtils.complete( result, csvFile );
         } catch( Exception e ) {
            Logger.error( e, "Unexpected exception while generating documentation." );
            SwtUtils.completeExceptionally( result, e );
         }

      }, "Documentation writer" )).start();
      return result;
   }

   private void writeCsv( File csv ) {
      StringBuilder sb = new StringBuilder();
      String line = System.lineSeparator();
      sb.append( "name,global_probability,total_count,kind,field_type,comments" + line );

      // Entries whose node is not a FieldNode are skipped.
      for( ExportEntry ui : (List<ExportEntry>)this.entries ) {
         if( !(ui.node instanceof FieldNode) ) {
            continue;
         }

         FieldNode uielem = (FieldNode)ui.node;
         // escapeCsv adds quotes only when a value holds a comma, quote or line break, and doubles
         // inner quotes; a field_type of [A,B] is written as "[A,B]".
         sb.append( StringEscapeUtils.escapeCsv( uielem.getQualifiedName() ) );
         sb.append( ',' );
         sb.append( StringEscapeUtils.escapeCsv( String.valueOf( uielem.getGlobalProbability() ) ) );
         sb.append( ',' );
         sb.append( StringEscapeUtils.escapeCsv( String.valueOf( uielem.getTotalCount() ) ) );
         sb.append( ',' );
         sb.append( StringEscapeUtils.escapeCsv( uielem.isArrayElement() ? "array element" : "field" ) );
         sb.append( ',' );
         sb.append( StringEscapeUtils.escapeCsv( this.describeType( uielem ) ) );
         sb.append( ',' );
         sb.append( StringEscapeUtils.escapeCsv( uielem.getComment() ) );
         sb.append( line );
      }

      // Any existing file is removed first, and a failed write removes the partial file again.
      FileUtils.deleteQuietly( csv );

      try {
         try( OutputStream out = new FileOutputStream( csv ) ) {
            IOUtils.write( sb.toString(), out, StandardCharsets.UTF_8 );
            out.flush();
         }
      } catch( Exception e ) {
         FileUtils.deleteQuietly( csv );
         throw new RuntimeException( e );
      }
   }

   /**
    * Joins type names with commas and adds brackets unless there is exactly one type: one type
    * gives A, two give [A,B], none gives [].
    */
   private String describeType( FieldNode ui ) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;

      for( TypeNode elem : (Collection<TypeNode>)ui.getTypes() ) {
         if( !first ) {
            sb.append( ',' );
         }

         sb.append( elem.getType().toString() );
         first = false;
      }

      if( ui.getTypes().size() == 1 ) {
         return sb.toString();
      } else {
         return "[" + sb.toString() + "]";
      }
   }
}
