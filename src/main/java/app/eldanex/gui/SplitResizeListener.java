package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.ui.split.SplitWeights;
import t3.utils.swt.SwtUtils;

/**
 * On each resize, relays out the owner tab, then stores the split's weights under the tab's key
 * and sizes the side panel to the second weight unless it is collapsed.
 */
class SplitResizeListener extends ControlAdapter {
      final BaseTab owner;

      SplitResizeListener( BaseTab tab ) {
         owner = tab;
      }

      @Override
      public void controlResized( ControlEvent e ) {
         owner.relayout();
         // relayout runs first; this check stops weights being read from a disposed split.
         if ( owner.split.isDisposed() ) return;

         SplitWeights.store( owner.key, owner.split.getWeights() );
         if ( ! SwtUtils.isCollapsed( owner.sidePanel ) ) {
            owner.sidePanel.setSize( owner.split.getWeights()[1] );
         }
      }
   }
