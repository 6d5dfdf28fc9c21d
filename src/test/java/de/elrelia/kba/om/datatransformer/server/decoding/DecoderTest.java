/*
 * Checks how Decoder patterns are parsed, both through DecoderFactory and through the constructor.
 * Quoted values pair up as from/to mappings, and an odd trailing value acts as the default. The
 * factory hands back one instance for an identical pattern. Malformed patterns are refused with
 * IllegalArgumentException.
 */
package de.elrelia.kba.om.datatransformer.server.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DecoderTest {

	@Test
	public void pairsDecodeAndOthersStayWithoutDefault() {
		// Spaces around the commas are tolerated.
		Decoder decoder = DecoderFactory.getInstance().getDecoder("'A','P', 'B' , 'Q'");
		assertEquals("P", decoder.decode("A"));
		assertEquals("Q", decoder.decode("B"));
		// With an even count there is no default, so an unmapped value passes through unchanged.
		assertEquals("C", decoder.decode("C"));
		assertSame(decoder, DecoderFactory.getInstance().getDecoder("'A','P', 'B' , 'Q'"));
	}

	@Test
	public void oddCountGivesDefaultAndNullResult() {
		// null as target maps A to null; the trailing 'L' is the default for every other value.
		Decoder decoder = DecoderFactory.getInstance().getDecoder("'A',null,'L'");
		assertNull(decoder.decode("A"));
		assertEquals("L", decoder.decode("C"));
		// The upper-case NULL is accepted as a null default too.
		assertNull(DecoderFactory.getInstance().getDecoder("'A','P',NULL").decode("C"));
	}

	@Test
	public void syntaxErrorsAreRefused() {
		// Covers a null pattern, leading, trailing and doubled commas, a single value and unquoted
		// tokens.
		for (String pattern : new String[] { null, ",'A','P'", "'A','P',", "'A'", "'A',,'P'", "A,'P'", "'A',P" }) {
			IllegalArgumentException e = assertThrows(pattern, IllegalArgumentException.class, () -> new Decoder(pattern));
			assertTrue(e.getMessage(), e.getMessage().contains("decoding"));
		}
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> DecoderFactory.getInstance().getDecoder(""));
		// An empty pattern is refused by the factory itself, with its own message constant.
		assertEquals(DecoderFactory.ILLEGAL_ARGUMENT_EXCEPTION_1, e.getMessage());
	}
}
