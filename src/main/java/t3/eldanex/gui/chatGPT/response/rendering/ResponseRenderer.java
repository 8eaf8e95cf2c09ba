/*
 * Turns a response string into SWT widgets under a parent composite. The constructor copies the
 * renderers from a RendererBuilder and makes four fonts from the parent's font, keeping each in
 * createdFonts. It passes the three bold fonts into a StyleFactory and a StyledTextMapper. render
 * parses the text into segments and sends each to a chart, table or text path. Charts and tables
 * go to the optional renderers and are skipped when none was set, while text blocks become
 * StyledText controls with style ranges and a double-click listener. dispose frees the fonts and
 * also runs when the builder's parent is disposed.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.chatGPT.ChatColors;
import t3.eldanex.gui.chatGPT.response.parsing.ResponseParser;
import t3.eldanex.gui.chatGPT.response.parsing.model.ChartPart;
import t3.eldanex.gui.chatGPT.response.parsing.model.Segment;
import t3.eldanex.gui.chatGPT.response.parsing.model.TablePart;
import t3.eldanex.gui.chatGPT.response.parsing.model.TextBlock;
import t3.utils.swt.GridDataBuilder;

public class ResponseRenderer {
	private final Font baseFont;
	private final PanelRenderer tableRenderer;
	private final StyledTextRenderer textRenderer;
	private final BlockRenderer chartRenderer;

	private final ResponseParser responseParser;
	private final StyleFactory styles;
	private final StyledTextMapper converter;
	/**
	 * Holds each font made by createFont so dispose can release them together.
	 */
	private final List<Font> createdFonts;

	ResponseRenderer(RendererBuilder builder) {
		this.tableRenderer = builder.tableRenderer;
		this.textRenderer = builder.textRenderer;
		this.chartRenderer = builder.chartRenderer;

		createdFonts = new ArrayList<>();
		// Registered before any font is made, so disposing the parent frees every font in
		// createdFonts; SWT fonts are not released automatically.
		builder.parent.addDisposeListener(e -> ResponseRenderer.this.dispose());
		// Only the first FontData entry is used; with a 10 pt base font this gives 10 pt normal,
		// then 16, 14 and 12 pt bold below.
		FontData normalFontData = builder.parent.getFont().getFontData()[0];
		baseFont = createFont(builder.parent, normalFontData, 0, SWT.NORMAL);

		responseParser = new ResponseParser();
		Font largeFont = createFont(builder.parent, normalFontData, 6, SWT.BOLD);
		Font mediumFont = createFont(builder.parent, normalFontData, 4, SWT.BOLD);
		Font smallFont = createFont(builder.parent, normalFontData, 2, SWT.BOLD);
		styles = StyleFactory.newBuilder()
				.withLargeFont(largeFont)
				.withMediumFont(mediumFont)
				.withSmallFont(smallFont)
				.withColors(ChatColors.PRIMARY, ChatColors.SECONDARY)
				.build();
		converter = new StyledTextMapper(styles);
	}

	public static RendererBuilder builder(Composite parent) {
		return new RendererBuilder(parent);
	}

	/** Same as {@link #builder(Composite)}. */
	public static RendererBuilder create(Composite parent) {
		return builder(parent);
	}

	/** Parses the text and renders each segment in order. */
	public void render(Composite parent, String text) {
		List<Segment> segments = responseParser.parse(text);
		// Keeps the previous segment so a text block that directly follows a table gets a vertical
		// indent; null for the first segment.
		Segment lastSegment = null;
		for (Segment segment : segments) {
			renderSegment(parent, segment, lastSegment);
			lastSegment = segment;
		}
	}

	public void dispose() {
		for (Font font : createdFonts) {
			if (font != null && !font.isDisposed()) {
				font.dispose();
			}
		}
		createdFonts.clear();
	}

	private void renderSegment(Composite parent, Segment segment, Segment previousSegment) {
		if (segment instanceof ChartPart) {
			renderChart(parent, (ChartPart) segment);
		} else if (segment instanceof TablePart) {
			renderTable(parent, (TablePart) segment);
		} else if (segment instanceof TextBlock) {
			// True only when the segment just before is a table; for the first segment
			// previousSegment is null, and instanceof on null gives false.
			boolean heightAdjust = previousSegment instanceof TablePart;
			renderText(parent, (TextBlock) segment, heightAdjust);
		}
	}

	private void renderChart(Composite parent, ChartPart chart) {
		if (null != chartRenderer) {
			chartRenderer.render(parent, chart.text());
		}
	}

	private void renderTable(Composite parent, TablePart table) {
		if (tableRenderer != null) {
			tableRenderer.render(parent, table.text());
		}
	}

	private void renderText(Composite parent, TextBlock text, boolean heightAdjust) {
		StyledBlock rendered = converter.toStyledText(text);
		String styledText = rendered.getText();
		StyledText styledTextControl = createText(parent, styledText);
		// The indent applies only when the control's layout data is a GridData, as
		// createDefaultText sets; other layout data from a custom text renderer is left as is.
		if (heightAdjust) {
			Object layoutData = styledTextControl.getLayoutData();
			if (layoutData instanceof GridData) {
				((GridData) layoutData).verticalIndent = 4;
			}
		}

		StyleRange[] styleRanges = rendered.getStyleRanges();
		// Redraw is off while text, spacing and ranges change, and the finally block turns it back
		// on even if one of these calls throws.
		styledTextControl.setRedraw(false);
		try {
			styledTextControl.setText(styledText);
			styledTextControl.setLineSpacing(4);
			// Ranges are set after the text, since their offsets point into the text just set.
			styledTextControl.setStyleRanges(styleRanges);
		} finally {
			styledTextControl.setRedraw(true);
		}
		addTextClickListener(styledTextControl, styleRanges);
	}

	private void addTextClickListener(StyledText styledText, StyleRange[] styleRanges) {
		styledText.addMouseListener(new DoubleClickSelector(this, styledText, styleRanges));
	}

	private StyledText createText(Composite parent, String text) {
		// The custom renderer receives the text but the default control does not; renderText sets
		// the text on either one afterward.
		return textRenderer != null 
				? textRenderer.render(parent, text)
				: createDefaultText(parent);	
	}

	private StyledText createDefaultText(Composite parent) {
		StyledText text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
		text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		text.setBackground(parent.getBackground());
		// No caret is shown in this read-only control.
		text.setCaret(null);
		text.setFont(baseFont);		
		return text;
	}
	// font is disposed on dispose
	private Font createFont(Composite parent, FontData base, int heightIncrement, int style) {
		// The increment is added to the base height in points, and the font is recorded in
		// createdFonts before it is returned so dispose can free it.
		Font font = new Font(
				parent.getDisplay(),
				base.getName(),
				base.getHeight() + heightIncrement,
				style);
		createdFonts.add(font);
		return font;
	}


}
