package de.elrelia.kba.om.datatransformer.server;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionValidationException;
import de.elrelia.kba.om.datatransformer.server.util.InclusionProcessor;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Singleton-Cache fuer die Transformations-Beschreibungen
 * 
 * 
 */
public class TransformationDescriptionCache {

	private static TransformationDescriptionCache INSTANCE;
	private static final Logger LOGGER = Logger.getLogger(TransformationDescriptionCache.class);
	
	/**
	 * Entries are never removed, so each key's description is built once and kept as long as this
	 * singleton lives.
	 */
	private Map<String, TransformationDescription> CACHE = new HashMap<String, TransformationDescription>();
	
	private TransformationDescriptionCache(){
		// nothing
	}
	
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized TransformationDescriptionCache getInstance(){
		if(INSTANCE == null)
			INSTANCE = new TransformationDescriptionCache();
		return INSTANCE;
	}
	
	/**
	 * @param transformationProvider TrafoBesProvider, der dann auf
	 * eine vorhandene Instanz im Cache ermittelt wird.
	 * 
	 * @return Liefert die <em>bereits initialisierte</em>
	 * Transformations-Beschreibung des TransformationProvider
	 **/
	public TransformationDescription getTransformationDescription(AbstractTransformationProvider transformationProvider) throws TransformationDescriptionValidationException, TransformationDescriptionInitialisationException {
		if(transformationProvider == null){
			throw new IllegalArgumentException("Parameter 'transformationProvider' must not be null.");
		}
		
		// A null cache key is accepted by HashMap as an ordinary key.
		String key = transformationProvider.getCacheKey();
		
		// The build runs inside the lock, so it happens at most once per key. Concurrent callers,
		// even for other keys, wait until it finishes.
		synchronized(CACHE){
			// Transformations-Beschreibung neu analysieren 
			if(!CACHE.containsKey(key)){
				// If the build throws, no entry is stored, and the next call tries again.
				CACHE.put(key, buildTransformationDescription(transformationProvider));
			}
			
			return CACHE.get(key);
		}
	}
	
	/**
	 * @param transformationProvider - 
	 * 		Der {@link AbstractTransformationProvider} liefert das XML-Transformations-
	 * 		beschreibungsdokument, welches ueber den {@link org.xml.sax.InputSource} 
	 * 		entsprechend eingelesen wird. Das XML-Dokument darf entsprechend den 
	 * 		Vorgaben im Schema Inklusionselemente (xi:include) 
	 * 		enthalten.
	 * 
	 * @return Vollstaendig initialisierte Transformations-Beschreibung.
	 * @throws TransformationDescriptionValidationException
	 */
	private TransformationDescription buildTransformationDescription(AbstractTransformationProvider transformationProvider) throws TransformationDescriptionValidationException, TransformationDescriptionInitialisationException {

		// Source der Beschreibung einlesen. Diese darf dann
		// Include-Statements aufgrund der Validierung enthalten
		Document document = XMLUtil.loadTransformationDescription(transformationProvider);
		
		// Inklusions-Verarbeitung durchziehen
		InclusionProcessor inclusionProcessor = new InclusionProcessor();
		// Inclusions are expanded before validation, so the schema checks the merged document.
		inclusionProcessor.process(document);
		
		try{
			// Element-Struktur prüfen
			document = XMLUtil.validate(transformationProvider, document);
			
			LOGGER.debug("Final completed and validated transformation description:");
			LOGGER.debug("========================================\n" + XMLUtil.formatW3C(document) + "\n========================================");
		}catch (TransformationDescriptionValidationException e) {
			LOGGER.debug("Final completed transformation description:");
			LOGGER.debug("========================================\n" + XMLUtil.formatW3C(document) + "\n========================================");
			throw e;
		}

		
		
		Element rootElement = document.getDocumentElement();
		
		// Initialisation runs only on a validated document.
		TransformationDescription transformationDescription = new TransformationDescription();		
		// TransformationBeschreibung initialisieren
		transformationDescription.init(rootElement, transformationProvider);
		
		return transformationDescription;
	}


	
}
