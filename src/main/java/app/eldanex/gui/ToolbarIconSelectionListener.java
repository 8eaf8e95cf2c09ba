/*
 * On a toolbar icon click, hides any global tooltip, logs the click with the item's id, then runs
 * the item's action.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.AiHelperTelemetry;

class ToolbarIconSelectionListener extends SelectionAdapter {
      final ToolBarAction owner;

      ToolbarIconSelectionListener( ToolBarAction toolbarAction ) {
         owner = toolbarAction;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         GlobalToolBar.hideTooltip();
         // Logged before run, so the click is recorded even if the action throws.
         AiHelperTelemetry.INSTANCE.logClickOnToolbarIcon( owner.getItem().getId() );
         owner.getAction().run();
      }
   }
