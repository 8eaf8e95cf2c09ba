package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;

import app.utils.XmlSerializer;

/**
 * The holder of the view state configuration.
 */
public class FunctionNode implements SerializableViewState {

	/** The root node. */
	SortOrder root;
	
	/** The expanded nodes. */
	LinkedHashMap expandedNodes = new LinkedHashMap();

	/* (non-Javadoc)
	 * @see app.utils.docsview.SerializableViewState#toXmlString()
	 */
	@Override public String toXmlString() {
		return XmlSerializer.getInstance().toXML(this);
	}

	/* (non-Javadoc)
	 * @see app.utils.docsview.SerializableViewState#isEmpty()
	 */
	@Override public boolean isEmpty() {
		// Empty only when there is no root and no expanded nodes; either one alone makes the state
		// non-empty.
		if (root == null && expandedNodes.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	public SortOrder getRoot() {
		return root;
	}

	/**
	 * Sets the root.
	 *
	 * @param rootNode the new root
	 */
	public void setRoot(SortOrder rootNode) {
		this.root = rootNode;
	}

	/**
	 * Gets the expanded nodes.
	 *
	 * @return the expanded nodes
	 */
	public LinkedHashMap getExpandedNodes() {
		return expandedNodes;
	}

	/**
	 * Sets the expanded nodes.
	 *
	 * @param expandedNodes the expandedNodes to set
	 */
	public void setExpandedNodes(LinkedHashMap expandedNodes) {
		// The map is stored as given; a null map makes isEmpty throw when root is also null.
		this.expandedNodes = expandedNodes;
	}

	/**
	 * Register converters.
	 *
	 * @param xstream the xstream
	 */
	public static void registerConverters(final XStream xstream) {
		xstream.registerConverter(new DocsTreeViewStateConverter());
		// The alias sets the XML element name, so state saved as DocsTreeViewState only reads back
		// while this alias stays.
		xstream.aliasType("DocsTreeViewState", FunctionNode.class);
	}

	/**
	 * From xml.
	 *
	 * @param xmlString the xml string
	 * @return the docs tree view state
	 */
	public static FunctionNode fromXml(String xmlString) {
		try {
			return (FunctionNode) XmlSerializer.getInstance().fromXML(xmlString);
		} catch (final Exception e) {
			return new FunctionNode();
		}
	}
}
