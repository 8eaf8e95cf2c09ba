package t3.utils.tui.element;

import t3.utils.explain.ui.StageSequence;

/**
 * Stage sequence used by the text rendering
 */
public class LabelElement extends StageSequence
{
}
