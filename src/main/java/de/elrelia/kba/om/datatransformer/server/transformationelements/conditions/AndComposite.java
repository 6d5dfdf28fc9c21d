package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

/**
 * Composite Condition returning true only if all subconditions are true.
 * 
 * 
 */
public class AndComposite
		extends CompositeCondition
{
	/**
	 * evaluates every condition and returns <code>true</code> if they are all true.
	 */
	@Override
	public <T> boolean isConditionFulfilled( IHierarchicalDataModel<T> inputData )
	{
		// Stops at the first unfulfilled condition, so later conditions are not evaluated. An
		// empty list yields true.
		for (AbstractTransformationCondition currentCondition : conditions)
		{
			if( !currentCondition.isConditionFulfilled( inputData ) )
				return false;
		}

		return true;
	}

}
