/*
 * Holds the four SAML settings (identity-provider certificate, entity ID and sign-on URL, plus the
 * service-provider entity ID) as a persistent object whose values live in the transactional store
 * and are read and written by field index through the change manager. An instance is built from an
 * XML element or a settings-panel map, and exported back to XML or a panel map. Comparing it with
 * a previous configuration yields one change event, in which the certificate appears only as a
 * checksum. Most reads run inside SystemDatabase.ensureReadAccessOnSystemIMDB, but getLNElement
 * and the XML and panel constructors call Transaction.current() directly, so a transaction must
 * already be active. The _ln_ methods map indices 0 to 3 onto the four fields.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationDataChangeParameter;
import com.calnolio.sarah.server.changeevent.parameter.StringChangeParameter;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.SamlClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import ln.base_data.Data;
import ln.base_util.StringUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration object for the SAML authentication provider.
 */
@Persistent
public class SamlAuthenticationConfig extends DefaultPersistentObject implements ExternalAuthenticationConfig,
        DefaultObjectGraphMember {

    /**
     * Suffix for the login action; getLoginUrlPath builds the full path from the SAML20 type id
     * and its own literal, not from this field.
     */
    public static String AUTH_LOGIN_ACTION = "/login";

    public static String getLoginUrlPath() {
        return "/" + ExternalAuthenticationType.SAML20.getId() + "/login";
    }

    /**
     * Suffix for the assertion action; getAuthAssertionUrlPath builds its path from the type id
     * and its own literal, not from this field.
     */
    public static String AUTH_ASSERTION_ACTION = "/assertion";

    public static String getAuthAssertionUrlPath() {
        return "/" + ExternalAuthenticationType.SAML20.getId() + "/assertion";
    }

    /** The certificate of the Identity-Provider. */
    private String idpCertificate;

    /** The Identity-Provider entity ID. */
    private String idpEntityId;

    /** The Identity-Provider's sign on URL. */
    private String idpSignOnUrl;

    /** The Service Provider entity ID. */
    private String spEntityId;

    @Override
    public ExternalAuthenticationType getType() {
        return ExternalAuthenticationType.SAML20;
    }

    public SamlAuthenticationConfig(LogConstructorElement logConstructorElement) {
        super(logConstructorElement);
    }

    public SamlAuthenticationConfig(InstanceConstructorElement instanceConstructorElement) {
        super(instanceConstructorElement);
    }

    /**
     * True only when all four stored values are non-empty; the && chain stops reading at the first
     * empty one, and all reads share the one transaction fetched inside the access block.
     */
    @Override
    public boolean configValid() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            final Transaction transaction = Transaction.current();
            return !(StringUtil.isEmpty((String) readField(IDP_CERTIFICATE_INDEX, transaction)))
                    && !(StringUtil.isEmpty((String) readField(IDP_ENTITY_ID_INDEX, transaction)))
                    && !(StringUtil.isEmpty((String) readField(IDP_SIGN_ON_URL_INDEX, transaction)))
                    && !(StringUtil.isEmpty((String) readField(SP_ENTITY_ID_INDEX, transaction)));
        });
    }

    /**
     * Attribute names match what loadFromElement reads, so the element round-trips through the XML
     * constructor; this method opens no access block of its own.
     */
    @Override
    public LNElement getLNElement(String nodeName) {
        final Transaction transaction = Transaction.current();
        final LNElement elem = new LNElement(nodeName);
        elem.setAttribute("idpCertificate", (String) readField(IDP_CERTIFICATE_INDEX, transaction));
        elem.setAttribute("idpEntityId", (String) readField(IDP_ENTITY_ID_INDEX, transaction));
        elem.setAttribute("idpSignOnUrl", (String) readField(IDP_SIGN_ON_URL_INDEX, transaction));
        elem.setAttribute("spEntityId", (String) readField(SP_ENTITY_ID_INDEX, transaction));
        return elem;
    }

    /**
     * Panel keys carry a "saml" prefix; samlSignOnUrl is a computed template, not a stored field,
     * and the panel-map constructor never reads it.
     */
    @Override
    public void fillPanelData(Map<String, Object> panelData) {
        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            final Transaction transaction = Transaction.current();
            panelData.put("samlIdpCertificate", (String) readField(IDP_CERTIFICATE_INDEX, transaction));
            panelData.put("samlIdpEntityId", (String) readField(IDP_ENTITY_ID_INDEX, transaction));
            panelData.put("samlIdpSignOnUrl", (String) readField(IDP_SIGN_ON_URL_INDEX, transaction));
            panelData.put("samlSpEntityId", (String) readField(SP_ENTITY_ID_INDEX, transaction));
            panelData.put("samlSignOnUrl", getAssertionUrlTemplate());
        });
    }

    /**
     * Always returns exactly one event, even when nothing changed, in which case its parameter
     * list is empty. A field stored as null on either side compares as a change.
     */
    @NotNull
    @Override
    public List<SystemChangeEventInfo> calculateChanges(@Nullable ExternalAuthenticationConfig old, long ts) {
        // Filled from inside the lambda, so the list itself must stay effectively final.
        final List changeParameters = new ArrayList<>();

        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            // instanceof is also false for a null old, so a null or non-SAML predecessor takes the
            // else branch and reports every field.
            if (old instanceof SamlAuthenticationConfig) {
                final SamlAuthenticationConfig oldConfig = (SamlAuthenticationConfig) old;
                if (!Objects.equals(oldConfig.getIdpSignOnUrl(), getIdpSignOnUrl())) {
                    changeParameters.add(new StringChangeParameter(1095, getIdpSignOnUrl()));
                }
                if (!Objects.equals(oldConfig.getIdpCertificate(), getIdpCertificate())) {
                    // Only the checksum of the certificate is recorded, never its text; a
                    // certificate changed to null records a null value.
                    changeParameters.add(new StringChangeParameter(1094, checksum(getIdpCertificate())));
                }
                if (!Objects.equals(oldConfig.getIdpEntityId(), getIdpEntityId())) {
                    changeParameters.add(new StringChangeParameter(1096, getIdpEntityId()));
                }
                if (!Objects.equals(oldConfig.getSpEntityId(), getSpEntityId())) {
                    changeParameters.add(new StringChangeParameter(1097, getSpEntityId()));
                }
            } else {
                // unexpected change of auth type? then treat entire config as new
                changeParameters.add(new StringChangeParameter(1095, getIdpSignOnUrl()));
                changeParameters.add(new StringChangeParameter(1094, checksum(getIdpCertificate())));
                changeParameters.add(new StringChangeParameter(1096, getIdpEntityId()));
                changeParameters.add(new StringChangeParameter(1097, getSpEntityId()));
            }
        });
        // All collected parameters go into one AuthenticationDataChangeParameter inside a single
        // event stamped with ts.
        return Collections.singletonList(new SystemChangeEventInfo(ts, (short) 22,
                -8L, 1007,
                Collections.singleton(AuthenticationDataChangeParameter.of(changeParameters))));
    }

    @Override
    public ExternalAuthenticationClientConfiguration getRestConfig() {
        // The client side receives only the login path; none of the four stored values are sent.
        return new SamlClientConfiguration(getLoginUrlPath());
    }

    @Override
    public void cleanUp() {
        // nothing to do here
    }

    @NotNull
    @Override
    public String addStatusTo(@NotNull String statusJson) {
        // nothing to be done here
        return statusJson;
    }

    /**
     * Each getter opens its own access block; calculateChanges calls them from inside its block
     * for both the old and the new object.
     */
    public String getIdpCertificate() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            final Transaction transaction = Transaction.current();
            return (String) readField(IDP_CERTIFICATE_INDEX, transaction);
        });
    }

    public String getIdpEntityId() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            final Transaction transaction = Transaction.current();
            return (String) readField(IDP_ENTITY_ID_INDEX, transaction);
        });
    }

    public String getIdpSignOnUrl() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            final Transaction transaction = Transaction.current();
            return (String) readField(IDP_SIGN_ON_URL_INDEX, transaction);
        });
    }

    public String getSpEntityId() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            final Transaction transaction = Transaction.current();
            return (String) readField(SP_ENTITY_ID_INDEX, transaction);
        });
    }

    /**
     * Gives "CRC32-" plus the unsigned 32-bit CRC in decimal, in the range 0 to 4294967295. For
     * example, "123456789" gives "CRC32-3421780262". A null document gives null.
     */
    static String checksum(final String document) {
        if (document == null) {
            return null;
        }
        // Encoding as UTF-8 makes the checksum independent of the platform default charset.
        final byte[] documentBytes = document.getBytes(StandardCharsets.UTF_8);
        final Checksum checksum = new CRC32();
        checksum.update(documentBytes, 0, documentBytes.length);
        // getValue returns a long, so the 32-bit CRC prints without a sign.
        return "CRC32-" + checksum.getValue();
    }

    /**
     * A missing attribute yields the default null, which is stored as-is, so configValid will then
     * report false.
     */
    private void loadFromElement(LNElement elem) {
        final Transaction transaction = Transaction.current();
        writeField(XMLUtil.getString(elem, "idpCertificate", null), IDP_CERTIFICATE_INDEX, transaction);
        writeField(XMLUtil.getString(elem, "idpEntityId", null), IDP_ENTITY_ID_INDEX, transaction);
        writeField(XMLUtil.getString(elem, "idpSignOnUrl", null), IDP_SIGN_ON_URL_INDEX, transaction);
        writeField(XMLUtil.getString(elem, "spEntityId", null), SP_ENTITY_ID_INDEX, transaction);
    }

    @NotNull
    private static String getAssertionUrlTemplate() {
        // Placeholders are left literal for the administrator to fill in; only the path part comes
        // from this class.
        return "https://<hostname>:<port>" + getAuthAssertionUrlPath();
    }

    /**
     * Requires a current transaction, because loadFromElement writes through it.
     */
    SamlAuthenticationConfig(LNElement elem) {
        loadFromElement(elem);
    }

    /**
     * Missing keys store null; a non-String value under one of these keys throws
     * ClassCastException.
     */
    SamlAuthenticationConfig(Map<String, Object> panelData) {
        final Transaction transaction = Transaction.current();
        writeField((String) panelData.get("samlIdpCertificate"), IDP_CERTIFICATE_INDEX, transaction);
        writeField((String) panelData.get("samlIdpEntityId"), IDP_ENTITY_ID_INDEX, transaction);
        writeField((String) panelData.get("samlIdpSignOnUrl"), IDP_SIGN_ON_URL_INDEX, transaction);
        writeField((String) panelData.get("samlSpEntityId"), SP_ENTITY_ID_INDEX, transaction);
    }

    /**
     * These indices must stay in line with the switch cases in the _ln_ methods and with
     * FIELD_COUNT.
     */
    private static int IDP_CERTIFICATE_INDEX = 0;
    private static int IDP_ENTITY_ID_INDEX = 1;
    private static int IDP_SIGN_ON_URL_INDEX = 2;
    private static int SP_ENTITY_ID_INDEX = 3;

    /**
     * Equals the number of indices above; _ln_getFieldCount reports it.
     */
    private static int FIELD_COUNT = 4;

    /**
     * Returns the plain Java field; an index outside 0 to 3 throws IllegalStateException.
     */
    public Object _ln_getFieldValue(int fieldIndex) {
        switch (fieldIndex) {
            case 0:
                return this.idpCertificate;
            case 1:
                return this.idpEntityId;
            case 2:
                return this.idpSignOnUrl;
            case 3:
                return this.spEntityId;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    /**
     * Casts to String, so a value of another type throws ClassCastException before any field
     * changes.
     */
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        switch (fieldIndex) {
            case 0:
                this.idpCertificate = (String) value;
                return;
            case 1:
                this.idpEntityId = (String) value;
                return;
            case 2:
                this.idpSignOnUrl = (String) value;
                return;
            case 3:
                this.spEntityId = (String) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return FIELD_COUNT;
    }

    /**
     * These names equal the XML attribute names used by getLNElement and loadFromElement.
     */
    @Override
    public String _ln_getFieldName(int fieldIndex) {
        switch (fieldIndex) {
            case 0:
                return "idpCertificate";
            case 1:
                return "idpEntityId";
            case 2:
                return "idpSignOnUrl";
            case 3:
                return "spEntityId";
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    /**
     * Every index returns false, so all four values go through readField and writeField rather
     * than swap storage.
     */
    public boolean _ln_isSwappedField(int fieldIndex) {
        switch (fieldIndex) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    /**
     * Adds an offset of zero, so the change manager sees the same index used in the switch
     * statements.
     */
    private Object readField(int nonSwapIndex, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, nonSwapIndex + 0, txn);
    }

    private void writeField(Object value, int nonSwapIndex, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, nonSwapIndex + 0, value, txn);
    }

    /**
     * Swap indices are shifted by the superclass field count, placing them after that count.
     */
    private Object readSwapField(int aggregateSwapIndex, Transaction txn) {
        return txn.readSwapData(this, aggregateSwapIndex + super._ln_getFieldCount());
    }

    private void writeSwapField(Object swapValue, int aggregateSwapIndex, Transaction txn) {
        txn.writeSwapData(this, aggregateSwapIndex + super._ln_getFieldCount(), (Data) swapValue);
    }

}
