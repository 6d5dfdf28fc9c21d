package de.elrelia.kba.om.datatransformer.server.transformationelements.templates;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractDescriptionElement;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement;
import de.elrelia.kba.om.datatransformer.server.transformationelements.conditions.AbstractTransformationCondition;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * BaseTransformationTemplate reads the transformation directives from a
 * TransformationDescription.
 */
public class BaseTransformationTemplate extends AbstractTransformationElement {

	/**
	 * contains a list of all child directives
	 * {@link AbstractTransformationElement}
	 */
	protected List<AbstractTransformationElement> nestedTransformationElements = new ArrayList<AbstractTransformationElement>();

	/**
	 * List of Transformation
	 * {@link AbstractTransformationCondition}
	 */
	protected List<AbstractTransformationCondition> conditions = new ArrayList<AbstractTransformationCondition>();

	/**
	 * We start a transformation from here Conditions are at first evaluated
	 * with super conditions (from super-element) an only on success local
	 * conditions are evaluated. sourceWorkingPath: For every source node , if
	 * set: "" single execution with no recursion
	 */
	@Override
	public <T> void transform(Node currentOutputNode, IHierarchicalDataModel<T> inputData) throws TransformationException {

		// A non-empty working path means one pass per matching source node. A null or empty path
		// means a single pass against the current context.
		T[] sourceNodes = null;
		String sourceWorkingPath = getSourceWorkingPath();
		if (sourceWorkingPath != null && sourceWorkingPath.length() > 0) {
			// Get a list of nodes depending on the current source Working Path.
			sourceNodes = inputData.getNodes(sourceWorkingPath);
			// A null node array renders nothing at all. The single-pass branch is not used as a
			// fallback.
			if (sourceNodes != null) {
				T oldSourceContext = inputData.getContextNode();
				for (T currentContextNode : sourceNodes) {
					// For each source node evaluate the conditions and
					// render the output
					inputData.setContextNode(currentContextNode);
					// Conditions are evaluated with the context node already switched. Paths
					// inside conditions are therefore relative to each source node.
					if (checkConditions(inputData)) {
						renderOutput(currentOutputNode, inputData);
					}
				}
				// The caller's context node is put back after the loop, so sibling elements are
				// unaffected by the iteration.
				inputData.setContextNode(oldSourceContext);
			}
		} else {
			if (checkConditions(inputData)) {
				renderOutput(currentOutputNode, inputData);
			}
		}
	}

	@Override
	public void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData) throws TransformationException {
		// Base template output is produced first, then this template's own children, all into the
		// same output node. A base template's own sourceWorkingPath is not applied here; its
		// children run against the current context.
		BaseTransformationTemplate baseTemplate = getBaseTemplate();
		if (baseTemplate != null) {
			baseTemplate.renderOutput(currentOutputNode, inputData);
		}
		for (AbstractTransformationElement currentTransformationElement : nestedTransformationElements) {
			currentTransformationElement.transform(currentOutputNode, inputData);
		}
	}

	/**
	 * @param inputData
	 *            the inputstructure in {@link IHierarchicalDataModel}
	 * @return true if the described conditions are fulfilled by performing the
	 *         current template on the current source data in
	 *         {@link IHierarchicalDataModel}
	 * @throws TransformationException
	 */
	public boolean checkConditions(IHierarchicalDataModel<?> inputData) throws TransformationException {
		// Conditions of the whole extends chain are checked from the top base down. The first
		// failing condition stops evaluation. A template with no conditions and no base passes.
		BaseTransformationTemplate baseTemplate = getBaseTemplate();
		// If a base-template is referenced, the whole inheritance chain
		// references has to be checked, whether all conditions are
		// fulfilled
		if (baseTemplate != null && !baseTemplate.checkConditions(inputData)) {
			return false;
		}
		// Conditions are evaluated in the order they appeared in the description.
		for (AbstractTransformationCondition currentCondition : conditions) {
			if (!currentCondition.isConditionFulfilled(inputData)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return baseTemplate if the current template extends another one.
	 * @throws TransformationException
	 */
	protected BaseTransformationTemplate getBaseTemplate() throws TransformationException {
		// The extends name is resolved on every call rather than once at initialisation. An
		// unknown name therefore surfaces as a TransformationException only when the template is
		// used.
		String baseTemplateName = attributes.get(BaseTransformationSchemaConstants.ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_EXTENDS);
		// A whitespace-only extends value counts as no base template.
		if (baseTemplateName != null && baseTemplateName.trim().length() > 0) {
			BaseTransformationTemplate baseTemplate = transformationDescription.getBaseTemplateByID(baseTemplateName);
			if (baseTemplate == null) {
				throw new TransformationException("No Template found for name: '" + baseTemplateName + "' in transformationDescription");
			}
			return baseTemplate;
		}
		return null;
	}

	@Override
	protected void processChildElement(Element xmlElement, AbstractTransformationProvider transformationProvider, TransformationDescription transformationDescription)
			throws TransformationDescriptionInitialisationException {
		String elementName = xmlElement.getNodeName();
		// handle Conditions
		if (BaseTransformationSchemaConstants.ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_TEMPLATECONDITIONS.equals(elementName)) {
			List<Element> allConditionElements = XMLUtil.getChildElements(xmlElement);
			if (allConditionElements != null) {
				for (Element currentConditionElement : allConditionElements) {
					AbstractDescriptionElement abstractDescriptionElement = transformationProvider.createRepositoryElement(currentConditionElement);
					if (!(abstractDescriptionElement instanceof AbstractTransformationCondition)) {
						throw new TransformationDescriptionInitialisationException("Within <" + BaseTransformationSchemaConstants.ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_TEMPLATECONDITIONS + ">-bracket only Conditions are allowed.");
					}
					abstractDescriptionElement.init(currentConditionElement, transformationProvider, transformationDescription);
					conditions.add((AbstractTransformationCondition) abstractDescriptionElement);
				}
			}
		} else {
			// not Conditions but child Transformations
			AbstractDescriptionElement abstractDescriptionElement = transformationProvider.createRepositoryElement(xmlElement);
			// A condition placed directly under the template is rejected. Conditions are only
			// picked up from inside the conditions element.
			if (abstractDescriptionElement instanceof AbstractTransformationCondition) {
				throw new TransformationDescriptionInitialisationException("Conditions must appear within <" + BaseTransformationSchemaConstants.ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_TEMPLATECONDITIONS + ">-bracket.");
			}
			abstractDescriptionElement.init(xmlElement, transformationProvider, transformationDescription);
			nestedTransformationElements.add((AbstractTransformationElement) abstractDescriptionElement);
		}
	}

	protected String getSourceWorkingPath() {
		return attributes.get(BaseTransformationSchemaConstants.ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_SOURCEWORKINGPATH);
	}

}
