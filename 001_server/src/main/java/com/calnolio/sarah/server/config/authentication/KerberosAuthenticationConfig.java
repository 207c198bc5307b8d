/*
 * Holds Kerberos settings (domain, KDC, service principal and the name of an uploaded keytab) as a
 * persistent object. Its four string fields are read and written through the current transaction's
 * change manager, keyed by the static indices. Values come in from an XML element or a JSON map.
 * They go out as XML attributes, a JSON panel map, a client configuration, or change events built
 * by comparing against an earlier config. The keytab itself is one file in the application config
 * directory, shared by every instance, and cleanUp deletes it.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationDataChangeParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosDomainParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosKDCServerParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosKeytabFileNameParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosServicePrincipalParameter;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.KerberosClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.StringUtil;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KerberosAuthenticationConfig extends DefaultPersistentObject implements ExternalAuthenticationConfig,
        DefaultObjectGraphMember
{

    /**
     * Holds the same name as the literal that getKeytabFile resolves inside the config directory.
     */
    public static String KEYTAB_FILENAME = "server.tab";

    /**
     * Backing storage for the four persisted values; the class's own methods reach them only
     * through readField and writeField, while the persistence layer uses the _ln_ index methods.
     */
    private String domainName;
    private String kdcName;
    private String serviceName;
    private String originalKeyTabName;
    /**
     * Assigned in the static block; each value must match the matching case in the _ln_ switch
     * methods, or reads and writes land on the wrong field.
     */
    private static int domainIndex;
    private static int kdcIndex;
    private static int serviceIndex;
    private static int keytabIndex;
    private static int spareIndex;

    /**
     * Needs a current transaction, because loadFromElement writes every field through it.
     */
    KerberosAuthenticationConfig(LNElement config)
    { loadFromElement(config); }

    /**
     * Reads the keys domain, kdc, service and keytab, which differ from the XML attribute names.
     * An absent key stores null, and a non-String value fails the cast with ClassCastException.
     */
    KerberosAuthenticationConfig(Map<String,Object> json)
    {
        Transaction txn = Transaction.current();
        writeField((String)json.get("domain"), domainIndex, txn);
        writeField((String)json.get("kdc"), kdcIndex, txn);
        writeField((String)json.get("service"), serviceIndex, txn);
        writeField((String)json.get("keytab"), keytabIndex, txn);
    }

    @Override
    public ExternalAuthenticationType getType()
    { return ExternalAuthenticationType.KERBEROS; }

    @Override
    public boolean configValid()
    {
        // Requires only domain, KDC and service to be non-empty; the keytab is not checked. For
        // example, domain "EXAMPLE.ORG", kdc "kdc1" and service "" gives false.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return !StringUtil.isEmpty((String) readField(domainIndex, txn)) && !StringUtil.isEmpty((String) readField(kdcIndex, txn)) && !StringUtil.isEmpty((String) readField(serviceIndex, txn));
        });
    }

    @Override
    public LNElement getLNElement(String elementName)
    {
        // Reads through the current transaction directly, without the read-access wrapper, so the
        // caller must already be inside one. The attribute names match what loadFromElement reads,
        // so the output can be fed back into the XML constructor.
        Transaction txn = Transaction.current();
        LNElement retVal = new LNElement(elementName);
        retVal.setAttribute("domainName", XMLUtil.toString((String) readField(domainIndex, txn)));
        retVal.setAttribute("kdcName", XMLUtil.toString((String) readField(kdcIndex, txn)));
        retVal.setAttribute("serviceName", XMLUtil.toString((String) readField(serviceIndex, txn)));
        retVal.setAttribute("originalKeyTabName", XMLUtil.toString((String) readField(keytabIndex, txn)));
        return retVal;
    }

    @Override
    public void fillPanelData(Map<String,Object> json)
    {
        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            json.put("domain", (String) readField(domainIndex, txn));
            json.put("kdc", (String) readField(kdcIndex, txn));
            json.put("service", (String) readField(serviceIndex, txn));

            // The stored keytab name is reported only while the shared file exists on disk. After
            // cleanUp deletes it, the panel gets null even though the name is still stored.
            File keyTabFile = getKeytabFile();
            String keyTabName = null;
            if (keyTabFile.exists())
                keyTabName = (String) readField(keytabIndex, txn);

            json.put("keytab", keyTabName);
        });
    }

    @Override
    public ExternalAuthenticationClientConfiguration getRestConfig()
    { return new KerberosClientConfiguration(getDomainName(), getKdcName(), getServiceName()); }

    @Override
    @NotNull
    public List<SystemChangeEventInfo> calculateChanges(@Nullable final ExternalAuthenticationConfig oldConfig, final long requestID)
    {
        // Left as a raw list so it can hold all four parameter types before being wrapped in one
        // AuthenticationDataChangeParameter.
        List changedParameters = new ArrayList<>();

        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            // instanceof is false for null, so a missing or non-Kerberos old config takes the else
            // branch and reports all four values.
            if(oldConfig instanceof KerberosAuthenticationConfig)
            {
                KerberosAuthenticationConfig oldKerberosConfig = (KerberosAuthenticationConfig) oldConfig;
                // Objects.equals treats two nulls as equal. For example, old kdc "kdc1" and new
                // kdc "kdc2" with everything else equal yields a list holding just one KDC
                // parameter.
                if(!Objects.equals(oldKerberosConfig.getDomainName(), getDomainName()))
                    changedParameters.add(new AuthenticationKerberosDomainParameter(getDomainName()));

                if(!Objects.equals(oldKerberosConfig.getKdcName(), getKdcName()))
                    changedParameters.add(new AuthenticationKerberosKDCServerParameter(getKdcName()));

                if(!Objects.equals(oldKerberosConfig.getServiceName(), getServiceName()))
                    changedParameters.add(new AuthenticationKerberosServicePrincipalParameter(getServiceName()));

                if(!Objects.equals(oldKerberosConfig.getOriginalKeyTabName(), getOriginalKeyTabName()))
                    changedParameters.add(new AuthenticationKerberosKeytabFileNameParameter(getOriginalKeyTabName()));
            }
            else
            {
                changedParameters.add(new AuthenticationKerberosDomainParameter(getDomainName()));
                changedParameters.add(new AuthenticationKerberosKDCServerParameter(getKdcName()));
                changedParameters.add(new AuthenticationKerberosServicePrincipalParameter(getServiceName()));
                changedParameters.add(new AuthenticationKerberosKeytabFileNameParameter(getOriginalKeyTabName()));
            }
        });

        // Always returns exactly one event, even when no parameter changed and the wrapped list is
        // empty.
        return Collections.singletonList(new SystemChangeEventInfo(requestID, (short) 22, -8L, 1007, Collections.singleton(AuthenticationDataChangeParameter.of(changedParameters))));
    }

    @Override
    public void cleanUp()
    { try { FileSupport.deleteFile(getKeytabFile()); } catch (FileNotDeletedException ignore) { } }

    @Override
    @NotNull
    public String addStatusTo(@NotNull final String retVal)
    { return retVal; }


    /**
     * Static, so every instance resolves to the same "server.tab" file in the config directory,
     * whatever keytab name is stored.
     */
    public static File getKeytabFile()
    {
        return new File(Application.getApplicationPaths().getConfigDir(), "server.tab");
    }

    /**
     * Each getter opens its own read-access call, so calling several in a row makes separate
     * reads.
     */
    public String getDomainName()
    {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String) readField(domainIndex, txn);
        });
    }

    public String getKdcName()
    {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String) readField(kdcIndex, txn);
        });
    }

    public String getServiceName()
    {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String) readField(serviceIndex, txn);
        });
    }

    /**
     * Returns the stored upload name, not the on-disk file name, which is always server.tab.
     */
    String getOriginalKeyTabName()
    {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String) readField(keytabIndex, txn);
        });
    }

    /**
     * Returns the absolute path of the shared file regardless of the stored name.
     */
    public String getKeyTab()
    { return getKeytabFile().getAbsolutePath(); }

    /**
     * A missing attribute falls back to null and is written as null.
     */
    private void loadFromElement(LNElement config)
    {
        Transaction txn = Transaction.current();
        writeField(XMLUtil.getString(config, "domainName", null), domainIndex, txn);
        writeField(XMLUtil.getString(config, "kdcName", null), kdcIndex, txn);
        writeField(XMLUtil.getString(config, "serviceName", null), serviceIndex, txn);
        writeField(XMLUtil.getString(config, "originalKeyTabName", null), keytabIndex, txn);
    }

    /**
     * Index order 0 to 3 matches the static indices and _ln_getFieldName; any other index throws.
     */
    public Object _ln_getFieldValue(int index)
    {
      switch (index)
      {
        case 0:  return this.domainName;
        case 1:  return this.kdcName;
        case 2:  return this.serviceName;
        case 3:  return this.originalKeyTabName;
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Casts every value to String, so a non-String value throws ClassCastException.
     */
    public void _ln_setFieldValue(int index, Object value)
    {
      switch (index)
      {
        case 0:
        this.domainName = ((String)value);
        return;

        case 1:
        this.kdcName = ((String)value);
        return;

        case 2:
        this.serviceName = ((String)value);
        return;

        case 3:
        this.originalKeyTabName = ((String)value);
        return;
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount()
    {
      // Equals spareIndex, one past the last field index.
      return 4;
    }

    @Override
    public String _ln_getFieldName(int index)
    {
      switch (index)
      {
        case 0:
        return "domainName";

        case 1:
        return "kdcName";

        case 2:
        return "serviceName";

        case 3:
        return "originalKeyTabName";
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * All four fields are stored inline; none uses swap data.
     */
    public boolean _ln_isSwappedField(int index)
    {
      switch (index)
      {
        case 0:
        return false;

        case 1:
        return false;

        case 2:
        return false;

        case 3:
        return false;
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    private Object readField(int index, Transaction txn)
    {
      // An offset of 0 means field indices map one-to-one onto change-manager slots.
      return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
    }

    private void writeField(Object value, int index, Transaction txn)
    {
      _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
    }

    private Object readSwapField(int index, Transaction txn)
    {
      // Swap slots are numbered after the base class's field count so they cannot collide with
      // ordinary fields.
      return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction txn)
    {
      txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }

    /**
     * Sets the index constants that readField and writeField callers rely on.
     */
    static
    {
      spareIndex = 4;
      keytabIndex = 3;
      serviceIndex = 2;
      kdcIndex = 1;
      domainIndex = 0;
    }

    /**
     * Delegates entirely to the base class and writes no fields itself.
     */
    public KerberosAuthenticationConfig(LogConstructorElement logConstructorElement) { super(logConstructorElement);
    }

    public KerberosAuthenticationConfig(InstanceConstructorElement instanceConstructorElement)
    {
      super(instanceConstructorElement);
    }

    /**
     * Returns its argument unchanged.
     */
    private static IllegalStateException unwrapIllegalState(IllegalStateException ise) {
      return ise;
    }
}
