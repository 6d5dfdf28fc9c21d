package de.elrelia.kba.om.datatransformer.server.decoding;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory liefert der Decoder-Objekt.
 */
public class DecoderFactory {

	public static final String ILLEGAL_ARGUMENT_EXCEPTION_1 = "Invalid decoding-pattern. Null and empty strings are not allowed.";
	private static final DecoderFactory instance = new DecoderFactory();
	/**
	 * The cache is keyed by the exact pattern string, so patterns that differ only in spaces get
	 * separate decoders. Entries are never removed.
	 */
	private Map<String, Decoder> decodings = new HashMap<String, Decoder>();
		
	/**
	 * Ermoeglicht nur eine Instanz zu erzeugen
	 */
	private DecoderFactory() {
	}

	/**
	 * Liefert gleiche Instance der {@link DecoderFactory}
	 * 
	 * @return Objekt von {@link DecoderFactory} 
	 */
	public static DecoderFactory getInstance() {
		return instance;
	}

	/** 
	 * Liefert {@link Decoder} Instance.<br>
	 * Wenn {@link DecoderFactory} hat Instanz mit dem aktuellen Paramater-Pattern dann wird diesen zurueckgeliefert
	 * (keine neue Instanz wird angelegt). Wenn ein neues Pattern rein kommt dann wird neue Instanz angelegt, abgespeichert
	 * und zurueckgegeben.
	 * 
	 * @param pDecodingPattern - Decoding-Pattern
	 * @return Objekt von {@link Decoder} 
	 */
	public Decoder getDecoder(String pDecodingPattern) throws IllegalArgumentException {
		
		if (pDecodingPattern == null || pDecodingPattern.length() == 0) {
			throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_1);
		}
		
		
		// Check and insert run under one lock, so concurrent callers with the same pattern share
		// one instance. If the constructor throws, nothing is stored and the next call throws
		// again.
		synchronized(this.decodings) {
			if (!this.decodings.containsKey(pDecodingPattern)) {
				this.decodings.put(pDecodingPattern, new Decoder(pDecodingPattern));
			}

			return this.decodings.get(pDecodingPattern);
		}
	}
}
