/*
 * Implements ColumnModel by forwarding each of its methods, getters and setters alike, to a
 * wrapped model fixed at construction, with no state or behaviour of its own besides that
 * reference. Because the class and its methods are not final, a subclass can override single
 * methods and let the rest reach the delegate. Setters therefore change the wrapped model itself,
 * and getDelegate lets callers reach it directly.
 */
package t3.utils.tablecolumns;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class DelegatingColumnModel implements ColumnModel {

    private final ColumnModel delegate;

    public DelegatingColumnModel(ColumnModel delegate) {
        // A null delegate fails here with NullPointerException instead of at the first forwarded
        // call.
        Preconditions.checkNotNull(delegate);

        this.delegate = delegate;
    }

    public ColumnModel getDelegate() {
        return delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public int getWidth() {
        return delegate.getWidth();
    }

    @Override
    public String getText() {
        return delegate.getText();
    }

    /**
     * Width changes write through to the delegate; this wrapper keeps no width of its own.
     */
    @Override
    public void setWidth(int width) {
        delegate.setWidth(width);
    }

    @Override
    public int getMinWidth() {
        return delegate.getMinWidth();
    }

    @Override
    public void setMinWidth(int minWidth) {
        delegate.setMinWidth(minWidth);
    }

    @Override
    public void setEditCallbacks(EditCallbacks callbacks) {
        delegate.setEditCallbacks(callbacks);
    }

    /**
     * The consumer is handed on unchanged, so it is registered on the delegate and any change
     * notices come from there.
     */
    @Override
    public void onChange(Consumer consumer) {
        delegate.onChange(consumer);
    }

    @Override
    public void setText(String text) {
        delegate.setText(text);
    }

    @Override
    public void setLabelProvider(LabelProvider provider) {
        delegate.setLabelProvider(provider);
    }

    @Override
    public void setWeight(int weight) {
        delegate.setWeight(weight);
    }

    @Override
    public void setEditingHandler(EditingHandler handler) {
        delegate.setEditingHandler(handler);
    }

    @Override
    public LabelProvider getLabelProvider() {
        return delegate.getLabelProvider();
    }

    @Override
    public int getWeight() {
        return delegate.getWeight();
    }

    @Override
    public EditingHandler getEditingHandler() {
        return delegate.getEditingHandler();
    }

    @Override
    public Object getData() {
        return delegate.getData();
    }

    @Override
    public Object getAdapter(Class adapterType) {
        // Adapter lookups go to the delegate, so a wrapper offers exactly the adapters its
        // delegate offers unless a subclass overrides this.
        return delegate.getAdapter(adapterType);
    }

    @Override
    public void setData(Object data) {
        delegate.setData(data);
    }

    @Override
    public Image getImage() {
        return delegate.getImage();
    }

    @Override
    public void setImage(Image image) {
        delegate.setImage(image);
    }

    @Override
    public void setSorter(ColumnSorter sorter) {
        delegate.setSorter(sorter);
    }
}
