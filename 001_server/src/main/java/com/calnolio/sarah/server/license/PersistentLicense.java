/*
 * Keeps one license as a persistent object in a transactional object store, with every value
 * reached by a numeric slot index through the change manager of the current transaction. It can be
 * built from explicit values, from a License, or by parsing an XML element, and it can be turned
 * back into a License or an XML element. The _ln_ methods give the persistence layer raw,
 * index-based access to the fields, while the constructors, toLicense and getLNElement go through
 * getField and setField. Those methods call Transaction.current(), so they need a transaction to
 * be available from it.
 */
package com.calnolio.sarah.server.license;

import com.calnolio.lisa.license.AppLicenseDetails;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.SwUpdatePolicy;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.base_data.uri.URI;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_util.StringUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent representation of a lisa license
 */
@Persistent
public class PersistentLicense extends DefaultPersistentObject implements DefaultObjectGraphMember {

   /**
    * Tag name of the element that getLNElement produces and that loadFromElement looks for among
    * the children of the element it is given.
    */
   private static String elementName = "PersistentLicense";

   /**
    * Slot indices passed to getField and setField. Each one must match the case with the same
    * number in _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName, or values land in the
    * wrong field.
    */
   private static int appLicenseDetailsIndex           = 0;
   private static int licenseTypeIndex                 = 1;
   private static int licenseModulesIndex              = 2;
   private static int licensedAppsIndex                = 3;
   private static int licenseOwnerIndex                = 4;
   private static int customerIdIndex                  = 5;
   private static int serialIdIndex                    = 6;
   private static int validFromIndex                   = 7;
   private static int validToIndex                     = 8;
   private static int previewFeaturesEnabledIndex      = 9;
   private static int swUpdatePolicyIndex              = 10;
   private static int maxWritableDatabasesIndex        = 11;
   private static int maxUserDomainMastersIndex        = 12;
   private static int maxUserDomainAdministratorsIndex = 13;
   private static int maxUserDomainObserversIndex      = 14;
   private static int maxDatabaseDomainEditorsIndex    = 15;
   private static int maxDatabaseDomainGroupReportUsersIndex = 16;
   private static int maxDatabaseDomainObserversIndex  = 17;
   private static int maxAccountingAreasIndex          = 18;
   private static int maxConsolidationUnitsIndex       = 19;
   private static int maxInstanceDocumentsIndex        = 20;
   /**
    * Equals the 21 returned by _ln_getFieldCount, one past the last real slot.
    */
   private static int sentinelIndex                    = 21;

