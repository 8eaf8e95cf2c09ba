package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Renders text into a parent composite as a {@code StyledText}.
 */
@FunctionalInterface
public interface StyledTextRenderer {

    /**
     * Renders the text into the parent composite.
     *
     * @param parent The composite to build the StyledText in.
     * @param text The source text for the StyledText
     * @return The created StyledText
     */
    StyledText render(Composite parent, String text);
}
