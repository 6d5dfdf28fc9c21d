package de.elrelia.kba.om.datatransformer.server.exception;

/**
 * Basis-Exception der Datentransformation. Die Exception-Klasse wird
 * Fehler repraesentieren, z.B. wenn: <br>
 * <ul>
 * <li>die Transformation der Eingabedaten fehlschlaegt</li>
 * <li>die Transformationsbeschreibung nicht geladen werden kann</li>
 * </ul>
 */
public class TransformationException extends Exception {

	/**
	 * Keeping this value fixed keeps serialized instances readable across recompiles. Change it
	 * only when the serialized form really changes.
	 */
	private static final long serialVersionUID = -6213908134482350421L;

	/**
	 * @param message	- Fehlerbeschreibung
	 * @param cause		- auslösende Exception
	 */
	public TransformationException(String message,
			Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message	 - Fehlerbeschreibung
	 */
	public TransformationException(String message) {
		super(message);
	}

	/**
	 * @param cause	- auslösende Exception
	 */
	public TransformationException(Throwable cause) {
		super(cause);
	}

}
