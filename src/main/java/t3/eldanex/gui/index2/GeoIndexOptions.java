/*
 * Builds the geo options section of the index dialog and keeps it in step with the IndexEditor
 * held by IndexDialogModel. createControl must run first: it stores the model, builds the 2D and
 * 2D sphere widgets, adds the haystack widgets only for servers older than 4.9, then calls
 * populate to copy index values into them. Each text edit or sphere version choice calls
 * applyChanges, which writes every geo field back into the index info and fires one change
 * notification. The suppressEvents flag blocks that write-back while populate fills the widgets.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.DateFormatter;
import app.utils.Platform2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.eldanex.gui.index.model.IndexEditor;

public class GeoIndexOptions {

    /**
     * The width of the labels in the dialog.
     */
    private final static int labelWidth = Platform2.isLinux() ? 110 : 100;

    // GUI
    private Composite container;

    /**
     * The modify listeners on all three of these call applyChanges, so an edit in any one of them
     * rewrites every geo value.
     */
    private Text lowerBoundText, upperBoundText, precisionText;
    private Combo sphereVersionCombo;
    /**
     * Created only for servers older than 4.9, so it stays unset for newer ones; each later use
     * goes through a SwtUtils.isDisposed check first.
     */
    private Text bucketSizeText;

    // Other data
    private boolean suppressEvents;

    /**
     * Set by createControl and read by populate and applyChanges, so neither may run before
     * createControl.
     */
    private IndexDialogModel dialogModel;

    public Composite createControl(IndexDialogModel dialogModel0, Composite parent) {
        this.dialogModel = dialogModel0;
        // Raised while widgets are built and filled, so modify events caused by setText do not
        // write half-filled values back into the index info or notify listeners. populate clears
        // it itself when it returns, so the reset at the end of this method only repeats that.
        this.suppressEvents = true;

        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(0, 10).spacing(5, 5).build());
        container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        Label l = new Label(container, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        l.setText("Geo options");
        l.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, Display
                .getDefault()));

        // 2d
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().columns(3).margins(5, 8).build());
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        l = new Label(composite, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        l.setText("2D");
        l.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, Display
                .getDefault()));

        // Lower bound
        l = new Label(composite, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().minSize(25, -1).hint(labelWidth, -1).build());
        l.setText("Lower bound:");
        lowerBoundText = (Text) ToolBarFactory.TEXT.create(composite);
        lowerBoundText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false)
                .build());
        // Any edit in this field triggers applyChanges, which rewrites all geo fields, not only
        // the lower bound.
        lowerBoundText.addModifyListener(e -> GeoIndexOptions.this.applyChanges());

        SwtUtils.addHelpTooltip(composite, "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.", 400);

        // Upper bound
        l = new Label(composite, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().minSize(25, -1).hint(labelWidth, -1).build());
        l.setText("Upper bound:");
        upperBoundText = (Text) ToolBarFactory.TEXT.create(composite);
        upperBoundText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false)
                .build());
        upperBoundText.addModifyListener(e -> GeoIndexOptions.this.applyChanges());

        SwtUtils.addHelpTooltip(composite, "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.", 400);

        // bit precision
        l = new Label(composite, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().minSize(25, -1).hint(labelWidth, -1).build());
        l.setText("Bit precision:");
        precisionText = (Text) ToolBarFactory.TEXT.create(composite);
        precisionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false)
                .build());
        precisionText.addModifyListener(e -> GeoIndexOptions.this.applyChanges());

        SwtUtils.addHelpTooltip(composite, "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, which is roughly equivalent to 60 centimeters of precision using the default range of -180 to 180. Precision is measured by the size in bits of the geohash values used to store location data. You can configure geospatial indexes with up to 32 bits of precision.", 400);

        // 2dsphere
        composite = new Composite(container, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(5, 8).columns(3).build());
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        l = new Label(composite, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        l.setText("2D sphere");
        l.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, Display
                .getDefault()));

        // Version
        l = new Label(composite, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().minSize(25, -1).hint(labelWidth, -1).build());
        l.setText("Sphere version:");
        sphereVersionCombo = new Combo(composite, SWT.READ_ONLY);
        sphereVersionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false)
                .build());
        // The item position doubles as the stored sphere version: index 0 means no version and
        // index n means version n. Both populate and applyChanges depend on this order.
        sphereVersionCombo.setItems(new String[] {"(default)", "Version 1",
                "Version 2"});
        // Starts on the default item; populate then selects the stored version if it is in range.
        sphereVersionCombo.select(0); // the first item
        // Version 3 is appended only for servers at 3.2 or newer, which gives four items instead
        // of three.
        if (dialogModel0.getServerVersion()
                .isAtLeast(ServerVersion.of(3, 2))) {
            sphereVersionCombo.add("Version 3");
        }
        // Selection changes go through GeoOptionsChangeListener, which just calls applyChanges.
        sphereVersionCombo.addSelectionListener(new GeoOptionsChangeListener(this));

        SwtUtils.addHelpTooltip(composite, "Choose the version of the 2dsphere index. MongoDB 2.6 introduced version 2 of 2dsphere indexes. Version 2 is the default version of 2dsphere indexes created in MongoDB 2.6.", 400);

        // support haystack indexes only before version 4.9
        if (dialogModel0.getServerVersion().isOlderThan(
                ServerVersion.of(4, 9, 0))) {
            // Haystack
            composite = new Composite(container, SWT.NONE);
            composite.setLayout(GridLayoutBuilder.create().margins(5, 8).columns(3).build());
            composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

            l = new Label(composite, SWT.NONE);
            l.setLayoutData(GridDataBuilder.create().span(3, 1).build());
            l.setText("Geo haystack");
            l.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, Display
                    .getDefault()));

            // Bucket size
            l = new Label(composite, SWT.NONE);
            l.setLayoutData(GridDataBuilder.create().minSize(25, -1).hint(labelWidth, -1).build());
            l.setText("Bucket size:");
            bucketSizeText = (Text) ToolBarFactory.TEXT.create(composite);
            bucketSizeText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false)
                    .build());
            // As with the 2D fields, edits here write all geo values back through applyChanges.
            bucketSizeText.addModifyListener(e -> GeoIndexOptions.this.applyChanges());

            SwtUtils.addHelpTooltip(composite, "You must specify the bucketSize option when creating a geoHaystack index. A bucketSize of 5 creates an index that groups location values that are within 5 units from a specified longitude and latitude. The bucketSize determines the granularity of the index. As of MongoDB 4.4, Bucket Size/geoHaystack is deprecated.", 400);
        } else if (dialogModel0.getIndexInfo().getBucketSize() != null) {
            // haystack is not offered for this server, so drop the bucket size
            // from the index info
            dialogModel0.getIndexInfo().setBucketSize(null);
        }

        // Uses getIndexInfo directly, so the model's setIndexInfo must already have been called.
        // For servers at 4.9 or newer, any bucket size was cleared just above, so the index info
        // no longer holds one when the widgets are filled.
        populate(dialogModel0.getIndexInfo());

        this.suppressEvents = false;

        return container;
    }

    /**
     * Copies the index info values into the widgets while events are suppressed, and disables the
     * inputs in view-only mode. It can be called again after createControl to refresh the form,
     * and it skips any widget that SwtUtils reports as disposed.
     */
    public void populate(IndexEditor indexInfo) {
        // index info -> GUI

        this.suppressEvents = true;

        // 2D
        setTextSafely(lowerBoundText, DateFormatter.format(indexInfo
                .getLowerBound()));
        setTextSafely(upperBoundText, DateFormatter.format(indexInfo
                .getUpperBound()));
        setTextSafely(precisionText, DateFormatter.format(indexInfo
                .getBitPrecision()));

        if (!SwtUtils.isDisposed(sphereVersionCombo)) {
            Integer sphereVersion = indexInfo.getSphereVersion();
            int itemCount = sphereVersionCombo.getItemCount();
            // An empty combo is left as it is.
            if (itemCount > 0) {
                // Out-of-range versions fall back to the default item. For example, a stored
                // version 3 on a server older than 3.2, which has only three items, selects index
                // 0, while version 2 selects "Version 2" at index 2. A null or negative version
                // also selects the default.
                if (sphereVersion == null || sphereVersion < 0 || sphereVersion >= itemCount) {
                    sphereVersionCombo.select(0); // use the first item
                } else {
                    sphereVersionCombo.select(sphereVersion);
                }
            }
        }

        // Haystack
        setTextSafely(bucketSizeText, DateFormatter.format(indexInfo
                .getBucketSize()));

        // Disable editing in view-only mode
        if (dialogModel.isViewOnly() && !SwtUtils.isDisposed(container)) {
            // The four 2D and sphere widgets are disabled only when none of them is disposed; the
            // bucket size field is checked on its own because it exists only for older servers.
            if (!SwtUtils.isDisposed(lowerBoundText) && !SwtUtils.isDisposed(upperBoundText) && !SwtUtils.isDisposed(precisionText) && !SwtUtils.isDisposed(sphereVersionCombo)) {
                lowerBoundText.setEnabled(false);
                upperBoundText.setEnabled(false);
                precisionText.setEnabled(false);
                sphereVersionCombo.setEnabled(false);
            }

            if (!SwtUtils.isDisposed(bucketSizeText)) {
                bucketSizeText.setEnabled(false);
            }
        }

        // The flag is cleared every time, so a caller that raised it before calling populate will
        // find it cleared afterwards.
        this.suppressEvents = false;
    }

    /**
     * Apply changes from the form to the index info object.
     */
    public void applyChanges() {
        // Returning here stops the setText calls made by populate from echoing values back into
        // the index info and firing a notification.
        if (suppressEvents) {
            // this method can only be used when events aren't suppressed
            return;
        }

        // GUI -> index info

        // haystack
        if (!SwtUtils.isDisposed(bucketSizeText)) {
            // Every branch ends in setBucketSize, so the stored value follows the text: "5" gives
            // 5.0, while blank text, or text such as "abc" that Double.parseDouble rejects, gives
            // null.
            String s = bucketSizeText.getText();
            Double d = null;
            if (StringUtils.isBlank(s)) {
                // empty string -> the user wants to remove geo bucket size option
                d = null;
            } else {
                try {
                    d = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            dialogModel.getIndexInfo().setBucketSize(d);
        }

        // 2DSphere
        if (!SwtUtils.isDisposed(sphereVersionCombo)) {
            // index 0 is the default (no version set),
            // index n is version n
            Integer version = sphereVersionCombo.getSelectionIndex();
            // The boxed selection index is unboxed for this comparison, so index 0 maps to null
            // and index 2 stores version 2.
            if (version == 0) {
                version = null;
            }
            dialogModel.getIndexInfo().setSphereVersion(version);
        }

        // 2D
        if (!SwtUtils.isDisposed(precisionText)) {
            // Parsed with Integer.parseInt, so "26" stores 26, while "26.5" or any other
            // non-integer text stores null, the same as blank text.
            String s = precisionText.getText();
            Integer i = null;
            if (StringUtils.isBlank(s)) {
                // No precision, so this should not be in the spec
                i = null;
            } else {
                try {
                    i = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            dialogModel.getIndexInfo().setBitPrecision(i);
        }
        if (!SwtUtils.isDisposed(upperBoundText)) {
            // The bounds accept decimals: "-180" stores -180.0, and text that cannot be parsed
            // stores null, as blank text does.
            String s = upperBoundText.getText();
            Double d = null;
            if (StringUtils.isBlank(s)) {
                // No value, so this should not be in the spec
                d = null;
            } else {
                try {
                    d = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            dialogModel.getIndexInfo().setUpperBound(d);
        }
        // The lower bound is written last. The single notification that follows is sent once per
        // call, after all geo values are updated, whichever widget changed.
        if (!SwtUtils.isDisposed(lowerBoundText)) {
            String s = lowerBoundText.getText();
            Double d = null;
            if (StringUtils.isBlank(s)) {
                // No value, so this should not be in the spec
                d = null;
            } else {
                try {
                    d = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            dialogModel.getIndexInfo().setLowerBound(d);
        }

        // Notify listeners
        dialogModel.notifyIndexInfoChanged();
    }

    /**
     * Sets text to a label only if the label is not disposed.
     */
    private void setTextSafely(Text label, String text) {
        // Called for every text field, including bucketSizeText, which createControl leaves unset
        // for servers at 4.9 or newer.
        if (SwtUtils.isDisposed(label)) {
            return;
        }
        label.setText(text);
    }
}
