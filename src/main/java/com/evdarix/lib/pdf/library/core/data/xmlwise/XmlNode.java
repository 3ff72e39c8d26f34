/*
 * Mirrors a DOM element as a tree in which each node is a list of its child element nodes and also
 * holds the element's name, attributes and text. The constructor recurses over element children,
 * getChild and getChildren search direct children by name, and toXml writes the subtree back out
 * as XML.
 */
package com.evdarix.lib.pdf.library.core.data.xmlwise;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNode extends LinkedList<XmlNode> {

	private final String name;
	private final XmlAttributes attributes;
	private final String text;

	public XmlNode(final Element e) {
		this.attributes = new XmlAttributes(e);
		final NodeList list = e.getChildNodes();

		this.name = e.getNodeName();

		final StringBuilder seenText = new StringBuilder();
		for (int i = 0; i < list.getLength(); i++) {
			final Node n = list.item(i);

			// Only element and text children are kept; comments and other node types are dropped.
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				add(new XmlNode((Element) n));
			}

			if (n.getNodeType() == Node.TEXT_NODE) {
				// Text from all direct text nodes is joined, so a<b/>c yields the text ac.
				seenText.append(n.getNodeValue());
			}
		}

		this.text = seenText.toString();
	}

	/**
	 * Returns the child node with the given name. If there are more or less than
	 * exactly one child, an exception is thrown.
	 */
	public XmlNode getChild(final String name) throws XmlException {
		final LinkedList<XmlNode> children = getChildren(name);

		if (children.size() != 1)
			throw new XmlException("Unexpected number of elements of type " + name + " in element <" + getName() + ">");

		return children.getFirst();
	}

	/**
	 * Matches direct children only, by exact name, and returns an empty list when none match.
	 */
	public LinkedList<XmlNode> getChildren(final String name) {
		final LinkedList<XmlNode> result = new LinkedList<XmlNode>();
		for (final XmlNode node : this) {
			if (node.getName().equals(name)) {
				result.add(node);
			}
		}

		return result;
	}

	public String toXml() {
		final StringBuilder xml = new StringBuilder();
		xml.append("<").append(this.name);
		if (this.attributes.size() > 0) {
			xml.append(attributes.toXml());
		}

		// A node with no children and empty text becomes a self-closing tag; otherwise its text is
		// written before all of its children.
		if (this.isEmpty() && this.text.length() == 0) {
			xml.append("/>");
		} else {
			xml.append('>');
			xml.append(XmlUtils.escape(this.text));
			for (final XmlNode child : this) {
				xml.append(child.toXml());
			}
			xml.append("</").append(this.name).append('>');
		}

		return xml.toString();
	}

	public String getText() {
		return this.text;
	}

	public String getName() {
		return this.name;
	}
}
