package de.elrelia.kba.om.datatransformer.server.transformationelements.mappings;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractDescriptionElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ElementMapping maps the value retrieved from the
 * {@link IHierarchicalDataModel} from a path configured by sourceWorkingPath and
 * sourceRelativePath to an XML node.
 *
 * The basic XML element is an Element-XML element. It can contain a CDATA
 * element if the attribute outputValueType=CDATA is defined.
 *
 * If nested Mappings exist they will be added as Attributes to the Element
 * defined by OutputPath.
 */
public class ElementMapping extends BaseMapping {

	/**
	 * Mappings of Attributes
	 */
	protected List<AttributeMapping> nestedAttributeMappings = new ArrayList<AttributeMapping>();

	/**
	 * Both node-type constants are handed to BaseMapping unchanged; a CDATA outputValueNodeType
	 * attribute can later replace the second one.
	 */
	public ElementMapping() {
		super(Node.ELEMENT_NODE, Node.TEXT_NODE);
	}

	/**
	 * The output-value node type attribute is consumed here and never reaches super. Any value
	 * other than CDATA leaves outputValueNodeType as it was.
	 */
	@Override
	protected void processAttribute(String attributeName, String attributeValue, AbstractTransformationProvider transformationProvider)
			throws TransformationDescriptionInitialisationException {
		if (BaseTransformationSchemaConstants.ELEMENTMAPPING_ATTRNAME_OUTPUTVALUENODETYPE.equals(attributeName)) {
			if (BaseTransformationSchemaConstants.ENUM_OUTPUTVALUENODETYPE_CDATA.equals(attributeValue)) {
				// set node type to Node.CDATA_SECTION_NODE when creating an
				// XML Element
				outputValueNodeType = Node.CDATA_SECTION_NODE;
			}
		} else {
			super.processAttribute(attributeName, attributeValue, transformationProvider);
		}
	}

	@Override
	protected void processChildElement(Element xmlElement, AbstractTransformationProvider transformationProvider, TransformationDescription transformationDescription)
			throws TransformationDescriptionInitialisationException {
		// The child is initialised before its type is checked. An init failure in a child is
		// therefore reported ahead of the "not allowed" error.
		AbstractDescriptionElement abstractDescriptionElement = transformationProvider.createRepositoryElement(xmlElement);
		abstractDescriptionElement.init(xmlElement, transformationProvider, transformationDescription);

		// Only AttributeMapping is accepted as a child. They are kept in document order, which is
		// the order they render in.
		if (abstractDescriptionElement instanceof AttributeMapping) {
			nestedAttributeMappings.add((AttributeMapping) abstractDescriptionElement);
		} else {
			throw new TransformationDescriptionInitialisationException("Element '" + abstractDescriptionElement.getElementName() + "' is not allowed as child-element of "
					+ BaseTransformationSchemaConstants.ELEMENTMAPPING_NAME + ".");
		}
	}

	/**
	 * Create and append the target element and render the nested attribute
	 * mappings into it.
	 */
	@Override
	protected void generateTargetNodes(Node currentOutputNode, String value, IHierarchicalDataModel<?> inputData) throws TransformationException {
		// The nested attribute mappings are given the new element and the same inputData. Their
		// source paths therefore resolve against the context this element was rendered from.
		Element newElement = createAndAppendElement(currentOutputNode, getTargetName(), value, outputValueNodeType);
		for (AttributeMapping attributeMapping : nestedAttributeMappings) {
			attributeMapping.renderOutput(newElement, inputData);
		}
	}

	/**
	 * renderOutput - Generate value depending on data stored in
	 * {@link IHierarchicalDataModel}
	 * 
	 * @param currentOutputNode
	 *            the output tree's current Node (e.g. the
	 *            element-node, attribute-node or similar). Depending on the
	 *            configuration the ElementMapping will append a new element or
	 *            attribute to the current output element, set its value,...
	 * @param inputData
	 *            the inputstructure in
	 *            {@link IHierarchicalDataModel}
	 */
	@Override
	public void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData) throws TransformationException {
		// The order is retrieve, then format, then decode. Reordering changes which form of the
		// value each step sees.
		String value = retrieveValue(inputData);
		value = format(value);
		value = decode(value);

		// A null value skips the element and all its attribute mappings. An empty string still
		// produces an element.
		if (value != null) {
			generateTargetNodes(currentOutputNode, value, inputData);
		}
	}

}
