package t3.j.template;

import t3.schema.analysis.SchemaNode;

/**
 * One node of the analysed schema to export, with its nesting depth (0 for top-level fields).
 */
class ExportEntry {
   final SchemaNode node;
   final int depth;

   ExportEntry( SchemaNode node, int depth ) {
      this.node = node;
      this.depth = depth;
   }
}
