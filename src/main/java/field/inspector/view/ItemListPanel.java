/*
 * SWT composite hosting a JavaFX row of buttons, one for each entry of an ItemListModel, used to
 * move between items. The model is required, and an update listener is registered on it at
 * construction. rebuildItems replaces all buttons with ones built from the model's current
 * entries, collapsing the middle of an overlong list into a disabled "..." button. Clicking or
 * focusing a button selects its entry in the model, and the selected entry's button is highlighted
 * and given focus.
 */
package field.inspector.view;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;

import org.apache.commons.math3.exception.NullArgumentException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.fx.widgets.FxPalette;
import t3.utils.gui.fx.widgets.TooltipPopup;
import t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * A panel that show tabs on a bar and allow the user to go between different items in the list.
 */
public class ItemListPanel extends Composite {
    private javafx.scene.layout.HBox itemBox = new javafx.scene.layout.HBox();
    private FxCanvasComposite scrollHolder;

    private ItemListModel field;
    /**
     * Even cap on the number of entries kept; at least 2.
     */
    private int maxItems;

    public ItemListPanel(Composite parent, int style, ItemListModel field) {
        super(parent, style);
        setLayout(GridLayoutBuilder.withDefaultSpacing()
            .build());
        if (field != null) {
            this.field = field;
        } else {
            throw new NullArgumentException();
        }

        // Rounds the model's limit down to an even number so the kept head and tail are the same
        // size; e.g. 7 gives 6, while 1 gives 0 and the floor of 2 applies.
        maxItems = Math.max(2, field.getMaxVisibleItems() / 2 * 2);

        field.addUpdateListener(new AppWindow(this));

        // The scene background copies the shell's SWT colour, scaled from 0–255 channels to 0–1,
        // so the embedded bar matches the surrounding widgets.
        Color background = getShell().getBackground();

        itemBox.setBackground(new Background(
            new BackgroundFill[] { new BackgroundFill(new javafx.scene.paint.Color(background.getRed() / 255., background.getGreen() / 255., background.getBlue() / 255., 1),
                CornerRadii.EMPTY, Insets.EMPTY) }));

        scrollHolder = new FxCanvasComposite(this, style);

        javafx.scene.Scene scene = new javafx.scene.Scene(itemBox);
        scrollHolder.showScene(scene);
        scrollHolder.setLayoutData(GridDataBuilder.fill()
            .grab(true, false)
            .build());

        layout();
    }

    final void rebuildItems() {
        Runnable requestFocus = null;

        List<ItemListEntry> items = Lists.newArrayList(field.getItems());
        List<javafx.scene.control.Control> nodes = new ArrayList<>();
        // Number of entries kept before the gap; the rest of the kept entries come from the end.
        int firstEntries = maxItems / 2;
        boolean removeEntries = false;

        // Too many items: drop entries from the middle and mark the gap with a placeholder
        while (items.size() > maxItems) {
            removeEntries = true;
            items.remove(firstEntries);
        }
        // E.g. 10 entries with maxItems 6: indices 3 to 6 are removed, leaving 0, 1, 2, 7, 8, 9,
        // and a null placeholder at index 3 gives seven buttons.
        if (removeEntries) {
            items.add(firstEntries, null);
        }

        for (int q = 0; q < items.size(); q++) {
            ItemListEntry x = items.get(q);

            String styleColour = "#ffffff";
            ItemButton ng;
            // The null placeholder becomes a disabled button with no action, so it cannot be
            // selected.
            if (x == null) {
                ng = new ItemButton("...");
                ng.setDisable(true);
            } else {
                String title = "";

                // The first entry never shows title text, only its icon if it has one, and gets
                // the "first" style class.
                if (q == 0) {
                    ng = new ItemButton(title);
                    ng.getStyleClass()
                        .add("first");
                } else {
                    title = x.getTitle()
                        .orElse("");
                    ng = new ItemButton(title);
                    styleColour = "CCCCCC";
                }
                // Compared by identity, so only the exact selected entry object is highlighted;
                // focusing it is deferred until the buttons are in the scene.
                if (field.getSelected()
                    .isPresent() && x == field.getSelected()
                        .get()) {
                    styleColour = FxPalette.COLORS.get(0) + "CC";
                    requestFocus = () -> {
                        ng.requestFocus();
                    };
                }

                x.getIcon()
                    .ifPresent(i -> {
                        ImageView v = new ImageView(i);
                        v.setFitWidth(SwtUtils.scaleX(16));
                        v.setFitHeight(SwtUtils.scaleY(16));
                        ng.setGraphic(v);
                    });
                x.getTooltip()
                    .ifPresent(tt -> {
                        ng.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
							Bounds b = ng.getLayoutBounds();
							Point2D local = ng.localToScreen(new Point2D(b.getMinX() + b.getWidth() / 2, b.getMaxY() + 5));
							TooltipPopup.getInstance()
								.show(ng, tt, local.getX(), local.getY());

                        });
                    });
                ng.setStyle("-fx-base: " + styleColour + ";");
                ng.setOnAction(event -> {
                    field.select(x);
                });
                // Keyboard focus moving onto a button selects its entry just as a click does.
                ng.focusedProperty()
                    .addListener(observable -> {
                        if (ng.isFocused()) {
                            field.select(x);
                        }
                    });
            }
            nodes.add(ng);
            // When a button's height differs from this composite's current height, the canvas
            // takes that height and the parent is laid out again so the bar fits its buttons.
            ng.heightProperty()
                .addListener((InvalidationListener) observable -> {
                    int height = (int) ng.getHeight();
                    if (getSize().y != height) {
                        scrollHolder.setSize(-1, height);
                        getParent().layout(true, true);
                    }
                });
        }

        itemBox.getChildren()
            .setAll(nodes);

        // Focus is requested only after setAll, once the selected button is part of the scene.
        if (requestFocus != null) requestFocus.run();
    }
}
