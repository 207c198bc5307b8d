package com.calnolio.sarah.database.model.license;

import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.datamodel.app.AvailableAppInfo;
import com.calnolio.sarah.shared.datamodel.app.AvailableYouniversalAppInfo;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.xml.LNElement;

/**
 * Manages and stores all licensable apps on the server.
 */
@Persistent
public class LicensableAppManager extends DefaultPersistentObject {

	// Tap persistent fields
	/**
	 * mapping from app URI to {@link PersistentLicensableAppInfo} Objects For
	 * License Purposes
	 */
	private PersistentMap<String, PersistentLicensableAppInfo> licensableAppsMap;
	/**
	 * mapping from app URI to {@link PersistentLicensableYouniversalAppInfo}
	 * Objects For License Purposes
	 */
	private PersistentMap<String, PersistentLicensableYouniversalAppInfo> licensableYouniversalsAppsMap;

	// version information
	private static String VERSION_ID = "1.0";

	// Tap field index values
	private static int FIRST_INDEX = 0;

	private static int SECOND_INDEX = 1;

	private static int THIRD_INDEX = 2;

	/**
	 * Both maps start empty, so the getters return empty sets until apps are added or imported.
	 */
	public LicensableAppManager() {
		this.licensableAppsMap = new PersistentHashMap<>();
		this.licensableYouniversalsAppsMap = new PersistentHashMap<>();
	}

	/**
	 * Adds a {@link PersistentLicensableAppInfo} object for each given app whose
	 * URI is not yet known.
	 *
	 * @param apps
	 *            corresponding {@link AvailableAppInfo} objects that should get
	 *            licensable.
	 * @param youniversalApps
	 *            corresponding {@link AvailableYouniversalAppInfo} objects that
	 *            should get licensable.
	 */
	public void addLicensableApps(List<AvailableAppInfo> apps, List<AvailableYouniversalAppInfo> youniversalApps) {
		for (AvailableAppInfo info : apps) {
			// Apps whose URI is already present are left unchanged and get no event; a URI
			// repeated within one list is taken from its first occurrence.
			if (!this.licensableAppsMap.containsKey(info.getAppUri())) {
				this.licensableAppsMap.put(info.getAppUri(), new PersistentLicensableAppInfo(info));
				NotificationHandler.current().schedule(new LicensableAppPutEvent(info));
			}
		}
		for (AvailableYouniversalAppInfo info : youniversalApps) {
			if (!this.licensableYouniversalsAppsMap.containsKey(info.getAppUri())) {
				this.licensableYouniversalsAppsMap.put(info.getAppUri(), new PersistentLicensableYouniversalAppInfo(info));
				// Both kinds of app share the same event type, so listeners cannot tell them apart
				// by event class.
				NotificationHandler.current().schedule(new LicensableAppPutEvent(info));
			}
		}
	}

	/**
	 * Gets a set of {@link AvailableAppInfo} objects based on
	 * {@link PersistentLicensableAppInfo} objects contained in the manager.
	 * 
	 * @return resulting set of {@link AvailableAppInfo} objects.
	 */
	public Set<AvailableAppInfo> getLicensableApps() {
		// Collecting into a set drops any ordering, and equal containers collapse into one
		// element.
		return this.licensableAppsMap.values().stream().map(s -> s.createContainer()).collect(Collectors.toSet());
	}

	/**
	 * Gets a set of {@link AvailableYouniversalAppInfo} objects based on
	 * {@link PersistentLicensableYouniversalAppInfo} objects contained in the
	 * manager.
	 * 
	 * @return resulting set of {@link AvailableYouniversalAppInfo} objects.
	 */
	public Set<AvailableYouniversalAppInfo> getLicensableYouniversalApps() {
		return this.licensableYouniversalsAppsMap.values().stream().map(s -> s.createContainer())
				.collect(Collectors.toSet());
	}

	/**
	 * Writes one child per entry under the tag names that importXML reads back; renaming a tag
	 * breaks reading earlier exports.
	 */
	public void exportXML(XMLFileWriter writer) {

		// version management
		writer.setVersionID(VERSION_ID);
		LNElement rootElement = writer.getRootElement();

		for (PersistentLicensableAppInfo persistent : licensableAppsMap.values()) {

			LNElement app = persistent.getXMLElement("LicensableAppInfo");
			rootElement.addChild(app);
		}
		for (PersistentLicensableYouniversalAppInfo persistent : licensableYouniversalsAppsMap.values()) {
			LNElement app = persistent.getXMLElement("LicensableYouniversalAppInfo");
			rootElement.addChild(app);
		}
	}

	public void importXML(XMLFileReader importer) {

		// check version number
		if (!importer.getVersionID().equals(VERSION_ID)) {

			throw new IllegalArgumentException("unsupported versionID = " + importer.getVersionID());
		}

		LNElement rootElement = importer.getRootElement();

		List<LNElement> apps = rootElement.getChildren("LicensableAppInfo");

		for (LNElement app : apps) {

			PersistentLicensableAppInfo placeHolder = new PersistentLicensableAppInfo(app);
			// Unlike addLicensableApps, import overwrites an entry with the same URI and schedules
			// no event; entries absent from the file are kept.
			this.licensableAppsMap.put(placeHolder.getAppUri(), placeHolder);
		}
		List<LNElement> youniversalsApps = rootElement.getChildren("LicensableYouniversalAppInfo");
		for (LNElement app : youniversalsApps) {

			PersistentLicensableYouniversalAppInfo placeHolder = new PersistentLicensableYouniversalAppInfo(app);
			this.licensableYouniversalsAppsMap.put(placeHolder.getAppUri(), placeHolder);
		}
	}
}
