package de.elrelia.kba.om.datatransformer.server.decoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Die Klasse kapselt die Logik fuer encoden/decoden von den Leistungstechnologien.<br>
 * Der Klient hat Moeglichkeit die Encoden/Decoding Information in Form von Parametersatz, welcher in 'Decoding-Pattern' 
 * genannt wird, zu definieren.
 * <p/>Beispiel fuer eine Decoding-Pattern (Paare aus Such- und Ergebniswert, optional gefolgt von einem Default-Wert):
 * <br/>
 * <code> 'A','P','B','Q','L' </code>
 * <br/><br/>
 */
public class Decoder {

	/**
	 * Trennzeichen fuer einzelne Decoding-Parameter
	 */
	private static final String PATTERN_TOKEN_DELIMITER = ",";
	
	/**
	 * Der Standard-Wert fuer die nicht gefundene Decoding-Keys wird als String gespeichert.
	 */
	private String defaultValue = null;

	/**
	 * Die Variable markiert, ob fuer nicht gefundene Decoding-Keys ein Default-Wert 
	 * (auch <b>null</b>) gesetzt ist. 
	 */
	private boolean isDefaultValueSet = false;
	
	/**
	 * Map enthaelt vordefinierte Decoding-Information.
	 * Der Key ist der Suchwert und als Value dient der Ergebniswert. 
	 */
	private Map<String, String> decodings = new HashMap<String, String>();

	/**
	 * Erzeugt einen Decoder aus dem uebergebenen Decoding-Pattern.<br/>
	 * 
	 * @param pDecodingPattern - decoding-parameter in Form wie es zum ersten Mal beim Uebertragen angegeben wurde.
	 * @throws IllegalArgumentException - wenn das Decoding-Pattern syntaktische Fehler hat.
	 */
	Decoder(String pDecodingPattern) throws IllegalArgumentException {
		// The pattern is parsed only here. The fields are never changed afterwards, so one
		// instance serves every later decode call.
		parseDecodingParameter(pDecodingPattern);
	}

	/**
	 * Parameter wird zuerst syntaktisch geprueft und dann wird geparst.<br>
	 * Wenn Parameter syntaktisch nicht korrekt dann wird eine Exception geworfen ({@link IllegalArgumentException}).
	 * 
	 * @param pDecodingPattern - Parameter-String mit gewuenschter Decoding-Pattern
	 * @throws IllegalArgumentException - wenn Parameter syntaktisch nicht korrekt
	 */
	private void parseDecodingParameter(String pDecodingPattern) throws IllegalArgumentException {
		
		// Pattern wird validiert
		validatePatternSyntax(pDecodingPattern);
		
		//Decoding-Pattern String wird Tokenisiert
		List<String> lPatternTokens = getPatternTokens(pDecodingPattern);
		
		//Parameters werden uebernommen
		int i = 0;
		// Only whole pairs are read, since the loop stops unless two tokens remain. For
		// 'A','P','B','Q','L' (5 tokens) it reads pairs 0/1 and 2/3 and leaves i = 4 for the
		// default.
		while (i < lPatternTokens.size()-1) {
			String searchParam = checkSearchParam(lPatternTokens.get(i));
			String resultParam = checkResultParam(lPatternTokens.get(i+1));
			// A later pair with the same search value overwrites the earlier one. The stored
			// result may be null, so decode tests containsKey instead of checking get for null.
			decodings.put(searchParam, resultParam);
			
			// i inkrementieren
			i+=2;
		}		

		//wenn decoding-pattern-tokens-List eine ungerade Anzahl hat, dann wird der letzte Token als Default-Replacement-Wert angesehen
		if (i < lPatternTokens.size()) {
			// The default may itself be null (unquoted null token). isDefaultValueSet keeps that
			// apart from having no default at all.
			this.defaultValue = checkResultParam(lPatternTokens.get(i));
			this.isDefaultValueSet = true;
		}
	}
	
