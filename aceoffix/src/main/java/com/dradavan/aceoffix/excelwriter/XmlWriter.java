/*
 * Serializes a DOM tree as UTF-8 XML text onto a stream through a PrintWriter. writeNode recurses
 * from the document node to its root element and down through the children, writing each element's
 * attributes in name order and escaped. Comments, doctype, entity and notation nodes produce no
 * output. The output has no indentation or line breaks, and the writer is flushed after every
 * node, so the stream holds the complete text once the call returns.
 */
package com.dradavan.aceoffix.excelwriter;

import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class XmlWriter {

	private PrintWriter writer;
	
	public XmlWriter(OutputStream out) {
		this.writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}
	
	//recursive
	public final void writeNode(Node node, String namespace, int level) {
		if        (node == null) { 
			return; 
		}
		String tabchars = ""; //Empty string
		for (int index = 0; index < level; index++) {
			tabchars += ("");
		}
		short type = node.getNodeType();
		switch (type) {
			case Node.ATTRIBUTE_NODE:
				break;
			// CDATA content is written as is, without escaping.
			case Node.CDATA_SECTION_NODE:
				writer.print(tabchars + "<![CDATA[");
				writer.print(node.getNodeValue());
				writer.print("]]>");
				break;
			case Node.COMMENT_NODE:
				break;
			// Writes the declaration and then only the root element, so comments or processing
			// instructions outside the root are not written.
			case Node.DOCUMENT_NODE:
				writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				writeNode(((Document)node).getDocumentElement(), null, 0);
				writer.flush();
				break;
			case Node.DOCUMENT_TYPE_NODE:
				break;
			case Node.ELEMENT_NODE:
				writer.print(tabchars + "<");
				writer.print(node.getNodeName());
				
				Attr [] attributes = sortAttributes(node.getAttributes());
				
				for (int index = 0; index < attributes.length; index++) {
					Attr attribute = attributes[index];
					// Attributes with an empty value are left out of the output entirely, so
					// setting a value to "" has the same effect there as removing the attribute.
					if (attribute.getNodeValue().length() > 0) {
						writer.print(' ');
						writer.print(attribute.getNodeName());
						writer.print("=\"");
						writer.print(escapeXml(attribute.getNodeValue()));
						writer.print('"');
					}
				}
				writer.print('>');
				
				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int index = 0; index < len; index++) {
						writeNode(children.item(index), null, level + 2);
					}
				}
				break;
			case Node.ENTITY_NODE:
				break;
			case Node.ENTITY_REFERENCE_NODE:
				writer.print('&');
				writer.print(node.getNodeName());
				writer.print(';');
				break;
			case Node.NOTATION_NODE:
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				writer.print(tabchars + "<?");
				writer.print(node.getNodeName());
				String text = node.getNodeValue();
				if (text != null && text.length() > 0) {
					writer.print(' ');
					writer.print(text);
				}
				writer.print("?>");
				break;
			case Node.TEXT_NODE:
				// Whitespace-only text is dropped, and other text is written untrimmed with its
				// markup characters escaped.
				if (node.getNodeValue().trim().length() > 0) {
					writer.print(tabchars + escapeXml(node.getNodeValue()));
				}
				break;	
		}

		// Every element gets an explicit closing tag after its children, so an element with no
		// children comes out as <Name></Name> and is never self-closed.
		if (type == Node.ELEMENT_NODE) {
			writer.print(tabchars + "</");
			writer.print(node.getNodeName());
			writer.print('>');
		}
		writer.flush();
	}
		
	/** Returns a sorted list of attributes. */
	private static Attr [] sortAttributes(NamedNodeMap attributes) {
		// Selection sort by name using String.compareTo, which compares char codes, so uppercase
		// names sort before lowercase: "Value", "Name", "id" become "Name", "Value", "id". A null
		// map gives an empty array.
		int len = (attributes != null) ? attributes.getLength() : 0;
		Attr array[] = new Attr[len];
		for (int index = 0; index < len; index++) {
			array[index] = (Attr)attributes.item(index);
		}
		for (int index = 0; index < len - 1; index++) {
			String name = array[index].getNodeName();
			int index2 = index;
			for (int index3 = index + 1; index3 < len; index3++) {
				String name2 = array[index3].getNodeName();
				if (name2.compareTo(name) < 0) {
					name = name2;
					index2 = index3;
				}
			}
			if (index2 != index) {
				Attr temp = array[index];
				array[index] = array[index2];
				array[index2] = temp;
			}
		}
		return (array);
	}
	
	/** Escapes xml entities. */
	private static String escapeXml(String xml) {
		// Only <, >, & and double quotes are replaced. Attribute values are always written inside
		// double quotes, so apostrophes need no escape. A null input returns an empty string.
		StringBuffer buffer = new StringBuffer();
		int length = (xml != null) ? xml.length() : 0;
		for (int index = 0; index < length; index++) {
			char c = xml.charAt(index);
			switch (c) {
				case '<': {
					buffer.append("&lt;");
					break;
				}
				case '>': {
					buffer.append("&gt;");
					break;
				}
				case '&': {
					buffer.append("&amp;");
					break;
				}
				case '"': {
					buffer.append("&quot;");
					break;
				}
				default: {
					buffer.append(c);
				}
			}
		}
		return (buffer.toString());

	}

}
