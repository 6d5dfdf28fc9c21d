package de.elrelia.kba.om.datatransformer.server.model;

import java.util.List;

/**
 * Diese Schnittstelle beschreibt eine Datenstruktur von Daten, welches anhand
 * eines Pfades anzusprechen sind.<br>
 * Leser dieses Interfaces sollten mit der XPath-Technologie vertraut sein.<br>
 * Als Beispiel kommen in Frage:
 * <ul>
 * <li>XML</li>
 * <li>relationale Datenbanken</li>
 * <li>Flatfile</li>
 * </ul>
 */
public interface IHierarchicalDataModel<T> 
{
	
	/**
	 * Setzt einen neuen Kontext-Node
	 * 
	 * @param contextNode
	 */
	public void setContextNode(T contextNode);

	/**
	 * Return context node
	 * 
	 * @return context node
	 */
	public T getContextNode();
	
	/**
	 * Liefert die Knoten zurück, die zu einem bestimmten Pfad gehören.
	 * 
	 * @param path	Pfad zu einem Knoten
	 * @return die Knoten
	 */
	public T[] getNodes(String path);
	
	/**
	 * Liefert den Wert eines bestimmten Values aus dem XML-Dokument zurueck (als
	 * String)<br>
	 * <dl>
	 * <dt><b>Pre-Bedingungen:</b></dt>
	 * <dt>Der Parameter path darf nicht null oder leer sein.</dt>
	 *
	 * 
	 * @param path
	 *            Ein String, der den XPfad auf das Dokumentelement enthaelt
	 * @return null, wenn kein Wert gefunden wurde, ansonsten den
	 *         Inhalt
	 * @throws IllegalArgumentException - wenn der Pfad leer oder null ist.
	 */
	public String getNodeValue(String path);

	
	/**
	 * Liefert die Werte von allen Knoten als Liste
	 * <dl>
	 * <dt><b>Pre-Bedingungen:</b></dt>
	 * <dt>Der Paramter path darf nicht null oder leer sein.</dt>
	 * </dl>
	 * 
	 * @param path Der Pfad zum Knoten
	 * @return Liste der Werte aller Knoten
	 * @throws IllegalArgumentException - wenn der Pfad leer oder null ist
	 */
	public List<String> getNodeValues(String path);
	
	/**
	 * Returns the value stored in the DataBuffer with the given key.
	 * 
	 * @param dataBufferKey
	 * @return the object stored.
	 */
	public Object getDataBufferEntry(String dataBufferKey);
	
	/**
	 * Stores the value with the given key in the DataBuffer
	 * 
	 * @param dataBufferKey
	 * @param data
	 */
	public void setDataBufferEntry(String dataBufferKey, Object data);
	
	/**
	 * Removes the value with given key from the DataBuffer
	 * 
	 * @param dataBufferKey
	 */
	public void removeDataBufferEntry(String dataBufferKey);
}
