/*
 * Paints a grey example value into empty query inputs through a paint listener. The decorator is
 * stored in the widget's data under the class name, so of() either finds it or installs one. The
 * hint is chosen from the widget's component-id data on every paint.
 */
package t3.utils.gui;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;

/**
 * Paints an example of what an empty query input takes (e.g. {@code {field: "value"}}) in grey,
 * while the input is empty and has no focus. The example follows the input's component id.
 */
public final class HintDecorator {

	private static final String KEY = HintDecorator.class.getName();
	private static final String COMPONENT_ID = "@@_3T_COMPONENT_ID_@@";

	private static final Map<String, String> HINTS = Map.of(
			"COLLECTION_VIEW_QUERY_BOX", "{field: \"value\"}",
			"COLLECTION_VIEW_PROJECTION_BOX", "{field: 1}",
			"COLLECTION_VIEW_SORT_BOX", "{field: -1}",
			"COLLECTION_VIEW_SKIP_BOX", "0",
			"COLLECTION_VIEW_LIMIT_BOX", "0");

	private final StyledText text;

	private HintDecorator(StyledText text) {
		this.text = text;
		text.addPaintListener(this::paint);
	}

	/** Adds the hint to the input. */
	public static void install(StyledText text) {
		text.setData(KEY, new HintDecorator(text));
	}

	/** The input's decorator; one is installed when it has none. */
	public static HintDecorator of(StyledText text) {
		// A missing entry, or data of another type, installs a decorator before the data is read
		// back.
		if (!(text.getData(KEY) instanceof HintDecorator)) {
			install(text);
		}
		return (HintDecorator) text.getData(KEY);
	}

	/** Paints the input again, showing or hiding the hint. */
	public void refresh() {
		if (!text.isDisposed()) {
			text.redraw();
		}
	}

	private void paint(PaintEvent event) {
		// String.valueOf turns a missing id into "null", which has no entry, so nothing is drawn.
		String hint = HINTS.get(String.valueOf(text.getData(COMPONENT_ID)));
		if (hint == null || text.getCharCount() > 0 || text.isFocusControl()) {
			return;
		}
		event.gc.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		// The hint is drawn at the text margins with a transparent background, where typed text
		// would start.
		event.gc.drawString(hint, text.getLeftMargin(), text.getTopMargin(), true);
	}
}
