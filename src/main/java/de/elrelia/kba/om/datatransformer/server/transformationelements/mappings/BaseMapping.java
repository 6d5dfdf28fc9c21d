package de.elrelia.kba.om.datatransformer.server.transformationelements.mappings;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.decoding.Decoder;
import de.elrelia.kba.om.datatransformer.server.decoding.DecoderFactory;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.FormatException;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.IFormatter;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Die Mappingklasse erstellt aus dem Wert einer Eigenschaft von einem <i>IHierarchicalDataModel&lt;T&gt;</i> und aus Attribut-Parametern (siehe unten)
 * ein Element, welches unter dem uebergebenen Quellknoten eingefuegt wird.<br/>
 * <br/>
 * &lt;mapping name="idLesbareAuftLogicalResource" sourceAttrName="TRUNK_NAME" targetName="vrt" /&gt;<br/>
 * <br/>
 * Dies generiert ein Element der Form &lt;vrt&gt;ngn&lt;/vrt&gt; als Unterelement des &lt;tansformationsAuftr&gt;-Knotens.<br/>
 * <br/>
 * <b>Wenn eine hier ausgegebene Property <em>fehlt (null) oder leer ('')</em> dann ist Element (bzw. Attribute) <em>ebenfalls nicht</em> vorhanden.
 * Es entsteht also auch <em>kein</em> Element (Attribute).</b><br/>
 * <br/>
 * <br/>
 * <b>attribute</b><br/>
 * <br/>
 * <i>targetName:</i> Mit dem Wert des Attributes wird der Name des PARAMETER-Unterelementes gesetzt.<br/>
 * <i>sourceAttrName:</i> Der Wert dieses Attributes ist der Name/Pfad des Attributes, das als Zuweiser fuert den Wert der Eigenschaft dient.<br/>
 * <i>defaultValue:</i> Der Wert, der als Wert der Eigenschaft gesetzt wird, wenn <i>sourceAttrName</i> keinen Wert zurueckliefert.
 * Mit diesem kann ein statischer Standardwert gesetzt werden.
 * <i>staticValue:</i> Der Wert, der als Wert der Eigenschaft gesetzt wird. Dies wird NICHT aus dem InputData-Objekt ausgelesen, sondern direkt uebernommen.
 * Dieser Wert kann z.B. mit dem {@link DataBufferWriter} befuellt werden.<br/>
 * <i>formatter:</i> Der Wert des Attributes ist die Referenz auf eine {@link IFormatter}-Konstante.
 * Damit kann das Attribute belibeig Formatiert werden.<br/>
 * <i>decoding:</i> Wert ist die Referenz auf eine {@link Decoder}-Konstante.
 * Damit kann das Attribute ueber belibeige {@link Decoder} decodiert werden.
 * <br/>
 *
 */
public class BaseMapping extends AbstractTransformationElement {
	/**
	 * Holds either ELEMENT_NODE or ATTRIBUTE_NODE, as the constructor enforces. Subclasses may
	 * change it while attributes are processed.
	 */
	protected short outputNodeType;
	/**
	 * Holds TEXT_NODE or CDATA_SECTION_NODE, and is only used when the output is an element.
	 */
	protected short outputValueNodeType;
	/**
	 * Both are optional. When null, the value passes through format and decode unchanged.
	 */
	private IFormatter formatter; 
	private Decoder decoder;


	/**
	 * Standard-Konstruktor, der ein Element-Node und als Unterelement ein <em>Text-Node</em> erzeugt mit dem
	 * Wert der Eigenschaft.
	 */
	public BaseMapping() {
		// Produces element output with a text child.
		this(Node.ELEMENT_NODE);
	}
	
	/**
	 * Dieser Konstruktor erzeugt in Abhaengigkeit von <i>outputNodeType</i> ein entsprechenden Knotentyp. 
	 * Wenn es ein ELEMENT_NODE aller Art ist, dann ein Untelement mit <em>Text-Node</em> mit dem Wert der Eigenschaft.
	 * 
	 * @param outputNodeType Der Knotentyp, welcher als Ausgabe-Knoten folgt
	 * @throws IllegalArgumentException Wenn <i>outputNodeType</i> weder ELEMENT_NODE noch ATTRIBUTE_NODE ist.
	 */
	public BaseMapping(short outputNodeType) {
		this(outputNodeType, Node.TEXT_NODE);
	}
	
