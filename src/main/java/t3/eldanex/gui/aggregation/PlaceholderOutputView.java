/*
 * Specialises OutputPanel for the whole-pipeline view. It shows fixed placeholder text, makes the
 * panel title bold, takes its background from the owning PipelineOutputView so it blends in, and
 * paints a border with SwtUtils.drawBorders.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;

/**
 * An output panel for the whole pipeline that displays a placeholder until the pipeline has been run.
 */
class PlaceholderOutputView extends OutputPanel {
    final PipelineOutputView owner;

    PlaceholderOutputView(PipelineOutputView owner, Composite parent, AggregationController aggregationTab,
                          StageEntry stage, int flags, Runnable refresh, Runnable showPreceding, DocWriter docWriter) {
        super(parent, aggregationTab, stage, flags, refresh, showPreceding, docWriter);
        this.owner = owner;
    }

    @Override
    protected void build() {
        super.build();

        // The bold font is built from the first FontData of the title's current font and keeps its
        // name and height; if there is no font data, the title stays as it is.
        FontData[] fontData = titleLabel.getFont().getFontData();
        if (fontData.length > 0) {
            Font nowFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            titleLabel.setFont(nowFont);
            // SWT fonts hold native resources, so this font is disposed together with the label.
            titleLabel.addDisposeListener((d) -> nowFont.dispose());
        }
    }

    @Override
    protected String getPlaceholderText() {
        return "Your pipeline hasn't been run yet.\nTo see the output of the whole pipeline, " +
                "press the run button immediately above.";
    }

    @Override
    protected Color getBackgroundColor() {
        return owner.getBackground();
    }

    @Override
    protected void applyLayout() {
        // The one-pixel extended margin keeps the children off the border that is painted on every
        // paint event.
        setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(0, 0, 1, 0)
                .build());
        addPaintListener((e) -> {
            SwtUtils.drawBorders(e.gc, this, true, false, false, false);
        });
    }
}