	/**
	 * Parameter wird validiert. Es wird geprueft ob Parameter mit &#039; beginnt und endet.<br>
	 * Und anschliessend wird den Parameter-Wert ohne diesen &#039; Symbol geliefert.
	 * Wenn Parameter nicht mit &#039; beginnt oder endet dann wird Exception geworfen.
	 * 
	 * @param searchParam - der zu validierende Parameter
	 * @return bereinigter Paramter ohne &#039; Symbol am Anfang und Ende
	 * @throws IllegalArgumentException - wenn Parameter nicht mit &#039; beginnt oder endet
	 */
	private String checkSearchParam(String searchParam) throws IllegalArgumentException {				
		// The length check stops a lone quote from counting as both opening and closing quote, and
		// two quotes give an empty search value. Search values have no null form.
		if(searchParam != null 
				&& searchParam.length()>=2 
				&& searchParam.startsWith("'") 
				&& searchParam.endsWith("'")) {
			// Only the outer quotes are removed, so inner spaces are kept. A value cannot contain
			// a comma, because the tokenizer has already split on every comma.
			return searchParam.substring(1, searchParam.length()-1);
		}
		else {
			throw new IllegalArgumentException("illegal format for search parameter in decoding:"+searchParam);
		}
	}



	/**
	 * Parameter wird validiert. Ist der Parameter (ohne Beachtung der Gross-/Kleinschreibung) "null",
	 * dann wird <b>null</b> geliefert.<br>
	 * Ansonsten wird geprueft ob Parameter mit &#039; beginnt und endet und
	 * anschliessend wird den Parameter-Wert ohne diesen &#039; Symbol geliefert.
	 * Wenn Parameter nicht mit &#039; beginnt oder endet dann wird Exception geworfen.
	 * 
	 * @param resultParam - der zu validierende Parameter
	 * @return bereinigter Paramter ohne &#039; Symbol am Anfang und Ende, oder <b>null</b>
	 * @throws IllegalArgumentException - wenn Parameter nicht mit &#039; beginnt oder endet
	 */
	private String checkResultParam(String resultParam) throws IllegalArgumentException {
		// Unquoted null in any case means the null value, while quoted 'null' stays the
		// four-letter string.
		if((resultParam != null) &&  (resultParam.equalsIgnoreCase("null"))) {
			return null;
		}
		else if (resultParam != null
				&& resultParam.length()>=2 
				&& resultParam.startsWith("'") 
				&& resultParam.endsWith("'")) {			
			return resultParam.substring(1, resultParam.length()-1);
		}
		else {
			throw new IllegalArgumentException("illegal format for result parameter in decoding:"+resultParam);
		}
	}

