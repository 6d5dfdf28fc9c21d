package de.elrelia.kba.om.datatransformer.server.transformationelements.mappings;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Diese Klasse bietet eine parametrisierte Inkrement- und Dekrementfunktion fuer den internen Datapuffer.<br/>
 * Der Inhalt von keyValue muss vorher initialisiert werden (z.B. mit function="init").
 * <br/>
 * 
 * &lt;counter keyValue="product_counterValue" function="init" functionParam="5"/&gt;<br/>
 * &lt;counter keyValue="product_counterValue" function="decrement" functionParam="3"/&gt;<br/>
 * &lt;counter keyValue="product_counterValue" function="increment" functionParam="1"/&gt;
 * <br/>
 * 
 * <b>attribute</b><br/>
 * <br/>
 * <i>keyValue:</i> Wert, unter welche der Zaehlerwert im Datapuffer abgelegt wird<br/>
 * <i>function:</i> init, inkrement oder decrement ist erlaubt<br/>
 * <i>functionParam:</i> Wert der um den aktuellen Zaehlerwert dekrementiert resp. inkrementiert werden soll<br/>
 *
 */
public class DataBufferCounter extends AbstractTransformationElement {

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#processChildElement(org.w3c.dom.Element, de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider,
	 * de.elrelia.kba.om.datatransformer.server.TransformationDescription)
	 */
	@Override
	protected void processChildElement(Element xmlElement, AbstractTransformationProvider transformationProvider, 
	TransformationDescription transformationDescription) throws TransformationDescriptionInitialisationException {
	}

	/* (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement#renderOutput(org.w3c.dom.Node, de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel)
	 */
	@Override
	public void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData) throws TransformationException {
	}

	/**
	 * Getting value from DataBuffer and add value of attribute functionParam 
	 * Setting value of attribute functionParam to DataBuffer with attribute keyValue as key
	 * Nur <b>ein</b> Zahlenwert darf in das Feld stehen.
	 */
	@Override
	public <T> void transform(Node currentOutputNode, IHierarchicalDataModel<T> inputData) throws TransformationException {
		// Overrides transform without calling super, so this element only changes the data buffer
		// and writes nothing to the output tree.
		String key = attributes.get(BaseTransformationSchemaConstants.DATABUFFERCOUNTER_ATTRNAME_KEYVALUENAME);
		String function = attributes.get(BaseTransformationSchemaConstants.DATABUFFERCOUNTER_ATTRNAME_FUNCTION);
		String functionParam = attributes.get(BaseTransformationSchemaConstants.DATABUFFERCOUNTER_ATTRNAME_FUNCTIONPARAM);
		
		// Example: init 5, then decrement 3, then increment 1 leaves "3" in the buffer. Values are
		// stored as decimal strings so that the next call can parse them.
		if(BaseTransformationSchemaConstants.DATABUFFERCOUNTER_FUNCTION_INIT.equals(function)) {
			// Without functionParam the counter starts at 0. A non-numeric param throws
			// NumberFormatException without wrapping.
			int initValue = functionParam != null ? Integer.parseInt(functionParam) : 0;
			inputData.setDataBufferEntry(key, Integer.toString(initValue));
		} else {
			int currentValue = 0;
			try {
				// A missing entry, a non-numeric string and a non-String object all end up in the
				// TransformationException below.
				currentValue = Integer.parseInt((String)inputData.getDataBufferEntry(key));
			} catch(Throwable th) {
				throw new TransformationException("Can't ertrieve the current counter-value. function=" + function 
						+ " key=" + key + " currentValue=" + inputData.getDataBufferEntry(key), th);
			}
			// Without functionParam the step is 1.
			int functionParamAsInt = functionParam != null ? Integer.parseInt(functionParam) : 1;
			// Any function other than init or increment decrements, including a missing function.
			if(BaseTransformationSchemaConstants.DATABUFFERCOUNTER_FUNCTION_INCREMENT.equals(function)) {
				currentValue += functionParamAsInt;
			} else {
				currentValue -= functionParamAsInt;
			}
			// int arithmetic wraps on overflow without any error. For example, Integer.MAX_VALUE
			// plus 1 is stored as Integer.MIN_VALUE.
			inputData.setDataBufferEntry(key, Integer.toString(currentValue));
		}
		
	}

}