	/**
	 * Dieser Konstruktor erzeugt in Abhaengigkeit von <i>outputNodeType</i> ein entsprechenden Knotentyp. 
	 * & entweder ein <em>Text-Node</em> oder <em>CDATA-Node<em>.
	 * 
	 * @param outputNodeType Der Knotentyp, welcher als Ausgabe-Knoten folgt
	 * @param outputValueNodeType der Knotentyp des Kindknotens. (dies ist nur bei <i>outputNodeType == ELEMENT_NODE relevant)
	 * @throws IllegalArgumentException Wenn <i>outputNodeType</i> weder ELEMENT_NODE noch ATTRIBUTE_NODE ist.<br/>
	 */
	public BaseMapping(short outputNodeType, short outputValueNodeType) {
		// Other node types are rejected up front, because generateTargetNodes only handles these
		// two cases.
		if (outputNodeType != Node.ELEMENT_NODE && outputNodeType != Node.ATTRIBUTE_NODE) {
			throw new IllegalArgumentException("Only ELEMENT_NODE AND ATTRIBUTE_NODE is allowed for outputNodeType.");
		}
		if (outputValueNodeType != Node.TEXT_NODE && outputValueNodeType != Node.CDATA_SECTION_NODE) {
			throw new IllegalArgumentException("Only TEXT_NODE AND CDATA_SECTION_NODE is allowed for outputValueNodeType.");
		}
		this.outputNodeType = outputNodeType;
		this.outputValueNodeType = outputValueNodeType;
	}
	
	

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#processChildElement(org.w3c.dom.Element, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider, de.elrelia.kba.om.datatransformer.server.TransformationDescription)
	 */
	@Override
	protected void processChildElement(Element xmlElement, AbstractTransformationProvider transformationProvider, 
			TransformationDescription transformationDescription) throws TransformationDescriptionInitialisationException {
	}
	
	/**
	 * Interne Methode der Transformationsklassen, welche die Formatierung des uebergebenen Parameters 
	 * anhand des Formatter-Parameters durchfuehrt.
	 * 
	 * @param inputValue Der String, welcher unter gewissen Bedingungen die Formatierung durchlaufen soll.
	 * @return <i>inputValue</i>, wenn kein Fromatierer in den Konfigurations-Attributen angegeben wurde.<br/>
	 * 		   Anderenfalls wird der zurueckgeliefert Wert des Formatters uebernommen.
	 * @throws FormatException Wenn waehrend der Formatierung ein Fehler auftritt.
	 */
	protected String format(String inputValue) throws FormatException {
		if (formatter != null) {
			return formatter.format(inputValue);
		}
		return inputValue;
	}
	
	/**
	 * Decodiert den uebergebenen Wert mit dem konfigurierten {@link Decoder}.
	 * 
	 * @param inputValue Der zu decodierende Wert.
	 * @return <i>inputValue</i>, wenn kein Decoder konfiguriert ist, sonst den decodierten Wert.
	 */
	protected String decode(String inputValue) {
		if (decoder != null) {
			return decoder.decode(inputValue);
		}
		return inputValue;
	}

