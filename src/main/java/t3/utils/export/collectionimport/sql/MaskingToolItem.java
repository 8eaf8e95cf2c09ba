/*
 * Keeps the masking editor's tool item usable only when the edition is Ultimate or the license
 * allows Ultimate. Any other enable request is turned into a disable with an explanatory tooltip.
 * Each change re-lays out the masking group.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureFlags2;
import t3.utils.swt.SwtUtils;

/**
 * The tool item that opens the field masking editor. It stays disabled unless the Ultimate
 * edition is available; while disabled it tells why. After an enable change the masking group is
 * laid out again.
 */
class MaskingToolItem extends ToolItem {

    final SqlImportTab tab;
    final Composite group;

    MaskingToolItem(SqlImportTab tab, ToolBar toolBar, int style, Composite group) {
        super(toolBar, style);
        this.tab = tab;
        this.group = group;
    }

    @Override
    public void setEnabled(boolean enable) {
        t3.common.license.License license = FeatureFlags2.getLicense();
        // The requested state is honoured only on this branch; otherwise false is forced whatever
        // the caller passed.
        if (FeatureFlags2.getEdition().isUltimate() || license.allowsUltimate()) {
            super.setEnabled(enable);
        } else {
            super.setEnabled(false);
            setToolTipText("Data masking is currently only supported in the Ultimate Edition of "
                    + FeatureFlags2.getProductName());
        }

        // The group is laid out only while it is alive, so a call after disposal leaves it alone.
        if (SwtUtils.isAlive(group)) {
            group.layout();
        }
    }

    @Override
    protected void checkSubclass() {
        // Subclassing ToolItem is intended here.
    }
}
