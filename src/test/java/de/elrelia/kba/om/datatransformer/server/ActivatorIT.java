package de.elrelia.kba.om.datatransformer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.elrelia.kba.om.datatransformer.server.service.IHierarchicalDataTransformer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Startet das gebaute Bundle in einem eingebetteten Apache Felix.
 */
public class ActivatorIT {

	@Test
	public void bundleRegistersTransformerService() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-it-cache").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			Bundle bundle = framework.getBundleContext().installBundle(new File(System.getProperty("bundle.file")).toURI().toString());
			bundle.start();
			assertEquals(Bundle.ACTIVE, bundle.getState());
			// alle Referenzen: die Klasse des Tests stammt nicht aus dem Bundle
			ServiceReference[] references = framework.getBundleContext().getAllServiceReferences(IHierarchicalDataTransformer.class.getName(), null);
			assertNotNull(references);
			assertEquals(1, references.length);
			assertEquals(bundle, references[0].getBundle());
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
