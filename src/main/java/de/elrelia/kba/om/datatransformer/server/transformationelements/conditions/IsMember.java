package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Diese Bedingung prueft, ob ein bestimmter Wert vorhanden (<b>value</b>) ist, bzw. nicht vorhanden ist.<br/>
 * <br/>
 * Das XML-Element zur Abbildung dieses Tranformations-Elements sieht folgendermassen aus:<br/>
 * <br/>
 * &lt;cond name="isMember" value="tarif" sourceAttrName="PRODUKT"/&gt;<br/>
 * <br/>
 * <b>attribute</b><br/>
 * <br/>
 * <i>sourceAttrName:</i> Der Wert dieses Attributes ist der Name/Pfad des Attributes, dessen Werte wichtig ist.<br/>
 * <i>value:</i> Der Wert, der fuer <i>sourceAttrName</i> vorhanden, oder nicht vorhanden sein muss.<br/>
 *
 */
public class IsMember extends AbstractTransformationCondition {

	/**
	 * Set only from the "value" attribute. When it is null or empty, the check changes to "the
	 * attribute has no value at all".
	 */
	private String searchValue;
	
	/**
	 * A match is by String.equals against each node value, so case and surrounding blanks count.
	 */
	@Override
	public <T> boolean isConditionFulfilled(IHierarchicalDataModel<T> inputData) {
		List<String> valuesFromModel = inputData.getNodeValues(getSourceAttributeName());
		// With a search value the result is true only if some node value equals it exactly. No
		// values at all gives false.
		if (searchValue != null && searchValue.length() != 0) {
			// wenn es value waere, wuerde einfach nur geschaut, ob es irgendein
			// wert existiert, allerdings nicht zwingend <em>value</em>.
			// hier: suche gezielt den wert <em>searchValue</em> in der wertelsite!
			if (valuesFromModel == null || valuesFromModel.size() == 0) {
				return false;
			}
			return valuesFromModel.contains(searchValue);
		} else {
			// Without a search value, the attribute counts as absent if there is no list, an empty
			// list, or exactly one value that is empty or null.
			if (valuesFromModel == null || valuesFromModel.size() == 0) {
				return true;
			}
			if (valuesFromModel.size() == 1 
			&& ("".equals(valuesFromModel.get(0)) || valuesFromModel.get(0) == null)) {
				return true;
			}
			// Two or more values give false, even if every one of them is empty.
			return false;
		}
	}


	@Override
	protected void processAttribute(String attributeName, String attributeValue, 
	AbstractTransformationProvider transformationProvider) 
	throws TransformationDescriptionInitialisationException {
		// Only "value" is taken here. Every other attribute, such as sourceAttrName, is left to
		// the superclass.
		if (BaseTransformationSchemaConstants.ISMEMBER_ATTRNAME_VALUE.equals(attributeName)) {
			searchValue = attributeValue;
		} else {
			super.processAttribute(attributeName, attributeValue, transformationProvider);
		}
	}


	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#processChildElement(org.w3c.dom.Element, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider, de.elrelia.kba.om.datatransformer.server.TransformationDescription)
	 */
	@Override
	protected void processChildElement(Element xmlElement, 
	AbstractTransformationProvider transformationProvider, 
	TransformationDescription transformationDescription) throws TransformationDescriptionInitialisationException {
		// This condition is a leaf, so any nested element makes loading the description fail.
		throw new TransformationDescriptionInitialisationException("Condition-Element '" 
				+ getElementName() + "' must not have any child-Elements.");
	}
}
