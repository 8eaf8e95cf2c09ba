package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.widgets.Composite;

/**
 * Strategy for rendering a block as SWT widgets in the chat area.
 */
@FunctionalInterface
public interface BlockRenderer {

    /**
     * Renders a block of the type this renderer supports into SWT widgets.
     *
     * @param parent  The parent composite for rendering
     * @param content The raw content of the block
     */
    void render(Composite parent, String content);
}
