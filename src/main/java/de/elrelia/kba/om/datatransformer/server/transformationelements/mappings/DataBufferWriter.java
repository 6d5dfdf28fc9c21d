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
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.IFormatter;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Diese Mappingklasse erstellt eine Eintrag im DataBuffer des TransformationData Objektes anhand
 * der *entweder* im Template selber uebergebenen Position (staticVAlue) *oder* anhand der uebergebenen Werte/Daten im InputModel (analog zum {@link BaseMapping}).<br/>
 * <br/>
 * 
 * Den Zuweisungswert ermittelt dieses Element wie die BaseMapping Klasse: <i>nicht</i> mit Hilfsinhalten wie z.B. prefix, suffix, defaultValue, ...<br/>
 * Dieses Element dient dem Zwischenspeichern von Daten im DataBuffer.<br/>
 * <br/>
 * Das XML-Element zur Abbildung dieses Tranformations-Elements sieht folgendermassen aus:<br/>
 * <br/>
 * &lt;bufferWriter keyValue="bumsi" staticValue="Logisch ist das". <br/>
 * sourceAttrName="ASS_META_GROUPS" decoding="splitAndShorten" &gt; <br/>
 * <br/>
 * <b>attribute</b><br/>
 * <br/>
 * <i>keyValue:</i> (Pflicht) Wert, unter welche der Wert im Datapuffer abgelegt werden soll.<br/>
 * <i>sourceAttrName:</i> Export der Zuweisung (analog zur {@link BaseMapping}).<br/>
 * <i>staticValue:</i> Wert der i.d.R. nicht im InputModel enthalten ist und direkt uebergeben wird.</br>
 * Er wird nur verwendet wenn kein <i>sourceAttrName</i> uebergeben worde bzw. hat daher eine nachgeordnete Bdeutung.<br/>
 * Ausdruecke der Form ${key} werden dabei durch den DataBuffer-Eintrag <i>key</i> ersetzt.<br/>
 * <i>decoding:</i> (optional) Der Wert ist Referenz (Id) auf eine {@link Decoder}-Konstante.<br/>
 * Damit kann das Attribute ueber belibeige {@link Decoder} decodiert werden.<br/>
 * <i>formatter:</i> (optional) Der Wert des Attributes ist die Referenz auf eine {@link IFormatter}-Konstante.<br/>
 * <b>Hinweis:</b> die Reihenfolge  formatter => decoder ist von Bedeutung.<br/>
 *
 */
public class DataBufferWriter extends AbstractTransformationElement {
	
	/**
	 * Their lengths are used to strip the brackets from a match, so they must agree with the
	 * pattern below.
	 */
	private static final String INNER_EXPRESSION_OPEN_BRACKET = "${";
	private static final String INNER_EXPRESSION_CLOSE_BRACKET = "}";
	
	/**
	 * Matches only innermost expressions: "${", then characters other than $, { and }, then "}".
	 * In "${a${b}}" only "${b}" matches at first, so nested keys are resolved over several passes.
	 */
	private static final Pattern INNER_EXPRESSION_PATTERN = Pattern.compile("\\$\\{[^\\Q${\\E\\}]*\\}");
	
