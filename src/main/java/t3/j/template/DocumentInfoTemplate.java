/*
 * Fills the TITLE, OVERVIEW, DESCRIPTION and COLLECTION placeholders of a document-info template.
 * resetInfoDefaults sets all four, so the source must contain exactly these.
 */
package t3.j.template;

class DocumentInfoTemplate extends DocumentTemplate {
   public DocumentInfoTemplate( TemplateType type, String template ) {
      super( type, template );
   }

   public DocumentInfoTemplate setCoverTitle( String title ) {
      // The cover title is inserted as given, without XML escaping.
      this.setPlaceholder( "title", title );
      return this;
   }

   public DocumentInfoTemplate setOverview( String text ) {
      // Line breaks and tabs become Word break and tab runs through toPlainWordRuns.
      this.setPlaceholder( "overview", this.toPlainWordRuns( text ) );
      return this;
   }

   public DocumentInfoTemplate setDescription( String text ) {
      this.setPlaceholder( "description", this.toPlainWordRuns( text ) );
      return this;
   }

   public DocumentInfoTemplate setCollection( String collection ) {
      this.setPlaceholder( "collection", this.escapeTextForField( collection ) );
      return this;
   }

   protected DocumentInfoTemplate resetInfoDefaults() {
      super.resetDefaults();
      this.setCollection( "{}" );
      this.setOverview( "" );
      this.setCoverTitle( "0" );
      this.setDescription( "" );
      return this;
   }

   @Override
   protected Template resetDefaults() {
      return this.resetInfoDefaults();
   }
}
