/*
 * Holds the settings of the change protocol report in seven persistent fields and turns them into
 * a ChangeEventSearchConfig for the report run. The values start from defaults, from stored XML or
 * from a snapshot or log, and the client's panel reads and changes them through maps. Each access
 * goes through read and write, which use the change manager of the current transaction; the _ln_
 * methods are how that manager reaches the plain fields. Positions in KEYS tie the field index,
 * the XML attribute, the panel key and the field name together, and newConfig lets a subclass keep
 * its own class when a report is copied.
 */
package com.calnolio.summa.database.model.report.changeevent;

import com.calnolio.changeevent.database.model.ChangeEventSearchConfigSimpleTableReportCreator.ChangeEventSearchConfig;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.changeevent.report.ChangeEventReportBuilder;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.report.AbstractReportConfig;
import com.calnolio.sarah.database.report.ReportConfig;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.shared.changeevent.ReportContextContainer;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodePermissionContainer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.time.point.Date;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Report config of the change protocol (report 113, LN basis): which stored change events of the
 * database the report lists, by the search category of the client's section (1 directory
 * structures, 2 task projects, 3 users and user groups, 4 workspaces, 5 attributes, 6 text
 * templates), the chosen trees or task projects of the first two, the time range and the users.
 */
public class ChangeEventReportConfig extends AbstractReportConfig {

    /**
     * The position of a key is its field index for read and write, and the key is also the XML
     * attribute, the panel map key and the field name given to the persistence layer. The order
     * must match the switches in _ln_getFieldValue and _ln_setFieldValue.
     */
    private static final String[] KEYS = {"searchCategory", "fullTime", "startTime", "endTime", "allUser", "userList", "contextList"};
    /**
     * Field index 0 belongs to the superclass, so key i is persistent field i + 1; for example
     * "userList" at KEYS[5] is field 6.
     */
    private static final int FIELD_OFFSET = 1;

    /**
     * Read only by _ln_getFieldValue; the rest of the class goes through read and write, so the
     * current transaction's view of the value is used.
     */
    private Byte searchCategory;
    private Boolean fullTime;
    private Date startTime;
    private Date endTime;
    private Boolean allUser;
    private ArrayList<Long> userList;
    private ArrayList<Long> contextList;

