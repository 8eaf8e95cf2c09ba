package t3.j.template;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * The templates a Word document is built from, one per {@link TemplateType}, read from a text
 * resource in which each template follows a line {@code [TYPE_NAME]}. Lines starting with
 * {@code #} are comments.
 */
class TemplateSet {
   static final String DEFAULT_RESOURCE = "/t3/j/template/templates.txt";
   final Map<TemplateType, Template> templates = new EnumMap<>( TemplateType.class );

   TemplateSet( String source ) {
      TemplateType type = null;
      StringBuilder text = new StringBuilder();
      for( String line : (source + "\n[]").split( "\r?\n" ) ) {
         if( line.startsWith( "#" ) )
            continue;
         if( line.startsWith( "[" ) && line.endsWith( "]" ) ) {
            if( type != null )
               templates.put( type, create( type, text.toString().trim() ) );
            type = line.length() > 2 ? TemplateType.parse( line.substring( 1, line.length() - 1 ) ) : null;
            text.setLength( 0 );
         } else {
            text.append( line ).append( '\n' );
         }
      }
   }

   /** The templates shipped with the program. */
   static TemplateSet load() throws IOException {
      try( InputStream in = TemplateSet.class.getResourceAsStream( DEFAULT_RESOURCE ) ) {
         return new TemplateSet( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
      }
   }

   private static Template create( TemplateType type, String source ) {
      switch( type ) {
         case CoverPage:
            return new DocumentInfoTemplate( type, source );
         case TableOfContents:
         case SortBy:
            return new DocumentTemplate( type, source );
         case Chart:
            return new ChartTemplate( type, source );
         case Paragraph:
         case Comment:
         case Query:
            return new ContentTemplate( type, source );
         default:
            return new ResettableTemplate( type, source );
      }
   }
}