	/**
	 * Both are optional. The formatter runs before the decoder.
	 */
	private Decoder decoder;
	private IFormatter formatter;

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#renderOutput(org.w3c.dom.Node, de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel)
	 */
	@Override
	public void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData) throws TransformationException {
		
	}
	
	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#processChildElement(org.w3c.dom.Element, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider, de.elrelia.kba.om.datatransformer.server.TransformationDescription)
	 */
	@Override
	protected void processChildElement(Element xmlElement, AbstractTransformationProvider transformationProvider, 
			TransformationDescription transformationDescription) throws TransformationDescriptionInitialisationException {
	}
	
	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#processAttribute(java.lang.String, java.lang.String, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider)
	 */
	@Override
	protected void processAttribute(String attributeName, String attributeValue, 
	AbstractTransformationProvider transformationProvider) throws TransformationDescriptionInitialisationException {
		// Uses the same lookup as BaseMapping: a named constant of the description, otherwise the
		// value itself as the pattern.
		if (BaseTransformationSchemaConstants.DATABUFFERWRITER_ATTRNAME_DECODING.equals(attributeName)) {
			String decodingPattern = transformationDescription.getConstantByName(attributeValue);
			if (decodingPattern == null) {
				decodingPattern = attributeValue;
			}
			decoder = DecoderFactory.getInstance().getDecoder(decodingPattern);
		} else if (BaseTransformationSchemaConstants.DATABUFFERWRITER_ATTRNAME_FORMATTER.equals(attributeName)) {
			formatter = transformationProvider.createFormatter(attributeValue);
		} else {
			super.processAttribute(attributeName, attributeValue, transformationProvider);
		}
	}

	@Override
	public <T> void transform(Node currentOutputNode, IHierarchicalDataModel<T> inputData) throws TransformationException {
		String bufferData = null;
		String keyValue = attributes.get(BaseTransformationSchemaConstants.DATABUFFERWRITER_ATTRNAME_KEYVALUENAME);
		// Without a usable keyValue the element does nothing at all.
		if (keyValue == null || keyValue.trim().equals("")) {
			return;
		}
		String sourceAttrName = attributes.get(BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_SOURCEATTRIBUTENAME);
		// A blank sourceAttrName counts as absent. Unlike BaseMapping, no defaultValue is applied,
		// and the model value is stored even when it is empty.
		if (sourceAttrName != null && ! sourceAttrName.trim().equals("")) {
			bufferData = inputData.getNodeValue(sourceAttrName);
		} else {
			bufferData = getStaticValue(inputData);
		}
		// Formatter first, then decoder, as the class comment requires. The result may be null and
		// is stored as it is.
		if (formatter != null) {
			bufferData = formatter.format(bufferData);
		}
		if (decoder != null) {
			bufferData = decoder.decode(bufferData);
		}
		inputData.setDataBufferEntry(keyValue, bufferData);
	}
	
	/**
	 * Diese Methode liesst die Eigenschaft <i>staticValue</i> aus und liefert diese zurueck.
	 * @return Den Wert des Atributes oder (null) wenn es nicht vorhanden ist.
	 */
	@SuppressWarnings("unchecked")
	protected String getStaticValue(IHierarchicalDataModel inputData) {
		// Unlike in BaseMapping, the raw attribute value is used here, so a blank staticValue is
		// kept rather than becoming null.
		return resolveInnerExpressions(attributes.get(BaseTransformationSchemaConstants.ABSTRACTMAPPING_ATTRNAME_STATICVALUE), inputData);
    }
	
	/**
	 * @param expression Value of the staticValue attribute
	 * @param inputData {@link IHierarchicalDataModel} whose data buffer resolves the inner expressions  
	 * @return Expression with every '${key}' replaced by the data buffer entry 'key' (or '' if absent),
	 *   repeated until no inner expression is left or a pass resolves no key that an earlier one did not
	 *   (an entry that refers back to itself stays unresolved).
	 */
	private String resolveInnerExpressions(String expression, @SuppressWarnings("rawtypes") IHierarchicalDataModel inputData) {
		// Without a staticValue there is nothing to resolve.
		if (expression == null) {
			return expression;
		}
		String resolvedExpression = expression;
		// Collects keys across all passes. The loop ends after a pass that finds no key outside
		// this set.
		Set<String> resolvedKeys = new HashSet<String>();
		int matchesCount;
		do {
			matchesCount = 0;
			// Skips the regex when no "${" is left.
			if (resolvedExpression.indexOf(INNER_EXPRESSION_OPEN_BRACKET) >= 0) {
				StringBuffer resultBuffer = new StringBuffer();
				Matcher matcher = INNER_EXPRESSION_PATTERN.matcher(resolvedExpression);
				while (matcher.find()) {
					String innerExpression = matcher.group().substring(
							INNER_EXPRESSION_OPEN_BRACKET.length(), 
							(matcher.group().length() - INNER_EXPRESSION_CLOSE_BRACKET.length()));
					// A missing entry is replaced by the empty string, and any other object by its
					// toString.
					Object innerResult = inputData.getDataBufferEntry(innerExpression);
					// quoteReplacement keeps $ and \ in buffer values literal. Otherwise
					// appendReplacement would treat them as group references or escapes.
					matcher.appendReplacement(resultBuffer, 
							Matcher.quoteReplacement(innerResult != null ? innerResult.toString() : ""));
					// A key already seen is still replaced in this pass but does not count. This
					// stops a self-reference from looping forever. Example: if entry k holds
					// "${k}", pass one counts k, and pass two replaces it again without counting
					// and stops, leaving "${k}". Example: "${a${b}}" with b = "x" and ax = "y"
					// becomes "${ax}", then "y", and the third pass stops.
					if (resolvedKeys.add(innerExpression)) {
						matchesCount++;
					}
				}
				// Keeps the text after the last match.
				matcher.appendTail(resultBuffer);
				resolvedExpression = resultBuffer.toString();
			}
		} while (matchesCount > 0);
		return resolvedExpression;
	}
}
