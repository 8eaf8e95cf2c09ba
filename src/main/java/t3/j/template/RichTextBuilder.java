/*
 * Fluent interface for one paragraph of styled text: each add call returns the builder for
 * chaining, and build yields the IndexEntryNode to hand on.
 */
package t3.j.template;

import t3.schema.analysis.SchemaNode;

public interface RichTextBuilder {
   RichTextBuilder addText( String text );

   RichTextBuilder addItalic( String text );

   RichTextBuilder addBold( String text );

   IndexEntryNode build();

   RichTextBuilder addLineBreak();

   RichTextBuilder addPathReference( SchemaNode arrayElem );
}
