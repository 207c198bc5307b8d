/*
 * Persistent model of one delayed task: creation captures the text, class and method keys,
 * creator, timestamp and parameter configuration and hands the task to DelayedExecutionManager,
 * which later reads it back through toTransientContainer to run it. Every value is read and
 * written through getStoredField and setStoredField, which send it to the current transaction's
 * change manager. The _ln_ accessors map those transactional indices onto the Java fields, with
 * the first three slots left to the superclass. loadFromXML and toXMLElement mirror each other for
 * XML round-trips. buildTreeDataNode produces the UI view and may show WARN in place of the stored
 * state.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.datamodel.DelayedExecutionTaskTreeDataNode;
import com.calnolio.sarah.shared.delayedExecution.ParameterList;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the model of an asynchronously (delayed) executed task. Contains
 * all the information that's necessary to schedule and execute a task, and also
 * some more information (e.g.: timestamps) so that the history can be traced.
 */
@Persistent
public class DelayedExecutionTask extends DefaultIdentifiable implements DefaultObjectGraphMember
{

    /**
     * Builds the task inside the current transaction and hands it to
     * DelayedExecutionManager.scheduleTask in one step, so a caller never holds an unscheduled
     * task.
     */
    public static void createAsScheduled(final UIText __text,
            final int __classKey, final int __methodKey,
            @NotNull final ParameterConfiguration __parameterConfiguration)
    {
        final DelayedExecutionTask _delayedExecutionTask = new DelayedExecutionTask(__text,
                __classKey, __methodKey, __parameterConfiguration);
        DelayedExecutionManager.getInstance().scheduleTask(_delayedExecutionTask);
    }

    /**
     * Needs a current transaction, because every stored field is written through it. The creator
     * is whatever UserModel.currentUser returns at this moment, and the state always starts as
     * SCHEDULED. Start time, end time and execution hint are left unwritten until execution sets
     * them.
     */
    DelayedExecutionTask(final UIText __text, final int __classKey, final int __methodKey,
            @NotNull final ParameterConfiguration __parameterConfiguration)
    {
        super();
        final Transaction _t = Transaction.current();
        // The error slot is set to null before anything else so that it always has a value,
        // whether the task is created fresh or read from XML.
        setStoredField(null, ERROR_OBJECT_INDEX, _t);
        setStoredField(__text, TEXT_INDEX, _t);
        setStoredField(Integer.valueOf(__classKey), CLASS_KEY_INDEX, _t);
        setStoredField(Integer.valueOf(__methodKey), METHOD_KEY_INDEX, _t);
        setStoredField(UserModel.currentUser(), CREATOR_INDEX, _t);
        setStoredField(UTC.now(), CREATION_TIMESTAMP_INDEX, _t);
        setStoredField(__parameterConfiguration, PARAMETER_CONFIG_INDEX, _t);
        setStoredField(SarahKeys.Constants.ScheduledTaskState.SCHEDULED, STATE_INDEX, _t);
    }

    /**
     * withDefaultAttributes patches the element before the superclass constructor receives it, so
     * an element without nameData or oid still yields a valid identity. The fields of this class
     * are then filled from the same element.
     */
    DelayedExecutionTask(final LNElement __element)
    {
        super(withDefaultAttributes(__element));
        setStoredField(null, ERROR_OBJECT_INDEX, Transaction.current());
        loadFromXML(__element);
    }

    /**
     * Builds a task container that holds all the information needed to
     * execute this task, independent of the IMDB model.
     *
     * @return a task container that describes this task
     */
    TransientTaskContainer toTransientContainer()
    {
        // The container copies the class key, method key, parameters, text, creator session and
        // timestamp out of the transactional fields, so the executor does not need the model
        // afterwards.
        final Transaction _t = Transaction.current();
        final ParameterConfiguration _parameterConfiguration = (ParameterConfiguration) getStoredField(
                PARAMETER_CONFIG_INDEX, _t);
        // The request is always built as a SERVLET request, with the stored class and method keys
        // and the parameters from the stored configuration. The remaining arguments are fixed at
        // null and false.
        final AccessRequest _request = new AccessRequest(AccessRequest.Type.SERVLET,
                (Integer) getStoredField(CLASS_KEY_INDEX, _t),
                (Integer) getStoredField(METHOD_KEY_INDEX, _t), null, false,
                _parameterConfiguration.getParameters());

        final User _creator = (User) getStoredField(CREATOR_INDEX, _t);
        // A task with no creator, for example one loaded from XML whose user no longer exists,
        // runs with a null SessionUser.
        final SessionUser _u = _creator == null ? null
                : _creator.getSessionUser();
        return new TransientTaskContainer(_request,
                _u, getObjectID(), (UIText) getStoredField(TEXT_INDEX, _t),
                _parameterConfiguration.toTransient(),
                (UTC) getStoredField(CREATION_TIMESTAMP_INDEX, _t));
    }

