package de.elrelia.kba.om.datatransformer.server.transformationelements.formatter;

/**
 * Interface fuer das Formatieren. Geformatet werden hierbei immer {@link String}-Werte.<br/>
 * Formatierungs-Klassen, die dieses Interface implementieren, sollten dabei nur <i>einen</i> Formatierungstyp unterstuetzen (z.B. {@link DateFormatter} ueber Datum, etc).<br/>
 *
 */
public interface IFormatter {

	/**
	 * Formatiert den uebergebenen String nach der Logik des Formatters.
	 * 
	 * @param inputValue Der Wert der zu formatieren ist.
	 * @return Den nun formatierten Wert.
	 * @throws FormatException Wenn waehrend des Formatierens ein Fehler auftrat, wird er geworfen.
	 */
	String format(String inputValue) throws FormatException;
}