    /**
     * Returns the raw field for a slot without going through a transaction. Indices outside 0..20
     * throw IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0: return appLicenseDetails;
            case 1: return licenseType;
            case 2: return licenseModules;
            case 3: return licensedApps;
            case 4: return licenseOwner;
            case 5: return customerId;
            case 6: return serialId;
            case 7: return validFrom;
            case 8: return validTo;
            case 9: return previewFeaturesEnabled;
            case 10: return swUpdatePolicy;
            case 11: return maxWritableDatabases;
            case 12: return maxUserDomainMasters;
            case 13: return maxUserDomainAdministrators;
            case 14: return maxUserDomainObservers;
            case 15: return maxDatabaseDomainEditors;
            case 16: return maxDatabaseDomainGroupReportUsers;
            case 17: return maxDatabaseDomainObservers;
            case 18: return maxAccountingAreas;
            case 19: return maxConsolidationUnits;
            case 20: return maxInstanceDocuments;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    /**
     * Writes a raw field by slot. The double cast through Object unboxes the primitive slots 9 and
     * 11..20, so a null value there throws NullPointerException and a value of the wrong type
     * throws ClassCastException.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0: appLicenseDetails = ((PersistentSet<PersistentAppLicenseDetails>)(Object)value); break;
            case 1: licenseType = ((LicenseType)(Object)value); break;
            case 2: licenseModules = ((PersistentSet<LicenseModule>)(Object)value); break;
            case 3: licensedApps = ((PersistentSet<URI>)(Object)value); break;
            case 4: licenseOwner = ((TextBlock)(Object)value); break;
            case 5: customerId = ((Text)(Object)value); break;
            case 6: serialId = ((Text)(Object)value); break;
            case 7: validFrom = ((UTC_MS)(Object)value); break;
            case 8: validTo = ((UTC_MS)(Object)value); break;
            case 9: previewFeaturesEnabled = ((boolean)(Object)value); break;
            case 10: swUpdatePolicy = ((SwUpdatePolicy)(Object)value); break;
            case 11: maxWritableDatabases = ((int)(Object)value); break;
            case 12: maxUserDomainMasters = ((int)(Object)value); break;
            case 13: maxUserDomainAdministrators = ((int)(Object)value); break;
            case 14: maxUserDomainObservers = ((int)(Object)value); break;
            case 15: maxDatabaseDomainEditors = ((int)(Object)value); break;
            case 16: maxDatabaseDomainGroupReportUsers = ((int)(Object)value); break;
            case 17: maxDatabaseDomainObservers = ((int)(Object)value); break;
            case 18: maxAccountingAreas = ((int)(Object)value); break;
            case 19: maxConsolidationUnits = ((int)(Object)value); break;
            case 20: maxInstanceDocuments = ((int)(Object)value); break;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    /**
     * Must stay in step with the highest case number plus one in the index switches.
     */
    @Override
    public int _ln_getFieldCount() {
        return 21;
    }
    /**
     * Slots 5 and 6 are named customerID and serialID, matching the XML attribute names rather
     * than the Java field names.
     */
    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0: return "appLicenseDetails";
            case 1: return "licenseType";
            case 2: return "licenseModules";
            case 3: return "licensedApps";
            case 4: return "licenseOwner";
            case 5: return "customerID";
            case 6: return "serialID";
            case 7: return "validFrom";
            case 8: return "validTo";
            case 9: return "previewFeaturesEnabled";
            case 10: return "swUpdatePolicy";
            case 11: return "maxWritableDatabases";
            case 12: return "maxUserDomainMasters";
            case 13: return "maxUserDomainAdministrators";
            case 14: return "maxUserDomainObservers";
            case 15: return "maxDatabaseDomainEditors";
            case 16: return "maxDatabaseDomainGroupReportUsers";
            case 17: return "maxDatabaseDomainObservers";
            case 18: return "maxAccountingAreas";
            case 19: return "maxConsolidationUnits";
            case 20: return "maxInstanceDocuments";
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    /**
     * Every slot answers false, so no field is kept as swap data.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 3: return false;
            case 4: return false;
            case 5: return false;
            case 6: return false;
            case 7: return false;
            case 8: return false;
            case 9: return false;
            case 10: return false;
            case 11: return false;
            case 12: return false;
            case 13: return false;
            case 14: return false;
            case 15: return false;
            case 16: return false;
            case 17: return false;
            case 18: return false;
            case 19: return false;
            case 20: return false;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    /**
     * Reads a slot through the change manager of the given transaction. The index is used
     * unchanged, unlike the swap-data offset below.
     */
    private Object getField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
    }
    private void setField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
    }
    /**
     * Swap data is addressed past the superclass's fields by adding super._ln_getFieldCount() to
     * the slot index.
     */
    private Object getSwapData(int index, Transaction txn) {
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }
    private void setSwapData(Object value, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }
    /**
     * Used by the persistence layer to rebuild an instance from a log entry. Fields are then
     * filled through _ln_setFieldValue.
     */
    public PersistentLicense(LogConstructorElement element) {
        super(element);
    }
    /**
     * Used to rebuild an instance from a snapshot element, leaving field filling to the
     * persistence layer.
     */
    public PersistentLicense(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Filled by each constructor through add calls after assignment, not through setField.
     */
    @NotNull
    private PersistentSet<PersistentAppLicenseDetails> appLicenseDetails;
    @NotNull
    private LicenseType licenseType;
    @NotNull
    private PersistentSet<LicenseModule> licenseModules;
    @NotNull
    private PersistentSet<URI> licensedApps;
    @NotNull
    private TextBlock licenseOwner;
    private Text customerId;
    private Text serialId;
    @NotNull
    private UTC_MS validFrom;
    @NotNull
    private UTC_MS validTo;
    private boolean previewFeaturesEnabled;
    private SwUpdatePolicy swUpdatePolicy;
    /**
     * Upper limits copied from the license. The development license sets each of them to
     * Integer.MAX_VALUE.
     */
    private int maxWritableDatabases;
    private int maxUserDomainMasters;
    private int maxUserDomainAdministrators;
    private int maxUserDomainObservers;
    private int maxDatabaseDomainEditors;
    private int maxDatabaseDomainGroupReportUsers;
    private int maxDatabaseDomainObservers;
    private int maxAccountingAreas;
    private int maxConsolidationUnits;
    private int maxInstanceDocuments;

    /**
     * Constructor with all required data.
     */
    public PersistentLicense(@NotNull LicenseType licenseType,
                             @NotNull Set<LicenseModule> licenseModules,
                             @NotNull Set<URI> licensedApps,
                             @NotNull Map<URI, AppLicenseDetails> appLicenseDetailsMap,
                             @NotNull TextBlock licenseOwner,
                             @NotNull Text customerId, @NotNull Text serialId,
                             @NotNull UTC_MS validFrom, @NotNull UTC_MS validTo,
                             boolean previewFeaturesEnabled,
                             SwUpdatePolicy swUpdatePolicy, int maxWritableDatabases,
                             int maxUserDomainMasters, int maxUserDomainAdministrators,
                             int maxUserDomainObservers,
                             int maxDatabaseDomainEditors, int maxDatabaseDomainGroupReportUsers,
                             int maxDatabaseDomainObservers,
                             int maxAccountingAreas, int maxConsolidationUnits,
                             int maxInstanceDocuments) {
        // All slot writes below are recorded in this one transaction.
        Transaction txn = Transaction.current();
        // Assigned directly so the loop at the end can add entries to it. The map entries are
        // converted only after all other slots are set.
        this.appLicenseDetails = new PersistentHashSet<>();
        setField(licenseType, licenseTypeIndex, txn);
        // Both caller sets are wrapped in new PersistentHashSet instances before they are stored.
        setField(new PersistentHashSet<>(licenseModules), licenseModulesIndex, txn);
        setField(new PersistentHashSet<>(licensedApps), licensedAppsIndex, txn);
        setField(licenseOwner, licenseOwnerIndex, txn);
        setField(customerId, customerIdIndex, txn);
        setField(serialId, serialIdIndex, txn);
        setField(validFrom, validFromIndex, txn);
        setField(validTo, validToIndex, txn);
        setField(previewFeaturesEnabled, previewFeaturesEnabledIndex, txn);
        setField(swUpdatePolicy, swUpdatePolicyIndex, txn);
        setField(maxWritableDatabases, maxWritableDatabasesIndex, txn);
        setField(maxUserDomainMasters, maxUserDomainMastersIndex, txn);
        setField(maxUserDomainAdministrators, maxUserDomainAdministratorsIndex, txn);
        setField(maxUserDomainObservers, maxUserDomainObserversIndex, txn);
        setField(maxDatabaseDomainEditors, maxDatabaseDomainEditorsIndex, txn);
        setField(maxDatabaseDomainGroupReportUsers, maxDatabaseDomainGroupReportUsersIndex, txn);
        setField(maxDatabaseDomainObservers, maxDatabaseDomainObserversIndex, txn);
        setField(maxAccountingAreas, maxAccountingAreasIndex, txn);
        setField(maxConsolidationUnits, maxConsolidationUnitsIndex, txn);
        setField(maxInstanceDocuments, maxInstanceDocumentsIndex, txn);
        // Each map entry becomes one PersistentAppLicenseDetails. An empty map leaves the set
        // empty.
        for (Map.Entry<URI, AppLicenseDetails> e : appLicenseDetailsMap.entrySet()) {
            appLicenseDetails.add(new PersistentAppLicenseDetails(e.getKey(), e.getValue()));
        }
    }

    /**
     * Mirrors the explicit-values constructor, taking each value from the matching License getter
     * in the same slot order.
     */
    public PersistentLicense(@NotNull License license) {
        Transaction txn = Transaction.current();
        this.appLicenseDetails = new PersistentHashSet<>();
        setField(license.getLicenseType(), licenseTypeIndex, txn);
        setField(new PersistentHashSet<>(license.getLicenseModules()), licenseModulesIndex, txn);
        setField(new PersistentHashSet<>(license.getLicensedApps()), licensedAppsIndex, txn);
        setField(license.getLicenseOwner(), licenseOwnerIndex, txn);
        setField(license.getCustomerID(), customerIdIndex, txn);
        setField(license.getSerialID(), serialIdIndex, txn);
        setField(license.getValidFrom(), validFromIndex, txn);
        setField(license.getValidTo(), validToIndex, txn);
        setField(license.isPreviewFeaturesEnabled(), previewFeaturesEnabledIndex, txn);
        setField(license.getSwUpdatePolicy(), swUpdatePolicyIndex, txn);
        setField(license.getMaxWritableDatabases(), maxWritableDatabasesIndex, txn);
        setField(license.getMaxUserDomainMasters(), maxUserDomainMastersIndex, txn);
        setField(license.getMaxUserDomainAdministrators(), maxUserDomainAdministratorsIndex, txn);
        setField(license.getMaxUserDomainObservers(), maxUserDomainObserversIndex, txn);
        setField(license.getMaxDatabaseDomainEditors(), maxDatabaseDomainEditorsIndex, txn);
        setField(license.getMaxDatabaseDomainGroupReportUsers(), maxDatabaseDomainGroupReportUsersIndex, txn);
        setField(license.getMaxDatabaseDomainObservers(), maxDatabaseDomainObserversIndex, txn);
        setField(license.getMaxAccountingAreas(), maxAccountingAreasIndex, txn);
        setField(license.getMaxConsolidationUnits(), maxConsolidationUnitsIndex, txn);
        setField(license.getMaxInstanceDocuments(), maxInstanceDocumentsIndex, txn);
        // Copies the per-app details from the license map, one entry per URI key.
        for (Map.Entry<URI, AppLicenseDetails> e : license.getAppLicenseDetailsMap().entrySet()) {
            appLicenseDetails.add(new PersistentAppLicenseDetails(e.getKey(), e.getValue()));
        }
    }

    /**
     * Parses a parent element that must contain a PersistentLicense child. A DecodingException
     * from a URI or date is rethrown as IllegalStateException, so callers see an unchecked
     * failure.
     */
    public PersistentLicense(@NotNull LNElement element) {
        this.appLicenseDetails = new PersistentHashSet<>();
        try {
            loadFromElement(element);
        } catch (DecodingException e) {
            // Keeps the checked DecodingException out of the constructor signature.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serialises every slot as a string attribute, plus one AppLicenseDetails child per details
     * entry. loadFromElement reads these same attribute names back.
     */
    public LNElement getLNElement() {
        Transaction txn = Transaction.current();
        LNElement licElt = new LNElement(elementName);
        // The license type is written as its byte identifier, which loadFromElement reads back
        // with Byte.valueOf.
        licElt.setAttribute("licenseType", XMLUtil.toString(((LicenseType) getField(licenseTypeIndex, txn)).getIdentifier()));
        // Modules are written by enum name so that LicenseModule::valueOf can restore them. An
        // empty set produces the string that loadFromElement treats as empty.
        licElt.setAttribute("licenseModules", XMLUtil.toString((PersistentSet<LicenseModule>) getField(licenseModulesIndex, txn), Enum::name));
        // Each URI is XML-encoded, and loadFromElement decodes them with
        // Encodings.tryDecodeFromXML.
        licElt.setAttribute("licensedApps", XMLUtil.toString((PersistentSet<URI>)getField(licensedAppsIndex, txn), Encodings::encodeToXML));
        licElt.setAttribute("licenseOwner", ((TextBlock) getField(licenseOwnerIndex, txn)).encode());
        licElt.setAttribute("customerID", ((Text) getField(customerIdIndex, txn)).encode());
        licElt.setAttribute("serialID", ((Text) getField(serialIdIndex, txn)).encode());
        licElt.setAttribute("validFrom", ((UTC_MS) getField(validFromIndex, txn)).encode());
        licElt.setAttribute("validTo", ((UTC_MS) getField(validToIndex, txn)).encode());
        // Primitive slots come back boxed from getField, and the casts unbox them.
        licElt.setAttribute("previewFeaturesEnabled", XMLUtil.toString(((boolean)getField(previewFeaturesEnabledIndex, txn))));
        licElt.setAttribute("swUpdatePolicy", XMLUtil.toString(((SwUpdatePolicy)getField(swUpdatePolicyIndex, txn)).name()));
        licElt.setAttribute("maxWritableDatabases", XMLUtil.toString(((int)getField(maxWritableDatabasesIndex, txn))));
        licElt.setAttribute("maxUserDomainMasters", XMLUtil.toString(((int)getField(maxUserDomainMastersIndex, txn))));
        licElt.setAttribute("maxUserDomainAdministrators", XMLUtil.toString(((int)getField(maxUserDomainAdministratorsIndex, txn))));
        licElt.setAttribute("maxUserDomainObservers", XMLUtil.toString(((int)getField(maxUserDomainObserversIndex, txn))));
        licElt.setAttribute("maxDatabaseDomainEditors", XMLUtil.toString(((int)getField(maxDatabaseDomainEditorsIndex, txn))));
        licElt.setAttribute("maxDatabaseDomainGroupReportUsers", XMLUtil.toString(((int)getField(maxDatabaseDomainGroupReportUsersIndex, txn))));
        licElt.setAttribute("maxDatabaseDomainObservers", XMLUtil.toString(((int)getField(maxDatabaseDomainObserversIndex, txn))));
        licElt.setAttribute("maxAccountingAreas", XMLUtil.toString(((int)getField(maxAccountingAreasIndex, txn))));
        licElt.setAttribute("maxConsolidationUnits", XMLUtil.toString(((int)getField(maxConsolidationUnitsIndex, txn))));
        licElt.setAttribute("maxInstanceDocuments", XMLUtil.toString(((int)getField(maxInstanceDocumentsIndex, txn))));
        // Reads the appLicenseDetails field directly instead of through getField, and each entry
        // adds its own child element.
        for (PersistentAppLicenseDetails details : appLicenseDetails) {
            licElt.addChild(details.getLNElement("AppLicenseDetails"));
        };
        return licElt;
    }

    /**
     * Converts the no-license value from License into a persistent instance through the License
     * constructor.
     */
    static PersistentLicense createNoLicense() {
        return new PersistentLicense(License.createNoLicense());
    }

    /**
     * Convenience method to create a set of license properties for development.
     * No apps are licensed, most features are available.
     */
    static PersistentLicense createDevelopmentLicense(Set<LicenseModule> modules) {
        // Fixed owner, customer and serial texts, no licensed apps or details, UTC_MS.NIL for both
        // validity bounds, preview features on, update policy UnderConstruction, and
        // Integer.MAX_VALUE for all ten limits.
        return new PersistentLicense(
                LicenseType.FULL_VERSION,
                modules,
                Collections.emptySet(),
                Collections.emptyMap(),
                TextBlock.valueOf("Acme Development"),
                Text.valueOf("AcmeDev"),
                Text.valueOf("4711-1234-1337-0800"),
                UTC_MS.NIL,
                UTC_MS.NIL,
                true,
                SwUpdatePolicy.UnderConstruction, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }


    /**
     * Provides a {@link License} object with the persistent data.
     */
    public License toLicense() {
        // Each set read from a slot is copied into a java.util.HashSet, so the returned License
        // holds plain collections.
        Transaction txn = Transaction.current();
        // Arguments follow the License constructor order. The two false constants after the
        // preview flag are not stored here and are always passed as false.
        return new License((LicenseType)getField(licenseTypeIndex, txn),
                new HashSet<>((PersistentSet<LicenseModule>) getField(licenseModulesIndex, txn)),
                new HashSet<>((PersistentSet<URI>) getField(licensedAppsIndex, txn)),
                PersistentAppLicenseDetails.createAppLicenseMap(appLicenseDetails),
                (TextBlock) getField(licenseOwnerIndex, txn),
                (Text) getField(customerIdIndex, txn),
                (Text) getField(serialIdIndex, txn),
                (UTC_MS) getField(validFromIndex, txn),
                (UTC_MS) getField(validToIndex, txn),
                (Boolean) getField(previewFeaturesEnabledIndex, txn),
                false,
                false,
                (SwUpdatePolicy) getField(swUpdatePolicyIndex, txn),
                (Integer) getField(maxWritableDatabasesIndex, txn),
                (Integer) getField(maxUserDomainMastersIndex, txn),
                (Integer) getField(maxUserDomainAdministratorsIndex, txn),
                (Integer) getField(maxUserDomainObserversIndex, txn),
                (Integer) getField(maxDatabaseDomainEditorsIndex, txn),
                (Integer) getField(maxDatabaseDomainGroupReportUsersIndex, txn),
                (Integer) getField(maxDatabaseDomainObserversIndex, txn),
                (Integer) getField(maxAccountingAreasIndex, txn),
                (Integer) getField(maxConsolidationUnitsIndex, txn),
                (Integer) getField(maxInstanceDocumentsIndex, txn));
    }

    /**
     * Expects the parent element: it looks up the child named elementName and fails with
     * IllegalStateException when that child is absent.
     */
    private void loadFromElement(@NotNull LNElement root) throws DecodingException {
        Transaction txn = Transaction.current();

        LNElement licElt = root.getChild(elementName);
        if (licElt == null) {
            throw new IllegalStateException("snh: there should be a license");
        }

        // A missing licenseType attribute throws NullPointerException. A value outside -128..127
        // or a non-number throws NumberFormatException from Byte.valueOf.
        setField(LicenseType.getByIdentifier(Byte.valueOf(Objects.requireNonNull(licElt.getAttribute("licenseType")))), licenseTypeIndex, txn);
        String modulesStr = licElt.getAttribute("licenseModules");
        // An absent or empty modules attribute yields an empty set instead of parsing an empty
        // string.
        if (StringUtil.isEmpty(modulesStr)) {
            setField(new PersistentHashSet<LicenseModule>(), licenseModulesIndex, txn);
        }
        else {
            setField(XMLUtil.collectionFromString(
                    modulesStr, LicenseModule::valueOf, Collectors.toCollection(PersistentHashSet::new)), licenseModulesIndex, txn);
        }
        // The raw List cast lets the children be iterated as LNElement. With no AppLicenseDetails
        // children the set stays empty.
        for (LNElement appDetailsElt : (List<LNElement>) (List) licElt.getChildren("AppLicenseDetails")) {
            appLicenseDetails.add(new PersistentAppLicenseDetails(appDetailsElt));
        }
        // Reuses modulesStr to hold the licensedApps attribute.
        modulesStr = licElt.getAttribute("licensedApps");
        if (StringUtil.isEmpty(modulesStr)) {
            setField(new PersistentHashSet<URI>(), licensedAppsIndex, txn);
        }
        else {
            // The lambda cannot throw the checked DecodingException, so one bad URI aborts the
            // whole load with IllegalStateException.
            setField(XMLUtil.collectionFromString(modulesStr, value -> {
                try {
                    return Encodings.tryDecodeFromXML(value, URI.class);
                }
                catch (DecodingException e) {
                    throw new IllegalStateException(e);
                }
            }, Collectors.toCollection(PersistentHashSet::new)), licensedAppsIndex, txn);
        }
        // These five attributes are required, and a missing one throws NullPointerException.
        setField(TextBlock.safeValueOf(Objects.requireNonNull(licElt.getAttribute("licenseOwner"))), licenseOwnerIndex, txn);
        setField(Text.safeValueOf(Objects.requireNonNull(licElt.getAttribute("customerID"))), customerIdIndex, txn);
        setField(Text.safeValueOf(Objects.requireNonNull(licElt.getAttribute("serialID"))), serialIdIndex, txn);
        setField(UTC_MS.TYPE.decode(Objects.requireNonNull(licElt.getAttribute("validFrom"))), validFromIndex, txn);
        setField(UTC_MS.TYPE.decode(Objects.requireNonNull(licElt.getAttribute("validTo"))), validToIndex, txn);
        // previewFeaturesEnabled defaults to false when the attribute is absent.
        setField(XMLUtil.getBoolean(licElt, "previewFeaturesEnabled", false), previewFeaturesEnabledIndex, txn);

        // older elements carry maintenance and beta flags instead of an explicit update policy
        String hasMaintenanceContractStr = licElt.getAttribute("hasMaintenanceContract");
        // The presence of hasMaintenanceContract selects the legacy path. When it is present,
        // swUpdatePolicy is never read.
        if (hasMaintenanceContractStr != null) {
            boolean hasMaintenanceContract = Boolean.valueOf(hasMaintenanceContractStr);
            // isBetaLicense is required on the legacy path even when the maintenance flag is
            // false. Boolean.valueOf maps any text other than a case-insensitive "true" to false.
            boolean isBetaLicense = Boolean.valueOf(Objects.requireNonNull(licElt.getAttribute("isBetaLicense")));
            SwUpdatePolicy updatePolicy;
            // Example: maintenance "true" with beta "false" gives GA, "true" with "true" gives
            // FeatureComplete, and maintenance "false" gives Forbidden whatever the beta flag is.
            if (hasMaintenanceContract) {
                updatePolicy = isBetaLicense ? SwUpdatePolicy.FeatureComplete : SwUpdatePolicy.GA;
            }
            else {
                updatePolicy = SwUpdatePolicy.Forbidden;
            }
            setField(updatePolicy, swUpdatePolicyIndex, txn);
        }
        else {
            // On the current path the name must match an SwUpdatePolicy constant exactly, or
            // valueOf throws IllegalArgumentException.
            setField(SwUpdatePolicy.valueOf(Objects.requireNonNull(licElt.getAttribute("swUpdatePolicy"))), swUpdatePolicyIndex, txn);
        }
        // Each limit attribute is required. A missing one throws NullPointerException, and
        // non-numeric text throws NumberFormatException, which the constructor does not wrap.
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxWritableDatabases"))), maxWritableDatabasesIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxUserDomainMasters"))), maxUserDomainMastersIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxUserDomainAdministrators"))), maxUserDomainAdministratorsIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxUserDomainObservers"))), maxUserDomainObserversIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxDatabaseDomainEditors"))), maxDatabaseDomainEditorsIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxDatabaseDomainGroupReportUsers"))), maxDatabaseDomainGroupReportUsersIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxDatabaseDomainObservers"))), maxDatabaseDomainObserversIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxAccountingAreas"))), maxAccountingAreasIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxConsolidationUnits"))), maxConsolidationUnitsIndex, txn);
        setField(Integer.valueOf(Objects.requireNonNull(licElt.getAttribute("maxInstanceDocuments"))), maxInstanceDocumentsIndex, txn);
    }
}
