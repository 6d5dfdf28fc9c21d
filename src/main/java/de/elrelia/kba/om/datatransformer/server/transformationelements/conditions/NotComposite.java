package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

/**
 * Diese Bedingung prueft logisch das NICHT von den hiervon direkten Kind-Elementen.<br/>
 * <br/>
 *
 */
public class NotComposite extends AndComposite {
	
	@Override
	public <T> boolean isConditionFulfilled(IHierarchicalDataModel<T> inputData) {
		// Inverts the AndComposite result over the same child conditions.
		return !super.isConditionFulfilled(inputData);
	}
}
