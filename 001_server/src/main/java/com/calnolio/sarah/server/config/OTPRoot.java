package com.calnolio.sarah.server.config;

import java.util.Collection;
import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_encode.Encodings;
import ln.imdb.BaseIMDBRoot;
import ln.imdb.ClassLoaderDelegate;
import ln.imdb.DatabaseAccess;
import ln.imdb.ModuleIMDBInformation;
import ln.imdb.ModuleMetaInformation;
import ln.imdb.OwnerInformation;
import ln.imdb.Persistent;
import ln.imdb.SchemaMetaInformation;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentByteArray;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * the root of the OTP database
 */
@Persistent
public class OTPRoot extends DefaultPersistentObject implements BaseIMDBRoot, DefaultObjectGraphMember {

    /** default length for new OTP key */
    private static int defaultKeyLength = 512;

    /** the actual key */
    private PersistentByteArray otpKeyArray;

    /**
     * fieldOffset and fieldCount are read by none of the methods here; _ln_getFieldCount returns
     * its own literal.
     */
    private static int fieldOffset = 0;

    private static int fieldCount = 1;

    /**
     * Create the otp db root from the given xml element (which is assumed to contain the xml tag)
     * or a new, random key if no key is given.
     */
    OTPRoot(@NotNull LNElement xmlElement) {
        // otpKeyArray is created before the branch so that both branches only have to fill it.
        super();

        otpKeyArray = new PersistentByteArray();
        // The child tag must be named "OTPKey", the same name getLNElement writes, so that a
        // backed-up element can be read back here.
        LNElement otpKeyTag = xmlElement.getChild("OTPKey");

        // Without a "key" attribute a fresh random key of defaultKeyLength (512) is generated
        // instead of failing.
        if (!XMLUtil.containsAttribute(otpKeyTag, "key")) {
            // the xml file does not contain an otp key so we create a new one
            otpKeyArray.setArray(Encodings.generateOTPKey(defaultKeyLength), false);

        } else {
            otpKeyArray.setArray(XMLUtil.getByteArray(otpKeyTag, "key"), false);
        }
    }

    @NotNull
    public static OTPRoot current() {
        // This works only while the current database access belongs to the OTP database; any other
        // root makes the cast throw ClassCastException.
        return ((OTPRoot) DatabaseAccess.current().getRoot());
    }

    @NotNull
    byte[] getOTPKeyBytes() {
        return otpKeyArray.getArray(false);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public LNElement getLNElement() {
        // The element name must stay "OTPKey", because the xml constructor looks up exactly this
        // child name.
        LNElement xmlRoot = new LNElement("OTPKey");

        // key
        xmlRoot.setAttribute("key", XMLUtil.toString(otpKeyArray.getArray(false)));
        return xmlRoot;
    }

    /**
     * Creates meta information about the root.
     * @param includeModuleInformation If module information shall be included.
     * @return Meta information about the root.
     */
    @NotNull
    @Override
    public Collection<ModuleIMDBInformation> getModuleInformations(boolean includeModuleInformation) {
        // This root reports exactly one module, id 0, the same one getModuleInformation accepts.
        return includeModuleInformation ? Collections.singleton(createSystemModuleInformation()) :
                Collections.emptySet();
    }

    /**
     * Extracts information about a module from the root.
     * @param moduleId The module id.
     * @return The module information.
     */
    @NotNull
    @Override
    public ModuleIMDBInformation getModuleInformation(Int32 moduleId) {
        // Module id 0 is the only id this root knows; any other id throws.
        if (moduleId.intValue() != 0) {
            throw new IllegalArgumentException("sarah config IMDB does not contain a module "
                    + "with id " + moduleId.intValue() + "!");
        }

        return createSystemModuleInformation();
    }

    /**
     * Extracts a delegate that helps the database to load classes from the module.
     * @param moduleId The module id.
     * @return The class loader delegate.
     */
    @NotNull
    @Override
    public ClassLoaderDelegate createClassLoaderDelegate(Int32 moduleId) {
        return ClassLoaderDelegate.DEFAULT;
    }

    private ModuleIMDBInformation createSystemModuleInformation() {
        return new ModuleIMDBInformation(
                Int32.valueOf(0),
                Binary.NIL,
                OwnerInformation.EMPTY,
                new ModuleMetaInformation(Name.valueOf("system_db"), Identifier.valueOf("system_db")),
                new SchemaMetaInformation(Text.NIL, Identifier.NIL)
        );
    }

    @Override
    public Object _ln_getFieldValue(int pi) {
        // Index 0 is the only field. The field value, set value, field name and swapped-field
        // switches and _ln_getFieldCount must all agree on this single index.
        switch (pi)
        {
            case 0:
                return otpKeyArray;
            default:
                throw new IllegalStateException("wrong index: " + pi);
        }
    }

    @Override
    public void _ln_setFieldValue(int pi, Object pValue) {
        switch (pi)
        {
            case 0:
                otpKeyArray = (PersistentByteArray) pValue;
                return;
            default:
                throw new IllegalStateException("wrong index: " + pi);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // This must equal the number of indices the switches below handle, currently one.
        return 1;
    }

    @Override
    public String _ln_getFieldName(int pi) {
        switch (pi)
        {
            case 0:
                return "otpKey";
            default:
                throw new IllegalStateException("wrong index: " + pi);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int pi) {
        switch (pi)
        {
            case 0:
                // The key is held in the object itself, not in swap storage.
                return false;
            default:
                throw new IllegalStateException("wrong index: " + pi);
        }
    }

    private Object readField(int pi, Transaction txn)
    {
        return _ln_getChangeManager(txn).getFieldValue(this, pi, txn);
    }
    private void writeField(Object pValue, int pi, Transaction txn)
    {
        _ln_getChangeManager(txn).setFieldValue(this, pi, pValue, txn);
    }
    private Object readSwapField(int pi, Transaction txn)
    {
        // Swap indices are shifted by the superclass field count so that they do not collide with
        // inherited field indices.
        return txn.readSwapData(this, pi + super._ln_getFieldCount());
    }

    private void writeSwapField(Object pValue, int pi, Transaction txn)
    {
        txn.writeSwapData(this, pi + super._ln_getFieldCount(), (Data) pValue);
    }

    /**
     * Unlike the xml constructor, these constructors do not create otpKeyArray; for such instances
     * only _ln_setFieldValue assigns it.
     */
    public OTPRoot(LogConstructorElement log) {
        super(log);
    }

    public OTPRoot(InstanceConstructorElement ctor) {
        super(ctor);

    }

}
