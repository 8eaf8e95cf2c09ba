/*
 * Fills the statistics tab's two-column grid with label widgets, one row per addRow call. The
 * constructor disposes every child of the stats container, so each new builder starts from an
 * empty grid. Keyed rows get a bold key label and a value label; unkeyed rows get one label that
 * spans both columns. After each row the scrolled parent's minimum size is updated and it is laid
 * out again, so scrollbars follow the content.
 */
package field.inspector.view;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;

class StatsRowBuilder extends RowSink {
    final InspectorPanel panel;
    /**
     * Widest key label so far, in pixels; -1 before any keyed row. Used for the minimum scroll
     * width.
     */
    private int maxLabelWidth = -1;

    public StatsRowBuilder(InspectorPanel w) {
        this.panel = w;
        Arrays.stream(panel.statsContainer.getChildren())
            .forEach(Widget::dispose);
    }

    @Override
    protected void addRow(String key, String value, String tooltip) {
        GridData connector;
        if (key != null) {
            Label keyLabel = new Label(panel.statsContainer, SWT.NONE);
            keyLabel.setText(key);
            keyLabel.setFont(toBold(keyLabel.getFont()));
            keyLabel.setLayoutData(GridDataBuilder.create()
                .build());
            keyLabel.setToolTipText(tooltip);
            keyLabel.setBackground(Display.getCurrent()
                .getSystemColor(SWT.COLOR_WHITE));

            GridData cqQ = GridDataBuilder.fill()
                .grab(true, false)
                .build();
            connector = cqQ;
            maxLabelWidth = Math.max(maxLabelWidth, keyLabel.computeSize(-1, -1).x);
        } else {
            // A null key marks a sub-item, shown as an indented dash line across both columns.
            value = "    - " + value;
            GridData span2 = GridDataBuilder.fill()
                .grab(true, false)
                .span(2, 1)
                .build();
            connector = span2;
        }
        // The value label wraps, so long values grow in height instead of widening the grid.
        Label v = new Label(panel.statsContainer, SWT.WRAP);
        v.setText(value);
        v.setFont(toPlain(v.getFont()));

        v.setLayoutData(connector);
        v.setToolTipText(tooltip);
        v.setBackground(Display.getCurrent()
            .getSystemColor(SWT.COLOR_WHITE));

        ((ScrolledComposite) panel.statsContainer.getParent()).setMinSize(maxLabelWidth + SwtUtils.scaleX(200), panel.statsContainer.computeSize(-1, -1).y);

        // The minimum size set just above, the widest key plus a scaled 200 pixels wide and the
        // grid's preferred height tall, takes effect once the scrolled parent is laid out again.
        panel.statsContainer.getParent()
            .layout();
    }

    /**
     * Returns the shared bold font, built once from the given font's data with the style set to
     * bold; later calls return the cached font from InspectorPanel whatever font is passed.
     */
    private Font toBold(Font n) {
        if (InspectorPanel.boldFont != null) return InspectorPanel.boldFont;
        FontData[] fds = n.getFontData();
        Arrays.stream(fds)
            .forEach(g -> {
                g.setStyle(SWT.BOLD);
            });
        InspectorPanel.boldFont = new Font(n.getDevice(), fds);
        return InspectorPanel.boldFont;
    }

    /**
     * Same caching as toBold, for the plain font of the value labels.
     */
    private Font toPlain(Font n) {
        if (InspectorPanel.plainFont != null) return InspectorPanel.plainFont;
        FontData[] fds = n.getFontData();
        Arrays.stream(fds)
            .forEach(g -> {
                g.setStyle(SWT.NORMAL);
            });
        InspectorPanel.plainFont = new Font(n.getDevice(), fds);
        return InspectorPanel.plainFont;
    }
}
