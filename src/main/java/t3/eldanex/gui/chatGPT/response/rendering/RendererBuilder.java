/*
 * Collects the parent composite and the optional table, text and chart renderers that
 * ResponseRenderer copies when built. Each with-method stores one renderer and returns the same
 * builder for chaining. The three alias methods forward to them, so a later call to
 * withCodeBlockRenderer replaces a value set earlier by withTableRenderer.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.widgets.Composite;

public class RendererBuilder {
	final Composite parent;
	PanelRenderer tableRenderer;
	StyledTextRenderer textRenderer;
	BlockRenderer chartRenderer; 

	/**
	 * Package-private, so builders come from ResponseRenderer.builder or create, which supply the
	 * parent.
	 */
	RendererBuilder(Composite parent) {
		this.parent = parent;
	}

	public RendererBuilder withTableRenderer(PanelRenderer tableRenderer) {
		this.tableRenderer = tableRenderer;
		return this;
	}

	public RendererBuilder withTextRenderer(StyledTextRenderer textRenderer) {
		this.textRenderer = textRenderer;
		return this;
	}

	public RendererBuilder withChartRenderer(BlockRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
		return this;
	}

	/** Same as {@link #withTableRenderer(PanelRenderer)}: renders code blocks. */
	public RendererBuilder withCodeBlockRenderer(PanelRenderer codeBlockRenderer) {
		return withTableRenderer(codeBlockRenderer);
	}

	/** Same as {@link #withChartRenderer(BlockRenderer)}. */
	public RendererBuilder withBlockRenderer(BlockRenderer blockRenderer) {
		return withChartRenderer(blockRenderer);
	}

	/** Same as {@link #withTextRenderer(StyledTextRenderer)}. */
	public RendererBuilder withTextFactory(StyledTextRenderer textFactory) {
		return withTextRenderer(textFactory);
	}

	public ResponseRenderer build() {
		return new ResponseRenderer(this);
	}

}
