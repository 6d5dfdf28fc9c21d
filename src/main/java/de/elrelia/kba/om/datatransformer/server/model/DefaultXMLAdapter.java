package de.elrelia.kba.om.datatransformer.server.model;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Die Klasse ist Wrapper fuer XML {@link Document} Klasse.<br>
 * Die Klasse ermoeglicht einfachere Zugriff auf XML-Elemente per XPath.
 * <p><b>Impelementation Details</b>:
 * <br>Die Klasse setzt die Methoden aus {@link IHierarchicalDataModel}, z.B.
 * {@link #getNodes(String)}, {@link #getNodeValue(String)}
 * und {@link #getNodeValues(String)}, in der XML-Welt um.
 * <p>
 * Pfade, die mit '/' (aber nicht mit '//') beginnen, werden relativ zum Root-Node ausgewertet,
 * alle anderen relativ zum Kontext-Node.<br>
 * Ausdruecke der Form ${...} innerhalb eines Pfades werden zuerst aufgeloest und durch ihren Wert ersetzt.
 * <p>
 * <b>Das Verhalten dieser Klasse kann durch sogenannte Data Buffer beeinflusst werden:</b><br>
 * Mit setDataBufferEntry(String,Object) wird ein Wert unter einem Key abgelegt.<br>
 * Diesen Wert erhaelt man dann beim Abfragen mit getNodeValue(String) bzw. getNodeValues(String),
 * wobei man den Pfad "#:key" nutzen muss.<br>
 * Der gesetzte Wert kann bei Bedarf mit removeDataBufferEntry(String) entfernt werden.
 * <p>
 * siehe {@link AbstractHierarchicalDataModel#setDataBufferEntry(String, Object)}.
 * <p>
 */
public class DefaultXMLAdapter extends AbstractHierarchicalDataModel<Node> 
{

	/** the Log4J Logger */
  private static final Logger LOGGER = Logger.getLogger(AbstractTransformationProvider.class);


	/**
	 * Root-Node des zugrundeliegenden XML-Dokuments
	 */
	private Node rootNode;

	/**
	 * No context node means rootNode as context node 
	 */
	private Node contextNode;
	
	/**
	 * Das erste Zeichen des Pfades gibt den Wurzel-Knoten als Start-Punkt an.<br/>
	 * (Das ist der Anfang eines Pfades, welches den Wurzel-Knoten einen Absolute Pfad darstellt)
	 */
	private static final String ABS_INDICATOR = "/";
	
	/**
	 * Pfade, die mit diesen 2 Zeichen beginnen, werden nicht relativ zum Root-Node, sondern
	 * relativ zum Kontext-Node ausgewertet.<br/>
	 */
	private static final String REL_INDICATOR = "//";
	
	/**
	 * Symbol fuer das Voransellen von Pfaden, welche auf Buffer zeigen
	 * @see #getNodeValue(String)
	 */
	private static final String BUFFERACCESS_MARKER = "#:"; 
	
	/**
	 * INNER_EXPRESSION_PATTERN only matches ${...} whose body has no '$', '{' or '}', so nested
	 * expressions resolve from the inside out, one level per pass. In ${a${b}} the first pass
	 * replaces ${b} and the next pass the outer expression.
	 */
	private static final String INNER_EXPRESSION_OPEN_BRACKET = "${";
  private static final String INNER_EXPRESSION_CLOSE_BRACKET = "}";	
  
  /** Findet innere Ausdruecke der Form ${...} ohne weitere Verschachtelung */
  private static final Pattern INNER_EXPRESSION_PATTERN = Pattern.compile("\\$\\{[^\\Q${\\E\\}]*\\}"); 

	/**
	 * Konstruktor des Wrappers, der den Root-Node als das Dokument-Element des uebergebenen Dokuments setzt.
	 * 
	 * @param document
	 */
	public DefaultXMLAdapter(Document document) {
		// Assertions
		if (document == null) 
		{
			throw new IllegalArgumentException("Parameter 'document' must not be null.");
		}
		
		// init
		this.rootNode = document.getDocumentElement();
	}
	
	/**
	 * Konstruktor des Wrappers, der den Root-Node als den uebergebenen Knoten setzt.
	 * 
	 * @param node
	 */
	public DefaultXMLAdapter(Node node) {
		// Assertions
		if (node == null)
		{
			throw new IllegalArgumentException("Parameter 'node' must not be null.");
		}
		
		// init
		this.rootNode = node;		
	}
	
	/**
	 * Return context node
	 * 
	 * @see IHierarchicalDataModel#getContextNode()
	 */
	public Node getContextNode() {
		// Without a context node, or after setContextNode(null), relative paths are evaluated
		// against the root node.
		return (contextNode != null) ? contextNode : rootNode;
	}
	
	/**
	 * Setzt einen neuen Kontext-Node.
	 * 
	 * @param contextNode
	 */
	public void setContextNode(Node contextNode) {
		this.contextNode = contextNode;
	}

	/**
	 * Liefert den Wert eines bestimmtten Values aus dem XML-Dokument zurueck (als String)<br>.
	 * <dl>
	 * <dt><b>Pre-Bedingungen:</b></dt>
	 * <dt>Der Parameter path darf nicht null oder leer sein.</dt>
	 * <p>
	 * 
	 * @see IHierarchicalDataModel#getNodeValue(String) 
	 * 
	 * @param path Ein String, der den XPfad auf das Dokumentelement enthaelt
	 * @return null, wenn kein Wert gefunden wurde, bei mehreren Knoten den Wert des ersten, ansonsten den Wert als String
	 */
	public String getNodeValue(String path) {

		// validate path
		validatePath(path);
		
		// nodeValue
		String nodeValue = null;
		// wenn path auf einen Buffer referenziert
		if (path.startsWith(BUFFERACCESS_MARKER)) {
			
			// '#:key' paths never reach XPath, and a buffered value comes back through its
			// toString.
			String bufferDataKey = path.substring(BUFFERACCESS_MARKER.length());
			Object bufferDataValue = getDataBufferEntry(bufferDataKey);			
			
			//Wenn Buffer nicht existiert, dann wird null geliefert.
			return (bufferDataValue != null) ? bufferDataValue.toString() : null;				
		}
						
		
		// The start node is chosen from the unresolved path, so a leading '/' that appears only
		// after resolving ${...} does not make the path absolute.
		Node contextNode = getRelevantNode(path);
		String resolvedXPathExpression = resolveXpathExpression(path);
		
		XObject xObject = null;
		try {
			xObject = XPathAPI.eval(contextNode, resolvedXPathExpression);
			if(xObject != null) {
				// String fuer die Zurueckgabe
				if (xObject instanceof XNodeSet) {
					// Only the first node of a node set counts, and an empty set gives null. Other
					// results, such as numbers or booleans, are converted by str().
					nodeValue = this.getNodeValue(xObject.nodeset().nextNode());
				} else {
					nodeValue = xObject.str();
				}
			}
		}
		catch (TransformerException e) {
			// Errors in the XPath expression are only logged at debug level. The caller gets null,
			// the same as for no match.
			LOGGER.debug(e);			
		}
		
		
		return nodeValue;
	}
	
	/**
	 * Prueft die Existenz eines Knotens mit einem bestimmten Pfad
	 * <dl>
	 * <dt><b>Pre-Bedingungen:</b></dt>
	 * <dt>Der Paramter path darf nicht null oder leer sein.</dt>
	 * </dl>
	 * 
	 * @param path 	ein Pfad
	 * @return <code>true</code> wenn Pfad existiert, <code>false</code> sonst.
	 */
	public boolean existsPath(String path) {
		
		// validate path
		validatePath(path);
		
		Node outputNode = null;
		
		try {
			// The data buffer is not consulted here, so a '#:key' path is evaluated as XPath. A
			// faulty expression yields false.
			outputNode = XPathAPI.selectSingleNode(getRelevantNode(path), resolveXpathExpression(path));
		} catch (TransformerException e) {
			LOGGER.debug(e);
		}
		
		if (outputNode != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gibt eine Liste der von path referenzierten Nodes zurueck
	 * <dl>
	 * <dt><b>Pre-Bedingungen:</b></dt>
	 * <dt>Der Paramter path darf nicht null oder leer sein.</dt>
	 * </dl>
	 *  
	 *  @see IHierarchicalDataModel#getNodes(String)
	 *  
	 *  @param path Der Pfad
	 *  @return Eine Aufzaehlung der gefundenen Dokumentknoten
	 */
	public Node[] getNodes(String path) {
		
		// validate path
		validatePath(path);
		
		NodeList nodeList = null;
		ArrayList<Node> outputArrayList = new ArrayList<Node>();
		
		try
		{
			nodeList = XPathAPI.selectNodeList(getRelevantNode(path), resolveXpathExpression(path));
		}
		catch (TransformerException e)
		{
			LOGGER.debug(e);
		}
		
		if (nodeList != null && nodeList.getLength() > 0) {
			for(int i= 0; i < nodeList.getLength(); i++)
			{
				outputArrayList.add(nodeList.item(i));
			}
		}
		// This never returns null: an expression error or no match gives an empty array.
		return outputArrayList.toArray(new Node[0]);
	}
	
	/**
	 * Gibt den Wert des XML-Knotens zurueck
	 * @param node	der XML-Knoten, ein Element
	 * @return	der Wert des XML-Knotens
	 */
	private String getNodeValue(Node node) {
		// getTextContent joins the text of all descendants, so an element with children yields
		// their combined text. Only the outer whitespace is trimmed.
		if(node == null) return null;
		// fuer Elemente, Text- und alle anderen Knoten der getrimmte Textinhalt des Knotens
		return node.getTextContent().trim();
	}
	
	/**
	 * Gibt den fuer den path relevanten Node zurück.
	 * 
	 * @param path	der Dokumentenpfad
	 * 
	 * @return der Knoten
	 */
	private Node getRelevantNode(String path) {
		// Wenn die Anfrage mit / , aber nicht mit // beginnt, handelt es sich um einen absoluten Pfad
		if (path.startsWith(ABS_INDICATOR) && (!path.startsWith(REL_INDICATOR))) {
			return rootNode;
		}
		// Ansonsten wird der Kontext-Node verwendet
		else {
			return getContextNode(); 
		}
	}
	
	/**
	 * Liefert die Werte von allen Knoten als Liste
	 * <dl>
	 * <dt><b>Pre-Bedingungen:</b></dt>
	 * <dt>Der Paramter path darf nicht null oder leer sein.</dt>
	 * </dl>
	 * 
	 * @see IHierarchicalDataModel#getNodeValues(String)
	 * 
	 * @param path Der Pfad zum Knoten
	 * @return Liste der Werte aller Knoten
	 */
	public List<String> getNodeValues(String path) {
		
		// validate path
		validatePath(path);
		
		// wenn path auf einen Buffer referenziert
		if (path.startsWith(BUFFERACCESS_MARKER)) {
			
			String bufferDataKey = path.substring(BUFFERACCESS_MARKER.length());
			Object bufferDataValue = getDataBufferEntry(bufferDataKey);			
			
			//Wenn Buffer nicht existiert, dann wird null geliefert.
			if (bufferDataValue == null) {
				// A missing buffer key gives null, whereas an XPath path without matches gives an
				// empty list.
				return null;
			}
			//Ansonsten erzeugen wir eine List mit einem Eintrag und liefern diese zurueck
			List<String> values = new ArrayList<String>(1);
			values.add(bufferDataValue.toString());
			return values;		
		}
		
		List<String> nodeValues = new ArrayList<String>();
		
		Node contextNode = getRelevantNode(path);
		String resolvedXPathExpression = resolveXpathExpression(path);
	
		XObject xObject = null;
		try {
			xObject = XPathAPI.eval(contextNode, resolvedXPathExpression);
			if(xObject != null) {
				// String fuer die Zurueckgabe
				if (xObject instanceof XNodeSet) {
					NodeIterator iterator = xObject.nodeset();
					Node currentNode = iterator.nextNode();
					while (currentNode != null) {
						nodeValues.add(getNodeValue(currentNode));
						currentNode = iterator.nextNode();
					}
					return nodeValues;				
				} else {
					// A result that is not a node set, such as a count, gives a one-element list.
					nodeValues.add(xObject.str());
				}
			}
		}
		catch (TransformerException e) {
			LOGGER.debug(e);			
		}
		
		
		return nodeValues;		
	}
	
	/**
	 * Resolves the expression parts of the given xPathExpression and returns the completed string.<br/>
	 * If it contains no expression part, it simply returns <b>the given String</b>.
	 * 
	 * @param xPathExpression
	 * @return the resolved String.
	 */
	private String resolveXpathExpression(String xPathExpression) {
		return resolveXpathExpression(xPathExpression, new HashSet<String>());
	}
	
	/**
	 * Resolves the expression parts repeatedly while a pass resolves an expression part that no earlier pass did,
	 * so a value that refers back to its own expression part stays unresolved.
	 * 
	 * @param xPathExpression
	 * @param resolvedExpressions the expression parts resolved by the earlier passes
	 * @return the resolved String.
	 */
	private String resolveXpathExpression(String xPathExpression, Set<String> resolvedExpressions) {
		// Paths without '${' come back unchanged, which also ends the recursion once every
		// expression is resolved.
		if (xPathExpression == null || xPathExpression.indexOf(INNER_EXPRESSION_OPEN_BRACKET) < 0) {
			return xPathExpression;
		}
		
		StringBuffer resultBuffer = new StringBuffer();
		Matcher matcher = INNER_EXPRESSION_PATTERN.matcher(xPathExpression);
		
		int matchesCount = 0;
		
		while (matcher.find()) {
			
			String innerXPathExpression = matcher.group().substring(INNER_EXPRESSION_OPEN_BRACKET.length(), matcher.group().length() - INNER_EXPRESSION_CLOSE_BRACKET.length());
			// The inner expression goes through getNodeValue, so it may be a '#:key' buffer
			// reference or a path, and it is itself resolved with a fresh set. An empty ${} gives
			// an empty path, which validatePath rejects with IllegalArgumentException.
			String innerXPathResult = this.getNodeValue(innerXPathExpression);
			// A missing value becomes an empty string. quoteReplacement keeps '$' and '\' in
			// values from being read as group references.
			matcher.appendReplacement(resultBuffer, (innerXPathResult != null) ? Matcher.quoteReplacement(innerXPathResult) : "");
			// Only expressions not resolved in an earlier pass count. Example: if buffer key x
			// holds '${#:x}', the first pass yields '${#:x}' again and counts 1. The second pass
			// counts 0 and returns it unresolved instead of recursing forever.
			if (resolvedExpressions.add(innerXPathExpression)) {
				matchesCount++;
			}
		}
		matcher.appendTail(resultBuffer);
		
		if (matchesCount > 0) {
			return resolveXpathExpression(resultBuffer.toString(), resolvedExpressions);
		}
		else {
			return resultBuffer.toString();
		}		
	}
	
	/**
	 * Method validates the given path.
	 * 
	 * @param path
	 */
	private void validatePath(String path) {
		if (path == null || path.length() == 0) {
			throw new IllegalArgumentException("path validation failed. Path must not be null or empty.");
		}
	}

}
