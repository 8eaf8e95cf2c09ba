/*
 * Nine heading depths, Heading1 to Heading9, used by DocumentBuilder.addHeading.
 */
package t3.j.template;

public enum HeadingLevel {
   Heading1, Heading2, Heading3, Heading4, Heading5, Heading6, Heading7, Heading8, Heading9;
}
