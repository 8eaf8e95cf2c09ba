/*
 * On resize, updates the controller's layout first. Then, if the splitter is still undisposed and
 * has at least two weights, it saves those weights for the results view and passes the second
 * weight to the results panel.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.ui.split.SplitWeights;
import t3.utils.swt.SwtUtils;

class ResultsResizeListener extends ControlAdapter {
	final AggregationController controller;

	ResultsResizeListener(AggregationController controller) {
		this.controller = controller;
	}

	@Override
	public void controlResized(ControlEvent e) {
		controller.updateLayout();

		if (SwtUtils.isDisposed(controller.splitter)) {
			return;
		}
		int[] weights = controller.splitter.getWeights();
		if (weights == null || weights.length < 2) {
			return;
		}

		SplitWeights.save(controller.resultsView, weights);
		if (!SwtUtils.isDisposed(controller.resultsPanel)) {
			controller.resultsPanel.setSecondWeight(weights[1]);
		}
	}
}
