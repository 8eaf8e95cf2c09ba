/*
 * Enumerates five change kinds, each pairing a verb label with the component it applies to, either
 * source or target.
 */
package app.eldanex.gui;

public enum ChangeKind {
   CHANGE_SOURCE( "Change", "source" ),
   CHANGE_MERGE_SOURCE( "Change/merge", "source" ),
   CHANGE_TARGET( "Change", "target" ),
   SELECT_SOURCE( "Select", "source" ),
   SELECT_TARGET( "Select", "target" );

   /**
    * Both values are fixed per constant and read only through the getters, since there are no
    * setters.
    */
   ChangeKind( String type, String applicableComponent ) {
      this.type = type;
      this.applicableComponent = applicableComponent;
   }

   public String getType() {
      return this.type;
   }

   public String getApplicableComponent() {
      return this.applicableComponent;
   }

   private String type;
   private String applicableComponent;
}
