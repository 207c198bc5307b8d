/*
 * Holds the JDBC URL, user and password of the RDBMS export as three persistent string fields and
 * builds an RDBMSExportBuilder from them. Values come from stored XML, from the client's panel map
 * or from a copy, and all access goes through read and write on the current transaction's change
 * manager. read turns a field with no value into an empty string, so the rest of the class and the
 * JDBCDatabaseConfig never get null. Creating a config for a new node also registers an RDBMS
 * export job for that node with the task management.
 */
package com.calnolio.summa.database.model.report.export.database.rdbms;

import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.sarah.database.model.export.AbstractExportConfig;
import com.calnolio.sarah.database.report.ReportConfig;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodePermissionContainer;

import java.util.Map;

import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Report config of the RDBMS export (report 106): the JDBC database (URL, user, password) that the
 * nodes of the report's tree are exported to. A new export is added to the daily task of the task
 * management, whose RDBMS export job runs it.
 */
public class RDBMSExportConfig extends AbstractExportConfig {

    /**
     * Each key is at once the XML attribute, the panel map key and the persistent field name.
     */
    public static final String URL_KEY = "jdbc_url";
    public static final String USER_KEY = "jdbc_user";
    public static final String PASSWORD_KEY = "jdbc_password";

    private static final String[] KEYS = {URL_KEY, USER_KEY, PASSWORD_KEY};
    /**
     * Field index 0 belongs to the superclass, so the URL is field 1, the user field 2 and the
     * password field 3.
     */
    private static final int FIELD_OFFSET = 1;

    private String url;
    private String user;
    private String password;

    public RDBMSExportConfig(final ReportNode node) {
        // The job element is identified by the model key of the current database and the node's
        // object ID. Only this constructor registers it, so loading from XML does not, while
        // createCopy does.
        super(node);
        TaskManagementConfig.getInstance().addLegacyRDBMSJobElementForDatabase(
                new RDBMSExportJobElement.RDBMSExportConfigContainer(DatabaseAccess.current().getModelKey(), node.getObjectID()));
    }

    public RDBMSExportConfig(final LNElement configXML, final ReportNode node) {
        super(node);
        for (int i = 0; i < KEYS.length; i++) {
            // A missing attribute is stored as an empty string.
            write(i, XMLUtil.getString(configXML, KEYS[i], ""));
        }
    }

    public RDBMSExportConfig(final LogConstructorElement constructorLog) {
        super(constructorLog);
    }

    public RDBMSExportConfig(final InstanceConstructorElement constructorLog) {
        super(constructorLog);
    }

    /** The JDBC database the rows are written to; a plain host name stands for an H2 server. */
    public JDBCDatabaseConfig getDatabaseConfig() {
        // The three values are never null here because read maps an unset field to an empty
        // string.
        return new JDBCDatabaseConfig(read(0), read(1), read(2), null);
    }

    @Override
    public boolean configurationComplete() {
        // Only the URL is required; the user and the password may stay empty.
        return !read(0).isEmpty();
    }

    @Override
    public ReportBuilder createReportBuilder(final ReportExecutor executor) {
        return new RDBMSExportBuilder(getNodeOID(), executor, getDatabaseConfig());
    }

    @Override
    public DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(true, new String[] {"com.calnolio.sarah.client.report.RDBMSExportConfigDPSection"});
    }

    @Override
    public void fillPanelData(final Map<String, Object> map) {
        for (int i = 0; i < KEYS.length; i++) {
            map.put(KEYS[i], read(i));
        }
    }

    @Override
    protected void doSetPanelData(final Map<String, Object> map) {
        // Only keys present in the map are written; a null value becomes an empty string, and any
        // other value is turned into text and trimmed.
        for (int i = 0; i < KEYS.length; i++) {
            if (map.containsKey(KEYS[i])) {
                write(i, map.get(KEYS[i]) == null ? "" : map.get(KEYS[i]).toString().trim());
            }
        }
    }

    @Override
    public LNElement getLNXMLElement(final String nodeType) {
        final LNElement element = new LNElement(nodeType);
        for (int i = 0; i < KEYS.length; i++) {
            // Unset fields are written as empty attributes, which the XML constructor reads back
            // as empty strings.
            element.setAttribute(KEYS[i], read(i));
        }
        return element;
    }

    @Override
    public ReportConfig createCopy(final ReportNode node) {
        // The copy is made through the node constructor, so it registers its own job before the
        // three values are copied over.
        final RDBMSExportConfig copy = new RDBMSExportConfig(node);
        for (int i = 0; i < KEYS.length; i++) {
            copy.write(i, read(i));
        }
        return copy;
    }

    @Override
    public int getReportMetaInfoID() {
        return ReportMetaInfo.RDBMSExport.getID();
    }

    @Override
    public NodePermissionContainer getNodePermissionContainer() {
        return new NodePermissionContainer(true, true, true, NodePermissionContainer.NeededFinancialAreaReadAccess.NONE);
    }

    private String read(final int index) {
        // A null value, as in a config built by a log or snapshot constructor with no value set,
        // is returned as an empty string.
        final Object value = _ln_getChangeManager(Transaction.current()).getFieldValue(this, FIELD_OFFSET + index, Transaction.current());
        return value == null ? "" : (String) value;
    }

    private void write(final int index, final String value) {
        _ln_getChangeManager(Transaction.current()).setFieldValue(this, FIELD_OFFSET + index, value, Transaction.current());
    }

    @Override
    public Object _ln_getFieldValue(final int fldIndex) {
        // Subtracting the offset sends index 0 and any index past the three keys to the
        // superclass.
        switch (fldIndex - FIELD_OFFSET) {
            case 0:
                return url;
            case 1:
                return user;
            case 2:
                return password;
            default:
                return super._ln_getFieldValue(fldIndex);
        }
    }

    @Override
    public void _ln_setFieldValue(final int fldIndex, final Object fldValue) {
        switch (fldIndex - FIELD_OFFSET) {
            case 0:
                url = (String) fldValue;
                return;
            case 1:
                user = (String) fldValue;
                return;
            case 2:
                password = (String) fldValue;
                return;
            default:
                super._ln_setFieldValue(fldIndex, fldValue);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // One inherited field plus three keys gives 4.
        return FIELD_OFFSET + KEYS.length;
    }

    @Override
    public String _ln_getFieldName(final int fldIndex) {
        return fldIndex < FIELD_OFFSET ? super._ln_getFieldName(fldIndex) : KEYS[fldIndex - FIELD_OFFSET];
    }

    @Override
    public boolean _ln_isSwappedField(final int fldIndex) {
        return fldIndex < FIELD_OFFSET && super._ln_isSwappedField(fldIndex);
    }
}
