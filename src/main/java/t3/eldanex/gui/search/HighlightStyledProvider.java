/*
 * Column label provider that renders a result row's text, taken from the given function, with
 * matched ranges highlighted in the highlight foreground and background colours. The mode decides
 * whether the value match ranges or the key match ranges are used.
 */
package t3.eldanex.gui.search;

import com.mongodb.Function;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.HighlightMode;
import app.utils.ResultRow;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.HighlightStyle;

class HighlightStyledProvider extends ColumnLabelProvider implements IStyledLabelProvider {
  /**
   * Must return a String for a ResultRow, because its result is cast to String.
   */
  Function textFunction;
  HighlightMode mode;
  HighlightStyle highlightStyle =
      new HighlightStyle(null, ColorFactory.getHighlightForeground(), ColorFactory.getHighlightBackground());

  HighlightStyledProvider(Function textFn, HighlightMode mode) {
    this.textFunction = textFn;
    this.mode = mode;
  }

  @Override
  public StyledString getStyledText(Object element) {
    ResultRow row = (ResultRow) element;
    StyledString styledString = new StyledString();
    String text = (String) textFunction.apply(row);
    styledString.append(text);

    List<Pair<Integer, Integer>> ranges;

    // VALUE uses the value matches; any other mode uses the key matches.
    if (this.mode == HighlightMode.VALUE) {
      ranges = row.getValueMatches();
    } else {
      ranges = row.getKeyMatches();
    }

    for (Pair<Integer, Integer> range : ranges) {
      // Each pair is (start, end) with the end exclusive, so (4, 9) styles 5 characters starting
      // at offset 4.
      int offset = range.getFirst();
      int length = range.getSecond() - offset;
      styledString.setStyle(offset, length, this.highlightStyle);
    }

    return styledString;
  }
}
