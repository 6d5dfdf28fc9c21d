/*
 * Checks whether the input model holds any node at the path given by the condition's source
 * attribute. It accepts only attributes during init and fails on any child element.
 */
package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

import org.w3c.dom.Element;

/**
 * Condition fulfilled if at least one node exists at the source attribute path.
 * 
 */
public class IsExisting
		extends AbstractTransformationCondition
{

	@Override
	public <T> boolean isConditionFulfilled( IHierarchicalDataModel<T> inputData )
	{
		boolean result = false;
		
		// If the source attribute is absent, getSourceAttributeName returns null, and that null is
		// passed to the model unchecked.
		Object[] valueFromModel = inputData.getNodes( getSourceAttributeName() );
		// A null result and an empty array both count as not existing; one or more nodes makes the
		// condition true.
		if (valueFromModel != null && valueFromModel.length > 0)
		{
			result = true;
		}
		
		return result;
	}

	
	/**
	 * Overrides the inherited no-op, so a single child element makes the whole init fail.
	 */
	@Override
	protected void processChildElement( Element xmlElement, AbstractTransformationProvider transformationProvider,
	 TransformationDescription transformationDescription )
			throws TransformationDescriptionInitialisationException
	{
		// this condition works only with attributes, child elements are not allowed
		throw new TransformationDescriptionInitialisationException(
				"Condition-Element '" + getElementName() + "' must not have any child-Elements." );
	}

	
}
