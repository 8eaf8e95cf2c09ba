/*
 * Three layouts of the input and output panes; getIndex maps them to 0, 1 and 2, a null state maps
 * to -1, and fromIndex returns null for any other index.
 */
package t3.eldanex.gui.aggregation;

enum PaneState {
	Split, InputCollapsed, OutputCollapsed;

	static int getIndex(PaneState state) {
		if (state == Split) {
			return 0;
		}
		else if (state == InputCollapsed) {
			return 1;
		}
		else if (state == OutputCollapsed) {
			return 2;
		}
		return -1;
	}

	static PaneState fromIndex(int index) {
		switch (index) {
			case 0:
				return Split;
			case 1:
				return InputCollapsed;
			case 2:
				return OutputCollapsed;
			default:
				return null;
		}
	}
}
