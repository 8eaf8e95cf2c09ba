/*
 * Wraps a creator function as a ToolBarFactory, so both createWidget and create return the
 * function's widget for the given parent, typed as W.
 */
package t3.utils.widgets;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * A ToolBarFactory whose widgets have one known type, so callers of {@link #create(Composite)}
 * and {@link #createWidget(Composite)} get that type without a cast.
 */
public final class TypedWidgetFactory<W extends Widget> extends ToolBarFactory {

	private final Function<Composite, W> creator;


	/**
	 * Package-private, so only code in this package can build one.
	 */
	TypedWidgetFactory(Function<Composite, W> creator) {
		this.creator = creator;
	}


	@Override
	public W createWidget(Composite parent) {
		return creator.apply(parent);
	}


	@Override
	public W create(Composite parent) {
		return createWidget(parent);
	}
}
