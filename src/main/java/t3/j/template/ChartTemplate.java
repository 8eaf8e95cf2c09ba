/*
 * Builds a chart template in which the relationship id of the embedded image becomes the IMAGE_ID
 * placeholder and the chart title fills TITLE. The source is rewritten before the base constructor
 * validates its placeholders. The check for an embed attribute runs afterwards, on the unmodified
 * source.
 */
package t3.j.template;

import java.util.regex.Pattern;

class ChartTemplate extends Template {
   public ChartTemplate( TemplateType type, String template ) {
      super(type, embedImagePlaceholder(template));
      Pattern pat = Pattern.compile( "<a:blip r:embed=\"[a-zA-Z0-9]+\">" );
      if( !pat.matcher( template ).find() ) {
         throw new IllegalArgumentException( "Could not find embedded image section in chart template source." );
      }
   }

   private static String embedImagePlaceholder( String template ) {
      // Rewrites every embed attribute whatever its value, so a source with several images points
      // them all at the same IMAGE_ID.
      return template.replaceAll( "<a:blip r:embed=\"[^\"]+\">", "<a:blip r:embed=\"{{{IMAGE_ID}}}\">" );
   }

   protected ChartTemplate resetChartDefaults() {
      super.resetDefaults();
      this.setChartTitle( "" );
      this.setImageId( "" );
      return this;
   }

   public ChartTemplate setChartTitle( String title ) {
      this.setPlaceholder( "title", this.escapeTextForField( title ) );
      return this;
   }

   public ChartTemplate setImageId( String imageId ) {
      this.setPlaceholder( "image_id", this.escapeXml( imageId ) );
      return this;
   }

   @Override
   protected Template resetDefaults() {
      return this.resetChartDefaults();
   }
}
