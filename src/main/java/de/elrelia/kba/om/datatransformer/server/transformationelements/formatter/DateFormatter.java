package de.elrelia.kba.om.datatransformer.server.transformationelements.formatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatierungsklasse, die mithilfe eines {@link SimpleDateFormat}s ein Datum in einen anderen Datums-Formartierung ueberfuehrt.<br/>
 *
 */
public class DateFormatter implements IFormatter {
	private SimpleDateFormat outputFormat;
	private SimpleDateFormat inputFormat;

	/**
	 * Die Eingabe- und Ausgabe-SimpleDateFormat(Instanzen) die fuer das Formatieren besteht werden gleichgesetzt und 
	 * genutzt um ein Objekt der Klasse zu erzeugen.<br/>
	 * Die <b>beiden Parameter duerfen nicht null sein</b>, da sie als Eingabe und Analyse dienen.
	 * 
	 * @param inputFormat
	 * @param outputFormat
	 */
	public DateFormatter(SimpleDateFormat inputFormat, SimpleDateFormat outputFormat) {
		// Checked here so that format and toString never need a null check.
		if (inputFormat == null || outputFormat == null) {
			throw new IllegalArgumentException("inputFormat and outputFormat must not be null.");
		}
		this.inputFormat = inputFormat;
		this.outputFormat = outputFormat;
	}

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.IFormatter#format(java.lang.String)
	 */
	public String format(String inputValue) throws FormatException {
		// Null and empty input pass through unchanged instead of failing to parse.
		if (inputValue == null || inputValue.equals("")) {
			return inputValue;
		}
		try {
			Date date = null;
			// SimpleDateFormat is not thread-safe and the instances may be shared, so each one is
			// locked while in use. The two locks are taken one after the other and never nested.
			synchronized (inputFormat) {
				date = inputFormat.parse(inputValue);
			}
			synchronized (outputFormat) {
				return outputFormat.format(date);
			}
		} catch (ParseException pe) {
			// Input that does not match the input pattern surfaces as a FormatException with the
			// raw value attached.
			throw new FormatException("Can't format : " + inputValue, this, inputValue);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DateFormatter:\n INPUT-Format: ");
		buffer.append(inputFormat.toPattern());
		buffer.append("\n OUTPUT-Format: ");
		buffer.append(outputFormat.toPattern());
		buffer.append("\n");
		return buffer.toString();
	}
}