	/**
	 * Diese Methode ermittelt je nach Attributs-Konfiguration den (Anfangs-)Wert des mappings. 
	 * Der Wert kann hierbei <b>auch null sein</b>.
	 * 
	 * Wenn Sie hier einen definierten / statischen Wert zurueckgeliefert haben wollen, 
	 * ueberladen bzw. ueberschreiben Sie hier einfach nur diese Methode.
	 * 
	 * @param inputData Das Model mit den notwendigen Daten fuer die Transformation.
	 * @return Den ermittelten Wert der Eigenschaft (logische Quelle)
	 * @throws TransformationException Wenn waehrend der Ermittlung des Wertes ein Fehler auftritt.
	 */
	protected String retrieveValue(IHierarchicalDataModel<?> inputData) throws TransformationException {
		// Null is a valid result. For attribute output it means nothing is written.
		String value = null;
		
		String sourceAttrName = getSourceAttributeName();
		// sourceAttrName takes precedence. staticValue is only read when no source name is
		// configured, and defaultValue only applies when one is configured.
		if (sourceAttrName != null) {
			value = inputData.getNodeValue(sourceAttrName);
			// An empty or null model value falls back to defaultValue. Without a default, the
			// empty or null value is returned as it is.
			if (value == null || value.length() == 0) {
				String defaultValue = getDefaultValue();
				if (defaultValue != null) {
					value = defaultValue;
				}
			}
		} else {
			// ohne sourceAttrName wird der statische Wert verwendet
			value = getStaticValue();
		}
		return value;
	}
	
	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#renderOutput(org.w3c.dom.Node, de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel)
	 */
	@Override
	public void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData) throws TransformationException {
		// The order matters: the formatter sees the raw value and the decoder sees the formatted
		// one. Both are called even for a null value.
		String value = retrieveValue(inputData);
		value = format(value);
		value = decode(value);
		generateTargetNodes(currentOutputNode, value, inputData);
	}
	
	/**
	 * Mit der Templatemethode koennen Sie die Art und Weise des <i>generatens</i> von Zielknoten
	 * durch eigene Logik ersetzen/erweitern. Defaultmaessig wird der hier uebergebene <i>value</i> als <em>Unterelement/Attribut</em>
	 * (siehe Konstruktor) dem <i>currentOutputNode</i> uebergeben.
	 * Dieser Methode kann dazu benutzt werden z.B. iterative Attribute zu erzeugen.
	 * 
	 * @param currentOutputNode Der Knoten auf dem gearbeitet wird.
	 * @param value Der Wert/(Text)Inhalt, der als Element/Attribute eingetragen werden soll.
	 * Wenn Element: der Untelement-Name wir durch <i>targetName</i> gesetzt
	 * @param inputData Das Model mit den notwendigen Daten fuer die Transformation.
	 * @throws TransformationException 
	 */
	protected void generateTargetNodes(Node currentOutputNode, String value, IHierarchicalDataModel<?> inputData) throws TransformationException {
		// May be null when targetName is missing or blank.
		String targetNodeName = getTargetName();
		if (outputNodeType == Node.ELEMENT_NODE) {
			createAndAppendElement(currentOutputNode, targetNodeName, value, outputValueNodeType);
		} else {
			// An attribute can only be set on an element, so any other type of current node is
			// refused here.
			XMLUtil.assertNodeType(currentOutputNode, Node.ELEMENT_NODE);
			// Null or empty values add no attribute, matching the rule in the class comment.
			if (value != null && value.length() > 0) {
				((Element)currentOutputNode).setAttribute(targetNodeName, value);
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#processAttribute(java.lang.String, java.lang.String, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider)
	 */
	@Override
	protected void processAttribute(String attributeName, String attributeValue, 
	AbstractTransformationProvider transformationProvider) throws TransformationDescriptionInitialisationException {
		if (BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_FORMATTER.equals(attributeName)) {
			// The formatter is created once while the description is loaded and is then reused for
			// every transformation.
			formatter = transformationProvider.createFormatter(attributeValue);
		} else if (BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_DECODING.equals(attributeName)) {
			// The decoding value is first looked up as a named constant of the description. If
			// there is no such constant, the text itself is used as the decoder pattern.
			String decodingPattern = transformationDescription.getConstantByName(attributeValue);
			if (decodingPattern == null) {
				decodingPattern = attributeValue;
			}
			decoder = DecoderFactory.getInstance().getDecoder(decodingPattern);
		} else {
			super.processAttribute(attributeName, attributeValue, transformationProvider);
		}
	}
	
	
	/**
	 * Diese Methode liesst die Eigenschaft <i>sourceAttrName</i> aus und liefert diese zurueck.
	 * @return Den Wert des Atributes oder (null) wenn es nicht vorhanden ist.
	 */
	protected String getSourceAttributeName() {
		// As in the getters below, a whitespace-only value counts as absent, but a non-blank value
		// is returned untrimmed.
		String tmp = attributes.get(BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_SOURCEATTRIBUTENAME);
		if (tmp != null && tmp.trim().length() > 0) {
			return tmp;
		}
		return null;
	}
	
	/**
	 * Diese Methode liesst die Eigenschaft <i>defaultValue</i> aus und liefert diese zurueck.
	 * @return Den Wert des Atributes oder (null) wenn es nicht vorhanden ist.
	 */
	protected String getDefaultValue() {
		String tmp = attributes.get(BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_DEFAULTVALUE);
		// A blank defaultValue is treated as absent, so it cannot force blank output.
		if (tmp != null && tmp.trim().length() > 0) {
			return tmp;
		}
		return null;
	}
	
	/**
	 * Diese Methode liesst die Eigenschaft <i>staticValue</i> aus und liefert diese zurueck.
	 * @return Den Wert des Atributes oder (null) wenn es nicht vorhanden ist.
	 */
	protected String getStaticValue() {
		String tmp = attributes.get(BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_STATICVALUE);
		// A blank staticValue becomes null, so retrieveValue returns null and nothing is written
		// for attribute output.
		if (tmp != null && tmp.trim().length() > 0) {
			return tmp;
		}
		return null;
	}
	
	/**
	 * Diese Methode liesst die Eigenschaft <i>targetName</i> aus und liefert diese zurueck.
	 * @return Den Wert des Atributes.
	 */
	protected String getTargetName() {
		String tmp = attributes.get(BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_TARGETNAME);
		if (tmp != null && tmp.trim().length() > 0) {
			return tmp;
		}
		return null;
	}
}
