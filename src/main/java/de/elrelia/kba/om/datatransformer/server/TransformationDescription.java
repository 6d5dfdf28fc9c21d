package de.elrelia.kba.om.datatransformer.server;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractDescriptionElement;
import de.elrelia.kba.om.datatransformer.server.transformationelements.templates.BaseTransformationTemplate;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parsed form of one transformation description. One instance is cached per provider key and
 * reused for every transform call.
 */
public class TransformationDescription {

	public static final String XML_BASETEMPLATES_ELEMENT_NAME = "BaseTemplates"; 
	public static final String XML_ROOTTEMPLATE_ELEMENT_NAME = "RootTemplate";
	public static final String XML_CONSTANTS_ELEMENT_NAME = "Constants";
	public static final String XML_CONSTANT_NAME_ATTRIBUTE = "name";
	public static final String XML_CONSTANT_VALUE_ATTRIBUTE = "value";

	private Map<String, BaseTransformationTemplate> basetemplatemap = new HashMap<String, BaseTransformationTemplate>();
	private Map<String, String> constants = new HashMap<String, String>();
	private BaseTransformationTemplate transformationroot;

	private String docTypeQualifiedName;
	private String docTypePublicId;
	private String docTypeSystemId;

	
	/**
	 * Instanziert ein TransformationBeschreibung ohne weitere Aktionen. 
	 * Um die TransformationBeschreibung vollstaendig zu initialisieren,
	 * muss {@link #init(Element, AbstractTransformationProvider) init()}
	 * ausgefuehrt werden.
	 * @see #init(Element, AbstractTransformationProvider) init()
	 *
	 */
	TransformationDescription(){
		// nothing
	}
	
	
	/**
	 * Initialisiert alle Bausteine der TransformationBeschreibung
	 * 
	 * @param root Wurzelelement der Transformations-Beschreibung
	 * @throws TransformationDescriptionInitialisationException
	 */
	public void init(Element root, AbstractTransformationProvider transformationProvider) 
		throws TransformationDescriptionInitialisationException{
		
		if(root == null){
			throw new NullPointerException("root-element is null.");
		}
		
		// getAttribute returns "" for a missing attribute. Missing and empty values are therefore
		// both stored as null.
		docTypeQualifiedName = ((root.getAttribute("docTypeQualifiedName").length()>0)?root.getAttribute("docTypeQualifiedName"):null);
		docTypePublicId = ((root.getAttribute("docTypePublicId").length()>0)?root.getAttribute("docTypePublicId"):null);
		docTypeSystemId = ((root.getAttribute("docTypeSystemId").length()>0)?root.getAttribute("docTypeSystemId"):null);
		
		// Konstanten
		this.constants.clear();
		List<Element> constantElements = getChildElementsForUniqueElement(root, XML_CONSTANTS_ELEMENT_NAME);
		String constantName;
		String constantValue;
		// A later constant with the same name replaces an earlier one. Without a Constants element
		// the map stays empty.
		for(Element currentConstantElement:constantElements){
			constantName = currentConstantElement.getAttribute(XML_CONSTANT_NAME_ATTRIBUTE);
			constantValue = currentConstantElement.getAttribute(XML_CONSTANT_VALUE_ATTRIBUTE);
			this.constants.put(constantName, constantValue);
		}
		
		// BaseTemplates
		this.basetemplatemap.clear();
		List<Element> baseTemplateElements = getChildElementsForUniqueElement(root, XML_BASETEMPLATES_ELEMENT_NAME);
		BaseTransformationTemplate currentBaseTemplate;
		// Base templates are created in document order. A template that looks up another by ID
		// during its own init only finds those placed before it. A duplicate ID replaces the
		// earlier template.
		for(Element currentBaseTemplateElement:baseTemplateElements){
			currentBaseTemplate = createTemplate(currentBaseTemplateElement, transformationProvider);
			String id = currentBaseTemplateElement.getAttribute("ID");
			this.basetemplatemap.put(id, currentBaseTemplate);
		}
		
		// eigentlicher Transformations-Algorithmus (Template)
		List<Element> repositoryRootElements = getChildElementsForUniqueElement(root, XML_ROOTTEMPLATE_ELEMENT_NAME);
		// Only the first child of RootTemplate is used. A missing or empty RootTemplate throws
		// IndexOutOfBoundsException here.
		Element rootTemplateElement = repositoryRootElements.get(0);
		// The root template is built last, so all base templates and constants are available
		// during its init.
		this.transformationroot = createTemplate(rootTemplateElement, transformationProvider);
		
	}
		