    /**
     * Returns the stored state unchanged, which can differ from the state buildTreeDataNode shows
     * in the UI.
     */
    public SarahKeys.Constants.ScheduledTaskState getState()
    {
        return (SarahKeys.Constants.ScheduledTaskState) getStoredField(STATE_INDEX,
                Transaction.current());
    }

    public void setState(final SarahKeys.Constants.ScheduledTaskState __state)
    {
        setStoredField(__state, STATE_INDEX, Transaction.current());
    }

    @Override
    public DelayedExecutionTaskTreeDataNode createIdentifiableView()
    {
        return buildTreeDataNode();
    }

    /**
     * @return an empty set, no write access permissions are required
     */
    @Nullable
    public Set<Permission> getWriteAccessPermissions()
    {
        return Set.of();
    }

    /**
     * The body is empty, so nothing is added to the given list.
     */
    protected void fillWithKillRejectingReasons(
            @NotNull final List<MediaBlock> __reasonBlocks)
    {
    }

    private void loadFromXML(final LNElement __element)
    {
        final Transaction _t = Transaction.current();
        // The task name is decoded from its XML-encoded attribute with Encodings, the inverse of
        // the encoding that toXMLElement writes.
        setStoredField(Encodings.<UIText> decodeFromXML(
                XMLUtil.getString(__element, TASK_NAME_ATTR)), TEXT_INDEX, _t);
        setStoredField(Integer.valueOf(XMLUtil.getInteger(__element, CLASS_NAME_ATTR)),
                CLASS_KEY_INDEX, _t);
        setStoredField(Integer.valueOf(XMLUtil.getInteger(__element, ACTION_IDENTIFIER_ATTR)),
                METHOD_KEY_INDEX, _t);

        // The creator is set only when the userOid attribute exists and IdentifiableManager still
        // knows that object id. In every other case the creator slot stays unset, and later
        // readers must handle a null creator.
        if (XMLUtil.containsAttribute(__element, USER_OID_ATTR))
        {
            final long _creatorOID = XMLUtil.getLong(__element, USER_OID_ATTR);
            IdentifiableManager.current().getIdentifiableOptional(_creatorOID).ifPresent(
                    creator -> setStoredField(creator, CREATOR_INDEX, Transaction.current()));
        }

        // The timestamp is stored as epoch milliseconds. The state is parsed with the enum's
        // valueOf, so a missing or unknown name throws instead of falling back to a default.
        setStoredField(UTC.valueOf(XMLUtil.getLong(__element,
                CREATION_TIMESTAMP_ATTR)), CREATION_TIMESTAMP_INDEX, _t);
        setStoredField(SarahKeys.Constants.ScheduledTaskState.valueOf(
                __element.getAttribute(TASK_STATE_ATTR)), STATE_INDEX, _t);

        // Start time, end time, execution hint and error are optional. Each one is read only when
        // its attribute or child element is present, which matches toXMLElement writing them only
        // when they are non-null.
        if (__element.getAttribute(START_TIME_ATTR) != null)
        {
            setStoredField(UTC.valueOf(XMLUtil.getLong(__element,
                    START_TIME_ATTR)), START_TIME_INDEX, _t);
        }
        if (__element.getAttribute(END_TIME_ATTR) != null)
        {
            setStoredField(UTC.valueOf(XMLUtil.getLong(__element,
                    END_TIME_ATTR)), END_TIME_INDEX, _t);
        }
        // The execution hint is stored as a child element, not as an attribute, so it is checked
        // with getChild.
        if (__element.getChild(EXECUTION_HINT_ATTR) != null)
        {
            setStoredField(PersistentMediaDocument.fromXMLElement(__element,
                    EXECUTION_HINT_ATTR, null, -1L), EXECUTION_HINT_INDEX, _t);
        }

        final LNElement _errorElement = __element.getChild(ERROR_MESSAGE_ATTR);
        if (_errorElement != null)
        {
            setStoredField(new DelayedExecutionErrorObject(_errorElement), ERROR_OBJECT_INDEX, _t);
        }

        // Unlike the optional parts, the ParameterConfig child is passed on without a null check,
        // whether or not it exists.
        setStoredField(DelayedExecutionManager.createParameterConfigFromXml(
                __element.getChild(PARAMETER_CONFIG_ATTR)), PARAMETER_CONFIG_INDEX, _t);

        // Legacy support
        if (getStoredField(PARAMETER_CONFIG_INDEX, _t) instanceof LegacyFailParameterConfiguration)
        {
            setState(SarahKeys.Constants.ScheduledTaskState.WARN);
        }
    }

