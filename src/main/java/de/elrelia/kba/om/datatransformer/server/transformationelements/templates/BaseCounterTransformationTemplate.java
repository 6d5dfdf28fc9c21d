package de.elrelia.kba.om.datatransformer.server.transformationelements.templates;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.transformationelements.AbstractTransformationElement;

import org.w3c.dom.Node;

/**
 * BaseCounterTransformationTemplate works like a BaseTransformationTemplate
 * but passes a running counter of the rendered source nodes to renderOutput.
 */
public class BaseCounterTransformationTemplate extends BaseTransformationTemplate {

	/**
	 * This transformation calls criteria and {@link #renderOutput(Node currentOutputNode, IHierarchicalDataModel inputData)}
	 * 
	 * Overrides {@link #transform(Node, IHierarchicalDataModel)} from {@link BaseTransformationTemplate}
	 * 
	 * We start a transformation from here Conditions are at first evaluated
	 * with super conditions (from super-element) an only on success local
	 * conditions are evaluated. sourceWorkingPath: For every source node , if
	 * set: "" single execution with no recursion
	 */
	@Override
	public <T> void transform(Node currentOutputNode, IHierarchicalDataModel<T> inputData) throws TransformationException {

		// This mirrors BaseTransformationTemplate.transform, except that matching source nodes get
		// a running counter.
		T[] sourceNodes = null;
		String sourceWorkingPath = getSourceWorkingPath();
		if (sourceWorkingPath != null && sourceWorkingPath.length() > 0) {
			// Get a list of nodes depending on the current source Working Path.
			sourceNodes = inputData.getNodes(sourceWorkingPath);
			if (sourceNodes != null) {
				T oldSourceContext = inputData.getContextNode();
				// The counter advances only for nodes whose conditions pass. With three source
				// nodes where the second fails, output is rendered with 0 and 1.
				int counter = 0;
				for (T currentContextNode : sourceNodes) {
					// For each source node evaluate the conditions and
					// render the output with the current counter

					inputData.setContextNode(currentContextNode);
					if (checkConditions(inputData)) {
						renderOutput(currentOutputNode, inputData, counter++);
					}
				}
				// Restores the caller's context node so that later siblings see the same context
				// as before this loop.
				inputData.setContextNode(oldSourceContext);
			}
		} else {
			// Without a working path the template runs once against the current context, through
			// the two-argument renderOutput with no counter.
			if (checkConditions(inputData)) {
				renderOutput(currentOutputNode, inputData);
			}
		}
	}

	/**
	 * Final so that subclasses customise counter-aware output only through the three-argument
	 * overload.
	 */
	@Override
	public final void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData) throws TransformationException {
		super.renderOutput(currentOutputNode, inputData);
	}

	public void renderOutput(Node currentOutputNode, IHierarchicalDataModel<?> inputData, int counter) throws TransformationException {
		BaseTransformationTemplate baseTemplate = getBaseTemplate();
		if (baseTemplate != null) {
			// A counter-aware base template gets the same counter. A plain base template is
			// rendered without it.
			if (baseTemplate instanceof BaseCounterTransformationTemplate) {
				((BaseCounterTransformationTemplate) baseTemplate).renderOutput(currentOutputNode, inputData, counter);
			} else {
				baseTemplate.renderOutput(currentOutputNode, inputData);
			}
		}
		// Nested elements are transformed without the counter. Only this template and its
		// counter-aware base chain see it.
		for (AbstractTransformationElement currentTransformationElement : nestedTransformationElements) {
			currentTransformationElement.transform(currentOutputNode, inputData);
		}
	}
}
