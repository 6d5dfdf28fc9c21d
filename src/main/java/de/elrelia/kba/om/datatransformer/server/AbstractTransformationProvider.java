package de.elrelia.kba.om.datatransformer.server;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractDescriptionElement;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.AndComposite;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.Comparator;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.IsExisting;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.IsMember;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.IsNotExisting;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.IsNotMember;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.NotComposite;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.OrComposite;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.IFormatter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.AttributeMapping;
import de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.CurrentDateTimeMapping;
import de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.DataBufferCounter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.DataBufferWriter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.ElementMapping;
import de.elrelia.kba.om.datatransformer.server.transformationelements.templates.BaseCounterTransformationTemplate;
import de.elrelia.kba.om.datatransformer.server.transformationelements.templates.BaseTransformationTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Basisklasse fuer TransformationProvider, die eine 
 * Transformations-Beschreibung bereitstellen. 
 * 
 * Implementiert EntityResolver, um die Auflösung von XML-Schema-
 * Erweiterungen zu unterstützen.  
 * 
 * Aufgrund von Caching kann der implementierende 
 * TransformationProvider nicht als state-behaftet betrachtet 
 * werden, da Zustandsanfragen (Attribute im Konstruktor gesetzt) 
 * von verschiedenen (internen) Code-Teilen erfolgen koennen.
 *
 */
public abstract class AbstractTransformationProvider implements EntityResolver{

	private static final Logger LOGGER = Logger.getLogger(AbstractTransformationProvider.class);
	
	/**
	 * Basis-Pfad (relativ zu dieser Klasse) zum Suchen des Basis-Schemas.
	 */
	private static final String BASE_SCHEMA_PATH = "schema/";
	private static final String BASE_SCHEMA_ENTITY_NAME = "BaseTransformationSchema.xsd";
	

	/**
	 * 
	 * @return Liefert einen InputSource auf eine Beschreibung des 
	 * Transformations-Ablaufs ("Transformation-Taktblatt"). 
	 * Ein <code>null</code>-Wert fuehrt zu einer entsprechenden 
	 * Exception. 
	 */
	public abstract InputSource getTransformationDescription();

	
	/**
	 * Entity-Resolver fuer das XML-Schema
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException{
		URL url = null;
		
		// Only the file name after the last "/" is matched, so "a/b/BaseTransformationSchema.xsd"
		// and "BaseTransformationSchema.xsd" resolve alike. Without a "/" lastIndexOf gives -1,
		// and the whole systemId is used. systemId must not be null.
		String entityName = systemId.substring(systemId.lastIndexOf("/") + 1);
		// Only the base schema is resolved here. Every other entity fails, so a subclass that
		// needs further schemas has to override this method.
		if(BASE_SCHEMA_ENTITY_NAME.equals(entityName)){
			// The lookup uses this class, not getClass(), so the schema is always read from
			// "schema/" next to AbstractTransformationProvider, whatever package the subclass is
			// in.
			url = AbstractTransformationProvider.class.getResource(BASE_SCHEMA_PATH + entityName);
			// A missing schema fails with an IOException instead of returning null, which would
			// let the parser open the systemId on its own.
			if(url == null){
				throw new IOException("Can't get Resource: " + entityName);
			}
		}else{
			throw new IOException("Can't resolve Resource: " + entityName);
		}
		
		
		return loadEntity(url);
	}
	
	
	/**
	 * Allgemeine Resource-Ladung mit einfacher Behandlung von 
	 * <code>java.io.IOException</code>.
	 * Es wird der InputStream verwendet. 
	 * 
	 * @param url URL, unter der die Resource zu finden ist.
	 * @return InputSource
	 * 
	 * @throws IOException
	 */
	protected InputSource loadEntity(URL url) throws IOException{
		// The stream is handed over open inside the InputSource. Whoever reads that InputSource
		// owns it.
		InputStream is = null;
		
		try {
			is = url.openStream();
		} catch (IOException e) {
			// The failure is logged at debug level only and rethrown unchanged, so the caller gets
			// the original exception.
			LOGGER.debug(e);
			throw e;
		}
		
		// Unlike getResourceInputSource, no system id is set on this InputSource.
		return new InputSource(is);
	}
	
	/**
	 * Es wird der InputStream verwendet.
	 * 
	 * @param resourcePath Pfad zur Resource, ausgehend vom Package,
	 * in dem sich die Klasse des TransformationProvider befindet.
	 * 
	 * @return Es wird ein InputStream geliefert oder ein <code>null</code>-Wert.
	 */
	protected InputStream getResourceInputStream(String resourcePath) {
		// getClass() resolves the path relative to the package of the concrete provider class, not
		// this one. A leading "/" makes it relative to the classpath root.
		URL url = this.getClass().getResource(resourcePath);
		InputStream input = null;
		// null comes back both for a missing resource and for a failed open, so the caller cannot
		// tell the two apart.
		if(url == null){
			return null;
		}
		
		try {
			input = url.openStream();
		} catch (IOException e) {
			LOGGER.debug(e);
		}
		
		return input;
	}
	
