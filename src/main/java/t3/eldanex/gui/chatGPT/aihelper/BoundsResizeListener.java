/*
 * Records the window's size on each resize by copying the width and height of the window's bounds
 * into its windowState through AiHelperUtils.setElementSize.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;

import t3.eldanex.gui.chatGPT.AiHelperUtils;

class BoundsResizeListener extends ControlAdapter {

  final UndockableWindow owner;

  BoundsResizeListener(UndockableWindow baseAiChatWindow) {
    owner = baseAiChatWindow;
  }

  @Override
  public void controlResized(ControlEvent e) {
    final Rectangle bounds = owner.window.getBounds();

    final int width = bounds.width;
    final int height = bounds.height;
    AiHelperUtils.setElementSize(owner.windowState, width, height);
  }
}
