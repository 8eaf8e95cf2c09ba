/*
 * Passes the type and source to Template unchanged and adds no placeholders.
 */
package t3.j.template;

class DocumentTemplate extends Template {
   public DocumentTemplate( TemplateType templateType, String source ) {
      super( templateType, source );
   }
}
