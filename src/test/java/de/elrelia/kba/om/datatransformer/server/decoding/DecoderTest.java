package de.elrelia.kba.om.datatransformer.server.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DecoderTest {

	@Test
	public void pairsDecodeAndOthersStayWithoutDefault() {
		Decoder decoder = DecoderFactory.getInstance().getDecoder("'A','P', 'B' , 'Q'");
		assertEquals("P", decoder.decode("A"));
		assertEquals("Q", decoder.decode("B"));
		assertEquals("C", decoder.decode("C"));
		assertSame(decoder, DecoderFactory.getInstance().getDecoder("'A','P', 'B' , 'Q'"));
	}

	@Test
	public void oddCountGivesDefaultAndNullResult() {
		Decoder decoder = DecoderFactory.getInstance().getDecoder("'A',null,'L'");
		assertNull(decoder.decode("A"));
		assertEquals("L", decoder.decode("C"));
		assertNull(DecoderFactory.getInstance().getDecoder("'A','P',NULL").decode("C"));
	}

	@Test
	public void syntaxErrorsAreRefused() {
		for (String pattern : new String[] { null, ",'A','P'", "'A','P',", "'A'", "'A',,'P'", "A,'P'", "'A',P" }) {
			try {
				new Decoder(pattern);
				fail(pattern);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("decoding"));
			}
		}
		try {
			DecoderFactory.getInstance().getDecoder("");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(DecoderFactory.ILLEGAL_ARGUMENT_EXCEPTION_1, e.getMessage());
		}
	}
}