    /** A new report: directory structures (none chosen yet), the whole time, all users. */
    public ChangeEventReportConfig(final ReportNode node) {
        super(node);
        // Both dates may stay Date.NIL because fullTime true makes createReportBuilder use the
        // open range instead.
        setValues((byte) 1, true, Date.NIL, Date.NIL, true, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * A missing attribute gets the same default as a new report, an empty date string becomes
     * Date.NIL through toDate, and the lists are built as ArrayList, the type that
     * _ln_setFieldValue casts to.
     */
    public ChangeEventReportConfig(final LNElement configXML, final ReportNode node) {
        super(node);
        setValues(XMLUtil.getByte(configXML, KEYS[0], (byte) 1), XMLUtil.getBoolean(configXML, KEYS[1], true),
                toDate(XMLUtil.getString(configXML, KEYS[2], "")), toDate(XMLUtil.getString(configXML, KEYS[3], "")),
                XMLUtil.getBoolean(configXML, KEYS[4], true),
                XMLUtil.collectionFromString(XMLUtil.getString(configXML, KEYS[5], ""), Long::valueOf, Collectors.toCollection(ArrayList::new)),
                XMLUtil.collectionFromString(XMLUtil.getString(configXML, KEYS[6], ""), Long::valueOf, Collectors.toCollection(ArrayList::new)));
    }

    /**
     * Only the superclass constructor runs here and no field is written.
     */
    public ChangeEventReportConfig(final LogConstructorElement constructorLog) {
        super(constructorLog);
    }

    public ChangeEventReportConfig(final InstanceConstructorElement constructorLog) {
        super(constructorLog);
    }

    /**
     * Writes the values in KEYS order; autoboxing makes the category a Byte and the flags Boolean,
     * the types the casts in _ln_setFieldValue and createReportBuilder expect.
     */
    private void setValues(final byte category, final boolean full, final Date start, final Date end, final boolean allUsers,
            final ArrayList<Long> users, final ArrayList<Long> contexts) {
        final Object[] values = {category, full, start, end, allUsers, users, contexts};
        for (int i = 0; i < values.length; i++) {
            write(i, values[i]);
        }
    }

    /**
     * Exactly one filter is set: context IDs for categories 1 and 2, event category codes for 3 to
     * 5, and the default branch takes every other byte value, so the other filter stays null.
     * Trees that can no longer be found or that are not Tree objects are dropped from the
     * contexts.
     */
    @Override
    public ReportBuilder createReportBuilder(final ReportExecutor executor) {
        Set<Long> contexts = null;
        Set<Short> categories = null;
        switch ((Byte) read(0)) {
            case 1:
            case 2:
                // the chosen trees (or task projects): their own events and those of their nodes, deleted ones too, are filed under them
                contexts = getList(6).stream().filter(treeOID -> find(treeOID).filter(Tree.class::isInstance).isPresent()).collect(Collectors.toSet());
                break;
            case 3:
                // users, user groups and user folders (SarahChangeEventKeys.CategoryID USER, USERGROUP, USER_FOLDER, LEGACY_USER)
                categories = Set.of((short) 12, (short) 3, (short) 8, (short) 2);
                break;
            case 4:
                // workspaces, workspace folders and elements (WORKSPACE, WORKSPACE_FOLDER, WORKSPACE_ELEMENT, LEGACY_WORKSPACE)
                categories = Set.of((short) 13, (short) 9, (short) 20, (short) 4);
                break;
            case 5:
                // attribute folders and attributes
                categories = Set.of((short) 10, (short) 14);
                break;
            default:
                // text template folders and text templates
                categories = Set.of((short) 11, (short) 15);
        }
        final boolean full = (Boolean) read(1);
        // The range starts at midnight of the start day in the server's zone. The end is midnight
        // of the day after the end day, so the whole end day counts: start and end on the same day
        // give a span of one day in milliseconds.
        final long from = full ? Long.MIN_VALUE : startOfDay(((Date) read(2)).toLocalDate());
        final long to = full ? Long.MAX_VALUE : startOfDay(((Date) read(3)).toLocalDate().plusDays(1));
        // A null user set means no user filter; otherwise the stored IDs go in as a set, and
        // duplicates collapse.
        final Set<Long> users = (Boolean) read(4) ? null : new HashSet<>(getList(5));
        return new ChangeEventReportBuilder(getNodeOID(), new ChangeEventSearchConfig(contexts, categories, users, from, to));
    }

    @Override
    public DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        // dynamic: the client keeps static ones per node class, and report nodes differ by their config
        return DPSectionJavaClassNameInfo.create(true, new String[] {"com.calnolio.sarah.client.report.ChangeEventReportDPSection"});
    }

    /**
     * The users go as their object IDs (the client's section model finds their views); the chosen
     * trees or task projects as views in the context container of their category. Objects deleted
     * since are left out.
     */
    @Override
    public void fillPanelData(final Map<String, Object> map) {
        // The first five keys are single values and go over as they are; the two lists need
        // lookups and are handled below.
        for (int i = 0; i < 5; i++) {
            map.put(KEYS[i], read(i));
        }
        map.put(KEYS[5], getList(5).stream().filter(oid -> find(oid).isPresent()).collect(Collectors.toList()));
        final byte category = (Byte) read(0);
        // For categories other than 1 and 2 the container is null, while the stored context list
        // keeps its IDs.
        map.put("contextContainer", category == 1 || category == 2
                ? new ReportContextContainer(category, getList(6).stream().map(ChangeEventReportConfig::find).flatMap(Optional::stream)
                        .map(Identifiable::createIdentifiableView).collect(Collectors.toList()))
                : null);
    }

    /**
     * A null value leaves a field as it is, so a map that names only some keys changes only those.
     * The context list works differently: if the key is present with a null container, the list is
     * cleared, and it is kept only when the key is absent.
     */
    @Override
    protected void doSetPanelData(final Map<String, Object> map) {
        for (int i = 0; i < 5; i++) {
            if (map.get(KEYS[i]) != null) {
                write(i, map.get(KEYS[i]));
            }
        }
        if (map.get(KEYS[5]) != null) {
            // The users may arrive as views, objects or plain numbers; toObjectIDs brings them all
            // to object IDs.
            write(5, toObjectIDs((List<?>) map.get(KEYS[5])));
        }
        if (map.containsKey("contextContainer")) {
            final ReportContextContainer container = (ReportContextContainer) map.get("contextContainer");
            write(6, container == null || container.getFirstList() == null ? new ArrayList<Long>() : toObjectIDs(container.getFirstList()));
        }
    }

    @Override
    public LNElement getLNXMLElement(final String nodeType) {
        final LNElement element = new LNElement(nodeType);
        // Lists go through the list form of XMLUtil.toString so that collectionFromString in the
        // XML constructor can read them back; the other values go through the single value form.
        for (int i = 0; i < KEYS.length; i++) {
            final Object value = read(i);
            element.setAttribute(KEYS[i], value instanceof List ? XMLUtil.toString((List<?>) value) : XMLUtil.toString(value));
        }
        return element;
    }

    @Override
    public ReportConfig createCopy(final ReportNode node) {
        // newConfig keeps the subclass's class; getList hands over fresh lists, so the copy and
        // the original share no list instance.
        final ChangeEventReportConfig copy = newConfig(node);
        copy.setValues((Byte) read(0), (Boolean) read(1), (Date) read(2), (Date) read(3), (Boolean) read(4), getList(5), getList(6));
        return copy;
    }

    /** A new config of this report's class for the node. */
    protected ChangeEventReportConfig newConfig(final ReportNode node) {
        return new ChangeEventReportConfig(node);
    }

    @Override
    public int getReportMetaInfoID() {
        return ReportMetaInfo.ChangeEventReport.getID();
    }

    @Override
    public NodePermissionContainer getNodePermissionContainer() {
        return new NodePermissionContainer(true, true, true, NodePermissionContainer.NeededFinancialAreaReadAccess.NONE);
    }

    /**
     * Looks the ID up in the current IdentifiableManager; callers treat an empty result as an
     * object deleted since.
     */
    private static Optional<Identifiable> find(final long objectID) {
        return IdentifiableManager.current().getIdentifiableOptional(objectID);
    }

    /** The client sends views (or object IDs) of the chosen objects; the servlet hands the users' views on as the users. */
    private static ArrayList<Long> toObjectIDs(final List<?> values) {
        final ArrayList<Long> objectIDs = new ArrayList<>();
        for (final Object value : values) {
            if (value != null) {
                objectIDs.add(value instanceof Identifiable ? ((Identifiable) value).getObjectID()
                        : value instanceof IdentifiableView ? ((IdentifiableView) value).getObjectID() : ((Number) value).longValue());
            }
        }
        return objectIDs;
    }

    /**
     * A non-empty value is read by LocalDate.parse as an ISO date, which throws
     * DateTimeParseException for any other form.
     */
    private static Date toDate(final String value) {
        return value.isEmpty() ? Date.NIL : Date.valueOf(LocalDate.parse(value));
    }

    /**
     * Uses the JVM's default zone, so the same day gives different epoch milliseconds on servers
     * in different zones.
     */
    private static long startOfDay(final LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Returns a copy that callers may change without that change going back into the stored field.
     */
    private ArrayList<Long> getList(final int index) {
        return new ArrayList<>((List<Long>) read(index));
    }

    private Object read(final int index) {
        // The offset turns the key index into the persistent field index; the value is the one the
        // current transaction sees.
        return _ln_getChangeManager(Transaction.current()).getFieldValue(this, FIELD_OFFSET + index, Transaction.current());
    }

    private void write(final int index, final Object value) {
        _ln_getChangeManager(Transaction.current()).setFieldValue(this, FIELD_OFFSET + index, value, Transaction.current());
    }

    @Override
    public Object _ln_getFieldValue(final int fldIndex) {
        // Subtracting the offset sends index 0, which is below it, and any index past the seven
        // keys to the superclass.
        switch (fldIndex - FIELD_OFFSET) {
            case 0:
                return searchCategory;
            case 1:
                return fullTime;
            case 2:
                return startTime;
            case 3:
                return endTime;
            case 4:
                return allUser;
            case 5:
                return userList;
            case 6:
                return contextList;
            default:
                return super._ln_getFieldValue(fldIndex);
        }
    }

    @Override
    public void _ln_setFieldValue(final int fldIndex, final Object fldValue) {
        switch (fldIndex - FIELD_OFFSET) {
            case 0:
                searchCategory = (Byte) fldValue;
                return;
            case 1:
                fullTime = (Boolean) fldValue;
                return;
            case 2:
                startTime = (Date) fldValue;
                return;
            case 3:
                endTime = (Date) fldValue;
                return;
            case 4:
                allUser = (Boolean) fldValue;
                return;
            case 5:
                userList = (ArrayList<Long>) fldValue;
                return;
            case 6:
                contextList = (ArrayList<Long>) fldValue;
                return;
            default:
                super._ln_setFieldValue(fldIndex, fldValue);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // One inherited field plus the seven keys gives 8.
        return FIELD_OFFSET + KEYS.length;
    }

    @Override
    public String _ln_getFieldName(final int fldIndex) {
        return fldIndex < FIELD_OFFSET ? super._ln_getFieldName(fldIndex) : KEYS[fldIndex - FIELD_OFFSET];
    }

    @Override
    public boolean _ln_isSwappedField(final int fldIndex) {
        // The own fields are never swapped; only the inherited index can be, as the superclass
        // decides.
        return fldIndex < FIELD_OFFSET && super._ln_isSwappedField(fldIndex);
    }
}
