/*
 * Keeps one application's license details (installation count, licensed feature names and
 * per-object limits) in persistent collections, tagged with the application's URI. Instances are
 * built either from an AppLicenseDetails value or from an XML element in the layout getLNElement
 * writes. createContainer turns them back into AppLicenseDetails, and createAppLicenseMap does
 * this for a whole group, keyed by URI.
 */
package com.calnolio.sarah.server.license;

import com.calnolio.lisa.license.AppLicenseDetails;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.uri.URI;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@Persistent
public final class PersistentAppLicenseDetails extends DefaultPersistentObject {

    private URI appUri;
    private int numberOfInstallations;
    /**
     * Both collections start empty, so each constructor only has to fill them.
     */
    private PersistentSet<String> licensedFeatures = new PersistentHashSet<>();
    private PersistentMap<String, Integer> licensedLimitableObjects = new PersistentHashMap<>();

    public PersistentAppLicenseDetails(URI uri, AppLicenseDetails licenseDetails) {
        this.appUri = uri;
        numberOfInstallations = licenseDetails.getNumberOfInstallations();
        // Feature names go into a set, so duplicates collapse to one entry.
        licensedFeatures.addAll(licenseDetails.getLicensedFeatures());
        for (Map.Entry<String, Integer> entry : licenseDetails.getLicensedLimitableObjects().entrySet()) {
            licensedLimitableObjects.put(entry.getKey(), entry.getValue());
        }
    }

    public PersistentAppLicenseDetails(LNElement element) {
        // The URI is stored in the XML as an encoded string and decoded here through Encodings,
        // matching encodeToXML in getLNElement.
        appUri = (URI) Encodings.decodeFromXML(XMLUtil.getString(element, "appUri"));
        numberOfInstallations = XMLUtil.getInteger(element, "numberOfInstallations");
        for (LNElement feature : element.getChildren("LicensedFeature")) {
            licensedFeatures.add(XMLUtil.getString(feature, "licensedFeature"));
        }
        // Each limit is its own child element with a plural name, holding the object name and its
        // allowed count.
        for (LNElement object : element.getChildren("LicensedLimitableObjects")) {
            licensedLimitableObjects.put(XMLUtil.getString(object, "licensedLimitableObject"),
                    XMLUtil.getInteger(object, "numberOfElements"));
        }
    }

    public URI appUri() {
        return appUri;
    }

    public AppLicenseDetails createContainer() {
        return new AppLicenseDetails(numberOfInstallations, licensedFeatures, licensedLimitableObjects);
    }

    /**
     * The caller chooses the root name. The attributes and child elements written here are the
     * ones the XML constructor reads.
     */
    public LNElement getLNElement(String rootElementName) {
        LNElement root = new LNElement(rootElementName);
        root.setAttribute("appUri", Encodings.encodeToXML((Data) appUri));
        root.setAttribute("numberOfInstallations", XMLUtil.toString(numberOfInstallations));
        for (String feature : licensedFeatures) {
            LNElement e = new LNElement("LicensedFeature");
            e.setAttribute("licensedFeature", XMLUtil.toString(feature));
            root.addChild(e);
        }
        for (Map.Entry<String, Integer> entry : licensedLimitableObjects.entrySet()) {
            LNElement e = new LNElement("LicensedLimitableObjects");
            e.setAttribute("licensedLimitableObject", XMLUtil.toString(entry.getKey()));
            // Unboxing with intValue throws NullPointerException if a limit value is null.
            e.setAttribute("numberOfElements", XMLUtil.toString(entry.getValue().intValue()));
            root.addChild(e);
        }
        return root;
    }

    /**
     * Entries are put in iteration order, so if two details share a URI, the later one replaces
     * the earlier in the returned map.
     */
    public static Map<URI, AppLicenseDetails> createAppLicenseMap(Iterable<PersistentAppLicenseDetails> details) {
        Map<URI, AppLicenseDetails> map = new HashMap<>();
        for (PersistentAppLicenseDetails appDetails : details) {
            map.put(appDetails.appUri(), appDetails.createContainer());
        }
        return map;
    }

}
