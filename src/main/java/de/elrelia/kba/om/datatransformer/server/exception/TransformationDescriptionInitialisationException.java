package de.elrelia.kba.om.datatransformer.server.exception;

/**
 * Die Exception-Klasse wird diesen Fehler repraesentieren z.B. wenn: <br>
 * <ul>
 * <li>Transformationsbeschreibungsdatei fehlt</li>
 * <li>Syntaxfehler in Beschreibungsdatei</li>
 * </ul>
 */
public class TransformationDescriptionInitialisationException extends TransformationException {

	/**
	 * Keep this fixed so serialized instances stay compatible. Change it only when the serialized
	 * form of this class changes.
	 */
	private static final long serialVersionUID = 231617714727312867L;

	/**
	 * @param message	- Fehlerbeschreibung
	 * @param cause		- auslösende Exception
	 */
	public TransformationDescriptionInitialisationException(String message,
			Throwable cause) {
		// All constructors only pass their arguments on to TransformationException.
		super(message, cause);
	}

	/**
	 * @param message	 - Fehlerbeschreibung
	 */
	public TransformationDescriptionInitialisationException(String message) {
		super(message);
	}

	/**
	 * @param cause	- auslösende Exception
	 */
	public TransformationDescriptionInitialisationException(Throwable cause) {
		super(cause);
	}

}
