/*
 * Parses an input XML file into a DOM document, wraps it in a DefaultXMLAdapter, and passes it
 * together with a file-based provider to HierarchicalDataTransformer. The result is printed as
 * formatted text. The provider gives the description as a URI-based InputSource and uses the
 * absolute path as cache key. It resolves the formatter name "isoDate" itself and leaves every
 * other name to the base class. Both command-line arguments are optional and fall back to files
 * under example/.
 */
package de.elrelia.kba.om.datatransformer.example;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.HierarchicalDataTransformer;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.model.DefaultXMLAdapter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.DateFormatter;
import de.elrelia.kba.om.datatransformer.server.transformationelements.formatter.IFormatter;
import de.elrelia.kba.om.datatransformer.server.util.XMLUtil;

import java.io.File;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Beispiel eines Aufrufers: transformiert eine Eingabe-XML-Datei anhand einer
 * Transformations-Beschreibung und gibt das Ergebnis aus.
 * <p>
 * Aufruf: <code>TransformationExample [beschreibung.xml eingabe.xml]</code>,
 * ohne Argumente mit example/description.xml und example/input.xml.
 */
public class TransformationExample {

	/**
	 * TransformationProvider des Beispiels: liest die Beschreibung aus einer Datei
	 * (mit System-Id, damit Includes relativ dazu aufgeloest werden) und kennt
	 * den Formatter "isoDate".
	 */
	public static class FileTransformationProvider extends AbstractTransformationProvider {

		/**
		 * Set once in the constructor and used for both the description source and the cache key,
		 * so one file object always yields the same key.
		 */
		private final File descriptionFile;

		public FileTransformationProvider(File descriptionFile) {
			this.descriptionFile = descriptionFile;
		}

		@Override
		public InputSource getTransformationDescription() {
			// Passing the URI as system id instead of a stream lets the parser open the file
			// itself and resolve relative references against its location.
			return new InputSource(descriptionFile.toURI().toString());
		}

		@Override
		public String getCacheKey() {
			// The key is the path made absolute against the current working directory, so the same
			// relative argument given from two directories gives two keys.
			return descriptionFile.getAbsolutePath();
		}

		@Override
		public IFormatter createFormatter(String formatterName) throws TransformationDescriptionInitialisationException {
			if ("isoDate".equals(formatterName)) {
				// Same pattern pair as the "date" formatter in the tests, where 24.12.2026 comes
				// out as 2026-12-24.
				return new DateFormatter(new SimpleDateFormat("dd.MM.yyyy"), new SimpleDateFormat("yyyy-MM-dd"));
			}
			// Any other name is resolved by the base class.
			return super.createFormatter(formatterName);
		}
	}

	public static void main(String[] args) throws Exception {
		// With a single argument only the description is replaced; the input still falls back to
		// example/input.xml.
		File description = new File(args.length > 0 ? args[0] : "example/description.xml");
		File input = new File(args.length > 1 ? args[1] : "example/input.xml");

		Document inputDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
		Document result = HierarchicalDataTransformer.getInstance().transform(
				new FileTransformationProvider(description), new DefaultXMLAdapter(inputDocument));

		System.out.println(XMLUtil.formatW3C(result));
	}
}
