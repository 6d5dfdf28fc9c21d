package de.elrelia.kba.om.datatransformer.server.transformationelements;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Superclass for all elements which should provide transformation logic in the Transformation-Description model.
 * 
 */
public abstract class AbstractTransformationElement
		extends AbstractDescriptionElement
{

	/**
	 * central transformation method. Delegates to {@link #renderOutput(Node, IHierarchicalDataModel)}.
	 * 
	 * @param <T>
	 *            the type of model-data, the currentInputNode is located in (valid only here).
	 * @param currentOutputNode
	 *            the current output node (root for the transformation).
	 * @param inputData
	 *            the current input model-data (can be any implementation of IHierarchicalDataModel).
	 * @throws TransformationException
	 */
	public <T> void transform( Node currentOutputNode, IHierarchicalDataModel<T> inputData )
			throws TransformationException
	{
		renderOutput(currentOutputNode, inputData);
	}

	/**
	 * Renders the output of this element into the given working node.
	 * 
	 * @param workingNode
	 * @param inputData
	 * @throws TransformationException
	 */
	public abstract void renderOutput( Node workingNode, IHierarchicalDataModel<?> inputData )
		throws TransformationException;
	
	/**
	 * Creates an Element (not text) with the given name and not setted text-content (appends the created Element to the
	 * targetNode), using the owner-document from the given targetNode.
	 * 
	 * @param targetNode
	 *            the node at that the new Element is appended (must have access to the document - dom-specification-thing)
	 * @param newElementName
	 *            the Name of the to create Element (mustn't be null or empty String).
	 * @return the newly created Element
	 * @throws TransformationException
	 *             if the child can't be appended
	 * @see #createAndAppendElement(Node, String, String, short)
	 */
	protected Element createAndAppendElement(	Node targetNode,
																						String newElementName )
			throws TransformationException
	{
		// With a null value the element gets no content, so the value type passed here has no
		// effect.
		return createAndAppendElement(targetNode, newElementName, null, Node.TEXT_NODE);
	}

	/**
	 * Creates an Element (not text) with the given name and text/CDATA-content (appends the created Element to the
	 * targetNode), using the owner-document from the given targetNode.
	 * 
	 * @param targetNode
	 *            the node at that the new Element is appended (must have access to the document - dom-specification-thing)
	 * @param newElementName
	 *            the Name of the to create Element (mustn't be null or empty String).
	 * @param newElementValue
	 *            The Value content (Text or CData) of the new Element
	 * @param typeForValue
	 *            the type (<code>Node.TEXT_NODE</code> or <code>Node.CDATA_SECTION_NODE</code>) of the Text-value-node
	 *            for this element-Node
	 * @return the newly created Element
	 * @throws TransformationException
	 *             if the child can't be appended
	 * @see #createElement(Node, String, String, short)
	 */
	protected Element createAndAppendElement(	Node targetNode,
																						String newElementName,
																						String newElementValue,
																						short typeForValue )
			throws TransformationException
	{
		// Created outside the try block, so a DOMException from createElement, for example for an
		// invalid element name, is not wrapped in a TransformationException.
		Element newElement = createElement(targetNode, newElementName, newElementValue, typeForValue);
		try
		{
			// A DOMException here, for instance when targetNode is a Document that already has a
			// root element, is rethrown as a TransformationException naming both nodes.
			targetNode.appendChild(newElement);
		}
		catch (DOMException domException)
		{
			throw new TransformationException("Can't append new child '" + newElementName + "' to '" + targetNode.getNodeName()
					+ "'", domException);
		}
		
		return newElement;
	}

	/**
	 * Creates an Element (not text) with the given name and without text/CDATA-content, using the owner-document from
	 * the given referenceNode.
	 * 
	 * @param referenceNode
	 *            a Reference Node (must have access to the document - dom-specification-thing)
	 * @param newElementName
	 *            the Name of the to create Element (mustn't be null or empty String).
	 * @return the newly created Element
	 * @throws TransformationException
	 * @see #createElement(Node, String, String, short)
	 */
	protected Element createElement(	Node referenceNode,
																String newElementName )
			throws TransformationException
	{
		return createElement(referenceNode, newElementName, null, Node.TEXT_NODE);
	}

	/**
	 * Creates an Element (not text) with the given name and text/CDATA-content, using the owner-document from the given
	 * referenceNode.
	 * 
	 * @param referenceNode
	 *            a Reference Node (must have access to the document - dom-specification-thing)
	 * @param newElementName
	 *            the Name of the to create Element (mustn't be null or empty String).
	 * @param newElementValue
	 *            The Value content (Text or CData) of the new Element
	 * @param typeForValue
	 *            the type (<code>Node.TEXT_NODE</code> or <code>Node.CDATA_SECTION_NODE</code>) of the Text-value-node
	 *            for this element-Node
	 * @return the newly created Element
	 * @throws IllegalArgumentException
	 *             if referenceNode is null or newElementName is null or empty
	 */
	protected Element createElement(	Node referenceNode,
																String newElementName,
																String newElementValue,
																short typeForValue )
	{
		if (referenceNode == null)
		{
			throw new IllegalArgumentException("referenceNode must not be null. It's needed to retrieve the entire document.");
		}

		if (newElementName == null || newElementName.length() == 0)
		{
			throw new IllegalArgumentException("targetNode must not be null or empty string.");
		}

		Document doc = null;
		// A Document node has no owner document, because getOwnerDocument() returns null for it,
		// so it is used directly.
		if (referenceNode.getNodeType() == Node.DOCUMENT_NODE)
		{
			doc = (Document) referenceNode;
		}
		else
		{
			doc = referenceNode.getOwnerDocument();
		}

		Element newElement = doc.createElement(newElementName);
		// A null or empty value adds no child node and leaves the element empty.
		if (newElementValue != null && newElementValue.length() > 0)
		{
			// Any type other than TEXT_NODE or CDATA_SECTION_NODE adds no content, without an
			// error.
			if (typeForValue == Node.TEXT_NODE)
			{
				newElement.appendChild(doc.createTextNode(newElementValue));

			}
			else if (typeForValue == Node.CDATA_SECTION_NODE)
			{
				// CDATA keeps characters such as '<' and '&' unescaped in the serialized output.
				newElement.appendChild(doc.createCDATASection(newElementValue));
			}
		}

		// The element is not attached here; callers must append it themselves.
		return newElement;
	}

}
