/*
 * Acts as a fixed ToolProvider whose real source of tools can be swapped at any time. An assistant
 * can be built with this object once, and later calls get whatever delegate was set most recently.
 */
package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.service.tool.ToolProvider;
import dev.langchain4j.service.tool.ToolProviderRequest;
import dev.langchain4j.service.tool.ToolProviderResult;

import java.util.HashMap;

public class DelegatingToolProvider implements ToolProvider {

    /**
     * Volatile so a delegate set on one thread is seen by a chat running on another.
     */
    private volatile ToolProvider delegate;

    @Override
    public ToolProviderResult provideTools(ToolProviderRequest request) {
        // With no delegate, it reports an empty tool set instead of failing.
        if (delegate == null) {
            return ToolProviderResult.builder().addAll(new HashMap<>()).build();
        }
        return delegate.provideTools(request);
    }

    public void setDelegate(ToolProvider newDelegate) {
        this.delegate = newDelegate;
    }
}
