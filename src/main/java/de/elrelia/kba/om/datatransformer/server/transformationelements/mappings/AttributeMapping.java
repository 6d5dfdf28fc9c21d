package de.elrelia.kba.om.datatransformer.server.transformationelements.mappings;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;

import org.w3c.dom.Node;

/**
 * Mit dieser Mappingklasse kann ein Aufbau eines Parameter-Elemntes erzeugt werden.<br/>
 * <br/>
 * &lt;mapping name="idLesbareAuftLogicalResource" sourceAttrName="TRUNK_NAME" targetName="festnetz" /&gt;
 * <br/>
 * Dies generiert ein Attribute der Form &lt;.. festnetz="ngn"&gt;.<br/>
 * <br/>
 * <b>Bitte bedenken Sie, dass das XML-Element alle nicht erlaubten Zeichen loescht. Wie z.B. Leerzeichen.</b><br/>
 * <br/>
 * <b>attribute: (basierend auf {@link BaseMapping})</b><br/>
 * <br/>
 * <i>targetName:</i> Mit dem Wert des Attributes wird der Name des PARAMETER-Unterelementes gesetzt.<br/>
 * <i>sourceAttrName:</i> Der Wert dieses Attributes ist der Name/Pfad des Attributes, das als Zuweiser fuert den Wert der Eigenschaft dient.<br/>
 * <i>defaultValue:</i> Der Wert, der als Wert der Eigenschaft gesetzt wird, wenn <i>sourceAttrName</i> keinen Wert zurueckliefert.
 * Mit diesem kann ein statischer Standardwert gesetzt werden.
 * <i>formatter:</i> Der Wert des Attributes ist die Referenz auf eine {@link IFormatter}-Konstante.
 * Damit kann das Attribute belibeig Formatiert werden.<br/>
 * <i>decoding:</i> Wert ist die Referenz auf eine {@link Decoder}-Konstante.
 * Damit kann das Attribute ueber belibeige {@link Decoder} decodiert werden.
 * <br/>
 * <br/>
 * <b>attribute (eigene)</b><br/>
 * 
 * <br/>
 * <i>prefix:</i> Wert ist ein String, der dem Wert der Eigenschaft <i>vorangestellt</i> wird.<br/>
 * <i>suffix:</i> Wert ist ein String, der dem Wert der Eigenschaft <i>angesangt</i> wird.<br/>
 *
 */
public class AttributeMapping extends BaseMapping {
	/**
	 * Both default to the empty string, so concat in retrieveValue always has an operand when
	 * prefix or suffix is not configured.
	 */
	private String prefix = "";
	private String suffix = "";
	
	/**
	 * Initialisiert eine Instanz, die einen neuen Parameter erzeugt.
	 */
	public AttributeMapping() {
		// Writes the value as an attribute of the current output node. The value node type chosen
		// by the superclass only matters for element output.
		super(Node.ATTRIBUTE_NODE);
	}
	
	
	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.BaseMapping#processAttribute(java.lang.String, java.lang.String, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider)
	 */
	@Override
	protected void processAttribute(String attributeName, String attributeValue, 
	AbstractTransformationProvider transformationProvider) throws TransformationDescriptionInitialisationException {
		// prefix and suffix are handled here and are not forwarded to the superclass.
		if (BaseTransformationSchemaConstants.ATTRIBUTEMAPPING_ATTRNAME_PREFIX.equals(attributeName)) {
			prefix = attributeValue;
		} else if (BaseTransformationSchemaConstants.ATTRIBUTEMAPPING_ATTRNAME_SUFFIX.equals(attributeName)) {
			suffix = attributeValue;
		} else {
			super.processAttribute(attributeName, attributeValue, transformationProvider);
		}
	}
	

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.BaseMapping#retrieveValue(de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel)
	 */
	@Override
	protected String retrieveValue(IHierarchicalDataModel<?> inputData) throws TransformationException {
		// Prefix and suffix are added only to a non-empty value, so a missing value still produces
		// no attribute. A defaultValue is wrapped as well. They are added before renderOutput
		// formats and decodes, so the formatter sees the whole string. Example: prefix "ID-",
		// value "42", suffix "-A" gives "ID-42-A".
		String value = super.retrieveValue(inputData);
		if (value != null && value.length() > 0) {
			return prefix.concat(value).concat(suffix);
		}
		return value;
	}
}
