/*
 * Forwards a selection on the sphere version combo to GeoIndexOptions.applyChanges, which copies
 * all geo widgets into the index info.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GeoOptionsChangeListener extends SelectionAdapter {
    final GeoIndexOptions geoOptions;

    GeoOptionsChangeListener(GeoIndexOptions geoOptions0) {
        super();
        this.geoOptions = geoOptions0;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.geoOptions.applyChanges();
    }
}
