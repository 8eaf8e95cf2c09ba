/*
 * Builds a template whose CONTENT placeholder takes a growing string of complete Word runs, which
 * are supplied one at a time through addRun.
 */
package t3.j.template;

import java.util.List;
import java.util.function.Consumer;

class ContentTemplate extends Template {
   public ContentTemplate( TemplateType type, String template ) {
      super(type, wrapContentPlaceholder(template));
   }

   // replaces the whole run holding the CONTENT placeholder by the bare placeholder
   private static String wrapContentPlaceholder( String template ) {
      if( !template.contains( "{{{CONTENT}}}" ) ) {
         throw new IllegalArgumentException( "Template source does not contain a CONTENT placeholder." );
      } else {
         int contentStart = template.indexOf( "{{{CONTENT}}}" );
         // lastIndexOf finds the run opening before the placeholder, and +6 skips the six
         // characters of "</w:r>". The placeholder must sit inside a run whose opening tag is
         // written exactly as <w:r>.
         String prefix = template.substring( 0, template.lastIndexOf( "<w:r>", contentStart ) );
         String suffix = template.substring( template.indexOf( "</w:r>", contentStart ) + 6 );
         return prefix + "{{{CONTENT}}}" + suffix;
      }
   }

   protected ContentTemplate resetContentDefaults() {
      super.resetDefaults();
      this.setPlaceholder( "content", "" );
      return this;
   }

   public ContentTemplate addRun( String run ) {
      run = run.trim();
      // The trimmed run must start with <w:r (attributes allowed) and end with </w:r>; runs are
      // appended in call order.
      if( !run.startsWith( "<w:r" ) || !run.endsWith( "</w:r>" ) ) {
         throw new IllegalArgumentException( "Given run does not seem to represent one in XML." );
      } else {
         this.setPlaceholder( "content", this.getPlaceholder( "content", "" ) + run );
         return this;
      }
   }

   public ContentTemplate addRuns( List runs ) {
      // A rejected run stops the loop, and the runs before it stay appended.
      runs.forEach( (Consumer<String>)this::addRun );
      return this;
   }

   @Override
   protected Template resetDefaults() {
      return this.resetContentDefaults();
   }
}
