package de.elrelia.kba.om.datatransformer.server.transformationelements.formatter;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;

/**
 * Diese Exception wird von Formattern, die den Typ {@link IFormatter} haben, geworfen.<br/>
 *
 */
public class FormatException extends TransformationException {
	private static final long serialVersionUID = -3054448613734299803L;
	/**
	 * Both are kept so that getMessage can print them.
	 */
	private IFormatter causingFormatter;
	private String causingInputValue;
	
	

	/**
	 * @param message Eine von der Formatklasse generierte Nachricht.
	 * @param cause Die aufgefangene Ursprungs-Exception.
	 * @param causingFormatter Das Formatter-Objekt welches diese Exception verursacht hat.
	 * @param causingInputValue Der Wert welche die Exception verursacht hat.
	 */
	public FormatException(String message, Throwable cause, IFormatter causingFormatter, String causingInputValue) {
		super(message, cause);
		this.causingFormatter = causingFormatter;
		this.causingInputValue = causingInputValue;
	}

	/**
	 * @param message Eine von der Formatklasse generierte Nachricht.
	 * @param causingFormatter Das Formatter-Objekt welches diese Exception verursacht hat.
	 * @param causingInputValue Der Wert welche die Exception verursacht hat.
	 */
	public FormatException(String message, IFormatter causingFormatter, String causingInputValue) {
		super(message);
		this.causingFormatter = causingFormatter;
		this.causingInputValue = causingInputValue;
	}

	/**
	 * @return the causingFormatter
	 */
	public IFormatter getCausingFormatter() {
		return causingFormatter;
	}

	/**
	 * @return the causingInputValue
	 */
	public String getCausingInputValue() {
		return causingInputValue;
	}
	
	
	/**
	 * The message is built on every call from the formatter's toString, the input value and the
	 * constructor message. A DateFormatter therefore contributes both of its patterns, then the
	 * quoted input, then its own text. A null formatter prints as "null".
	 */
	@Override
	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("FormatException in ");
		buffer.append(getCausingFormatter());
		buffer.append(" during formatting '");
		buffer.append(getCausingInputValue());
		buffer.append("'.\nMessage from Formatter:\n");
		buffer.append(super.getMessage());
		return buffer.toString();
	}
}
