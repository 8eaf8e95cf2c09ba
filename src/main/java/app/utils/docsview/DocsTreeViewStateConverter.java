package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.AbstractSupplierRegistry;
import app.utils.RegistryEntry;

/**
 * The Class DocsTreeViewStateConverter.
 */
class DocsTreeViewStateConverter extends AbstractSupplierRegistry {

	/* (non-Javadoc)
	 * @see app.utils.AbstractSupplierRegistry#registerFactories(java.util.Map)
	 */
	@Override protected void registerFactories(Map factoryRegistry) {

		// Entries stored under UserNode.KEY are rebuilt as a new UserNode.
		factoryRegistry.put(UserNode.KEY, (Supplier<RegistryEntry>) UserNode::new);
	}

	/**
	 * Instantiates a new docs tree view state converter.
	 */
	protected DocsTreeViewStateConverter() {
		// Handles FunctionNode, the type registerConverters aliases.
		super(FunctionNode.class);
	}
}
