package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.widgets.Composite;

/**
 * Renders content from a string source into a parent composite.
 */
@FunctionalInterface
public interface PanelRenderer {

    /**
     * Renders the given data into the parent composite.
     * @param parent The composite to render into.
     * @param data The source for the rendered content
     */
    void render(Composite parent, String data);
}