	/**
	 * Methode Validiert Decoding-Pattern syntaktisch.
	 * <br>Validierungs-Regeln sind wie folgt:
	 * <ul>
	 * <li>Kein Parameter darf Null sein</li> 
	 * <li>Decoding-Patter darf nicht mit einem ',' anfangen</li>
	 * <li>Decoding-Patter darf nicht mit ein ',' enden</li>
	 * <li>Decoding-Patter muss zumindest ein ',' Zeichen haben</li>
	 * <li>zwischen je zwei Patter-Parameters darf nicht nur ein ',' sein</li>
	 * </ul>
	 * Wenn oberen genannte Regel fehlschlaegt, dann wird eine {@link IllegalArgumentException} geworfen
	 * 
	 * @param pPattern - das Pattern das validiert werden soll
	 * @throws IllegalArgumentException - wenn syntaktischen Fehler gefunden
	 */
	private void validatePatternSyntax(String pPattern) throws IllegalArgumentException {
		if (pPattern == null) {
			throw new IllegalArgumentException("wrong decoding-pattern syntax: null is not allowed as parameter. (" + pPattern + ")");
		}
		
		if (pPattern.startsWith(PATTERN_TOKEN_DELIMITER)) {
			throw new IllegalArgumentException("wrong decoding-pattern syntax: parameter must not start with an '" +
					PATTERN_TOKEN_DELIMITER + "'. ("+pPattern+")");
		}
		
		if (pPattern.endsWith(PATTERN_TOKEN_DELIMITER)) {
			throw new IllegalArgumentException("wrong decoding-pattern syntax: parameter must not end with an '" +
					PATTERN_TOKEN_DELIMITER + "'. ("+pPattern+")");
		}
		
		int index = pPattern.indexOf(PATTERN_TOKEN_DELIMITER);
		// This also rejects a pattern made only of a default value, such as 'X'.
		if (index == -1) {
			throw new IllegalArgumentException("wrong decoding-pattern syntax: parameter must contain at least one search/result pair. ("+pPattern+")");
		}
		while (index > 0) {
			int newIndex = pPattern.indexOf(PATTERN_TOKEN_DELIMITER, index+1);
			// StringTokenizer skips empty tokens between adjacent delimiters, so without this
			// check ',,' would shift the pairing without an error. Delimiters with only spaces
			// between them pass here but fail later, when the trimmed empty token fails the quote
			// check.
			if ((newIndex - index) == 1) {
				throw new IllegalArgumentException("wrong decoding-pattern syntax: empty parameter are not allowed! Error at position "+index+". ("+pPattern+")");
			}
			index = newIndex;
		}
	}

	/**
	 * Der Deocdin-Pattern wird in tokens (z.B. Substring) geparst und diese werden in List zurueckgeliefert.
	 * Leerzeichen, welche Vorne oder Hinten anhaengen, werden entfernt.
	 * 
	 * @param pPattern - das uebergenene Decoding-Patter
	 * @return parsed tokens als {@link List}
	 */
	private List<String> getPatternTokens(String pPattern) {
		List<String> lResult = new ArrayList<String>();
		// This splits on every comma, even inside quotes. Trimming allows spaces around the
		// delimiters.
		StringTokenizer st = new StringTokenizer(pPattern, PATTERN_TOKEN_DELIMITER);
		while(st.hasMoreTokens()) {
			lResult.add(st.nextToken().trim());
		}		
		return lResult;
	}

	/**
	 * Nutzer muessen 'encoded' Technologie-Werte an diese Methode als Parameter geben.<br>
	 * Die Methode liefert aus vordefinierte Decoding-Information heraus ein 'decoded' Wert.<br>
	 * Wenn keine 'decoded' Wert gefunden wurde, dann wird der Default-Wert geliefert, falls gesetzt,
	 * ansonsten der Paramater-Ursprung.
	 * 
	 * 
	 * @param searchValue - das 'encodeded' Lesitungstechnologie
	 * @return dekodiertes Lesitungstechnologie
	 */
	public String decode(String searchValue) {
		
		String lResult = null;
		
		// A key mapped to null returns null without falling back to the default. A null
		// searchValue never matches, because no null key is ever stored.
		if (decodings.containsKey(searchValue)) {
			lResult = decodings.get(searchValue);
		}
		else if (isDefaultValueSet) {
			lResult = this.defaultValue;
		}
		else {
			lResult = searchValue;
		}
		
		return lResult;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer lBuffer = new StringBuffer();
		lBuffer.append("Decoder:\n");
		// HashMap iteration order is unspecified, so the order of the lines can vary.
		Iterator<String> lIterator = this.decodings.keySet().iterator();
		while(lIterator.hasNext()) {
			String key = lIterator.next();
			lBuffer.append("Decode: "+ key +" => " + this.decodings.get(key) + "\n");
		}
		if (this.isDefaultValueSet) {
			lBuffer.append("DefaultValue: " + this.defaultValue);
		} else {
			lBuffer.append("DefaultValue is not set ");
		}
		return lBuffer.toString();
	}
}
