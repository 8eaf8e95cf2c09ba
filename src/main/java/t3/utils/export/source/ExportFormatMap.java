/*
 * Declares an empty package-private class.
 */
package t3.utils.export.source;

class ExportFormatMap {
}
