/*
 * A Template with a single TEXT placeholder that defaults to empty text.
 */
package t3.j.template;

class TextTemplate extends Template {
   public TextTemplate( TemplateType type, String template ) {
      super(type, template);
   }

   public TextTemplate setText( String text ) {
      // escapeTextForField writes newlines and tabs as the literal texts \n and \t, not as breaks.
      this.setPlaceholder( "text", this.escapeTextForField( text ) );
      return this;
   }

   protected TextTemplate resetTextDefaults() {
      super.resetDefaults();
      this.setText( "" );
      return this;
   }

   @Override
   protected Template resetDefaults() {
      return this.resetTextDefaults();
   }
}
