/*
 * Starts a transformation: the provider's parsed and initialised description is fetched from a
 * shared cache, then that description builds the output DOM document from the input model. A
 * single lazily created instance serves all callers.
 */
package de.elrelia.kba.om.datatransformer.server;

import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.service.IHierarchicalDataTransformer;

import org.w3c.dom.Document;

/**
 * Hauptklasse zur Anstoss der Datentransformation.
 *
 */
public class HierarchicalDataTransformer implements IHierarchicalDataTransformer{

	private static HierarchicalDataTransformer instance;
	
	private HierarchicalDataTransformer(){
		
	}
	
	
	/**
	 * @return Liefert eine eindeutige Instanz des <code>IHierarchicalDataTransformer</code>
	 */
	public static HierarchicalDataTransformer getInstance(){
		// Created on the first call; later calls return the same object.
		if(instance == null){
			instance = new HierarchicalDataTransformer();
		}
		return instance;
	}
	
	
	public Document transform(AbstractTransformationProvider transformationProvider, IHierarchicalDataModel<?> inputData) throws TransformationException{
		// The description is only built and validated on the first request for the provider's
		// cache key; later requests reuse it.
		TransformationDescription transformationDescription = TransformationDescriptionCache.getInstance().getTransformationDescription(transformationProvider);
		return transformationDescription.transform(inputData);
	}
	
	
}
