/*
 * Groups sub-conditions read from its child XML elements into an ordered list that subclasses such
 * as AndComposite combine. For each child, the provider creates a description element, which is
 * initialised with the same provider and description before it is stored, so nested composites are
 * built depth-first during the parent's init.
 */
package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractDescriptionElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Abstract representation of a composite condition.
 * 
 * 
 */
public abstract class CompositeCondition
		extends AbstractTransformationCondition
{
	/**
	 * list of all sub-conditions of the composite.
	 */
	protected List<AbstractTransformationCondition>	conditions	= new ArrayList<AbstractTransformationCondition>();

	/**
	 * For CompositeCondition-Elements, this Method creates the correct conditions and adds them to the <tt>conditions</tt>.
	 * 
	 */
	@Override
	protected void processChildElement( Element xmlElement, AbstractTransformationProvider transformationProvider, TransformationDescription transformationDescription )
			throws TransformationDescriptionInitialisationException
	{
		// The inherited method is empty, so this call does not change the result.
		super.processChildElement( xmlElement, transformationProvider, transformationDescription );

		// The provider chooses the element class from the child XML element; init then processes
		// that child's own attributes and children, and it throws if the element was already
		// initialised.
		AbstractDescriptionElement currentConditionElement = transformationProvider.createRepositoryElement( xmlElement );
		currentConditionElement.init( xmlElement, transformationProvider, transformationDescription );

		// A provider result that is not a condition fails this cast with a ClassCastException;
		// list order follows document order, which is the order AndComposite evaluates and
		// short-circuits in.
		conditions.add( (AbstractTransformationCondition) currentConditionElement );
	}

}
