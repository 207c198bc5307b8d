package com.calnolio.sarah.database.service;

import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.LegacyXMLUpdateHandler;

import java.util.List;
import java.util.Map;

import ln.base_lang.MultipleInstancesAllowedService;

/**
 * Defines a Service to implement server-specific changes during model import.
 */
public interface XMLImportProviderService extends MultipleInstancesAllowedService {

	/**
	 * Server-specific hooks for model import. The base type allows multiple instances, so several
	 * providers can coexist. Returns the LegacyXMLUpdateHandler.Updater this provider contributes.
	 */
	public LegacyXMLUpdateHandler.Updater getUpdater();

	/**
	 * contains the XML sequences, keyed by their XML sequence key.
	 */
	public Map<String, DefaultXMLSequence> getXMLSequenceMap();

	/**
	 * contains the XML sequences of renamed submodules.
	 * <p>
	 * Key: old submodule key Value: current DefaultXMLSequence
	 */
	public Map<String, DefaultXMLSequence> getRestoreXMLSequenceSubModelMap();

	/**
	 * returns a List of {@link ChangeEventLegacyUpdater} for the given XML version.
	 */
	public List<ChangeEventLegacyUpdater> getChangeEventReadWriteHandler(PersistentChangeEventReadWriteHandler.XmlVersion xmlVersion);

	/**
	 * executes additional checks during the import.
	 */
	public void doAdditionalImportChecks();

	/**
	 * Creates a Map< OldValue,NewValue > for Values written in the Nodes XML.
	 */
	public Map<String,String> getAdditionalXMLKeys();


}
