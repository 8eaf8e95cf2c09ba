/*
 * Static helpers that tie data masking in import tasks to the DATA_MASKING feature flag:
 * isAvailable reads the flag, showMaskedFieldCount writes a count into a label, and
 * checkOperations removes masking units that carry rules from copy operations when the flag is
 * off, warning the user at most once.
 */
package t3.task;

import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.export.operations.CopyOperation;

/**
 * Data masking as far as import tasks use it: whether it is available, the masked-field count of
 * a tab and the check of the operations of an import job before it runs.
 */
public final class MaskingSupport {

    private MaskingSupport() {
    }

    /** Whether data masking is available (licensed). */
    public static boolean isAvailable() {
        return FeatureFlags2.isEnabled(Feature.DATA_MASKING);
    }

    /** Shows how many fields are masked in the label. */
    public static void showMaskedFieldCount(final Label label, final int count) {
        // A null or disposed label is ignored, so callers need not check whether the tab is still
        // open.
        if (label == null || label.isDisposed()) {
            return;
        }
        // A count of 0 gives "There are currently no masked fields", 1 gives the singular text and
        // 5 gives "5 fields are masked".
        label.setText(count == 0 ? "There are currently no masked fields"
                : count == 1 ? "1 field is masked" : count + " fields are masked");
        // The parent is laid out again because the new text can change the label's size.
        label.getParent().layout(true, true);
    }

    /**
     * Checks the operations of an import job before it runs: when data masking is not available,
     * the masking rules of the operations cannot be applied; the user is told and the rules are
     * taken off the operations.
     */
    public static void checkOperations(final Shell shell, final List operations) {
        // When masking is available the operations are left as they are.
        if (isAvailable()) {
            return;
        }
        boolean masked = false;
        for (Object operation : operations) {
            // The list is untyped; entries that are not CopyOperation are passed over.
            if (operation instanceof CopyOperation) {
                CopyOperation copy = (CopyOperation) operation;
                // Only a masking unit whose rule holds at least one entry counts; a unit with an
                // empty rule stays and does not cause the warning.
                if (copy.getTarget().getMaskingUnit() != null && copy.getTarget().getMaskingUnit().getRule() != null
                        && copy.getTarget().getMaskingUnit().getRule().getRuleCount() > 0) {
                    // Changes the operation in place, so the caller's job runs without the masking
                    // unit.
                    copy.getTarget().withMaskingUnit(null);
                    masked = true;
                }
            }
        }
        // The rules are removed whether or not a warning can be shown; the warning needs a live
        // shell and appears once however many operations were changed.
        if (masked && shell != null && !shell.isDisposed()) {
            MessageBoxes.showWarning(shell, "Data masking",
                    "Data masking is not available in this edition; the documents are imported without masking.");
        }
    }
}
