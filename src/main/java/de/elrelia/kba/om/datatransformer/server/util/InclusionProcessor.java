package de.elrelia.kba.om.datatransformer.server.util;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class reads a master document and processes all include-statements.
 * Include instruction (<Include>-statement) must be of one the forms:
 * <OL>
 * <LI> &lt;Include fileID="identifier" fileName="relative path from master document"&gt;
 * <LI> &lt;Include fileIDRef="identifier" partIDRef="part-identifier"&gt;
 * </OL>
 * The first form defines a file to be loaded. The second form references a
 * previously loaded file by its identifier defined in a former include
 * statement of type 1 and a specific part of that file (partIDRef).
 * The content of the referenced part is inserted at the include position.
 * A part referencing statement refers to an element of the form
 * &lt;Part id="part-identifier" &gt;...content...&lt;/Part&gt;
 * which must be defined within the root-element of the include file.
 * 
 */
public class InclusionProcessor {

	/**
	 * InclusionProcessor keeps its loaded include documents across process calls. A file id
	 * defined in one call is still known in the next.
	 */
	private final Logger log = Logger.getLogger(InclusionProcessor.class);
	
	/**
	 * Loaded include documents, referenced by their identifiers.
	 */
	private Map<String, Document> includeDocuments = new HashMap<String, Document>();
	
