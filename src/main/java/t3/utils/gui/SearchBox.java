/*
 * Composite wrapping a single Text control whose hint message shows while it is empty. Every
 * modification of the text is forwarded to the registered listeners. getQuery reports the text as
 * an Optional, which is empty for an empty box.
 */
package t3.utils.gui;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search text box with a hint message; listeners are told of every change of the text.
 */
public class SearchBox extends Composite {

    protected final Text text;

    /**
     * Copy-on-write, so a listener can add listeners while being notified without a
     * ConcurrentModificationException. The loop sees the list as it was when the loop began.
     */
    private final List<TextChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param message the hint shown while the box is empty
     * @param style the style of the text control, e.g. SWT.SEARCH
     */
    public SearchBox(Composite parent, String message, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, style);
        text.setMessage(message);
        // SWT modify events fire for text set by code as well as for typing, so listeners hear
        // both.
        text.addModifyListener(e -> {
            for (TextChangeListener listener : listeners) {
                listener.textChanged();
            }
        });
    }

    /** The text as typed, or empty when the box is empty. */
    public Optional<String> getQuery() {
        String value = text.getText();
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    public void addSearchListener(TextChangeListener listener) {
        listeners.add(listener);
    }

    public Text getTextControl() {
        return text;
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }
}
