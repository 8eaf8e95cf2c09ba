/*
 * Builds one paragraph as a list of Word run XML strings, rendering each piece of text through the
 * inline template for its style, taken from the TemplateSet. The needsSpace flag handles spacing:
 * each text piece sets it, and the next piece gets a separate space run unless it begins with
 * punctuation or follows a line break. addPathReference renders a schema path in quotes, using a
 * template per element type. build wraps the collected runs in a Paragraph.
 */
package t3.j.template;

import java.util.List;
import java.util.Objects;

import t3.schema.analysis.FieldNode;
import t3.schema.analysis.SchemaNode;
import t3.schema.analysis.TypeNode;
import app.utils.DateFormatter;

class ParagraphBuilder implements RichTextBuilder {
   /**
    * The caller's list, stored by reference; every add method appends to it directly.
    */
   final List parts;
   final TemplateSet element;
   /**
    * True after a text piece, so the next piece may need a space run before it.
    */
   private boolean needsSpace;

   ParagraphBuilder( TemplateSet elem, List parts ) {
      this.element = elem;
      this.parts = parts;
      this.needsSpace = false;
   }

   @Override
   public RichTextBuilder addText( String text ) {
      this.appendSeparator( text );
      String run = ((ResettableTemplate)this.element.templates.get( TemplateType.InlineText )).reset().setText( text ).render();
      this.parts.add( run );
      this.needsSpace = true;
      return this;
   }

   // no space is inserted in front of punctuation
   private void appendSeparator( String text ) {
      // Empty text never gets a space, and the flag is cleared either way. addText("Total")
      // followed by addText(":") adds no space; a following addText("5") would get one.
      if( this.needsSpace && text.length() > 0 && !".,:?!;".contains( "" + text.charAt( 0 ) ) ) {
         this.appendSpace();
      }

      this.needsSpace = false;
   }

   private void appendSpace() {
      // xml:space="preserve" keeps Word from discarding the lone space.
      this.parts.add( "<w:r><w:t xml:space=\"preserve\"> </w:t></w:r>" );
   }

   @Override
   public RichTextBuilder addItalic( String text ) {
      this.appendSeparator( text );
      String run = ((ResettableTemplate)this.element.templates.get( TemplateType.InlineItalicText )).reset().setText( text )
               .render();
      this.parts.add( run );
      this.needsSpace = true;
      return this;
   }

   @Override
   public RichTextBuilder addBold( String text ) {
      this.appendSeparator( text );
      String run = ((ResettableTemplate)this.element.templates.get( TemplateType.InlineBoldText )).reset().setText( text ).render();
      this.parts.add( run );
      this.needsSpace = true;
      return this;
   }

   @Override
   public IndexEntryNode build() {
      // The Paragraph receives the same list object this builder appends to.
      return new Paragraph( this.parts );
   }

   @Override
   public RichTextBuilder addLineBreak() {
      // Clearing the flag keeps the next line from starting with a space run.
      this.needsSpace = false;
      this.parts.add( "<w:r><w:br/></w:r>" );
      return this;
   }

   @Override
   public RichTextBuilder addPathReference( SchemaNode arrayElem ) {
      // " " does not start with punctuation, so a space run is added whenever the previous piece
      // set the flag.
      this.appendSeparator( " " );
      ResettableTemplate elementTemplate = null;
      ResettableTemplate quoteTemplate = (ResettableTemplate)this.element.templates.get( TemplateType.InlineItalicText );
      String run = quoteTemplate.reset().setText( "'" ).render();
      this.parts.add( run );

      // a type node selects the template used for the following field name
      for( SchemaNode item : (List<SchemaNode>)arrayElem.getPath() ) {
         // A field name is written only if a type node came before it since the last field,
         // because elementTemplate is cleared after each field. Items that are not FieldNode are
         // cast to TypeNode, so the path may hold only these two kinds.
         if( item instanceof FieldNode ) {
            if( elementTemplate != null ) {
               // Names longer than 50 characters are shortened by DateFormatter.abbreviate.
               run = elementTemplate.reset().setText( DateFormatter.abbreviate( ((FieldNode)item).getName(), 50 ) ).render();
               this.parts.add( run );
            }

            elementTemplate = null;
         } else {
            TemplateType t = this.templateTypeOf( (TypeNode)item );
            // Types that templateTypeOf leaves unmapped fall back to the italic inline template.
            elementTemplate = (ResettableTemplate)this.element.templates
                     .get( Objects.requireNonNullElse( t, TemplateType.InlineItalicText ) );
         }
      }

      // A path that ends in a type node still shows that type's element, with empty text. [type
      // OBJECT, field a, type STRING] gives: quote, a in the object style, an empty string-style
      // element, quote.
      if( elementTemplate != null ) {
         run = elementTemplate.reset().setText( "" ).render();
         this.parts.add( run );
      }

      run = quoteTemplate.reset().setText( "'" ).render();
      this.parts.add( run );
      this.needsSpace = true;
      return this;
   }

   /**
    * Maps each node type to its inline path-element template. NULL, UNKNOWN and UNDEFINED share
    * one template, as do CODE and CODE_WITH_SCOPE; any other type yields null.
    */
   private TemplateType templateTypeOf( TypeNode item ) {
      Object rv;
      switch( item.getType() ) {
         case STRING:
            rv = TemplateType.InlineStringPathElement;
            break;
         case ARRAY:
            rv = TemplateType.InlineArrayPathElement;
            break;
         case OBJECT:
            rv = TemplateType.InlineObjectPathElement;
            break;
         case BINARY:
            rv = TemplateType.InlineBinaryPathElement;
            break;
         case OBJECT_ID:
            rv = TemplateType.InlineIdPathElement;
            break;
         case BOOLEAN:
            rv = TemplateType.InlineBoolPathElement;
            break;
         case DATE:
            rv = TemplateType.InlineDatePathElement;
            break;
         case NUMBER:
            rv = TemplateType.InlineDoublePathElement;
            break;
         case NUMBER_INT:
            rv = TemplateType.InlineInt32PathElement;
            break;
         case NUMBER_LONG:
            rv = TemplateType.InlineInt64PathElement;
            break;
         case NUMBER_DECIMAL:
            rv = TemplateType.InlineDecimal128PathElement;
            break;
         case TIMESTAMP:
            rv = TemplateType.InlineTimePathElement;
            break;
         case NULL:
         case UNKNOWN:
         case UNDEFINED:
            rv = TemplateType.InlineOtherPathElement;
            break;
         case DBREF:
            rv = TemplateType.InlineReferencePathElement;
            break;
         case MIN_KEY:
            rv = TemplateType.InlineMinKeyPathElement;
            break;
         case MAX_KEY:
            rv = TemplateType.InlineMaxKeyPathElement;
            break;
         case CODE:
         case CODE_WITH_SCOPE:
            rv = TemplateType.InlineCodePathElement;
            break;
         case REGEX:
            rv = TemplateType.InlineRegexPathElement;
            break;
         case SYMBOL:
            rv = TemplateType.InlineSymbolPathElement;
            break;
         default:
            rv = null;
      }
      return (TemplateType)rv;
   }
}
