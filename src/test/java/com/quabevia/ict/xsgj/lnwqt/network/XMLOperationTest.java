/*
 * Checks XMLOperation's lookups over small fixed documents: maps of id to name for nodes with
 * those attributes, maps from an item's first child text to its second, the text of the first node
 * with a tag, a node found by id, and the id-to-name map of a node's children. Missing nodes give
 * null for single-node lookups but an empty string or an empty table elsewhere. A second document
 * adds indentation and entries lacking an id, which must be skipped.
 */
package com.quabevia.ict.xsgj.lnwqt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class XMLOperationTest {
	/**
	 * Two dept nodes, the first with two emp children, one item with id and name children, and a
	 * title.
	 */
	private static final String XML = "<root>"
			+ "<dept id=\"1\" name=\"销售部\"><emp id=\"11\" name=\"张三\"/><emp id=\"12\" name=\"李四\"/></dept>"
			+ "<dept id=\"2\" name=\"财务部\"/>"
			+ "<item><department_id>7</department_id><department_name>七部</department_name></item>"
			+ "<title>公告</title></root>";

	@Test
	public void readsNodesAttributesAndValues() throws Exception {
		XMLOperation xml = new XMLOperation(XML);
		// findNodes gives each dept's id attribute mapped to its name attribute, so two entries.
		Hashtable depts = xml.findNodes("dept", null);
		assertEquals(2, depts.size());
		assertEquals("财务部", depts.get("2"));
		// findNodeTwoChild keys by the department_id text and maps to the department_name text.
		assertEquals("七部", xml.findNodeTwoChild("item", null).get("7"));
		assertEquals("公告", xml.findFirstNodeValue("title", null));
		// A missing tag gives an empty string, not null.
		assertEquals("", xml.findFirstNodeValue("missing", null));
		assertEquals("李四", xml.findSubNodesById("dept", "1").get("12"));
		// Four matches the root's child elements: two dept, one item and one title.
		assertEquals(4, xml.getSubNodesLength());
	}

	@Test
	public void findsANodeByIdOrNone() throws Exception {
		XMLOperation xml = new XMLOperation(XML);
		assertEquals("财务部", xml.findFirstNodesById("dept", "2").getAttributes()
				.getNamedItem("name").getNodeValue());
		// An unknown id gives null here, unlike findSubNodesById below, which gives an empty
		// table.
		assertNull(xml.findFirstNodesById("dept", "9"));
		// The three-argument form searches under the given parent, here dept 1, which has no emp
		// with id 9.
		assertNull(xml.findSubNodesById("emp", "9", xml.findFirstNodesById("dept", "1")));
	}

	@Test
	public void readsIndentedXmlAndEntriesWithoutIdOrName() throws Exception {
		XMLOperation xml = new XMLOperation("<root>\n"
				+ "  <dept id=\"1\" name=\"销售部\">\n    <emp id=\"11\" name=\"张三\"/>\n    <emp name=\"无编号\"/>\n  </dept>\n"
				+ "  <item><department_id>7</department_id><department_name>七部</department_name></item>\n"
				+ "  <item><department_name>无编号部门</department_name></item>\n</root>");
		// The emp without an id is left out, and the indentation text between elements adds no
		// entries.
		Hashtable emps = xml.findSubNodesById("dept", "1");
		assertEquals(1, emps.size());
		assertEquals("张三", emps.get("11"));
		// Both lookups from the dept 1 node give the same map as the lookup by id.
		assertEquals(emps, xml.findSubNodesList(xml.findFirstNodesById("dept", "1")));
		assertEquals(emps, xml.findNodes(null, xml.findFirstNodesById("dept", "1")));
		assertEquals(0, xml.findSubNodesById("dept", "9").size());
		// The item without a department_id child is skipped, leaving one entry.
		Hashtable depts = xml.findNodeTwoChild("item", null);
		assertEquals(1, depts.size());
		assertEquals("七部", depts.get("7"));
	}
}