    /**
     * Writes the same attribute and child names that loadFromXML reads. The times are written as
     * epoch milliseconds and the state as its enum name, so a round-trip gives back the same
     * values.
     */
    LNElement toXMLElement(final String __tagName)
    {
        final Transaction _t = Transaction.current();
        // The superclass builds the element with its own attributes, and this class adds its
        // task-specific data on top of it.
        final LNElement _element = super.getLNXMLElement(__tagName,
                false);
        _element.setAttribute(TASK_NAME_ATTR,
                Encodings.encodeToXML((Data) (UIText) getStoredField(TEXT_INDEX, _t)));
        // The class and method keys are unboxed here, so a null stored key throws a
        // NullPointerException.
        _element.setAttribute(CLASS_NAME_ATTR,
                XMLUtil.toString(((Integer) getStoredField(CLASS_KEY_INDEX, _t)).intValue()));
        _element.setAttribute(ACTION_IDENTIFIER_ATTR,
                XMLUtil.toString(((Integer) getStoredField(METHOD_KEY_INDEX, _t)).intValue()));

        // A null creator leaves out userOid altogether. On reload, such a task then has no
        // creator.
        final User _creator = (User) getStoredField(CREATOR_INDEX, _t);
        if (_creator != null)
        {
            _element.setAttribute(USER_OID_ATTR,
                    XMLUtil.toString(_creator.getObjectID()));
        }

        _element.setAttribute(CREATION_TIMESTAMP_ATTR,
                XMLUtil.toString(((UTC) getStoredField(CREATION_TIMESTAMP_INDEX, _t)).toEpochMillis()));
        _element.setAttribute(TASK_STATE_ATTR,
                XMLUtil.toString(((SarahKeys.Constants.ScheduledTaskState) getStoredField(STATE_INDEX, _t))
                        .name()));

        final UTC _startTime = (UTC) getStoredField(START_TIME_INDEX, _t);
        if (_startTime != null)
        {
            _element.setAttribute(START_TIME_ATTR,
                    XMLUtil.toString(_startTime.toEpochMillis()));
        }
        final UTC _endTime = (UTC) getStoredField(END_TIME_INDEX, _t);
        if (_endTime != null)
        {
            _element.setAttribute(END_TIME_ATTR,
                    XMLUtil.toString(_endTime.toEpochMillis()));
        }
        // The hint is written with PersistentMediaDocument.fillXMLElement under the executionHint
        // name, the same name that fromXMLElement reads back.
        final PersistentMediaDocument _executionHint = (PersistentMediaDocument) getStoredField(
                EXECUTION_HINT_INDEX, _t);
        if (_executionHint != null)
        {
            PersistentMediaDocument.fillXMLElement(_element, _executionHint,
                    EXECUTION_HINT_ATTR);
        }
        final DelayedExecutionErrorObject _errorObject = (DelayedExecutionErrorObject) getStoredField(
                ERROR_OBJECT_INDEX, _t);
        if (_errorObject != null)
        {
            _element.addChild(_errorObject.toXML(ERROR_MESSAGE_ATTR));
        }
        // The parameter configuration is always written as a child and is not null-checked, unlike
        // the optional parts above.
        _element.addChild(
                ((ParameterConfiguration) getStoredField(PARAMETER_CONFIG_INDEX, _t))
                        .getLNElement(PARAMETER_CONFIG_ATTR));

        return _element;
    }

