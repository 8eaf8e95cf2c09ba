/*
 * Holds a Word XML source with {{{NAME}}} or {{{NAME:text}}} placeholders and renders it by
 * substituting the values set through setPlaceholder. The constructor runs initialize, which lets
 * resetDefaults set a default for each placeholder and then requires the names set there to match
 * the names in the source exactly. Subclasses add typed setters over setPlaceholder, and the
 * helpers here turn plain text into escaped runs or field text.
 */
package t3.j.template;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

class Template {
   /**
    * Keys are stored upper-case, matching the [A-Z_]+ names the source must use.
    */
   private final Map placeholders = new HashMap();
   private final String source;
   private final TemplateType type;

   public Template( TemplateType type, String source ) {
      this.type = type;
      this.source = source;
      this.initialize();
   }

   protected final void setPlaceholder( String placeholder, String value ) {
      // Upper-casing lets subclasses pass lower-case names, such as "title" for the TITLE
      // placeholder.
      this.placeholders.put( placeholder.toUpperCase(), value );
   }

   protected final String getPlaceholder( String placeholder, String fallback ) {
      return (String)this.placeholders.getOrDefault( placeholder.toUpperCase(), fallback );
   }

   public final String render() {
      return this.fillPlaceholders( this.source );
   }

   protected Template resetDefaults() {
      return this;
   }

   private final String fillPlaceholders( String str ) {
      String result = str;
      for( Map.Entry entry : (Set<Map.Entry>)this.placeholders.entrySet() ) {
         // Each entry replaces every occurrence of its name, with or without a :suffix, and
         // quoteReplacement keeps $ and \ in values literal. With TITLE set to Report, both
         // {{{TITLE}}} and {{{TITLE:Untitled}}} render as Report.
         result = Pattern.compile( "\\{\\{\\{" + (String)entry.getKey() + "(:[^\\}]*)?\\}\\}\\}" ).matcher( result )
                  .replaceAll( Matcher.quoteReplacement( (String)entry.getValue() ) );
      }
      return result;
   }

   protected final void initialize() {
      // resetDefaults can be overridden and runs from the Template constructor, before any
      // subclass constructor body or field initializer, so overrides may only call setPlaceholder.
      this.resetDefaults();
      Set placeholders = new HashSet();

      int i = -1;
      do {
         // Visits each {{{ in turn. The name runs to the next }}} and loses any :suffix; a name
         // outside [A-Z_]+ aborts construction.
         i = this.source.indexOf( "{{{", i + 1 );
         
         if( i >= 0 ) {
            String placeholder = this.source.substring( i + 3, this.source.indexOf( "}}}", i ) );
            if( placeholder.contains( ":" ) ) {
               placeholder = placeholder.substring( 0, placeholder.indexOf( ":" ) );
            }

            if( !placeholder.matches( "[A-Z_]+" ) ) {
               throw new IllegalArgumentException( "Placeholder '" + placeholder + "' contains forbidden characters." );
            }

            placeholders.add( placeholder );
         }
      } while( i >= 0 );

      // The first name that resetDefaults set but the source lacks throws here; the next check
      // throws for source names that no default covers.
      Sets.difference( this.placeholders.keySet(), placeholders ).forEach( ph -> {
         throw new IllegalArgumentException( "Template source of type '" + this.getType()
                  + "' does not define required placeholder '" + ph + "' in class '" + this.getClass().getName() + "'." );
      } );
      Sets.difference( placeholders, this.placeholders.keySet() ).forEach( ph -> {
         throw new IllegalArgumentException(
                  "Template implementation '" + this.getClass().getName() + "' does not provide " + " placeholder '"
                           + ph + "' used in template source of type '" + this.getType() + "'." );
      } );
      
      // A trial render with the defaults must leave no {{{ behind, so default values cannot
      // themselves contain placeholder syntax.
      String filled = this.fillPlaceholders( this.source );
      if( filled.contains( "{{{" ) ) {
         throw new IllegalArgumentException( "Instantiated template still contains placeholders." );
      }
   }

   protected String toPlainWordRuns( String text ) {
      return this.toWordRuns( text, (RunTemplate)null );
   }

   /**
    * The result must be inserted inside an open <w:r><w:t>. Each line or tab boundary closes the
    * text and run, emits a break or tab run, and reopens with runStart, so "a\tb\nc" becomes a,
    * tab run, b, break run, c. String.split drops trailing empty pieces, so trailing newlines or
    * tabs produce nothing.
    */
   protected String toWordRuns( String text, RunTemplate runTemplate ) {
      String runStart;
      if( runTemplate != null ) {
         runStart = runTemplate.getSeparator();
      } else {
         runStart = "<w:r><w:t>";
      }

      String prologue = "</w:t></w:r><w:r><w:br/></w:r>" + runStart;
      return String.join( prologue, (Iterable)Arrays.stream( text.replace( "\r", "" ).split( "\n" ) ).map( ( line ) -> {
         String tabPrologue = "";

         // leading spaces are kept as preserved instruction text
         String line2 = line;
         // Each leading space becomes its own preserved instrText element.
         for( ; line2.length() > 0 && line2.charAt( 0 ) == ' '; line2 = line2.substring( 1 ) ) {
            tabPrologue = tabPrologue + "</w:t><w:instrText xml:space=\"preserve\"> </w:instrText><w:t>";
         }

         String tabSeparator = "</w:t></w:r><w:r><w:tab/></w:r>" + runStart;
         return tabPrologue + String.join( tabSeparator,
            (Iterable)Arrays.stream( line2.split( "\t" ) ).map( StringEscapeUtils::escapeXml10 )
                  .collect( Collectors.toList() ) );
      } ).collect( Collectors.toList() ) );
   }

   protected String escapeTextForField( String text ) {
      // Removes carriage returns and turns tab and newline into the two-character texts \t and \n
      // before XML escaping, so a newline between a and b yields a\nb.
      return StringEscapeUtils
               .escapeXml10( text.replace( "\r", "" ).replace( "\t", "\\t" ).replace( "\n", "\\n" ) );
   }

   protected String escapeXml( String text ) {
      return StringEscapeUtils.escapeXml10( text );
   }

   public final TemplateType getType() {
      return this.type;
   }
}
