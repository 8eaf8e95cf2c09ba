package t3.j.template;

import java.util.List;

/**
 * A paragraph made by a {@link ParagraphBuilder}: its runs.
 */
class Paragraph implements IndexEntryNode {
   private final List<String> runs;

   Paragraph( List runs ) {
      this.runs = runs;
   }

   @Override
   public List<String> getRuns() {
      return runs;
   }
}
