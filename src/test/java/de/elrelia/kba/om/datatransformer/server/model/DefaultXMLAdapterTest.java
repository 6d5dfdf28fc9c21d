/*
 * Checks path evaluation of DefaultXMLAdapter on a small shop document. It covers a context node
 * for relative paths, absolute paths and XPath functions, and ${...} inner expressions resolved
 * before the outer path. It also covers "#:" paths that read the data buffer, and what node, value
 * and list lookups return for missing paths and keys.
 */
package de.elrelia.kba.om.datatransformer.server.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DefaultXMLAdapterTest {

	private DefaultXMLAdapter adapter;

	@Before
	public void setUp() throws Exception {
		// The blanks around "Shop" let absolutePathsIgnoreContextNodeRelativePathsUseIt check that
		// values come back trimmed.
		adapter = new DefaultXMLAdapter(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<shop><name> Shop </name><item id='1'><name>one</name></item><item id='2'><name>two</name></item><sel>2</sel></shop>"))));
	}

	@Test
	public void absolutePathsIgnoreContextNodeRelativePathsUseIt() {
		// Makes the second item the context, so "name" and "@id" below resolve to two and 2.
		adapter.setContextNode(adapter.getNodes("item")[1]);
		assertEquals("two", adapter.getNodeValue("name"));
		assertEquals("Shop", adapter.getNodeValue("/shop/name"));
		assertEquals(Arrays.asList("one", "two"), adapter.getNodeValues("//item/name"));
		assertEquals("2", adapter.getNodeValue("@id"));
		// Functions are also evaluated from the context node; ../item finds both items.
		assertEquals("2", adapter.getNodeValue("count(../item)"));
	}

	@Test
	public void innerExpressionsAndDataBuffer() {
		// ${sel} is replaced by the value of sel first, so the outer path becomes item[@id=2].
		assertEquals("two", adapter.getNodeValue("item[@id=${sel}]/name"));
		adapter.setDataBufferEntry("key", 1);
		// A buffered integer 1 comes back as the string "1".
		assertEquals("1", adapter.getNodeValue("#:key"));
		assertEquals(Arrays.asList("1"), adapter.getNodeValues("#:key"));
		assertEquals("one", adapter.getNodeValue("item[@id=${#:key}]/name"));
		adapter.setDataBufferEntry("self", "${#:self}");
		// An entry that refers to itself yields null.
		assertNull(adapter.getNodeValue("item[@id='${#:self}']/name"));
		adapter.removeDataBufferEntry("key");
		assertNull(adapter.getNodeValue("#:key"));
		// For a missing buffer key the list lookup returns null, while getNodes gives an empty
		// array for a missing path.
		assertNull(adapter.getNodeValues("#:key"));
	}

	@Test
	public void nodesAndExistence() {
		Node[] items = adapter.getNodes("item");
		assertEquals(2, items.length);
		assertEquals("1", items[0].getAttributes().getNamedItem("id").getNodeValue());
		assertArrayEquals(new Node[0], adapter.getNodes("missing"));
		assertTrue(adapter.existsPath("item[@id='2']"));
		assertFalse(adapter.existsPath("item[@id='3']"));
		assertNull(adapter.getNodeValue("missing"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyPathIsRefused() {
		// An empty path is refused with an exception rather than returning null.
		adapter.getNodeValue("");
	}
}
