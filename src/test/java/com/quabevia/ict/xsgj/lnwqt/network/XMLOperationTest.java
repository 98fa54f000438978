package com.quabevia.ict.xsgj.lnwqt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class XMLOperationTest {
	private static final String XML = "<root>"
			+ "<dept id=\"1\" name=\"销售部\"><emp id=\"11\" name=\"张三\"/><emp id=\"12\" name=\"李四\"/></dept>"
			+ "<dept id=\"2\" name=\"财务部\"/>"
			+ "<item><department_id>7</department_id><department_name>七部</department_name></item>"
			+ "<title>公告</title></root>";

	@Test
	public void readsNodesAttributesAndValues() throws Exception {
		XMLOperation xml = new XMLOperation(XML);
		Hashtable depts = xml.findNodes("dept", null);
		assertEquals(2, depts.size());
		assertEquals("财务部", depts.get("2"));
		assertEquals("七部", xml.findNodeTwoChild("item", null).get("7"));
		assertEquals("公告", xml.findFirstNodeValue("title", null));
		assertEquals("", xml.findFirstNodeValue("missing", null));
		assertEquals("李四", xml.findSubNodesById("dept", "1").get("12"));
		assertEquals(4, xml.getSubNodesLength());
	}

	@Test
	public void findsANodeByIdOrNone() throws Exception {
		XMLOperation xml = new XMLOperation(XML);
		assertEquals("财务部", xml.findFirstNodesById("dept", "2").getAttributes()
				.getNamedItem("name").getNodeValue());
		assertNull(xml.findFirstNodesById("dept", "9"));
		assertNull(xml.findSubNodesById("emp", "9", xml.findFirstNodesById("dept", "1")));
	}
}
