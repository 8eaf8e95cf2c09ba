/*
 * A Template whose getSeparator supplies the run opening that toWordRuns inserts after each break
 * or tab.
 */
package t3.j.template;

abstract class RunTemplate extends Template {
   public RunTemplate( TemplateType type, String source ) {
      super(type, source);
   }

   public abstract String getSeparator();
}
