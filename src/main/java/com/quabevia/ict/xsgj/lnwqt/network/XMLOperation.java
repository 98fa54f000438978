/*
 * Parses an XML string once into a DOM document and offers lookups that return nodes, node lists,
 * single text values, or Hashtables mapping one value to another, usually an element's id
 * attribute to its name attribute. Every lookup reads the doc field filled by the constructor, so
 * an instance must be built from the full reply text before any query. Searches scan either the
 * root's descendants by tag name or, when a parent is given, that node's direct children. Entries
 * with an empty id are skipped, and a repeated id keeps the last name seen.
 */
package com.quabevia.ict.xsgj.lnwqt.network;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLOperation {
	private DocumentBuilderFactory dbf = null;
	private DocumentBuilder db = null;
	private Document doc = null;

	/**
	 * A SAXException from malformed text is not caught here and reaches the caller. Builder
	 * configuration, DOM and I/O errors are printed and then terminate the process.
	 */
	public XMLOperation(String xmlStr) throws Exception {
		StringReader sr = new StringReader(xmlStr);
		InputSource is = new InputSource(sr);
		dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体；解析器不支持这些特性时忽略
		try {
			// Turning off general and parameter external entities stops entity references from
			// fetching outside resources. A parser that rejects these feature names falls into the
			// empty catch and parses with its defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		try {
			db = dbf.newDocumentBuilder();
			doc = db.parse(is);
		} catch (ParserConfigurationException pce) {
			System.err.println(pce);
			System.exit(1);
		} catch (DOMException dom) {
			System.err.println(dom.getMessage());
			System.exit(1);
		} catch (IOException ioe) {
			System.err.println(ioe);
			System.exit(1);
		}
	}

	/**
	 * 
	 * 获得nodelist及id、name属性的值
	 * 
	 */
	public Hashtable findNodes(String express, Node parentNode) {
		Hashtable ht = new Hashtable();
		if (doc != null) {
			Element root = doc.getDocumentElement();

			NodeList nodelist;
			Node node;

			// With no parent, every descendant of the root named express is searched; with a
			// parent, express is ignored and each direct child is examined.
			if (parentNode == null) {
				nodelist = root.getElementsByTagName(express);
			} else {
				nodelist = parentNode.getChildNodes();
			}
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);
				// Only elements carry attributes; a missing id or name reads as "".
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String id = ((Element) node).getAttribute("id");
				String name = ((Element) node).getAttribute("name");
				// Example: an element with id "3" and name "A" adds 3 mapped to A, while one with
				// only name "B" has id "" and is skipped.
				if (!id.equals(""))
					ht.put(id, name);
			}
		}
		return ht;
	}

	/**
	 * 获得二级节点值方法
	 * 
	 * @param express
	 *            表达式
	 * @param parentNode
	 *            父节点
	 * @return 值hashtable
	 */
	public Hashtable findNodeTwoChild(String express, Node parentNode) {
		String id = "";
		String name = "";
		Hashtable ht = new Hashtable();
		if (doc != null) {
			Element root = doc.getDocumentElement();

			NodeList nodelist;

			Node node;

			if (parentNode == null) {
				nodelist = root.getElementsByTagName(express);
			} else {
				nodelist = parentNode.getChildNodes();
			}
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);
				// Each entry starts empty, so one without an id or name takes none from the last.
				id = "";
				name = "";
				// Reads the text of the first child of department_id and department_name child
				// elements; for example, children holding 7 and X add 7 mapped to X.
				NodeList childnodes=node.getChildNodes();
				for (int j = 0; j < childnodes.getLength(); j++) {
					Node childnode=childnodes.item(j);
					if ("department_id".equals(childnode.getNodeName())) {
						id=childnode.getFirstChild().getNodeValue();
					}else if ("department_name".equals(childnode.getNodeName())) {
						name=childnode.getFirstChild().getNodeValue();
					}

				}
				if (!id.equals(""))
					ht.put(id, name);

			}
		}
		return ht;
	}

	/**
	 * 
	 * 获得nodelist
	 * 
	 * 1、如果parentNode == null, 取根节点下标记名称为express的节点列表
	 * 2、否则取parentNode的子节点列表
	 */
	public NodeList findNodesList(String express, Node parentNode) {
		NodeList list;
		// Returns null when doc is null; otherwise it makes the same list choice as findNodes,
		// with express unused when a parent is given.
		if (doc == null)
			return null;
		else {
			Element root = doc.getDocumentElement();
			if (parentNode == null) {
				list = root.getElementsByTagName(express);
			} else {
				list = parentNode.getChildNodes();
			}
			return list;
		}
	}

	public Node findFirstNodesById(String express, String value) {
		Node node = null, node1 = null;
		if (doc != null) {
			Element root = doc.getDocumentElement();
			NodeList nodelist = root.getElementsByTagName(express);
			if (nodelist != null) {
				// Returns the first element named express whose id attribute equals value, in
				// document order, or null when none match.
				for (int i = 0; i < nodelist.getLength(); i++) {
					node1 = nodelist.item(i);
					String idValue = ((Element) node1).getAttribute("id");
					if (idValue.equals(value)) {
						node = node1;
						break;
					}
				}
			}
		}
		return node;
	}

	public Node findSubNodesById(String express, String value, Node parentNode) {
		Node node = null, node1 = null;
		// The same search as findFirstNodesById but limited to descendants of parentNode, which
		// must be an Element.
		NodeList nodelist = ((Element) parentNode)
				.getElementsByTagName(express);
		if (nodelist != null) {
			for (int i = 0; i < nodelist.getLength(); i++) {
				node1 = nodelist.item(i);
				String idValue = ((Element) node1).getAttribute("id");
				if (idValue.equals(value)) {
					node = node1;
					break;
				}
			}
		} else {
			return null;
		}
		return node;

	}

	public String findFirstNodeValue(String express, Node parentNode) {
		String s = "";
		Node node;

		NodeList nodelist;
		try {
			if (parentNode == null) {
				Element root = doc.getDocumentElement();
				nodelist = root.getElementsByTagName(express);
			} else {
				nodelist = ((Element) parentNode)
						.getElementsByTagName(express);
			}
			if (nodelist == null) {
				s = "";
			} else {
				// Takes the text of the first match only. An empty list, or a first match with no
				// child, raises an exception that the empty catch absorbs, so the method then
				// returns "".
				node = nodelist.item(0);
				s = node.getFirstChild().getNodeValue();// 取节点值
			}

		} catch (Exception e) {

		}

		return s;
	}

	public Hashtable findSubNodesById(String express, String value) {
		Hashtable ht = new Hashtable();
		Node node = null, node1 = null;
		// Locates the element first, then maps the id/name attributes of its direct child
		// elements; an unmatched value yields an empty table.
		node = findFirstNodesById(express, value);
		if (node == null)
			return ht;

		NodeList subNodeList;
		subNodeList = node.getChildNodes();

		for (int j = 0; j < subNodeList.getLength(); j++) {
			node1 = subNodeList.item(j);
			if (node1.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String id = ((Element) node1).getAttribute("id");
			String name = ((Element) node1).getAttribute("name");
			if (!id.equals(""))
				ht.put(id, name);
		}
		return ht;
	}

	/**
	 * The same child mapping as the two-argument findSubNodesById, but for a node the caller
	 * already holds.
	 */
	public Hashtable findSubNodesList(Node node) {
		Hashtable ht = new Hashtable();
		Node node1 = null;

		NodeList subNodeList;
		subNodeList = node.getChildNodes();

		for (int j = 0; j < subNodeList.getLength(); j++) {
			node1 = subNodeList.item(j);
			if (node1.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String id = ((Element) node1).getAttribute("id");
			String name = ((Element) node1).getAttribute("name");
			if (!id.equals(""))
				ht.put(id, name);
		}
		return ht;
	}

	public int getSubNodesLength() {
		// Counts every direct child of the root, including whitespace text and comment nodes, not
		// only elements.
		return (this.doc.getDocumentElement()).getChildNodes().getLength();
	}
}
