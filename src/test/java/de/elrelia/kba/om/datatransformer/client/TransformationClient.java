/*
 * Looks up the transformer service in the OSGi registry of the given bundle context and parses the
 * input string into a DOM document. It then transforms that document with a provider that serves
 * the description from a string and returns the result as formatted text. ActivatorIT calls it
 * reflectively from inside a client bundle, so the types used here come from that bundle's
 * imports.
 */
package de.elrelia.kba.om.datatransformer.client;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.model.DefaultXMLAdapter;
import de.elrelia.kba.om.datatransformer.server.service.IHierarchicalDataTransformer;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Client-Bundle fuer ActivatorIT: transformiert ueber den registrierten Service, wie ein OSGi-Aufrufer.
 */
public class TransformationClient {

	/**
	 * Provider des Clients: die Beschreibung als String.
	 */
	static class StringProvider extends AbstractTransformationProvider {
		private final String description;

		StringProvider(String description) {
			this.description = description;
		}

		@Override
		public InputSource getTransformationDescription() {
			// A new StringReader per call lets the description be read again whenever it is
			// requested; a single shared reader would be exhausted after the first read.
			return new InputSource(new StringReader(description));
		}
	}

	/**
	 * @return das transformierte Dokument, formatiert durch {@link XMLUtil#formatW3C(Document)}
	 */
	public static String transform(BundleContext context, String description, String input) throws Exception {
		// The reference is used without a check, so the server bundle must have registered the
		// service before this runs.
		ServiceReference reference = context.getServiceReference(IHierarchicalDataTransformer.class.getName());
		// The cast only succeeds because the client bundle imports the service package, so both
		// sides see the server bundle's interface class.
		IHierarchicalDataTransformer transformer = (IHierarchicalDataTransformer) context.getService(reference);
		Document inputDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		return XMLUtil.formatW3C(transformer.transform(new StringProvider(description), new DefaultXMLAdapter(inputDocument)));
	}
}
