package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractDescriptionElement;

import org.w3c.dom.Element;

/**
 * Base class for all transformation-conditions. Provides methods to implement and all common logic for conditions.
 * 
 */
public abstract class AbstractTransformationCondition
		extends AbstractDescriptionElement
{

	/**
	 * Child elements are ignored by default. IsExisting rejects them, and CompositeCondition turns
	 * them into sub-conditions.
	 */
	public AbstractTransformationCondition()
	{
	}

	/**
	 * every Condition-specific transformation logic is located in here. Implementations should always make their
	 * decisions only by the given modelData-object and the Condition-properties itself (not static stuff).
	 * 
	 * @param <T>
	 *            the data-type of the model, the current position is located in
	 * @param inputData
	 *            the model-Object of the currently logged in page (could be a session-Object...)
	 * @return <tt>true</tt> if the current Condition is fulfilled, otherwise <tt>false</tt>.
	 */
	public abstract <T> boolean isConditionFulfilled( IHierarchicalDataModel<T> inputData );

	/**
	 * For Condition-Elements, child elements are ignored by default (conditions only work with attributes) - if
	 * you're extending this class and need child elements, override this method.
	 * 
	 */
	@Override
	protected void processChildElement( Element xmlElement,
																			AbstractTransformationProvider transformationProvider,
																			TransformationDescription transformationDescriptionParameter )
			throws TransformationDescriptionInitialisationException
	{
	}

	/**
	 * Convenience Method, retrieving the attribute 'ABSTRACTTRANSFORMATIONCONDITION_ATTRNAME_SOURCEATTRNAME' from
	 * <tt>attributes</tt>.
	 * 
	 * @return the sourceAttrName of this mapping, <tt>null</tt> if there is none.
	 */
	protected String getSourceAttributeName()
	{
		// Returns null when the attribute is absent; IsExisting passes that value on to the model
		// without a check.
		return attributes.get( BaseTransformationSchemaConstants.ABSTRACTTRANSFORMATIONCONDITION_ATTRNAME_SOURCEATTRNAME );
	}

}
