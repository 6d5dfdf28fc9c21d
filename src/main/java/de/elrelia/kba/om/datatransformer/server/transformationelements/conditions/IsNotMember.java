package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

/**
 * Diese Bedingung prueft, ob ein bestimmter Wert <i>nicht</i> vorhanden (<b>value</b>) ist. Das ist das Gegenteil von {@link IsMember}.<br/>
 * <br/>
 * Das XML-Element zur Abbildung dieses Tranformations-Elements sieht folgendermassen aus:<br/>
 * <br/>
 * &lt;cond name="isNotMember" value="tarif" sourceAttrName="PRODUKT"/&gt;<br/>
 * <br/>
 * <b>attribute</b><br/>
 * <br/>
 * <i>sourceAttrName:</i> Der Wert dieses Attributes ist der Name/Pfad des Attributes, dessen Werte wichtig ist.<br/>
 * <i>value:</i> Der Wert, der fuer <i>sourceAttrName</i> <i>nicht</i> vorhanden sein muss.<br/>
 *
 */
public class IsNotMember extends IsMember {
	
	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.IsMember#isConditionFulfilled(de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel)
	 */
	@Override
	public <T> boolean isConditionFulfilled(IHierarchicalDataModel<T> inputData) {
		// This is a plain inversion of IsMember. With a value set, it is true when no node value
		// equals it, including when there are no values. Without a value, it is true for two or
		// more values or one non-empty value.
		return !super.isConditionFulfilled(inputData);
	}
}
