package de.elrelia.kba.om.datatransformer.server.transformationelements.mappings;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * Diese Mapping Klasse bietet eine Moeglichkeit das Element/Attribute <i>targetName</i> mit dem aktuellen Datum und Zeit zu befuellen.<br/>
 * <b>Angaben von <i>defaultValue</i>, <i>sourceAttrName</i> und <i>staticValue</i> werden hier ignoriert (nur <i>targetName</i> ist relevant).</b><br/>
 * <br/>
 * &lt;mapping name="now" targetName="created" /&gt;
 * <br/>
 * z.B. &lt;created&gt;2007-08-29T16:01:45&lt;/created&gt;<br/>
 * 
 * 
 * <br/>
 * <b>attribute (basierend auf {@link BaseMapping})</b><br/>
 * <br/>
 * <i>targetName:</i> Mit dem Wert des Attributes wird der Name des PARAMETER-Unterelementes gesetzt.<br/>
 * <i>outputType:</i> Mit dem Wert ATTRIBUTE wird ein Attribute erzeugt, sonst ein Untelement mit dem Datum (Default).
 * <i>formatter:</i> Der Wert des Attributes ist die Referenz auf eine {@link IFormatter}-Konstante.
 * Damit kann das Attribute belibeig Formatiert werden.<br/>
 * <i>decoding:</i> Wert ist die Referenz auf eine {@link Decoder}-Konstante.
 * Damit kann das Attribute ueber belibeige {@link Decoder} decodiert werden.
 * <br/>
 *
 */
public class CurrentDateTimeMapping extends BaseMapping {
	
	/**
	 * Definition des xml-schema-date-Formats für yyyy-MM-ddTHH:mm:ss (Zeit lokal -- ohne TZ).
	 */
	public static final String DATETIME_XML_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Shared by all instances and threads. SimpleDateFormat is not thread-safe, so every use must
	 * lock it.
	 */
	public static final SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat(DATETIME_XML_FORMAT_STRING);

	
	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.mappings.BaseMapping#retrieveValue(de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel)
	 */
	@Override
	protected String retrieveValue(IHierarchicalDataModel<?> inputData) {
		// Ignores the input model as well as sourceAttrName, defaultValue and staticValue. The
		// time is taken in the JVM default time zone, which the pattern does not print. The result
		// is never empty, so the formatter and decoder always receive a value.
		synchronized (OUTPUT_DATE_FORMAT) {
			return OUTPUT_DATE_FORMAT.format(new Date());
		}
	}
	
	
	/*
	 * Setzt den Ausgabe-Knotentyp auf ATTRIBUTE_NODE, falls "outputType" = ATTRIBUTE ist, sonst auf ELEMENT_NODE.
	 */
	@Override
	protected void processAttribute(String attributeName, String attributeValue, 
	AbstractTransformationProvider transformationProvider)
	throws TransformationDescriptionInitialisationException {
		// Any value other than ATTRIBUTE, including an unknown one, selects element output.
		if (BaseTransformationSchemaConstants.CURRENTDATETIME_ATTRNAME_OUTPUTNODETYPE.equals(attributeName)) {
			if (BaseTransformationSchemaConstants.ENUM_OUTPUTNODETYPE_ATTRIBUTE.equals(attributeValue)) {
				// Attribute output requires the current output node to be an element, because
				// generateTargetNodes checks this.
				outputNodeType = Node.ATTRIBUTE_NODE;
			} else {
				outputNodeType = Node.ELEMENT_NODE;
			}
		} else {
			super.processAttribute(attributeName, attributeValue, transformationProvider);
		}
	}
}