    /**
     * Each call replaces any earlier hint with a new empty PersistentMediaDocument and then fills
     * it from the given document with updateBy. The hint is read back from the slot so that the
     * copy being updated is the one stored in the transaction.
     */
    void setExecutionHint(final MediaDocument __executionHint)
    {
        final Transaction _t = Transaction.current();
        setStoredField(new PersistentMediaDocument(), EXECUTION_HINT_INDEX, _t);
        PersistentMediaDocument.updateBy((PersistentMediaDocument) getStoredField(EXECUTION_HINT_INDEX, _t),
                __executionHint, -1L);
    }

    void setErrorObject(@Nullable final DelayedExecutionErrorObject __errorObject)
    {
        setStoredField(__errorObject, ERROR_OBJECT_INDEX, Transaction.current());
    }

    /**
     * Both times are written in the same transaction, so a reader never sees a start time without
     * its matching end time. Either one may be null.
     */
    void setStartAndEndTime(final UTC __startTime, final UTC __endTime)
    {
        final Transaction _t = Transaction.current();
        setStoredField(__startTime, START_TIME_INDEX, _t);
        setStoredField(__endTime, END_TIME_INDEX, _t);
    }

    @Nullable
    UTC getEndTime()
    {
        return (UTC) getStoredField(END_TIME_INDEX, Transaction.current());
    }

    /**
     * Builds a detached view for the UI tree. The node carries no name and no path, only the
     * object id and the class name.
     */
    private DelayedExecutionTaskTreeDataNode buildTreeDataNode()
    {
        final Transaction _t = Transaction.current();
        final DelayedExecutionTaskTreeDataNode _delayedExecutionTaskTreeDataNode = new DelayedExecutionTaskTreeDataNode(
                getObjectID(), Name.NIL, getClass().getName(), URIPath.NIL);
        _delayedExecutionTaskTreeDataNode.setTaskName((UIText) getStoredField(TEXT_INDEX, _t));
        final User _creator = (User) getStoredField(CREATOR_INDEX, _t);
        // A task without a creator is shown as "-" with creator id -1.
        _delayedExecutionTaskTreeDataNode.setCreatorName(
                _creator == null ? Name.valueOf("-") : _creator.getName());
        _delayedExecutionTaskTreeDataNode.setCreatorID(
                _creator == null ? -1 : _creator.getObjectID());
        _delayedExecutionTaskTreeDataNode.setCreationTimeStamp(
                (UTC) getStoredField(CREATION_TIMESTAMP_INDEX, _t));
        // The state is set before the parameter list, so the missing-parameter branch below can
        // still override it with WARN.
        setNodeState(_delayedExecutionTaskTreeDataNode);
        _delayedExecutionTaskTreeDataNode.setStartTime((UTC) getStoredField(START_TIME_INDEX, _t));
        _delayedExecutionTaskTreeDataNode.setEndTime((UTC) getStoredField(END_TIME_INDEX, _t));
        final PersistentMediaDocument _executionHint = (PersistentMediaDocument) getStoredField(
                EXECUTION_HINT_INDEX, _t);
        // The hint is turned into a plain MediaDocument for the view, or null when none was ever
        // set.
        _delayedExecutionTaskTreeDataNode.setExecutionHint(
                _executionHint == null ? null
                        : _executionHint.createMediaDocument());
        ((ParameterConfiguration) getStoredField(PARAMETER_CONFIG_INDEX, _t)).getUIRepresentation().ifPresentOrElse(
                _delayedExecutionTaskTreeDataNode::setParameterList,
            () -> {
                // With no UI representation of the parameters, the list is marked
                // MISSING_PARAMETER. A task that has not run yet is also shown as WARN, while an
                // executed task keeps its state.
                _delayedExecutionTaskTreeDataNode.setParameterList(new ParameterList(ParameterList.Status.MISSING_PARAMETER));
                if (!((SarahKeys.Constants.ScheduledTaskState) getStoredField(STATE_INDEX,
                        Transaction.current())).isExecuted())
                    _delayedExecutionTaskTreeDataNode.setState(SarahKeys.Constants.ScheduledTaskState.WARN);
            });
        // Only the error content is copied into the view, and only when an error object is stored.
        Optional.ofNullable((DelayedExecutionErrorObject) getStoredField(ERROR_OBJECT_INDEX, _t)).map(
                DelayedExecutionErrorObject::getErrorContent).ifPresent(
                        _delayedExecutionTaskTreeDataNode::setErrorObject);

        return _delayedExecutionTaskTreeDataNode;
    }

