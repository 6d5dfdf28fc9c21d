package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

/**
 * Diese Bedingung prueft, ob dieses ein bestimmter Wert <i>nicht</i> vorhanden ist. Das ist das Gegenteil von {@link IsExisting}.<br/>
 * <br/>
 * Das XML-Element zur Abbildung dieses Tranformations-Elements sieht folgendermassen aus:<br/>
 * <br/>
 * &lt;cond name="isNotExisting" sourceAttrName="KUNDE"/&gt;<br/>
 * <br/>
 * <b>attribute</b><br/>
 * <br/>
 * <i>sourceAttrName:</i> Der Wert dieses Attributes ist der Name/Pfad des Attributes, dessen Werte wichtig ist.<br/>
 *
 */
public class IsNotExisting extends IsExisting {
	
	/**
	 * This is a plain inversion of IsExisting for the same input, so the two always give opposite
	 * results.
	 */
	@Override
	public <T> boolean isConditionFulfilled(IHierarchicalDataModel<T> inputData) {
		return !super.isConditionFulfilled(inputData);
	}
}
