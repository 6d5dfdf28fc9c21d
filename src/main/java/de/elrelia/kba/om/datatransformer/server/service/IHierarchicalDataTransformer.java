package de.elrelia.kba.om.datatransformer.server.service;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;

import org.w3c.dom.Document;

/**
 * Contract for building a new DOM document from a hierarchical input model, driven by the
 * description elements the transformation provider knows.
 */
public interface IHierarchicalDataTransformer {

	/**
	 * The main transformation method. 
	 * Transforms the given (hierarchical) input data based on the information provided by the given TransformationProvider.
	 * 
	 * @return	The newly created, transformed DOM-Document
	 * @throws TransformationException
	 */
	Document transform(	AbstractTransformationProvider transformationProvider, IHierarchicalDataModel<? extends Object> inputData)
		throws TransformationException;

}
