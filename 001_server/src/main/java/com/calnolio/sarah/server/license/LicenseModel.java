/*
 * Holds the server's stored license record (the license, its licensing state, an activation code,
 * a revision number and an optional update id) and converts it to and from an XML element. Both
 * constructors first set the same defaults (INACTIVE state, empty activation code, revision -1, no
 * update id) and then overwrite them, either from stored XML or from a given license and state.
 * When the stored XML has no model, a development license or an empty license is put in place, so
 * the license field is set after either constructor returns.
 */
package com.calnolio.sarah.server.license;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;

import java.util.EnumSet;

import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Persistent
public class LicenseModel extends DefaultPersistentObject {

    /**
     * Used both as the name of the element getLNElement builds and as the child name looked up
     * under the element passed to the XML constructor. That constructor therefore expects the
     * parent of a previously written element.
     */
    private static String ROOT_ELEMENT_NAME = "LicenseModel";

    private @Nullable PersistentLicense license;
    private @Nullable LicensingState licensingState;
    private @Nullable String activationCode;
    private int revisionNumber;
    /**
     * Stays null until createUpdateId is called. It is written to and read back from XML, so an id
     * survives a reload.
     */
    private @Nullable String updateId;

    public LicenseModel(@NotNull LNElement element) {
        setLicensingState(LicensingState.INACTIVE);
        setActivationCode("");
        setRevisionNumber(-1);
        this.updateId = null;
        loadFromLNElement(element);
    }

    public LicenseModel(@NotNull License license, @NotNull LicensingState licensingState) {
        setLicensingState(LicensingState.INACTIVE);
        setActivationCode("");
        setRevisionNumber(-1);
        this.updateId = null;
        setLicense(new PersistentLicense(license));
        setLicensingState(licensingState);
    }

    public @NotNull PersistentLicense getPersistentLicense() {
        return this.license;
    }

    public void setLicense(@NotNull PersistentLicense license) {
        this.license = license;
    }

    public LicensingState getLicensingState() {
        return licensingState;
    }

    public void setLicensingState(LicensingState licensingState) {
        this.licensingState = licensingState;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public String getUpdateId() {
        return updateId;
    }

    /**
     * Generates an id only when none is held. Repeated calls keep the same id until clearUpdateId
     * resets it.
     */
    public void createUpdateId() {
        if (this.updateId == null) {
            this.updateId = UUID.createRandom().stringValue();
        }
    }

    public void clearUpdateId() {
        this.updateId = null;
    }

    public LNElement getLNElement() {
        LNElement root = new LNElement(ROOT_ELEMENT_NAME);
        root.addChild(this.license.getLNElement());
        // Calls name() on the state, so a null state set through setLicensingState makes this
        // throw NullPointerException.
        root.setAttribute("licensingState", this.licensingState.name());
        root.setAttribute("activationCode", XMLUtil.toString(this.activationCode));
        root.setAttribute("revisionNumber", XMLUtil.toString(this.revisionNumber));
        root.setAttribute("updateId", XMLUtil.toString(this.updateId));
        return root;
    }

    private void loadFromLNElement(@NotNull LNElement element) {
        LNElement root = element.getChild(ROOT_ELEMENT_NAME);
        if (root == null) {
            loadDefaults();
            return;
        }
        this.license = new PersistentLicense(root);

        // Each attribute is optional, and an absent one keeps the constructor's default. An
        // unknown state name makes valueOf throw IllegalArgumentException, and a non-numeric
        // revision makes parseInt throw NumberFormatException.
        String state = root.getAttribute("licensingState");
        if (state != null) {
            setLicensingState(LicensingState.valueOf(state));
        }

        String actCode = root.getAttribute("activationCode");
        if (actCode != null) {
            setActivationCode(actCode);
        }

        String revNumber = root.getAttribute("revisionNumber");
        if (revNumber != null) {
            setRevisionNumber(Integer.parseInt(revNumber));
        }

        String updId = root.getAttribute("updateId");
        // An empty or missing update id leaves the field null rather than storing an empty string.
        if (!StringUtil.isEmpty(updId)) {
            this.updateId = updId;
        }
    }

    // No stored model: use a development license if enabled, otherwise no license.
    private void loadDefaults() {
        if (DevelopmentServiceUtil.isDeveloperLicenseEnabled()) {
            setLicense(PersistentLicense.createDevelopmentLicense(
                    DevelopmentService.get().map(DevelopmentService::getLicenseModules)
                            .orElse(EnumSet.allOf(LicenseModule.class))));
            setLicensingState(LicensingState.ACTIVATED);
        }
        else {
            // The licensing state is not changed here, so it stays at the constructor's INACTIVE
            // default.
            setLicense(PersistentLicense.createNoLicense());
        }
    }

}
