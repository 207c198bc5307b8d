/*
 * Stores an IDE file header as a persistent object in the in-memory database. The package-private
 * constructor copies a transient IDEFileHeader's values into twelve fields, including persistent
 * copies of its deployment classes and optional data. The getters expose those values, and
 * createTransient builds a fresh IDEFileHeader back out of them. The persistence layer reaches the
 * same twelve fields through the indexed _ln_ methods. Those methods all share one numbering, from
 * 0 for programName to 11 for optionalData, so a field's index must agree across every switch, the
 * name table and the field count.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.lisa.license.LicenseModule;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.RAM;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.uri.URI;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import org.eclipse.collections.impl.list.mutable.FastList;

@Persistent
public final class PersistentIDEFileHeader extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private UIName programName;

    /**
     * Every constructor creates this as an empty list through the initializer. The copying
     * constructor then fills it, while the persistence layer can replace the whole list through
     * index 1.
     */
    private PersistentList<AppDeploymentClass> deploymentClasses = new PersistentArrayList<>();

    private ProgramType programType;
    private UUID mainClassID;
    private LicenseType licenseType;
    private LicenseModule licenseModule;
    private URI programID;
    private Int32 projectRevision;

    /**
     * Index 8, like every field here, reports false from _ln_isSwappedField, so it is reached
     * through the same indexed accessors as the others.
     */
    @RAM private Binary programDescription;
    private Int32 maximumNumberOfUsagesPerDatabase;
    private Bool hasUnlimitedUsages;

    /**
     * Keys are plain strings and values are any Data subtype. The element type is not recorded,
     * which is why getOptionalData must cast.
     */
    private PersistentMap<String, Data> optionalData = new PersistentHashMap<>();

    // Indices of the persistent fields, in declaration order.
    private static int PROGRAM_NAME_INDEX = 0;
    private static int DEPLOYMENT_CLASSES_INDEX = 1;
    private static int PROGRAM_TYPE_INDEX = 2;
    private static int MAIN_CLASS_ID_INDEX = 3;
    private static int LICENSE_TYPE_INDEX = 4;
    private static int LICENSE_MODULE_INDEX = 5;
    private static int PROGRAM_ID_INDEX = 6;
    private static int PROJECT_REVISION_INDEX = 7;
    private static int PROGRAM_DESCRIPTION_INDEX = 8;
    private static int MAXIMUM_NUMBER_OF_USAGES_PER_DATABASE_INDEX = 9;
    private static int HAS_UNLIMITED_USAGES_INDEX = 10;
    private static int OPTIONAL_DATA_INDEX = 11;
    /**
     * This matches the literal 12 returned by _ln_getFieldCount and the highest switch case plus
     * one. The switches use literal numbers rather than these constants, so adding a field means
     * updating the constants, every switch, the name table and both counts together.
     */
    private static int FIELD_COUNT = 12;

    /**
     * Scalar values are assigned straight from the header. The two collections are filled with
     * addAll and putAll into this object's own persistent containers, so this object never holds
     * the header's collection objects.
     */
    PersistentIDEFileHeader(IDEFileHeader header) {
        programName = header.getProgramName();
        programType = header.getProgramType();
        programID = header.getProgramID();
        licenseType = header.getLicenseType();
        licenseModule = header.getLicenseModule();
        mainClassID = header.getMainClassID();
        projectRevision = header.getProjectRevision();
        programDescription = header.getProgramDescription();
        maximumNumberOfUsagesPerDatabase = header.getMaximumNumberOfUsagesPerDatabase();
        hasUnlimitedUsages = header.hasUnlimitedUsages();

        //Add the collections
        deploymentClasses.addAll(header.getDeploymentClasses());
        optionalData.putAll(header.getOptionalData());
    }

    public UIName getProgramName() {
        return programName;
    }

    /**
     * Only the list is new: the AppDeploymentClass elements are the same objects held in the
     * persistent list, so changing an element is not isolated the way adding or removing one is.
     */
    public List<AppDeploymentClass> getDeploymentClasses() {
        //This returns a copy of the deployment class list.
        return new FastList<>(deploymentClasses);
    }

    public ProgramType getProgramType() {
        return programType;
    }

    public URI getProgramID() {
        return programID;
    }

    public Int32 getProjectRevision() {
        return projectRevision;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public Bool hasUnlimitedUsages() {
        return hasUnlimitedUsages;
    }

    public Int32 getMaximumNumberOfUsagesPerDatabase() {
        return maximumNumberOfUsagesPerDatabase;
    }

    @SuppressWarnings("unchecked")
    public <T extends Data> T getOptionalData(String key) {
        return (T) optionalData.get(key);
    }

    public IDEFileHeader createTransient() {

        // The version argument comes from IDEVersion.getCurrentVersion() at call time, because no
        // version is among the stored fields. The persistent deploymentClasses list is passed
        // itself rather than the copy that getDeploymentClasses makes.
        return new IDEFileHeader(programType, mainClassID, projectRevision, programID, licenseType,
                                 licenseModule, programName, programDescription, IDEVersion.getCurrentVersion(),
                                 maximumNumberOfUsagesPerDatabase, hasUnlimitedUsages, deploymentClasses);
    }

    /**
     * Supplies the description of the program.
     *
     * @return The description.
     */
    public Binary getProgramDescription() {

        return programDescription;
    }

    // Field access for the persistence layer, indexed in declaration order.
    public Object _ln_getFieldValue(int index) {
        // A valid index returns the field itself, collections included, not a copy. Any index
        // outside 0 to 11 falls through to the default case and ends in the IllegalStateException
        // below, e.g. "wrong index: 12".
        try {
            switch (index) {
                case 0:
                    return programName;
                case 1:
                    return deploymentClasses;
                case 2:
                    return programType;
                case 3:
                    return mainClassID;
                case 4:
                    return licenseType;
                case 5:
                    return licenseModule;
                case 6:
                    return programID;
                case 7:
                    return projectRevision;
                case 8:
                    return programDescription;
                case 9:
                    return maximumNumberOfUsagesPerDatabase;
                case 10:
                    return hasUnlimitedUsages;
                case 11:
                    return optionalData;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        try {
            switch (index) {
                case 0:
                    programName = (UIName) value;
                    return;
                case 1:
                    deploymentClasses = (PersistentList<AppDeploymentClass>) value;
                    return;
                case 2:
                    programType = (ProgramType) value;
                    return;
                case 3:
                    mainClassID = (UUID) value;
                    return;
                case 4:
                    licenseType = (LicenseType) value;
                    return;
                case 5:
                    licenseModule = (LicenseModule) value;
                    return;
                case 6:
                    programID = (URI) value;
                    return;
                case 7:
                    projectRevision = (Int32) value;
                    return;
                case 8:
                    programDescription = (Binary) value;
                    return;
                case 9:
                    maximumNumberOfUsagesPerDatabase = (Int32) value;
                    return;
                case 10:
                    hasUnlimitedUsages = (Bool) value;
                    return;
                case 11:
                    optionalData = (PersistentMap<String, Data>) value;
                    return;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        return 12;
    }

    /**
     * Each returned string is the declared name of the field at that index, so renaming a field
     * means changing its string here too.
     */
    public String _ln_getFieldName(int index) {
        try {
            switch (index) {
                case 0:
                    return "programName";
                case 1:
                    return "deploymentClasses";
                case 2:
                    return "programType";
                case 3:
                    return "mainClassID";
                case 4:
                    return "licenseType";
                case 5:
                    return "licenseModule";
                case 6:
                    return "programID";
                case 7:
                    return "projectRevision";
                case 8:
                    return "programDescription";
                case 9:
                    return "maximumNumberOfUsagesPerDatabase";
                case 10:
                    return "hasUnlimitedUsages";
                case 11:
                    return "optionalData";
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * All twelve valid indexes report false, and an out-of-range index throws just as in the other
     * accessors.
     */
    public boolean _ln_isSwappedField(int index) {
        try {
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    return false;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    private Object readField(int index, Transaction transaction) {
        // Non-swapped fields go through the transaction's change manager at their own index,
        // because the offset added here is 0.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
    }

    private Object readSwappedField(int index, Transaction transaction) {
        // Swapped data is addressed past the superclass's fields. For example, if the superclass
        // reported 3 fields, index 2 would map to swap slot 5.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        // The cast to Data means only Data values can be written to swap storage.
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Restoration delegates entirely to DefaultPersistentObject. Only the field initializers run
     * in this class, so indexes 1 and 11 start as empty collections until they are set.
     */
    public PersistentIDEFileHeader(LogConstructorElement element) {
        super(element);
    }

    public PersistentIDEFileHeader(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Returns the same exception unchanged, so that throw rethrow(e) propagates the original
     * exception.
     */
    private static IllegalStateException rethrow(IllegalStateException e) {
        return e;
    }
}
