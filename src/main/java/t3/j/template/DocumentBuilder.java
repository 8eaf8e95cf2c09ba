/*
 * Operations of a document writer: metadata, properties, headings, paragraphs from a
 * RichTextBuilder added as IndexEntryNode blocks, images, page breaks, chart points, and writing
 * the result to a file with progress.
 */
package t3.j.template;

import java.io.File;

public interface DocumentBuilder {
   void addMetadata( String title, String subject, String creator, String description );

   void addProperty( String key, String value );

   void writeDistribution( File file, ProgressDisplay progress );

   void addHeadingText( String text );

   String addImage( String filename, byte[] data );

   RichTextBuilder startParagraph();

   void addBlock( IndexEntryNode block );

   void addHeading( HeadingLevel level, String caption );

   void addPageBreak();

   void addChartPoint( Object o, Object o1, long l );
}
