package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

/**
 * Diese Bedingung prueft logisch das ODER von den hiervon direkten Kind-Elementen.<br/>
 * Das bedeutet, dass die Bedingung dann erfuellt wird, wenn mindestens eine vorhandene Bedingung 
 * erfuellt ist. Wenn <b>keine</b> Kind-Elemente vorhanden sind, gilt die Bedingung auch als erfuellt.<br/>
 * <br/>
 * Das XML-Element zur Abbildung dieses Tranformations-Elements sieht folgendermassen aus:<br/>
 * <br/>
 * <pre>
 * &lt;cond name="or"&gt;
 * &lt;dynconst name="bedingung1" value="Aktivieren"&gt;
 * &lt;/cond&gt;
 * 
 * bedeutet: WENN irgendeine Bedingung 'wahr' ist <b>ODER</b> es keine gibt, DANN 'wahr'!
 * </pre>
 *
 */
public class OrComposite extends CompositeCondition {

	@Override
	public <T> boolean isConditionFulfilled(IHierarchicalDataModel<T> inputData) {
		// Stops at the first fulfilled child, so later children are not evaluated.
		for (AbstractTransformationCondition currentCondition : conditions) {
			if (currentCondition.isConditionFulfilled(inputData)) {
				return true;
			}
		}
		// Only reached when no child was fulfilled. An empty child list still counts as fulfilled,
		// as the class comment states.
		if (conditions.size() == 0) {
			return true;
		}
		
		return false;
	}
}