	/**
	 * Ermittelt alle Kind-Elemente derjenigen Kindelemente von
	 * <code>rootElement</code>, die als <code>uniqueChildElementName</code> 
	 * uebergeben werden.
	 * uniqueChildElementName == BaseTemplates
	 * |-BaseTemplates
	 *   |-aElement
	 *   ...
	 *   ...
	 *   ...
	 *   |-zElement 
	 * Die Kindelemente von <code>uniqueChildElementName</code> stellen das Ergebnis dar.
	 * 
	 * @param rootElement Wurzelobjekt, in der die <code>uniqueChildElementName</code>-Elemente gesucht werden.
	 * @param uniqueChildElementName 
	 * 
	 * 
	 * @return Liefert die Kind-Elemente oder eine leere Liste.
	 */
	private List<Element> getChildElementsForUniqueElement(Element rootElement, String uniqueChildElementName){
		List<Element> childNodes = null;
		// erstmal alle relevanten Kinder einsammeln. 
		NodeList tmp = rootElement.getElementsByTagName(uniqueChildElementName);
		if(tmp != null && tmp.getLength() > 0){
			// es wird nur das erste gefundene unique-Element beruecksichtigt.
			Element element = (Element)tmp.item(0);
			childNodes = XMLUtil.getChildElements(element);
		}else{
			childNodes = new ArrayList<Element>(0);
		}
		
		return childNodes;
	}
	
	
	/**
	 * Hauptmethode, welche die Eingabedaten in ein XML-Dokument
	 * uebersetzt.
	 * 
	 * @return Liefert ein Dom-Document mit den transformierten Inhalten
	 */
	public Document transform(IHierarchicalDataModel<?> inputData)
			throws TransformationException {
		Document result = null;
		try {
			// A doctype is written only when a qualified name is set. A public or system id on its
			// own is ignored.
			if(hasDocTypeInformation()){
				result = XMLUtil.createEmptyDocumentWithDocType(
						this.docTypeQualifiedName, 
						this.docTypePublicId, 
						this.docTypeSystemId);
			}else{
				result = XMLUtil.createEmptyDocument();
			}
						
			// init must have completed first. Otherwise transformationroot is null.
			this.transformationroot.transform(result, inputData);
						
		}catch (ParserConfigurationException pce) {
			throw new TransformationException("Error transforming input:", pce);
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * @param baseTemplateId Identifiert eindeutig das
	 * {@link BaseTransformationTemplate}
	 * @return Liefert ein {@link BaseTransformationTemplate} oder einen
	 * <code>null</code>-Wert
	 */
	public BaseTransformationTemplate getBaseTemplateByID(String baseTemplateId){
		return this.basetemplatemap.get(baseTemplateId);
	}

	/**
	 * Diese Methode liefert eine Konstante als String
	 * 
	 * @param constantName Name der Konstanten
	 * @return Liefert die Konstante oder einen <code>null</code>-Wert.
	 * <b>Beachte:</b> Ein leerer String (String-L&auml;nge ist 0) 
	 * entsprich einem gueltigen Konstanten-Wert. Ein <code>null</code>
	 * beinhaltet jedoch die Aussage, dass diese Konstante nicht definiert
	 * ist.
	 */
	public String getConstantByName(String constantName){
		return this.constants.get(constantName);
	}

	
	private BaseTransformationTemplate createTemplate(Element templateElement, AbstractTransformationProvider trafoProvider) throws TransformationDescriptionInitialisationException  {
		AbstractDescriptionElement descriptionElement = trafoProvider.createRepositoryElement(templateElement);
		// Passing this lets elements read constants and base templates while they initialise.
		descriptionElement.init(templateElement, trafoProvider, this);
		// Root and base template elements must produce a BaseTransformationTemplate. Anything else
		// is initialised first and then fails with a ClassCastException.
		return (BaseTransformationTemplate)descriptionElement;
	}
	

	private boolean hasDocTypeInformation(){
		if(this.docTypeQualifiedName != null && this.docTypeQualifiedName.length() > 0)
			return true;
		return false;
	}
}
