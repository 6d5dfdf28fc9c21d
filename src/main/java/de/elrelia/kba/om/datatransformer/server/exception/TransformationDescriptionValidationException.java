package de.elrelia.kba.om.datatransformer.server.exception;

/**
 * Die Exception-Klasse wird diesen Fehler repraesentieren, z.B. wenn: <br>
 * <ul>
 * <li>Transformationsbeschreibung XML nicht korrekt</li>
 * </ul>
 */
public class TransformationDescriptionValidationException extends TransformationException {

	/**
	 * This is a fixed serial version for the same reason as in the initialisation exception. Keep
	 * it unless the serialized form changes.
	 */
	private static final long serialVersionUID = -1424172584016518993L;

	/**
	 * @param message	- Fehlerbeschreibung
	 * @param cause		- auslösende Exception
	 */
	public TransformationDescriptionValidationException(String message,
			Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message	 - Fehlerbeschreibung
	 */
	public TransformationDescriptionValidationException(String message) {
		super(message);
	}

	/**
	 * @param cause	- auslösende Exception
	 */
	public TransformationDescriptionValidationException(Throwable cause) {
		super(cause);
	}

}
