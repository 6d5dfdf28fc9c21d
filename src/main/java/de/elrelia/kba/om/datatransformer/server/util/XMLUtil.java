package de.elrelia.kba.om.datatransformer.server.util;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionValidationException;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML-Dokumente erstellen, laden, validieren und transformieren.
 */
public class XMLUtil
{
    /** Transformiert org.jdom.Document in org.w3c.dom.Document. */
    private static final DOMOutputter DOMOUTPUTTER = new DOMOutputter();
    
    /**
     * Validiert gegebenenfalls gegen ein im Dokument angegebenes
     * xsd-Schema. Danach wird das resultierende Document von jdom nach
     * w3c.dom transformiert. Das damit ausgestattete transformationDescription-Document
     * wird zurueckgegeben.
     * @param transformationProvider In dieser Klasse ist transformationDescription zu finden
     * (Stream-Schnittstelle zu transformationDescription-xml-file). Ebenso das xsd-Schema, gegen das validiert
     * werden soll.
     * @param originalDocument Das zu validierende Document
     * @return Validiertes transformationDescription-Document
     * @throws TransformationDescriptionValidationException Wenn transformationDescription nicht gegen das xsd-Schema valide ist.
     */
    public static Document validate(AbstractTransformationProvider transformationProvider, Document originalDocument) throws TransformationDescriptionValidationException 
    {
        // Das W3C-Dokument wird zu einem String serialisiert und von JDOM validierend neu eingelesen.
        String originalDocumentAsString = formatW3C(originalDocument);
        
        SAXBuilder builder = new SAXBuilder();
        // The schema feature makes validation check against the XSD named in the document;
        // setValidation(true) alone would check only against a DTD.
        builder.setFeature("http://apache.org/xml/features/validation/schema", true);
        // Full checking also checks the schema itself for consistency, which costs extra time on
        // every call.
        builder.setFeature("http://apache.org/xml/features/validation/schema-full-checking",true);
        builder.setValidation(true);

        try 
        {
            // The provider resolves the schema and DTD references during parsing, so validation
            // can only find the XSD through it.
            builder.setEntityResolver(transformationProvider);
            StringReader xmlReader = new StringReader(originalDocumentAsString);
            org.jdom.Document validatedDocument = builder.build(xmlReader);
            Document w3cDocument = DOMOUTPUTTER.output(validatedDocument);
            // The validated copy is given the original's base URI so that relative references keep
            // resolving against the same location as before the reparse.
            w3cDocument.setDocumentURI(originalDocument.getBaseURI());
            
            return w3cDocument;
        } 
        catch (IOException ioe) 
        {
            throw new TransformationDescriptionValidationException("Error parsing transformationDescription-xml-stream.\n" + ioe.getMessage(), ioe);
        } 
        catch (JDOMException ex) 
        {
            throw new TransformationDescriptionValidationException("Error parsing transformationDescription-xml-stream.\n" + ex.getMessage(), ex);
        }
    }
    
    /**
     * Laedt das transformationDescription-Document der uebergebenen AbstractTransformationProvider-Instanz
     * und gibt es zurueck. Das Document wird nur geladen, nicht validiert.
     * @param transformationProvider AbstractTransformationProvider-Instanz, die die
     * transformationDescription liefert.
     * @return transformationDescription-Document
     * @throws TransformationDescriptionValidationException Wenn transformationDescription nicht eingelesen werden kann.
     */
    public static Document loadTransformationDescription(AbstractTransformationProvider transformationProvider) throws TransformationDescriptionValidationException
    {
        if (transformationProvider == null)
            throw new IllegalArgumentException("Parameter transformationProvider must not be null.");
        
        InputSource transformationDescriptionXML = transformationProvider.getTransformationDescription();
        // Without this check a provider that returns no source would cause a less descriptive
        // failure inside the parser.
        if (transformationDescriptionXML == null)
            throw new TransformationDescriptionValidationException("No transformationDescription delivered by " + transformationProvider.getClass().getName() + ".");
        
        org.jdom.Document document = null;
        Document w3cDocument = null;
        
        SAXBuilder builder = new SAXBuilder();
        
        try
        {
            //Dem Builder einen EntityResolver uebergeben, um die DTD fuer
            //transformationDescription zu finden.
            builder.setEntityResolver(transformationProvider);
            // The builder is non-validating, so the document is only checked for well-formedness
            // here. The resolver may still be asked for the DTD.
            document = builder.build(transformationDescriptionXML);
            w3cDocument = DOMOUTPUTTER.output(document);
            // The base URI comes from the InputSource's system ID, if the provider set one, so
            // later relative references resolve against the file's location.
            w3cDocument.setDocumentURI(document.getBaseURI());
            
            return w3cDocument;
        }
        catch (FileNotFoundException e)
        {
            // This catch must stay before the IOException catch because FileNotFoundException is a
            // subclass. Unlike the other failures, a missing file surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException("Can't load transformationDescription '" + transformationDescriptionXML.getSystemId() + "' . It's not find neither in the filesystem, nor via ClassLoader.getResource().", e);
        }
        catch (IOException ioe)
        {
            throw new TransformationDescriptionValidationException("Error parsing transformationDescription-xml-stream.\n" + ioe.getMessage(), ioe);
        }
        catch (JDOMException ex)
        {
            throw new TransformationDescriptionValidationException("Error parsing transformationDescription-xml-stream.\n" + ex.getMessage(), ex);
        }
    }


