package de.elrelia.kba.om.datatransformer.server.model;

import java.util.HashMap;

/**
 * Die Information repraesentiert: Beziehungen zwischen den Elementen werden hierarchische
 * ordnung.
 * <p>
 * Beispiel fuer solche Daten sind: XML, DB-Tabelle usw.
 * <p>
 * Eine abstrakte Implementierung des Interfaces {@link IHierarchicalDataModel}.<br>
 */
public abstract class AbstractHierarchicalDataModel<T> implements IHierarchicalDataModel<T> {
	
	/**
	 * Map-Struktur haelt die Elemente.
	 */
	private HashMap<String, Object> dataBuffer = new HashMap<String, Object>();
	
	
	/*
	 * (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel#getDataBufferEntry(java.lang.String)
	 */	
	public Object getDataBufferEntry(String key) {
		// This returns null both for a missing key and for a key stored with a null value, and
		// callers cannot tell the two apart.
		return dataBuffer.get(key);
	}

	/*
	 * (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel#setDataBufferEntry(java.lang.String, java.lang.Object)
	 */
	public void setDataBufferEntry(String key, Object elem) {
		// This replaces any earlier value under the same key. The map is not synchronized.
		dataBuffer.put(key, elem);
	}

	/*
	 * (non-Javadoc)
	 * @see de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel#removeDataBufferEntry(java.lang.String)
	 */
	public void removeDataBufferEntry(String key) {
		dataBuffer.remove(key);
	}
	
}