	/**
	 * Filenames of the loaded include documents, referenced by their identifiers.
	 */
	private Map<String, String> includeDocumentFilenames = new HashMap<String, String>();

	
	/**
	 * Load include file to documents map. Include files are identified by
	 * their id contained in the include statement.
	 * @param importFileId id assigned to the include file.
	 * @param fileName filename of the include file to be loaded
	 * @param masterUrl url of the masterdocument used to determine the real
	 * file location 
	 * @throws TransformationDescriptionInitialisationException if the include file can't be loaded
	 */
	private void loadIncludeFile(String importFileId, String fileName, URL masterUrl) throws TransformationDescriptionInitialisationException {
		String includeFileURI;
		// The first definition of a file id wins. A later include with the same id is only logged,
		// and its element is still removed by process.
		if (includeDocuments.get(importFileId) != null) {
			log.error("An include file \"" + includeDocumentFilenames.get(importFileId) + "\" " +
					"is already defined for id=" + importFileId + "!\n" +
					"Repeated definition with include file " +
					fileName + " is ignored.");
			return;
		}
		// create uri
		includeFileURI = getIncludeFileUri(masterUrl, fileName);
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
		
			// Any failure while setting up the parser or parsing, including an unsupported
			// feature, is rethrown as an initialisation exception naming the file.
			Document doc = builder.parse(new InputSource(includeFileURI));
			// Both maps are filled only after a successful parse, so they always share the same
			// keys.
			includeDocuments.put(importFileId, doc);
			includeDocumentFilenames.put(importFileId, fileName);
			
			log.debug("Include file \"" + includeFileURI + "\" loaded with id=\"" + importFileId + "\".");
		} catch (Exception e) {
			throw new TransformationDescriptionInitialisationException("Could not load include file \"" + fileName + "\"", e);
		}

	}

	/**
	 * Get the fileURI - relative to masterUrl
	 * @param masterUrl associated with masterdocument
	 * @param includeFilename file to be loaded
	 * @return url of specified include file
	 */
	private String getIncludeFileUri(URL masterUrl, String includeFilename) {
		try {
			// Without a master URL the filename is used as given. Otherwise it is resolved
			// relative to the master, for example "file:/a/b/master.xml" with "inc/x.xml" gives
			// "file:/a/b/inc/x.xml".
			if (masterUrl == null) return includeFilename;
			URL includeFileUrl = new URL(masterUrl, includeFilename);
			return includeFileUrl.toExternalForm();
		} catch (Exception e) {
			log.error("Could not create URL for include file \"" + includeFilename + "\"", e);
			// A filename that cannot be combined with the master URL is passed on unchanged, and
			// the parse step decides whether it loads.
			return includeFilename;
		}
		
	}

	/**
	 * Read master document and process all Include-statements.
	 * @param masterDocument
	 * @throws TransformationDescriptionInitialisationException 
	 */
	public void process( Document masterDocument ) throws TransformationDescriptionInitialisationException {
		URL masterUrl;
		try {
			// A document without a URI, or with one that is not a valid URL, leaves masterUrl
			// null. Include filenames are then used as given.
			masterUrl = new URL(masterDocument.getDocumentURI());
		} catch (Exception e1) {
			log.error("Could not create URL from document: \"" + masterDocument.getDocumentURI() + "\"");
			masterUrl = null;
		}
		log.debug("Processing master file \"" + masterUrl + "\"");

		// getElementsByTagNameNS returns a live list. Include elements inside newly inserted parts
		// are found and processed too.
		NodeList includeElements = 
			masterDocument.getElementsByTagNameNS(BaseTransformationSchemaConstants.BASETRANSFORMATION_SCHEMA_NAMESPACE, BaseTransformationSchemaConstants.INCLUSION_INCLUDE_ELEMENTNAME);
		if (includeElements != null) {
			// The loop always takes item(0). Each branch must either remove the include element or
			// throw; otherwise the loop never ends.
			while (includeElements.getLength() > 0) {
				Element includeElement = (Element) includeElements.item(0);
				
				// read in attributes of include element
				String importFileId = includeElement.getAttribute(BaseTransformationSchemaConstants.INCLUSION_INCLUDE_FILEID_ATTRNAME);
				String importFilename = includeElement.getAttribute(BaseTransformationSchemaConstants.INCLUSION_INCLUDE_FILENAME_ATTRNAME);
				String includeFileIDRef = includeElement.getAttribute(BaseTransformationSchemaConstants.INCLUSION_INCLUDE_FILEIDREF_ATTRNAME); 
				String includePartIDRef = includeElement.getAttribute(BaseTransformationSchemaConstants.INCLUSION_INCLUDE_PARTIDREF_ATTRNAME);
								
				// check validity of attribute combination (read comment above)
				if (!isNullOrEmpty(importFileId) && isNullOrEmpty(includeFileIDRef)) {
					// case 1: new include file
					if (isNullOrEmpty(importFilename)) {
						throw new TransformationDescriptionInitialisationException("No import file defined for " +
								"import instruction \"" + importFileId  + "\" - ignored.");
					}
					loadIncludeFile(importFileId, importFilename, masterUrl);
					// Removing the defining include element shrinks the live list, which advances
					// the loop.
					includeElement.getParentNode().removeChild(includeElement);
				} else if (isNullOrEmpty(importFileId) && !isNullOrEmpty(includeFileIDRef)) {
					// case 2: copy document defined by preceeding file definition
					Document includeDocument = includeDocuments.get(includeFileIDRef);
					if (includeDocument == null) {
						throw new TransformationDescriptionInitialisationException("Referenced import file with " +
								"id=\"" + includeFileIDRef + "\" was not yet defined.");
					}
					// get dictionary of parts of includeDocument
					Map<String, Element> includeParts = getParts(includeDocument, includeDocumentFilenames.get(includeFileIDRef)); 
					Node partElement = includeParts.get(includePartIDRef);
					
					if (partElement == null) {
						throw new TransformationDescriptionInitialisationException("Referenced section " +
								"part=\"" + includePartIDRef + "\" in include file ref=\"" + includeFileIDRef + 
								"\" does not exist - nothing included.");
					}
					
					// Replacing the include element with the END comment removes it from the live
					// list, which advances the loop.
					replaceElement(masterDocument, includeElement, includeFileIDRef, includeDocumentFilenames.get(includeFileIDRef), includePartIDRef, partElement);
					

				} else {
					// illegal definition
					throw new TransformationDescriptionInitialisationException("incorrect include instruction: " +
							elementToString(includeElement));
				}
			}
		}
	}

	/**
	 * replaceElement inserts a copy of partElement's children before the include element, between
	 * a START comment and an END comment.
	 */
	private void replaceElement(Document masterDocument, Element includeElement,
			String includeFileIDRef, String includeFilename, String includePartIDRef,
			Node partElement) {
		// replace include element by children of partElement
		Element parent = (Element) includeElement.getParentNode();
		// copy all children of partElement to masterDocument
		NodeList fragmentToBeInclude = partElement.getChildNodes();
		if (fragmentToBeInclude != null && fragmentToBeInclude.getLength() > 0) {
			Node copiedNode;
			
			// Assign elements are read from the include element before it is replaced, and vanish
			// with it.
			Map<String, String> variableAssignments = getVariableAssignments( includeElement );
			// The START comment is written only when the part has children. The END comment always
			// replaces the include element.
			parent.insertBefore(masterDocument.createComment(" START including part \"" + includePartIDRef + 
					"\" from \"" + includeFileIDRef + "\"[" + includeFilename + "] "), includeElement);
			for (int i = 0; i < fragmentToBeInclude.getLength(); i++) {
				Node fragment = fragmentToBeInclude.item(i);
				// The part is deep-cloned before adoption. The include document itself stays
				// unchanged, so the same part can be included many times with different
				// assignments.
				copiedNode = masterDocument.adoptNode(fragment.cloneNode(true));
				// Only element nodes get variable replacement. Text, comments and other nodes are
				// copied verbatim.
				if (copiedNode.getNodeType() == Node.ELEMENT_NODE) {
					// process all nodes recursively to replace 
					// variable placeholders by their specific content
					resolveVariables(copiedNode, variableAssignments);
				}
				parent.insertBefore(copiedNode, includeElement);
			}
		}
		parent.replaceChild(masterDocument.createComment(" END  including part \"" + includePartIDRef + 
				"\" "), includeElement);
	}

	
	/*
	 * RULE FOR VARIABLE RESOLUTION:
	 *   Variables in the content of an include are marked by opening- & closing-tag.
	 *   All attributes of all contained instructions are processed.
	 *   
	 *   The variables are recognized by consisting two PERCENT-signs.
	 */
	/**
	 * Process all attributes of the given node and its descendants.
	 * The attribute values are adapted.
	 *   
	 * @param node - to be processed
	 * @param variableAssignments - part specific assignments of variable names to content.
	 */
	private void resolveVariables( Node node, Map<String, String> variableAssignments ) {
		Node attrNode;
		String attributeValue;
		
		try {
			// get all ATTRIBUTES
			NodeList matchingAttributes = XPathAPI.selectNodeList(node, ".//@*");
			if (matchingAttributes != null) {
				for (int i = 0; i < matchingAttributes.getLength(); i++) {
					attrNode = matchingAttributes.item(i);
					attributeValue = attrNode.getNodeValue();
					attrNode.setNodeValue(resolveVariables(attributeValue, variableAssignments));
				}
			}
		} catch (TransformerException e) {
			log.error("XPath error during variable replacement.", e);
		}
	}

	/**
	 * Process the content of an attribute value. Variables are marked by
	 * the tag defined in the constant fields.
	 * @param valuePattern string value to be adapted
	 * @param variableAssignments assignments of variable names to content
	 * @return the value with all variables replaced
	 */
	private String resolveVariables(String valuePattern, Map<String, String> variableAssignments) {
		String attributeValue = valuePattern;
		final String OPEN_TAG = "%";
		final String CLOSING_TAG = "%";
				
		int indexOpenTag, indexClosingTag, indexSearch = 0;
		String variableName, variableValue;
		boolean changed = false;
		
		while((indexOpenTag = attributeValue.indexOf(OPEN_TAG, indexSearch)) >= 0) {
			indexClosingTag = attributeValue.indexOf(CLOSING_TAG, indexOpenTag + OPEN_TAG.length());
			// From an unpaired percent sign onward the value is left as it is, and the search
			// stops there.
			if (indexClosingTag < 0) break; // a single percent sign is no variable
			variableName = attributeValue.substring(indexOpenTag + OPEN_TAG.length(), indexClosingTag);
			variableValue = variableAssignments.get(variableName);
			if (variableValue == null) {
				log.info("Variable \"" + variableName + "\" not defined in variables assignment " + variableAssignments);
				// An unassigned variable is replaced by visible marker text instead of failing.
				// This marker text is not searched again.
				variableValue = "-- VARIABLE '" + variableName + "' NOT ASSIGNED --";
			}
			attributeValue = (indexOpenTag > 0 ? attributeValue.substring(0, indexOpenTag) : "" )
							+ variableValue
							+ attributeValue.substring(indexClosingTag + CLOSING_TAG.length());
			// the inserted value is not searched for variables again
			indexSearch = indexOpenTag + variableValue.length();
			changed = true;
		}
		
		if (changed ) {
			log.debug("Variable replacement: \"" + valuePattern + "\" => \"" + attributeValue + "\"");
		}
		return attributeValue;
	}

	/**
	 * Inspect <Include>-element for content and generate the assignments
	 * specified with <Assign...>-tag.
	 * @param includeElement element to be evaluated
	 * @return map of variable assignments. The map can be empty but not null.
	 */
	private Map<String, String> getVariableAssignments(Element includeElement) {
		// get all instructions conforming to :Assign - element
		NodeList assignments = includeElement.getElementsByTagNameNS(BaseTransformationSchemaConstants.BASETRANSFORMATION_SCHEMA_NAMESPACE,
					BaseTransformationSchemaConstants.INCLUSION_ASSIGN_ELEMENTNAME);
		// Assign elements are collected at any depth below the include element. A repeated
		// variable name keeps the last value.
		if (assignments == null || assignments.getLength() <=0) return Collections.emptyMap();
		
		Map<String, String> variableAssignments = new HashMap<String, String>();
		String variableName, value;
		for (int i = 0; i < assignments.getLength(); i++) {
			Element assignment = (Element) assignments.item(i);
			variableName = assignment.getAttribute(BaseTransformationSchemaConstants.INCLUSION_ASSIGN_VARIABLE_ATTRNAME);
			value = assignment.getAttribute(BaseTransformationSchemaConstants.INCLUSION_ASSIGN_VALUE_ATTRNAME);
			variableAssignments.put(variableName, value);
		}
		return variableAssignments;
	}

	/**
	 * Simple print representation of an XML element without any attached
	 * content. The element is printed with or without attributes.
	 * @param e element to be printed
	 * @return string representation with tag and attributes.
	 */
	private String elementToString(Element e) {
		if (e == null) return null;
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(e.getNodeName());
		NamedNodeMap attributes = e.getAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attr = attributes.item(i);
				sb.append(" ");
				sb.append(attr.getNodeName()).append("=\"");
				sb.append(attr.getNodeValue()).append("\"");
			}
		}
		sb.append("/>");
		return sb.toString();
	}
	
	/**
	 * Get root element and identify possible includable parts within it
	 * @param includeDocument document to be evaluated
	 * @param includeFilename filename of the include document, used for logging
	 * @return a dictionary of parts assigned to their identification-name.
	 * The dictionary may be empty but not null.
	 */
	private Map<String, Element> getParts(Document includeDocument, String includeFilename) {
		Element rootElement = includeDocument.getDocumentElement();
		// An include document whose root has no children has no parts, so any part reference to it
		// fails in process.
		if (rootElement == null || !rootElement.hasChildNodes() ) return Collections.emptyMap(); // nothing to return

		// Parts are looked up in the inclusion namespace at any depth below the root, not only as
		// direct children.
		NodeList partNodes = rootElement.getElementsByTagNameNS(BaseTransformationSchemaConstants.INCLUSION_SCHEMA_NAMESPACE,
				BaseTransformationSchemaConstants.INCLUSION_FILE_PART_ELEMENTNAME);
		if (partNodes == null || partNodes.getLength() == 0) {
			return Collections.emptyMap();
		}
		
		// assemble each include part into a container object
		Map<String, Element> includeParts = new HashMap<String, Element>();
		// read in contained parts and evaluate unique identifiers
		for (int i = 0; i < partNodes.getLength(); i++) {
			Element part = (Element) partNodes.item(i);
			// read in part
			String partID = part.getAttribute(BaseTransformationSchemaConstants.INCLUSION_FILE_PARTID_ATTRNAME);
			// The first part with a given id wins. Later duplicates are logged and ignored.
			if (includeParts.containsKey(partID)) {
				log.error("Include part \"" + partID + "\" in \"" + includeFilename + 
						"\" is already defined - further definition is ignored.");
			} else {
				includeParts.put(partID, part);
			}
		}
		return includeParts;
	}
	public static boolean isNullOrEmpty(String value) {
		if (value == null) return true;
		if (value.length() == 0) return true;
		
		return false;
	}
	
}
