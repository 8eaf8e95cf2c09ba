package t3.j.template;

import java.util.List;

/**
 * A block of a document built by a {@link DocumentBuilder}.
 */
public interface IndexEntryNode {
   /** The block's inline runs as WordprocessingML. */
   List<String> getRuns();
}