    /**
     * Erzeugt ein leeres org.w3c.dom.Document.
     * @return Neues, leeres Document
     * @throws ParserConfigurationException wenn kein DocumentBuilder erzeugt werden kann
     */
    public static Document createEmptyDocument() throws ParserConfigurationException 
    {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        
        return builder.newDocument();
    }
    

    /**
     * Erzeugt ein leeres org.w3c.dom.Document mit einem uebergebenen DocType.
     * @param docTypeQualifiedName qualifizierter Name des DocTypes
     * @param docTypePublicId Public-ID des DocTypes
     * @param docTypeSystemId System-ID des DocTypes
     * @return Neues Document mit DocType
     * @throws ParserConfigurationException wenn kein DocumentBuilder erzeugt werden kann
     */
    public static Document createEmptyDocumentWithDocType(
            String docTypeQualifiedName, 
            String docTypePublicId, 
            String docTypeSystemId
            ) throws ParserConfigurationException 
            {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // The doctype is created by the same DOM implementation that builds the document, so it
        // can be appended to that document.
        DocumentType docType = builder.getDOMImplementation().createDocumentType(
                    docTypeQualifiedName,
                    docTypePublicId,
                    docTypeSystemId);
            
        Document doc = builder.newDocument();
        // The doctype is appended while the document is still empty, so it precedes any root
        // element added later.
        doc.appendChild(docType);
        
        return doc;
            }
    
    /**
     * Liefert eine Liste aller Element-Kinder des uebergebenen Nodes zurueck.
     * @param node Fuer diesen Node werden die Kinder bestimmt.
     * @return Liste aller Element-Kinder des uebergebenen Nodes.
     */
    public static List<Element> getChildElements(Node node)
    {
        List<Element> returnValue = new ArrayList<Element>();
        
        // A null node yields an empty list, so callers never receive null.
        if (node == null)
            return returnValue;

        NodeList tmp = node.getChildNodes();
        Node currentNode;

        if (tmp != null) 
        {
            for (int i = 0; i < tmp.getLength(); i++) 
            {
                currentNode = tmp.item(i);
                
                // Only direct element children are kept. Text, comment and processing-instruction
                // nodes are skipped, and grandchildren are not visited.
                if (currentNode instanceof Element) 
                    returnValue.add((Element) currentNode);
            }

            return returnValue;
        }

        return returnValue;
    }
    
    /**
     * Stellt sicher, dass ein gegebener org.w3c.dom.Node 
     * den gewuenschten Node-Typ hat.
     * @param node der zu pruefende Node
     * @param expectedNodeType Beispiel: Node.ELEMENT_NODE
     * @throws TransformationException falls der uebergebene Node null ist oder nicht dem
     * erwarteten Node-Typ entspricht.
     */
    public static final void assertNodeType(Node node, short expectedNodeType) throws TransformationException
    {
        if (node == null)
            throw new TransformationException("Received null where node of type " + expectedNodeType + " was expected.");
        
        // Node types appear as numeric codes in the message, for example 1 for Node.ELEMENT_NODE.
        if (node.getNodeType() != expectedNodeType)
            throw new TransformationException("Received node of type " + node.getNodeType() + " where node of type " + expectedNodeType + " was expected.");
    }
    
    /**
     * Erzeugt aus einem W3C-Dokument einen formatierten XML-String.
     * @param wwwDocument Dokument in W3C
     * @return formatierter XML-String
     */
    public static String formatW3C(Document wwwDocument) 
    {
        DOMBuilder builder = new DOMBuilder();
        org.jdom.Document jdomDocument = builder.build(wwwDocument);
        // Pretty format re-indents the output and trims surrounding whitespace in text. Because
        // validate reparses this string, the validated document can differ in whitespace from its
        // source.
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        
        return outputter.outputString(jdomDocument);
    }
    
}
