/*
 * Starts an OSGi framework found through ServiceLoader before each test and stops it after each
 * one. In between it installs and starts the bundle named by the system property bundle.file. One
 * test checks that this bundle is active and is the only registrant of the transformer service.
 * The other writes a small client bundle jar from the compiled TransformationClient classes,
 * installs it in the same framework and invokes its transform method reflectively. The call
 * therefore crosses bundle class loaders the way a real consumer does.
 */
package de.elrelia.kba.om.datatransformer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.elrelia.kba.om.datatransformer.client.TransformationClient;
import de.elrelia.kba.om.datatransformer.server.service.IHierarchicalDataTransformer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Startet das gebaute Bundle in einem eingebetteten Apache Felix.
 */
public class ActivatorIT {

	private Framework framework;
	private Bundle bundle;

	@Before
	public void startBundle() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		// Storage lives under target and is cleaned on first initialisation, so bundles installed
		// by earlier runs do not reappear.
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-it-cache").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory on the classpath; with none, next() throws
		// NoSuchElementException.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		// Without the bundle.file property, new File(null) throws NullPointerException before
		// anything is installed.
		bundle = framework.getBundleContext().installBundle(new File(System.getProperty("bundle.file")).toURI().toString());
		bundle.start();
	}

	@After
	public void stopFramework() throws Exception {
		framework.stop();
		// stop() returns before the framework has finished. Waiting up to 10000 ms keeps the next
		// test's framework from starting while this one still holds the same storage directory.
		framework.waitForStop(10000);
	}

	@Test
	public void bundleRegistersTransformerService() throws Exception {
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// alle Referenzen: die Klasse des Tests stammt nicht aus dem Bundle
		ServiceReference[] references = framework.getBundleContext().getAllServiceReferences(IHierarchicalDataTransformer.class.getName(), null);
		assertNotNull(references);
		// Exactly one registration is expected, so a second registration of the interface would
		// fail here.
		assertEquals(1, references.length);
		// The service must come from the bundle under test, not from some other bundle.
		assertEquals(bundle, references[0].getBundle());
	}

	/**
	 * Ein Client-Bundle mit {@link TransformationClient} transformiert ueber den Service;
	 * ohne xercesImpl im Klassenpfad findet JAXP dabei den Parser des JDK.
	 */
	@Test
	public void clientBundleTransformsThroughService() throws Exception {
		// Rewritten on each run.
		File clientFile = new File("target/client-bundle.jar");
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Manifest version 2 makes the framework treat the jar as a modern bundle, so the
		// Import-Package header below takes effect.
		attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, "datatransformer.client");
		// Lists every non-java package TransformationClient uses, so its references resolve
		// through the server bundle and the framework instead of the test classpath; a missing
		// entry would fail when the class is loaded.
		attributes.putValue(Constants.IMPORT_PACKAGE, "de.elrelia.kba.om.datatransformer.server, de.elrelia.kba.om.datatransformer.server.model, "
				+ "de.elrelia.kba.om.datatransformer.server.service, de.elrelia.kba.om.datatransformer.server.util, "
				+ "javax.xml.parsers, org.osgi.framework, org.w3c.dom, org.xml.sax");
		String path = TransformationClient.class.getName().replace('.', '/');
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(clientFile), manifest)) {
			// Only the outer class and its nested StringProvider are copied; another nested class
			// in the client would need its own entry here.
			for (String entry : new String[] {path + ".class", path + "$StringProvider.class"}) {
				jar.putNextEntry(new JarEntry(entry));
				// Reads the compiled class bytes from the test classpath; a missing resource gives
				// null and then a NullPointerException.
				jar.write(ActivatorIT.class.getResourceAsStream("/" + entry).readAllBytes());
			}
		}
		Bundle client = framework.getBundleContext().installBundle(clientFile.toURI().toString());
		client.start();
		// Loading the class through the client bundle yields that bundle's copy. Calling
		// TransformationClient directly would run it with the test class loader's types. invoke
		// gets null because transform is static.
		String result = (String) client.loadClass(TransformationClient.class.getName())
				.getMethod("transform", BundleContext.class, String.class, String.class)
				.invoke(null, client.getBundleContext(),
						"<TransformationDescription xmlns=\"http://www.elrelia.de/transformer/BaseTransformationSchema\""
						+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation="
						+ "\"http://www.elrelia.de/transformer/BaseTransformationSchema BaseTransformationSchema.xsd\">"
						+ "<RootTemplate><BaseTransformationTemplate><ElementMapping targetName=\"first\" sourceAttrName=\"name\">"
						+ "<AttributeMapping targetName=\"status\" sourceAttrName=\"@status\" prefix=\"s-\"/>"
						+ "</ElementMapping></BaseTransformationTemplate></RootTemplate></TransformationDescription>",
						"<customer status='A'><name>Ada</name></customer>");
		// The declaration is stripped before comparing. The text "Ada" of name becomes the element
		// text, and the status "A" gets the prefix "s-", giving s-A.
		assertEquals("<first status=\"s-A\">Ada</first>", result.replaceFirst("<\\?xml[^>]*>", "").trim());
	}
}
