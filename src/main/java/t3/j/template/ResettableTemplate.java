package t3.j.template;

/**
 * A text template (an inline run or a heading) that is reset before each use.
 */
class ResettableTemplate extends TextTemplate {
   public ResettableTemplate( TemplateType type, String template ) {
      super( type, template );
   }

   /** Sets the text back to empty. */
   public ResettableTemplate reset() {
      this.resetDefaults();
      return this;
   }
}