	/**
	 * Es wird der InputStream verwendet.
	 * 
	 * @param resourcePath Pfad zur Resource, ausgehend vom Package,
	 * in dem sich die Klasse des TransformationProvider befindet.
	 * 
	 * @return Es wird ein InputSource geliefert oder ein <code>null</code>-Wert.
	 */
	protected InputSource getResourceInputSource(String resourcePath) {
		// Same lookup rule as getResourceInputStream: relative to the concrete provider's package.
		URL url = this.getClass().getResource(resourcePath);
		InputStream input = null;
		InputSource is = null;
		if(url == null){
			return null;
		}
		
		// The InputSource is only created after openStream succeeds. On an IOException the method
		// therefore returns null, not a half-filled source.
		try {
			input = url.openStream();
			is = new InputSource();
			is.setByteStream(input);
			// The system id lets the parser resolve relative references in the document against
			// the resource's own location.
			is.setSystemId(url.toExternalForm());
		} catch (IOException e) {
			LOGGER.debug(e);
		}
		
		return is;
	}
	
	
	/**
	 * @return Duch die Implemnetierung der Methode durch den 
	 * TransformationProvider kann der Cache mit verschiedenen 
	 * Transformation-Beschreibungen benutzt werden.
	 */
	public String getCacheKey(){
		// The key is the class name, e.g. "class a.b.MyProvider". All instances of one class share
		// one cached description, whatever their constructor state. A provider whose description
		// depends on instance state must override this.
		return this.getClass().toString();
	}


	/**
	 * WICHTIG:<br>
	 * Diese Methode ist von Entwickler auszubauen, um dynamische
	 * Repository-Elemente zu ermöglichen.
	 * 
	 * @return Liefert eine Instanz eines RepositoryElementes.
	 * @throws TransformationDescriptionInitialisationException
	 */
	public AbstractDescriptionElement createRepositoryElement(Element element) throws TransformationDescriptionInitialisationException{
		// Matching is on the local name only, so a namespace prefix does not affect which element
		// is created. Names are case-sensitive.
		String elementName = element.getLocalName();
		
		if(BaseTransformationSchemaConstants.ISMEMBER_NAME.equals(elementName) ){
			return new IsMember();
		}else if(BaseTransformationSchemaConstants.ISNOTMEMBER_NAME.equals(elementName)){ 
			return new IsNotMember();
		}else if(BaseTransformationSchemaConstants.ISEXISTING_NAME.equals(elementName)){
			return new IsExisting();
		}else if(BaseTransformationSchemaConstants.ISNOTEXISTING_NAME.equals(elementName)){
			return new IsNotExisting();
		}else if("AndComposite".equals(elementName)){
			return new AndComposite();
		}else if("OrComposite".equals(elementName)){
			return new OrComposite();
		}else if("NotComposite".equals(elementName)){
			return new NotComposite();
		}else if("BaseTransformationTemplate".equals(elementName)){
			return new BaseTransformationTemplate();
		}else if("BaseCounterTransformationTemplate".equals(elementName)){
			return new BaseCounterTransformationTemplate();
		}else if(BaseTransformationSchemaConstants.ELEMENTMAPPING_NAME.equals(elementName)){
			return new ElementMapping();
		}else if(BaseTransformationSchemaConstants.ATTRIBUTEMAPPING_NAME.equals(elementName)){
			return new AttributeMapping();
		}else if(BaseTransformationSchemaConstants.CURRENT_DATETIMEMAPPING_NAME.equals(elementName)){
			return new CurrentDateTimeMapping();
		}else if(BaseTransformationSchemaConstants.DATABUFFERWRITER_NAME.equals(elementName)){
			return new DataBufferWriter();
		}else if(BaseTransformationSchemaConstants.DATABUFFERCOUNTER_NAME.equals(elementName)){
			return new DataBufferCounter();
		}else if(isComparatorOperation(elementName)){
			// This valueOf cannot throw, because isComparatorOperation has just accepted the same
			// name.
			return new Comparator(Comparator.Operation.valueOf(elementName));
		}else{
			// Subclasses can add element names by overriding this method and passing unknown names
			// on to it.
			throw new TransformationDescriptionInitialisationException("Unknown repository-element '" + elementName + "'");
		}
	}

	/**
	 * Prueft, ob der Elementname einer Comparator-Operation entspricht.
	 */
	private boolean isComparatorOperation(String elementName){
		try {
			// valueOf never returns null. It either returns a constant or throws, so the
			// comparison is true whenever it returns.
			return Comparator.Operation.valueOf(elementName) != null;
		} catch (IllegalArgumentException e) {
			// keine bekannte Operation
			return false;
		}
	}

	/**
	 * WICHTIG:<br>
	 * Diese Methode ist von Entwickler auszubauen, um dynamische 
	 * Java-Formatter zu ermöglichen.
	 * 
	 * @param formatterName
	 * @return Liefert einen IFormatter
	 * @throws TransformationDescriptionInitialisationException
	 */
	public IFormatter createFormatter(String formatterName) throws TransformationDescriptionInitialisationException{
		// The base class knows no formatters. Every name fails here until a subclass overrides
		// this method.
		throw new TransformationDescriptionInitialisationException("Unknown repository-element '" + formatterName + "'");
	}

	
	
}
