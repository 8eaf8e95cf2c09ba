/*
 * Wraps a toolbar item so that every setEnabled call is first checked against the edition and
 * license. If neither allows the ultimate tier, the item is forced disabled and gets an upgrade
 * tooltip. After each call, the toolbar is laid out again while it is alive.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureFlags2;
import t3.utils.swt.SwtUtils;

/**
 * ToolItem that stays disabled unless the Ultimate edition is available;
 * while disabled it shows a tooltip about the upgrade.
 */
class EditionLockedToolItem extends ToolItem {
    final ToolBar toolBar;
    final CollectionImportTab owner;

    EditionLockedToolItem(
        final CollectionImportTab mif,
        final ToolBar toolBar,
        final int style,
        final ToolBar parent
    ) {
        super(toolBar, style);
        this.owner = mif;
        this.toolBar = parent;
    }

    @Override
    public void setEnabled(final boolean enable) {
        t3.common.license.License license = FeatureFlags2.getLicense();
        if (FeatureFlags2.getEdition().isUltimate() || license.allowsUltimate()) {
            super.setEnabled(enable);
        } else {
            super.setEnabled(false);
            if (SwtUtils.isAlive(this.toolBar)) {
                setToolTipText("This option is currently only supported in the Ultimate Edition of DataForge");
            }
        }

        if (SwtUtils.isAlive(toolBar)) {
            toolBar.layout();
        }
    }

    /**
     * SWT's default check rejects subclasses of its widgets, so without this override the
     * constructor would fail.
     */
    @Override
    protected void checkSubclass() {
        // Subclassing ToolItem is intended here.
    }
}
