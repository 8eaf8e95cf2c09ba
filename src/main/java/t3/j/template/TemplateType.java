/*
 * Lists the kinds of template a template set can hold; parse maps an external name to one of them.
 */
package t3.j.template;

enum TemplateType {
   TableOfContents, Paragraph, Comment, Chart, Query, Heading1, Heading2, Heading3, Heading4, Heading5, Heading6, Heading7, Heading8, Heading9, InlineText, InlineMonospace, InlineBoldText, InlineBoldItalicText, InlineItalicText, InlineObjectPathElement, InlineArrayPathElement, InlineBinaryPathElement, InlineBoolPathElement, InlineCodePathElement, InlineDatePathElement, InlineIdPathElement, InlineInt32PathElement, InlineInt64PathElement, InlineDecimal128PathElement, InlineMaxKeyPathElement, InlineMinKeyPathElement, InlineDoublePathElement, InlineNumericPathElement, InlineOtherPathElement, InlineReferencePathElement, InlineRegexPathElement, InlineStringPathElement, InlineSymbolPathElement, InlineTimePathElement, SortBy, CoverPage;

   /**
    * Underscores are dropped and the rest is compared with each constant's upper-case name, so
    * INLINE_BOLD_TEXT and INLINEBOLDTEXT both give InlineBoldText. Lower-case input matches
    * nothing and throws IllegalArgumentException.
    */
   public static TemplateType parse( String str ) {
      str = str.replace( "_", "" );
      TemplateType[] types = values();

      for( TemplateType type : types ) {
         if( type.toString().toUpperCase().equals( str ) ) {
            return type;
         }
      }

      throw new IllegalArgumentException( "Unknwon template type '" + str + "'." );
   }
}
