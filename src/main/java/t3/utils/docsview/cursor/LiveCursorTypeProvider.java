/*
 * Wraps a LiveCursorView so its component state reports the fixed type name LiveCursorView.
 */
package t3.utils.docsview.cursor;

import t3.utils.state.DocTypeProvider;

class LiveCursorTypeProvider extends DocTypeProvider {
	final LiveCursorView view;
	
	LiveCursorTypeProvider(LiveCursorView view) {
		this.view = view;
	}	

	@Override
	public String getType() {
		return "LiveCursorView";
	}
	
}