    /**
     * Changes only the view, never the stored state. A task that has not been executed is shown as
     * WARN while delayed execution is switched off. For example, a SCHEDULED task is shown as WARN
     * then, but an executed task always shows its stored state.
     */
    private void setNodeState(final DelayedExecutionTaskTreeDataNode __node)
    {
        final Transaction _t = Transaction.current();
        if (!((SarahKeys.Constants.ScheduledTaskState) getStoredField(STATE_INDEX, _t)).isExecuted()
                && !DelayedExecutionManager.getInstance().getExecutionConfiguration().isDelayedExecutionEnabled())
            __node.setState(
                    SarahKeys.Constants.ScheduledTaskState.WARN);
        else
            __node.setState((SarahKeys.Constants.ScheduledTaskState) getStoredField(STATE_INDEX, _t));
    }

    /**
     * Sets nameData to the encoded Name.NIL and oid to the model root's next object id, but only
     * when the attribute is missing. Existing values are kept, so reloading an element keeps its
     * object id.
     */
    private static LNElement withDefaultAttributes(final LNElement __element)
    {
        try
        {
            if (!XMLUtil.containsAttribute(__element, "nameData"))
            {
                __element.setAttribute("nameData",
                        Encodings.encodeToXML((Data) Name.NIL));
            }
        }
        catch (IllegalStateException t)
        {
            throw unwrapException(t);
        }

        try
        {
            if (!XMLUtil.containsAttribute(__element, "oid"))
            {
                __element.setAttribute("oid",
                        XMLUtil.toString(
                                AbstractModelRoot.current().getNextObjectID()));
            }
        }
        catch (IllegalStateException t)
        {
            throw unwrapException(t);
        }

        return __element;
    }

    /**
     * The eleven instance fields from state through executionHint are not used directly by the
     * methods above. They are only reached through the _ln_ accessors at persistence indices 3 to
     * 13.
     */
    private SarahKeys.Constants.ScheduledTaskState state;
    private static String TASK_NAME_ATTR = "taskName";
    private static String CLASS_NAME_ATTR = "className";
    private static String ACTION_IDENTIFIER_ATTR = "actionIdentifier";
    private static String USER_OID_ATTR = "userOid";
    private static String CREATION_TIMESTAMP_ATTR = "creationTimestamp";
    private static String TASK_STATE_ATTR = "taskState";
    private static String START_TIME_ATTR = "startTime";
    private static String END_TIME_ATTR = "endTime";
    private static String EXECUTION_HINT_ATTR = "executionHint";
    private static String ERROR_MESSAGE_ATTR = "errorMessage";
    private static String PARAMETER_CONFIG_ATTR = "ParameterConfig";
    //@formatter:off
private UIText taskName;
private int classKey;
private int methodKey;
@Nullable private User creator;
private UTC creationTimeStamp;
private ParameterConfiguration parameterConfiguration;
@Nullable private DelayedExecutionErrorObject errorObject;
@Nullable private UTC startTime;
@Nullable private UTC endTime;
@Nullable private PersistentMediaDocument executionHint;
    //@formatter:on
    private static int TEXT_INDEX = 0;
    private static int CLASS_KEY_INDEX = TEXT_INDEX + 1;
    private static int METHOD_KEY_INDEX = CLASS_KEY_INDEX + 1;
    private static int CREATOR_INDEX = METHOD_KEY_INDEX + 1;
    private static int CREATION_TIMESTAMP_INDEX = CREATOR_INDEX + 1;
    private static int PARAMETER_CONFIG_INDEX = CREATION_TIMESTAMP_INDEX + 1;
    private static int STATE_INDEX = PARAMETER_CONFIG_INDEX + 1;
    private static int ERROR_OBJECT_INDEX = STATE_INDEX + 1;
    private static int START_TIME_INDEX = ERROR_OBJECT_INDEX + 1;
    private static int END_TIME_INDEX = START_TIME_INDEX + 1;
    private static int EXECUTION_HINT_INDEX = END_TIME_INDEX + 1;
    private static int RESERVED_INDEX = EXECUTION_HINT_INDEX + 1;

