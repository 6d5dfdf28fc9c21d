package de.elrelia.kba.om.datatransformer.server;

import de.elrelia.kba.om.datatransformer.server.service.IHierarchicalDataTransformer;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator
 * ===========
 * Diese Klasse registriert den IHierarchicalDataTransformer als
 * Service im OSGi-Container.
 * Dadurch ist der Zugriff auf den Transformer für OSGi-Clients
 * möglich, ohne eine Abhängigkeit dieser Clients von der
 * Implementierung herzustellen.
 */

public class Activator implements BundleActivator {

	/**
	 * Registers the single transformer instance under the interface name, so clients look it up by
	 * IHierarchicalDataTransformer without depending on this class.
	 */
	public void start(BundleContext context) throws Exception {

		IHierarchicalDataTransformer transformerService = HierarchicalDataTransformer.getInstance();

		Logger.getLogger(getClass()).debug("Registering object >" + transformerService.getClass()
				+ "< with id >" + IHierarchicalDataTransformer.class.getName() + "<");

		context.registerService(
				IHierarchicalDataTransformer.class.getName(),
				transformerService,
				new Hashtable<Object, Object>());

	}

	/**
	 * Nothing to undo here: the OSGi framework unregisters services a bundle registered when that
	 * bundle stops.
	 */
	public void stop(BundleContext context) throws Exception {

	}

}
