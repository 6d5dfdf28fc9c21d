/*
 * Runs end-to-end transformations with description files from the test resources. Each goes
 * through a TestProvider that counts its reads and adds a "date" formatter. One transform helper
 * returns the DOM document; the other serialises it and normalises the text so that results
 * compare as strings. The tests cover mappings, templates, conditions, the data buffer, decoding
 * and formatting, includes, and the exception type raised for each kind of faulty description. The
 * last test checks that a description is read only once per cache key.
 */
package de.elrelia.kba.om.datatransformer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionValidationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.DefaultXMLAdapter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.DateFormatter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.FormatException;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.IFormatter;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.io.StringReader;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Transformationen ueber {@link HierarchicalDataTransformer}, je Beschreibungsdatei ein Provider.
 */
public class HierarchicalDataTransformerTest {

	/**
	 * Test-Provider: liefert die Beschreibung aus den Test-Ressourcen, der Dateiname ist der Cache-Key.
	 */
	static class TestProvider extends AbstractTransformationProvider {
		final String description;
		final String cacheKey;
		/**
		 * Incremented by every description read; cachedDescriptionIsReadOnce compares it with the
		 * number of actual reads.
		 */
		int reads;

		TestProvider(String description, String cacheKey) {
			this.description = description;
			this.cacheKey = cacheKey;
		}

		@Override
		public InputSource getTransformationDescription() {
			reads++;
			return getResourceInputSource(description);
		}

		@Override
		public String getCacheKey() {
			return cacheKey;
		}

		@Override
		public IFormatter createFormatter(String formatterName) throws TransformationDescriptionInitialisationException {
			if ("date".equals(formatterName)) {
				// Same pattern pair as in TransformationExample; format.xml turns d='24.12.2026'
				// into 2026-12-24 with it.
				return new DateFormatter(new SimpleDateFormat("dd.MM.yyyy"), new SimpleDateFormat("yyyy-MM-dd"));
			}
			return super.createFormatter(formatterName);
		}
	}

	private static Document transform(TestProvider provider, String input) throws Exception {
		// Parses the input string with the default JDK DOM parser, the same way the example and
		// client do.
		Document inputDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		return HierarchicalDataTransformer.getInstance().transform(provider, new DefaultXMLAdapter(inputDocument));
	}

	/**
	 * @return das transformierte Dokument ohne XML-Deklaration
	 */
	private static String transform(String description, String input) throws Exception {
		// The file name doubles as cache key, so calls for the same file share an entry and
		// different files never collide.
		Document result = transform(new TestProvider(description, description), input);
		// Removes a leading XML declaration, turns CRLF into LF and trims, so the expected strings
		// hold on any platform.
		return XMLUtil.formatW3C(result).replaceFirst("<\\?xml[^>]*>", "").replace("\r\n", "\n").trim();
	}

	@Test
	public void mappingsWriteElementAttributesAndDocType() throws Exception {
		assertEquals("<!DOCTYPE order PUBLIC \"-//ELRELIA//Order//EN\" \"order.dtd\">\n\n"
				+ "<order id=\"[42]\" shop=\"web\" state=\"new\"><![CDATA[a < b]]></order>",
				transform("mappings.xml", "<order id='42'><note>a &lt; b</note></order>"));
		// Only the shape of the timestamp is checked, because nothing in the input fixes its
		// value.
		assertTrue(transform("datetime.xml", "<x/>").matches("<now>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d</now>"));
	}

	@Test
	public void templatesIterateFilterAndExtend() throws Exception {
		assertEquals("<order all=\"3\" last=\"5\" positive=\"4\" two=\"a\">7</order>",
				transform("templates.xml", "<order id='7'><item name='a' qty='2'/><item name='b' qty='5'/><item name='c' qty='0'/></order>"));
	}

	@Test
	public void conditionsSelectTemplates() throws Exception {
		assertEquals("<r>acegikmorsuvx</r>", transform("conditions.xml", "<p kind='b' n='10'><tag>x</tag><tag>y</tag></p>"));
	}

	@Test
	public void dataBufferIsWrittenCountedAndReadBack() throws Exception {
		assertEquals("<r c=\"7\" echo=\"[${loop}]\" msg=\"id 2\">two</r>",
				transform("databuffer.xml", "<list><e id='1'>one</e><e id='2'>two</e><sel>2</sel><loop>${loop}</loop></list>"));
	}

	@Test
	public void decodingAndFormatting() throws Exception {
		assertEquals("<r a=\"no\" b=\"?\" c=\"q\">2026-12-24</r>", transform("format.xml", "<i d='24.12.2026' f='N' g='Q'/>"));
		// A date that does not match dd.MM.yyyy ends the transformation with a FormatException.
		FormatException e = assertThrows(FormatException.class, () -> transform("format.xml", "<i d='tomorrow'/>"));
		// The exception keeps the raw input value that failed.
		assertEquals("tomorrow", e.getCausingInputValue());
	}

	@Test
	public void includesInsertPartsWithAssignedVariables() throws Exception {
		assertEquals("<r>1</r>", transform("include.xml", "<i v='1'/>"));
		// The same description gives a different text when the attribute v is absent.
		assertEquals("<r>@v is 50% of 100%</r>", transform("include.xml", "<i/>"));
	}

	@Test
	public void errorsOfDescriptionAndTransformation() throws Exception {
		// A description that breaks the schema is refused during validation, and the message names
		// the offending attribute.
		Exception e = assertThrows(TransformationDescriptionValidationException.class, () -> transform("error-schema.xml", "<i/>"));
		assertTrue(e.getMessage(), e.getMessage().contains("targetName"));
		e = assertThrows(TransformationDescriptionInitialisationException.class, () -> transform("error-comparator.xml", "<i/>"));
		assertTrue(e.getMessage(), e.getMessage().contains("not both"));
		// assertThrows also accepts subclasses, so only the exact message tells this case apart.
		e = assertThrows(TransformationException.class, () -> transform("error-extends.xml", "<i/>"));
		assertEquals("No Template found for name: 'unknown' in transformationDescription", e.getMessage());
	}

	@Test
	public void cachedDescriptionIsReadOnce() throws Exception {
		TestProvider provider = new TestProvider("include.xml", "cache");
		// Both calls use the key "cache", so the second one must reuse the parsed description.
		transform(provider, "<i v='1'/>");
		Document second = transform(provider, "<i v='2'/>");
		// One read for two transformations proves the cache hit. The text "2" of the second result
		// shows that only the description was cached, not the input or the output.
		assertEquals(1, provider.reads);
		assertEquals("2", second.getDocumentElement().getTextContent());
	}
}
