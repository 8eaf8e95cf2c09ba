/*
 * Keeps the results area's weight in the editor's split as a plain int, 450 until setSecondWeight
 * stores another; the setter takes any value as given.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The results area below the stages; it keeps its share of the editor's split, which the editor
 * saves with its state and gives back when it is restored.
 */
class ResultsArea extends Composite {
	/** The area's weight in the split, of about 1000 for the whole split. */
	private int secondWeight = 450;

	ResultsArea(Composite parent) {
		super(parent, SWT.NONE);
	}

	void setSecondWeight(int weight) {
		secondWeight = weight;
	}

	int getSecondWeight() {
		return secondWeight;
	}
}
