package t3.utils.tablecolumns;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import app.utils.Platform2;
import t3.utils.swt.SwtUtils;
import app.utils.docsview.tableview.DocsTableColumn;

class ColumnMoveListener extends ControlAdapter {
    final ColumnController owner;

    ColumnMoveListener(ColumnController owner) {
        this.owner = owner;
    }

    @Override
    public void controlMoved(ControlEvent event) {
        SwtUtils.runWhenAvailable(owner.table, () -> {
            if (SwtUtils.isBusy(owner.table)) return;
            if (owner.columns.size() != owner.table.getColumnCount()) return;

            // compare the new order with the original
            boolean changed = false;
            // Each ColumnInfo.index is compared with the table's current order at the same
            // position, and the first mismatch means the user moved something.
            int[] columnOrder = owner.table.getColumnOrder();

            for (int position = 0; position < owner.columns.size(); position++) {
                ColumnInfo info = owner.columns.get(position);
                int orderedIndex = columnOrder[position];

                if (info.index != orderedIndex) {
                    changed = true;
                    break;
                }
            }

            if (changed) {
                // if we moved the id column, we do not call reorder but reset to original order
                Optional<ColumnInfo> optional = owner.columns.stream().filter(info -> {
                    DocsTableColumn grer = (DocsTableColumn) info.model.getAdapter(DocsTableColumn.class);
                    return grer != null && grer.getSortColumn().isIdColumn();
                }).findFirst();

                if (optional.isPresent() && optional.get().index != columnOrder[0]) {
                    changed = false;
                    owner.table.setColumnOrder(owner.columns.stream().mapToInt(info -> info.index).toArray());
                }
            }

            // On Linux, a drop with the cursor at or past the right edge of the client area moves
            // the dragged column to the last place. Only a drag changes the order: the columns also
            // move when one before them is sized or the table shows new columns, which is no drop.
            if (changed && Platform2.isLinux()) {
                Rectangle clientArea = owner.table.getClientArea();

                if (clientArea.width > 0 && clientArea.height > 0) {
                    Point point = owner.table.toDisplay(clientArea.x + clientArea.width, clientArea.y + clientArea.height);

                    if (owner.getDisplay().getCursorLocation().x >= point.x) {
                    	int movedColumnIndex = -1;
                    	
                    	OptionalInt found = 
                    			IntStream.range(0, owner.columns.size())
                    			.filter(i -> event.widget == owner.columns.get(i).column)
                    			.findFirst();
                    	
                    	if(found.isPresent()){
                           	movedColumnIndex = found.getAsInt();
                        }
                   	
                        // Index 0 is left out here, and -1 means the event widget matched no
                        // column.
                        if(movedColumnIndex > 0) {
                        	// Shift the later entries one step left and put the moved index at the
                        	// end, e.g. order {0,2,1,3} with 2 moved becomes {0,1,3,2}.
                        	int i = ArrayUtils.indexOf(columnOrder, movedColumnIndex);
                        	while(i < columnOrder.length - 1) {
                        		columnOrder[i] = columnOrder[i+1];
                        		i++;
                        	}
                        	columnOrder[columnOrder.length - 1] = movedColumnIndex;
                        
                            changed = true;
                        }
                    }
                }
            }

            // Listeners hear of the change only after the new order has been applied.
            if (changed) {
            	owner.applyColumnOrder(columnOrder);
                owner.listeners.forEach(listener -> listener.onColumnsReordered(false));
            }
        });
    }
}