    // Field indices below 3 belong to the superclass.
    @Override
    public Object _ln_getFieldValue(final int __index)
    {
        if (__index < 3)
        {
            return super._ln_getFieldValue(__index);
        }
        switch (__index - 3)
        {
            // Case numbers are the logical index, that is the persistence index minus 3. The
            // primitive keys are boxed when they are returned.
            case 0:
                return taskName;
            case 1:
                return classKey;
            case 2:
                return methodKey;
            case 3:
                return creator;
            case 4:
                return creationTimeStamp;
            case 5:
                return parameterConfiguration;
            case 6:
                return state;
            case 7:
                return errorObject;
            case 8:
                return startTime;
            case 9:
                return endTime;
            case 10:
                return executionHint;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + __index);
    }

    @Override
    public void _ln_setFieldValue(final int __index, final Object __value)
    {
        if (__index < 3)
        {
            super._ln_setFieldValue(__index, __value);
            return;
        }
        switch (__index - 3)
        {
            // The casts must match the types that setStoredField wrote. The int keys are unboxed,
            // so a null value for case 1 or 2 throws a NullPointerException.
            case 0:
                taskName = (UIText) __value;
                return;
            case 1:
                classKey = (Integer) __value;
                return;
            case 2:
                methodKey = (Integer) __value;
                return;
            case 3:
                creator = (User) __value;
                return;
            case 4:
                creationTimeStamp = (UTC) __value;
                return;
            case 5:
                parameterConfiguration = (ParameterConfiguration) __value;
                return;
            case 6:
                state = (SarahKeys.Constants.ScheduledTaskState) __value;
                return;
            case 7:
                errorObject = (DelayedExecutionErrorObject) __value;
                return;
            case 8:
                startTime = (UTC) __value;
                return;
            case 9:
                endTime = (UTC) __value;
                return;
            case 10:
                executionHint = (PersistentMediaDocument) __value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + __index);
    }

    @Override
    public int _ln_getFieldCount()
    {
        // Three superclass slots plus the eleven fields of this class. The count must change
        // together with every switch and index constant.
        return 14;
    }

    @Override
    public String _ln_getFieldName(final int __index)
    {
        if (__index < 3)
        {
            return super._ln_getFieldName(__index);
        }
        switch (__index - 3)
        {
            case 0:
                return "taskName";
            case 1:
                return "classKey";
            case 2:
                return "methodKey";
            case 3:
                return "creator";
            case 4:
                return "creationTimeStamp";
            case 5:
                return "parameterConfiguration";
            case 6:
                return "state";
            case 7:
                return "errorObject";
            case 8:
                return "startTime";
            case 9:
                return "endTime";
            case 10:
                return "executionHint";
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + __index);
    }

    @Override
    public boolean _ln_isSwappedField(final int __index)
    {
        if (__index < 3)
        {
            return super._ln_isSwappedField(__index);
        }
        switch (__index - 3)
        {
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
                return false;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + __index);
    }

    /**
     * The +3 offset converts a logical index into the persistence index, so the change manager
     * returns the value as seen by the given transaction.
     */
    private Object getStoredField(final int __index,
            final Transaction __transaction)
    {
        return _ln_getChangeManager(__transaction).getFieldValue(this,
                __index + 3, __transaction);
    }

    /**
     * Writes go through the change manager of the given transaction instead of setting the field
     * directly.
     */
    private void setStoredField(final Object __value, final int __index,
            final Transaction __transaction)
    {
        _ln_getChangeManager(__transaction).setFieldValue(this,
                __index + 3, __value, __transaction);
    }

    /**
     * The offset comes from the superclass field count at runtime, not from the fixed 3 that the
     * stored-field helpers use.
     */
    private Object readSwapField(final int __index,
            final Transaction __transaction)
    {
        return __transaction.readSwapData(this, __index + super._ln_getFieldCount());
    }

    private void writeSwapField(final Object __value, final int __index,
            final Transaction __transaction)
    {
        // The value is cast to Data, so only Data values can be written as swap data.
        __transaction.writeSwapData(this, __index + super._ln_getFieldCount(), (Data) __value);
    }

    /**
     * Both of these constructors only delegate to the superclass, with no transactional writes of
     * their own.
     */
    public DelayedExecutionTask(final LogConstructorElement __element)
    {
        super(__element);
    }

    public DelayedExecutionTask(final InstanceConstructorElement __element)
    {
        super(__element);
    }

    private static IllegalStateException unwrapException(
            final IllegalStateException t)
    {
        return t;
    }

}
