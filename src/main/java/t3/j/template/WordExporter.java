/*
 * Builds a Word document that describes an analysed collection's schema and writes it to a file,
 * either directly through write or on a background thread through exportAsync. write walks the
 * inherited entries in order. For each field it adds a heading and a presence paragraph, then one
 * paragraph per type with weekday chart points for every date distribution that type holds, and
 * last the field's comment. exportAsync wraps the caller's progress display and completes the
 * returned future with the file or with the exception.
 */
package t3.j.template;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.DateFormatter;
import app.utils.NamedThread;
import t3.j.model.DateDistribution;
import t3.j.model.ModelVisitor;
import t3.schema.analysis.FieldEntry;
import t3.schema.analysis.FieldNode;
import t3.schema.result.SchemaReport;
import t3.utils.swt.SwtUtils;

/**
 * Writes the schema documentation as a Word document: a cover page, the contents, then a section
 * per field with its presence, its types and their shares, the user's comments and the
 * distribution charts of its dates.
 */
public class WordExporter extends SchemaExporter {
   /**
    * Indexed directly by the keys of a weekday distribution, so those keys must lie in 0..6, with
    * 0 read as Sunday.
    */
   private static final String[] WEEKDAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

   public WordExporter( SchemaReport report ) {
      super( report );
   }

   /** Writes on a background thread, as {@link CsvExporter#exportAsync} does. */
   public CompletableFuture exportAsync( File docx, ProgressDisplay progress ) {
      // Returned at once and completed later from the writer thread, so the caller never waits on
      // the document being built.
      CompletableFuture result = new CompletableFuture();
      // write runs off the UI thread, so each message is posted to the display's thread; once the
      // caller cancels the future, further messages are dropped.
      ProgressDisplay reporter = msg -> {
         if( !result.isCancelled() )
            Display.getDefault().asyncExec( () -> progress.setText( msg ) );
      };
      // Set before the thread starts, so the caller sees this text even if the first message from
      // write comes late.
      reporter.setText( "Generating document body..." );
      new NamedThread( () -> {
         try {
            write( docx, reporter );
            SwtUtils.complete( result, docx );
         } catch( Exception e ) {
            Logger.error( e, "Unexpected exception while generating documentation." );
            SwtUtils.completeExceptionally( result, e );
         }
      }, "Documentation writer" ).start();
      return result;
   }

   void write( File docx, ProgressDisplay progress ) throws Exception {
      WordDocumentBuilder doc = new WordDocumentBuilder();
      // The qualified name, such as "shop.orders", used in the metadata and in the document
      // property.
      String name = report.getDatabaseName() + "." + report.getCollectionName();
      // The arguments are the title, the subject, the author (the current OS user from the
      // user.name system property) and a description with the number of documents analysed.
      doc.addMetadata( "Schema of " + name, "Collection " + name,
         System.getProperty( "user.name" ), report.getDocsAnalyzed() + " documents analysed." );
      doc.addProperty( "collection", name );
      doc.addHeading( HeadingLevel.Heading1, "Fields" );
      // Entries come in the inherited order with a depth per field, and every node is expected to
      // be a FieldNode.
      for( ExportEntry entry : (List<ExportEntry>)entries ) {
         FieldNode field = (FieldNode)entry.node;
         // The enum index is the depth plus one, capped at 8. Depth 0 picks values()[1], depth 3
         // picks values()[4], and any depth of 7 or more picks values()[8].
         doc.addHeading( HeadingLevel.values()[Math.min( entry.depth + 1, 8 )], field.getQualifiedName() );
         // Array element nodes are worded "The elements of" rather than "The field", followed by
         // the presence share and the raw value count.
         doc.addBlock( doc.startParagraph().addText( field.isArrayElement() ? "The elements of" : "The field" )
                  .addPathReference( field ).addText( "occur in" )
                  .addBold( DateFormatter.formatPercent( field.getGlobalProbability() ) )
                  .addText( "of the documents (" + field.getTotalCount() + " values)." ).build() );
         for( FieldEntry type : (Collection<FieldEntry>)field.getTypes() ) {
            RichTextBuilder p = doc.startParagraph().addText( "Type" ).addItalic( type.getType().toString() )
                     .addText( ":" ).addBold( DateFormatter.formatPercent( type.getFrequency() ) )
                     .addText( "of the values (" + type.getCount() + ")." );
            // getComment is never null (FieldEntry turns null into ""), so an empty string is the
            // only case skipped.
            if( !type.getComment().isEmpty() )
               p.addLineBreak().addItalic( type.getComment() );
            doc.addBlock( p.build() );
            // Only visit(DateDistribution) is overridden here, so a type's other statistics add
            // nothing to the document.
            type.accept( new ModelVisitor() {
               @Override
               public void visit( DateDistribution dates ) {
                  // The chart key joins the field, the type and the distribution title, so each
                  // date distribution gets its own chart and points with the same key are grouped.
                  String chart = field.getQualifiedName() + " (" + type.getType() + "): " + dates.getTitle() + " by weekday";
                  for( Map.Entry<Integer, Double> day : ((Map<Integer, Double>)dates.getWeekdayDistribution()).entrySet() )
                     doc.addChartPoint( chart, WEEKDAYS[day.getKey()], Math.round( day.getValue() * type.getCount() ) );
               }
            } );
         }
         if( !field.getComment().isEmpty() )
            doc.addBlock( doc.startParagraph().addText( "Comments:" ).addItalic( field.getComment() ).build() );
      }
      // Everything added so far is only written to the file here, with progress reported through
      // the given display.
      doc.writeDistribution( docx, progress );
   }
}
