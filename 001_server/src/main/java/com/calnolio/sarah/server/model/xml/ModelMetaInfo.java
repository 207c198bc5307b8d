/*
 * Holds the metadata of a model backup: the last object ID and unique ID, the last domain ID per
 * domain manager class, the description, the software version, the restore flag, and the last
 * change time and user. One constructor parses these from an XML element and the other takes them
 * directly. getXMLElement writes them back as attributes plus one
 * DomainManagerToLastDomainIDElement child per map entry. Parsing accepts two encodings of the
 * change time, but writing always emits lastChangeDateTime, so a round trip converts the legacy
 * form.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.database.model.RestoreMetaInformation;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.time.point.DateTime;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Meta data about a model backup, read from and written to its XML metainfo element.
 */
public class ModelMetaInfo implements RestoreMetaInformation {

    /**
     * Floor for an object ID read from XML. A stored 1000 becomes 2406138, while 3000000 is kept.
     */
    private static final long MINIMUM_LAST_OBJECT_ID = 2406138;
    public static final String META_INFO_SUBMODEL_KEY = "metainfo";

    private SoftwareVersion softwareVersion;
    private long lastObjectID;
    private boolean restoreBackup;
    private DateTime lastChangeTime = DateTime.NIL;
    private long lastChangeUserOID;
    private String modelDescription;
    private int lastUniqueID;
    /**
     * Filled by copying from the constructor input, and exposed only as a read-only view.
     */
    private final Map<String, Integer> domainManagerToLastDomainIDMap = new HashMap<>();

    public ModelMetaInfo(final LNElement rootElement) {
        // The floor applies only when reading XML. The value constructor stores the ID exactly as
        // given.
        lastObjectID = Math.max(XMLUtil.getLong(rootElement, "lastObjectID"), MINIMUM_LAST_OBJECT_ID);
        // A missing lastUniqueID reads as 0 and a missing restoreBackup as false.
        lastUniqueID = XMLUtil.getInteger(rootElement, "lastUniqueID", 0);
        restoreBackup = XMLUtil.getBoolean(rootElement, "restoreBackup", false);
        // The legacy lastChangeTime attribute is checked first and wins when both attributes
        // exist. When neither exists, the time stays NIL.
        if (XMLUtil.containsAttribute(rootElement, "lastChangeTime")) {
            lastChangeTime = LisaTimeLegacyUtil.decodeLisaTimeToDateTimeData(XMLUtil.getString(rootElement, "lastChangeTime"));

        } else if (XMLUtil.containsAttribute(rootElement, "lastChangeDateTime")) {
            lastChangeTime = (DateTime) Encodings.decodeFromXML(XMLUtil.getString(rootElement, "lastChangeDateTime"));

        } else {
            lastChangeTime = DateTime.NIL;
        }
        lastChangeUserOID = XMLUtil.getLong(rootElement, "lastChangeUserOID");
        modelDescription = XMLUtil.getString(rootElement, "modelDescription");
        // Without the attribute, softwareVersion stays null instead of getting a default.
        if (XMLUtil.containsAttribute(rootElement, "softwareVersion")) {
            softwareVersion = SoftwareVersion.fromPersistent(XMLUtil.getString(rootElement, "softwareVersion"));
        } else {
            softwareVersion = null;
        }
        // Each child adds one entry. A repeated class name keeps the value of the last child read.
        for (final LNElement domainManagerToLastDomainIDElement : rootElement.getChildren("DomainManagerToLastDomainIDElement")) {
            final String domainManagerClassName = XMLUtil.getString(domainManagerToLastDomainIDElement, "domainManagerClassName");
            final int lastDomainID = XMLUtil.getInteger(domainManagerToLastDomainIDElement, "lastDomainID");
            domainManagerToLastDomainIDMap.put(domainManagerClassName, lastDomainID);
        }
    }

    public ModelMetaInfo(final long lastObjectID, final Map<String, Integer> domainManagerToLastDomainIDMap, final String modelDescription,
            final SoftwareVersion serverSoftwareVersion, @NotNull final DateTime lastChangeTime, final long lastChangeUserOID, final int lastUniqueID, final boolean restoreBackup) {
        this.lastObjectID = lastObjectID;
        // Copies the entries, so later changes to the caller's map do not reach this object.
        this.domainManagerToLastDomainIDMap.putAll(domainManagerToLastDomainIDMap);
        this.restoreBackup = restoreBackup;
        this.modelDescription = modelDescription;
        softwareVersion = serverSoftwareVersion;
        this.lastChangeTime = lastChangeTime;
        this.lastChangeUserOID = lastChangeUserOID;
        this.lastUniqueID = lastUniqueID;
    }


    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    public long getLastObjectID() {
        return lastObjectID;
    }

    public int getLastUniqueID() {
        return lastUniqueID;
    }

    public Map<String, Integer> getDomainManagerToLastDomainIDMap() {
        // A read-only view: it reflects this object's map, but callers cannot modify it through
        // the view.
        return Collections.unmodifiableMap(domainManagerToLastDomainIDMap);
    }

    public boolean isRestoreBackup() {
        return restoreBackup;
    }

    @NotNull
    public DateTime getLastChangeTime() {
        return lastChangeTime;
    }

    public long getLastChangeUserOID() {
        return lastChangeUserOID;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    @Override
    public LNElement getXMLElement() {
        final LNElement metaInfoElement = new LNElement(META_INFO_SUBMODEL_KEY);
        metaInfoElement.setAttribute("softwareVersion", XMLUtil.toString(getSoftwareVersion().toPersistent()));
        metaInfoElement.setAttribute("restoreBackup", XMLUtil.toString(isRestoreBackup()));
        metaInfoElement.setAttribute("lastObjectID", XMLUtil.toString(getLastObjectID()));
        // lastUniqueID is written only under an isAdam license. When it is absent, parsing falls
        // back to 0.
        if (LicenseController.getInstance().getLicense().isAdam()) metaInfoElement.setAttribute("lastUniqueID", XMLUtil.toString(getLastUniqueID()));
        metaInfoElement.setAttribute("modelDescription", XMLUtil.toString(getModelDescription()));
        // Always uses the Encodings form, even when the value was parsed from the legacy
        // attribute.
        metaInfoElement.setAttribute("lastChangeDateTime", Encodings.encodeToXML(getLastChangeTime()));
        // The user OID is written only alongside a real change time. A NIL time leaves the
        // attribute out.
        if (!getLastChangeTime().isNIL()) {
            metaInfoElement.setAttribute("lastChangeUserOID", XMLUtil.toString(getLastChangeUserOID()));
        }
        // Child order follows HashMap iteration and is not sorted.
        for (final Map.Entry<String, Integer> entry : domainManagerToLastDomainIDMap.entrySet()) {
            final LNElement domainManagerToLastDomainIDElement = new LNElement("DomainManagerToLastDomainIDElement");
            domainManagerToLastDomainIDElement.setAttribute("domainManagerClassName", XMLUtil.toString(entry.getKey()));
            domainManagerToLastDomainIDElement.setAttribute("lastDomainID", XMLUtil.toString(entry.getValue().intValue()));
            metaInfoElement.addChild(domainManagerToLastDomainIDElement);
        }
        return metaInfoElement;
    }
}
