/*
 * A toolbar item whose setEnabled defers to MaskingSupport: when masking is unavailable it forces
 * itself disabled and sets an explanatory tooltip. After every enable change it lays out the
 * section composite again, if that composite is still alive.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.task.MaskingSupport;
import t3.utils.swt.SwtUtils;

/**
 * Tool item of the data masking section of a collection import tab. It stays disabled unless data
 * masking is available; while disabled it tells why in its tooltip.
 */
class InfoBarBase extends ToolItem {
    final CollectionImportTab owner;
    final Composite section;

    /**
     * The item is created in toolBar, while section is the composite that gets re-laid out after an
     * enable change.
     */
    InfoBarBase(final CollectionImportTab owner, final ToolBar toolBar, final int style, final Composite section) {
        super(toolBar, style);
        this.owner = owner;
        this.section = section;
    }

    @Override
    public void setEnabled(final boolean enable) {
        // Availability is checked on every call, so the requested state is ignored whenever
        // masking is unavailable; the tooltip is set only in that branch.
        if (MaskingSupport.isAvailable()) {
            super.setEnabled(enable);
        } else {
            super.setEnabled(false);
            setToolTipText("Data masking is not available in this edition");
        }
        // Layout runs only while section is alive, because an SWT call on a disposed widget
        // throws.
        if (SwtUtils.isAlive(section)) {
            section.layout();
        }
    }

    /**
     * ToolItem's own checkSubclass throws for subclasses, so this empty override is what lets the
     * constructor succeed.
     */
    @Override
    protected void checkSubclass() {
        // Subclassing ToolItem is intended here.
    }
}
