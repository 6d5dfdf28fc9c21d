package de.elrelia.kba.om.datatransformer.server.transformationelements;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.TransformationDescription;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Superclass for all elements of the Transformation-Description model. Base behavior is to process the repository
 * description-XML-Elements to create transformation description-Objects. This objects then in return provide the actual
 * transformation-Logic.
 * 
 */
public abstract class AbstractDescriptionElement
{

	/** Attributes of the specific XML-description-element */
	protected HashMap<String, String>		attributes				= new HashMap<String, String>();

	/**
	 * the transformation description this element belongs to.
	 */
	protected TransformationDescription		transformationDescription;

	/**
	 * Set only at the very end of init(), after validate() has passed, so an init that throws
	 * leaves the element unmarked.
	 */
	private boolean							alreadyInitialised		= false;


	/**
	 * initializes the Repository-Element-object by providing the relevant XML-Repository-Element. Be sure, the
	 * initialisation is done exactly once, otherwise an TransformationDescriptionInitializationException is thrown!
	 * 
	 * @param xmlElement
	 *            The repository-XML-Element to load this transformation-object from. Must not be null!
	 * @param transformationProvider
	 *            The current transformation-instance (for handling know transformation mappings-types of the
	 *            transformation-description).
	 * @param transformationDescriptionParameter
	 *            the current transformation description this template belongs to.
	 * @throws TransformationDescriptionInitialisationException
	 *             if
	 *             <ul>
	 *             <li>this element is already initialised</li>
	 *             <li>the parameter 'xmlElement' is null</li>
	 *             <li>if a child-element(tag) is not supported for this tag in the transformation-description</li>
	 *             <li>a Mapping-Type (element-name) is unknown.</li> 
	 *             <li>an unknown attribute is used on the current element</li>
	 *             <li>an unknown element-Type (child-element(tag)) for the Mapping-element is found in the
	 *             description.</li>
	 *             <li>more...</li>
	 *             </ul>
	 */
	public final synchronized void init( Element xmlElement,
																	AbstractTransformationProvider transformationProvider,
																	TransformationDescription transformationDescriptionParameter )
			throws TransformationDescriptionInitialisationException
	{
		// A second init would add the attributes and children of another XML element to the state
		// already built.
		if (alreadyInitialised)
		{
			throw new TransformationDescriptionInitialisationException("This transformation Element is already initialised.");
		}
		
		if (xmlElement == null)
		{
			throw new TransformationDescriptionInitialisationException("parameter 'xmlElement' must not be null.");
		}
		
		this.transformationDescription = transformationDescriptionParameter;
		
		// init attributes
		NamedNodeMap allAttributes = xmlElement.getAttributes();
		
		// All attributes are processed before any child element, so subclasses can rely on
		// attribute state inside processChildElement.
		for (int i = 0; i < allAttributes.getLength(); i++)
		{
			Node attribute = allAttributes.item(i);
			
			String attributeName = attribute.getNodeName();
			String attributeValue = attribute.getNodeValue();

			// Subclasses may consume an attribute here without storing it, as Comparator does with
			// its type attribute.
			processAttribute(attributeName, attributeValue, transformationProvider);
		}
		
		// process all children
		List<Element> childElements = XMLUtil.getChildElements( xmlElement );

		// A null list is treated like an element without children.
		if( childElements != null )
		{
			for (Element currentChildElement : childElements)
			{
				// Children are handled in document order, and subclasses that collect them keep
				// that order.
				processChildElement( currentChildElement, transformationProvider, transformationDescriptionParameter );
			}
		}

		//validate content
		validate();

		alreadyInitialised = true;
	}

	/**
	 * Process attribute-internal at init time (everything that is known at initialization-time is allowed in here)
	 * 
	 * @param attributeName
	 *            the attribute-Name
	 * @param attributeValue
	 *            the attribute-Value to process
	 * @param transformationProvider
	 *            Mapping-Provider (for easy create Objects by the provided mapping-elementName).
	 * @throws TransformationDescriptionInitialisationException
	 *             if processing of the attribute-Value needed knowledge not available at init-time.
	 */
	protected void processAttribute( String attributeName,
																	String attributeValue,
																	AbstractTransformationProvider transformationProvider )
			throws TransformationDescriptionInitialisationException
	{
		// attribute values are stored as they are, without any checks
		attributes.put( attributeName, attributeValue );
	}

	/**
	 * process View-specific child-elements. The parameters are needed for subclasses, which are able to creating
	 * sub-templates and/or mappings
	 * 
	 * @param xmlElement
	 *            the child-XML-element for that we should do something (creating a sub-view, sub-transformation, ...)
	 * @param transformationProvider
	 *            Mapping-Provider (for easy create Objects by the provided mapping-elementName).
	 * @param transformationDescriptionParameter
	 *            the current transformation description this element belongs to.
	 * @throws TransformationDescriptionInitialisationException
	 *             if for the current Element the child-Elements are invalid or not supported.
	 */
	protected abstract void processChildElement(Element xmlElement,
																							AbstractTransformationProvider transformationProvider,
																							TransformationDescription transformationDescriptionParameter)
			throws TransformationDescriptionInitialisationException;

	/**
	 * Validation of things done in the processAttribute- and childElement-method. Intended to catch/prevent semantic errors or invalid state/mixure of state for this element. 
	 * @throws TransformationDescriptionInitialisationException
	 */
	protected void validate()
			throws TransformationDescriptionInitialisationException 
	{
	}

	/**
	 * returns the name of the current element.
	 */
	public String getElementName()
	{
		// Simple class name, used in error messages; an anonymous subclass yields an empty string.
		return this.getClass().getSimpleName();
	}

}
