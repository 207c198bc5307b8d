/*
 * Keeps the persistent queue of planned delayed-execution tasks, the list of executed tasks and
 * their configuration in transactional field slots of the in-memory database. Every read and write
 * goes through getPersistentField or setPersistentField with a slot index and the current
 * Transaction; the Java fields themselves are only touched by the _ln_ accessors that map each
 * index to a field. Callers in the package take the head of the queue, then move that task to the
 * executed list with markTaskSucceeded or markTaskFailed. Scheduling, deleting, rescheduling and
 * marking tasks each raise a ScheduledTasks state event. Static helpers ask the
 * ServiceLoader-found configuration services, in iterator order, to validate or build parameter
 * configurations, and importXML and exportXML map both lists and the configuration to named XML
 * child elements.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.notification.StateModelEvent;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.base_lang.ServiceProvider;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

@Persistent
public class DelayedExecutionManager extends DefaultPersistentObject implements DefaultObjectGraphMember {

	/**
	 * Written as the version id of every export by exportXML.
	 */
	private static String version = "1.0";

	/**
	 * Returns the manager held by the current ModelRoot rather than creating one.
	 */
	public static DelayedExecutionManager getInstance() {
		return ModelRoot.current().getDelayedExecutionManager();
	}

	/**
	 * Backing fields for slots 0 to 5; the methods below read the current value through
	 * getPersistentField(index, tx) instead of these fields.
	 */
	private PersistentList<DelayedExecutionTask> executionQueue;
	private PersistentList<DelayedExecutionTask> executedTasks;
	private DelayedExecutionConfiguration executionConfiguration;

	private String xmlConfigElementName;

	private String xmlPlannedTaskElementName;

	private String xmlExecutedTaskElementName;

	static {
		// Slot indices; slots 0 to 5 must match the case numbers in _ln_getFieldValue,
		// _ln_setFieldValue, _ln_getFieldName and _ln_isSwappedField.
		executionQueueIndex = 0; // NOSONAR
		executedTasksIndex = 1; // NOSONAR
		executionConfigurationIndex = 2; // NOSONAR
		configElementIndex = 3; // NOSONAR
		plannedTaskElementIndex = 4; // NOSONAR
		executedTaskElementIndex = 5; // NOSONAR
		unusedFieldIndex = 6; // NOSONAR

	}

	/**
	 * Writes every initial value through Transaction.current(), so it must run inside an active
	 * transaction.
	 */
	public DelayedExecutionManager() {
		Transaction tx = Transaction.current();
		setPersistentField(new PersistentArrayList<DelayedExecutionTask>(), executionQueueIndex, tx);
		setPersistentField(new PersistentArrayList<DelayedExecutionTask>(), executedTasksIndex, tx);
		// The configuration is given this manager as its owner.
		setPersistentField(new DelayedExecutionConfiguration(3807L, this), executionConfigurationIndex, tx);
		// These three element names are stored as data, and importXML and exportXML both look up
		// children by them.
		setPersistentField("ExecutionConfiguration", configElementIndex, tx);
		setPersistentField("PlannedTaskElement", plannedTaskElementIndex, tx);
		setPersistentField("ExecutedTaskElement", executedTaskElementIndex, tx);
	}

	/**
	 * Returns an ArrayList copy, so adding or removing on the result leaves the persistent queue
	 * unchanged; the task objects are shared.
	 */
	public List<DelayedExecutionTask> getScheduledTasks() {
		Transaction tx = Transaction.current();
		return new ArrayList<DelayedExecutionTask>((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx));
	}

	public List<DelayedExecutionTask> getExecutedTasks() {
		Transaction tx = Transaction.current();
		return new ArrayList<DelayedExecutionTask>((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx));
	}

	public DelayedExecutionConfiguration getExecutionConfiguration() {
		Transaction tx = Transaction.current();
		return (DelayedExecutionConfiguration) getPersistentField(executionConfigurationIndex, tx);
	}

	/**
	 * Searches the executed list only when nothing was removed from the queue. The identifiable
	 * with this id is killed if it exists and the event is sent even when neither list held it,
	 * e.g. an unknown id still triggers a notification.
	 */
	public void deleteTask(long id) {
		Transaction tx = Transaction.current();
		boolean removed = ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).removeIf(e -> id == e.getObjectID());
		if (!removed) {
			((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).removeIf(e -> id == e.getObjectID());
		}
		IdentifiableManager.current().getIdentifiableOptional(id).ifPresent(e -> e.kill());
		notifyScheduledTasksChanged();
	}

	/**
	 * Accepts as soon as one service returns true. If no service accepts, including when the
	 * iterator is empty, it throws a checked ServerAccessException wrapping an
	 * UnsupportedOperationException that names param.getType().
	 */
	public static void validate(SchedulableRequestMethodParameter param) throws ServerAccessException {

		// Builds the loader on this class's class loader; ServiceProvider decides which iterator
		// is returned.
		Supplier<ServiceLoader<DelayedExecutionConfigurationService>> loader = () -> ServiceLoader.load(DelayedExecutionConfigurationService.class,
				DelayedExecutionManager.class.getClassLoader());
		Iterator<DelayedExecutionConfigurationService> serviceIt = ServiceProvider.getServiceIteratorIfPresent(DelayedExecutionConfigurationService.class, loader);
		while (serviceIt.hasNext()) {
			DelayedExecutionConfigurationService s = serviceIt.next();
			if (s.validate(param)) {
				return;
			}
		}

		throw new ServerAccessException(new UnsupportedOperationException("illegal identifier for delayed execution, can not schedule: " + param.getType()));
	}

	/**
	 * Returns the first non-null configuration, so with two capable services the earlier one in
	 * iterator order wins. Unlike validate, failure is an unchecked UnsupportedOperationException.
	 */
	public static ParameterConfiguration createConfiguration(SchedulableRequestMethodParameter param) {
		Supplier<ServiceLoader<DelayedExecutionConfigurationService>> loader = () -> ServiceLoader.load(DelayedExecutionConfigurationService.class,
				DelayedExecutionManager.class.getClassLoader());
		Iterator<DelayedExecutionConfigurationService> serviceIt = ServiceProvider.getServiceIteratorIfPresent(DelayedExecutionConfigurationService.class, loader);
		while (serviceIt.hasNext()) {
			DelayedExecutionConfigurationService service = serviceIt.next();
			ParameterConfiguration conf = service.createParameterConfig(param);
			if (conf != null) {
				return conf;
			}
		}

		throw new UnsupportedOperationException("illegal identifier for delayed execution, can not schedule: " + param.getType());
	}

	/**
	 * Same first-non-null search as createConfiguration, but each service parses the given XML
	 * element.
	 */
	static ParameterConfiguration createParameterConfigFromXml(LNElement paramConfigElement) {
		Supplier<ServiceLoader<DelayedExecutionConfigurationService>> loader = () -> ServiceLoader.load(DelayedExecutionConfigurationService.class,
				DelayedExecutionManager.class.getClassLoader());
		Iterator<DelayedExecutionConfigurationService> serviceIt = ServiceProvider.getServiceIteratorIfPresent(DelayedExecutionConfigurationService.class, loader);
		while (serviceIt.hasNext()) {
			DelayedExecutionConfigurationService service = serviceIt.next();
			ParameterConfiguration conf = service.buildParameterConfigFromXML(paramConfigElement);
			if (conf != null) {
				return conf;
			}
		}

		throw new UnsupportedOperationException("error in import: illegal identifier for delayed execution.");
	}

	/**
	 * Kills each task's identifiable while both lists still hold them, then empties the lists. If
	 * a lookup throws, the clear calls and the notification are not reached.
	 */
	public void deleteAllTasks() {
		Transaction tx = Transaction.current();

		IdentifiableManager mgr = IdentifiableManager.current();
		((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).forEach(t -> mgr.getIdentifiableThrowRuntimeException(t.getObjectID()).kill());
		((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).forEach(t -> mgr.getIdentifiableThrowRuntimeException(t.getObjectID()).kill());

		((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).clear();
		((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).clear();
		notifyScheduledTasksChanged();
	}

	/*
	 * Package-private
	 */

	Optional<TransientTaskContainer> getFirstScheduledTaskContainer() {
		// Index 0 is the head of the queue; the queue is left unchanged, and callers get a
		// transient container built from the task rather than the persistent task.
		Transaction tx = Transaction.current();
		if (((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).isEmpty()) {
			return Optional.empty();
		}

		DelayedExecutionTask t = ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).get(0);
		return Optional.of(t.toTransientContainer());
	}

	/**
	 * Appends at the end, so with getFirstScheduledTaskContainer reading index 0 tasks come out in
	 * the order they were scheduled.
	 */
	void scheduleTask(final DelayedExecutionTask task) {
		Transaction tx = Transaction.current();
		((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).add(task);
		notifyScheduledTasksChanged();
	}

	/**
	 * removeScheduledTask throws IllegalStateException unless the task is still queued, so this
	 * must run at most once per task. A non-null info gives SUCCEEDED_WITH_INFO, a state that
	 * removeExpiredExecutedTasks never purges.
	 */
	void markTaskSucceeded(final long taskId, final UTC startTime, final UTC endTime, @Nullable MediaDocument info) {
		Transaction tx = Transaction.current();

		final DelayedExecutionTask task = removeScheduledTask(taskId);

		if (info != null) {
			task.setState(SarahKeys.Constants.ScheduledTaskState.SUCCEEDED_WITH_INFO);
			task.setExecutionHint(info);
		} else {
			task.setState(SarahKeys.Constants.ScheduledTaskState.SUCCEEDED);
		}

		task.setStartAndEndTime(startTime, endTime);

		((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).add(task);

		notifyScheduledTasksChanged();
	}

	/**
	 * Same move as markTaskSucceeded, but records FAILED and the converted error object; failed
	 * tasks are also kept by removeExpiredExecutedTasks.
	 */
	void markTaskFailed(final Throwable error, final long taskId, final UTC startTime, final UTC endTime) {
		Transaction tx = Transaction.current();

		final DelayedExecutionTask task = removeScheduledTask(taskId);

		task.setState(SarahKeys.Constants.ScheduledTaskState.FAILED);
		task.setStartAndEndTime(startTime, endTime);
		final DelayedExecutionErrorObject error2 = DelayedExecutionErrorObject.fromThrowable(error);
		task.setErrorObject(error2);
		((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).add(task);

		notifyScheduledTasksChanged();
	}

	/**
	 * Only the state of each queued task changes; queue order, membership and the executed list
	 * stay as they are.
	 */
	void rescheduleAllTasks() {
		Transaction tx = Transaction.current();

		for (final DelayedExecutionTask curTask : ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx))) {
			curTask.setState(SarahKeys.Constants.ScheduledTaskState.RESCHEDULED);
		}

		notifyScheduledTasksChanged();
	}

	/**
	 * Schedules the event on the current NotificationHandler.
	 */
	void notifyScheduledTasksChanged() {
		NotificationHandler.current().schedule(new StateModelEvent(SarahKeys.Constants.StateType.ScheduledTasks));
	}

	/**
	 * Drops only tasks whose state is exactly SUCCEEDED and that have expired; unlike the other
	 * list changes, it sends no notification.
	 */
	void removeExpiredExecutedTasks() {
		Transaction tx = Transaction.current();
		((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).removeIf(t -> {
			if (t.getState() == SarahKeys.Constants.ScheduledTaskState.SUCCEEDED && isExpiredTask(t)) {
				return true;
			}
			return false;
		});
	}

	/*
	 * Private methods
	 */

	private DelayedExecutionTask removeScheduledTask(final long taskId) {
		// Linear scan by object id; removes and returns the first match, and throws when the id is
		// not in the queue.
		Transaction tx = Transaction.current();
		for (int i = 0; i < ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).size(); i++) {
			final DelayedExecutionTask curTask = ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).get(i);
			if (curTask.getObjectID() == taskId) {
				return ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).remove(i);
			}
		}

		throw new IllegalStateException("Task not found. Task id: " + taskId);
	}

	/**
	 * Example: a task ending at 10:00 local time is expired only once now is after 10:00 the next
	 * day. The asserts fire only with assertions enabled; without them a null end time fails on
	 * the dereference.
	 */
	private static boolean isExpiredTask(final DelayedExecutionTask task) {
		// a task expires one day after its end time
		final UTC endTime = task.getEndTime();
		assert endTime != null : "End time of a finished task may not be null";
		final DateTime endTimeTime = endTime.toLocalDateTime();
		assert endTimeTime != null : "end time may not be null for an executed task";
		return endTimeTime.add(Time.ONE_DAY).isBefore(DateTime.now());
	}

	/**********
	 * XML EXPORT/IMPORT
	 ****************************************************/

	public void importXML(final XMLFileReader in) {
		// Needs the config element to be present, then replaces both lists with new ones built
		// from the matching child elements in document order. No state event is sent.
		Transaction tx = Transaction.current();

		final LNElement root = in.getRootElement();

		// import config
		final LNElement config = root.getChild((String) getPersistentField(configElementIndex, tx));
		assert config != null;
		((DelayedExecutionConfiguration) getPersistentField(executionConfigurationIndex, tx)).initByXMLElement(config);

		// import planned tasks
		final List<LNElement> plannedTasks = root.getChildren((String) getPersistentField(plannedTaskElementIndex, tx));
		// A new list replaces the old one instead of appending, so tasks held before the import
		// are no longer in the queue.
		setPersistentField(new PersistentArrayList<DelayedExecutionTask>(), executionQueueIndex, tx);
		for (final LNElement taskElem : plannedTasks) {
			((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).add(new DelayedExecutionTask(taskElem));
		}

		// import executed tasks
		final List<LNElement> executedTaskList = root.getChildren((String) getPersistentField(executedTaskElementIndex, tx));
		setPersistentField(new PersistentArrayList<DelayedExecutionTask>(), executedTasksIndex, tx);
		for (final LNElement taskElement : executedTaskList) {
			((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).add(new DelayedExecutionTask(taskElement));
		}

	}

	/**
	 * Writes the config, then one element per planned task in queue order, then the executed
	 * tasks. importXML reads the same element names, so changing those stored names breaks reading
	 * earlier exports.
	 */
	public void exportXML(final XMLFileWriter out) {
		Transaction tx = Transaction.current();

		out.setVersionID(version);
		final LNElement root = out.getRootElement();

		// export config
		root.addChild(((DelayedExecutionConfiguration) getPersistentField(executionConfigurationIndex, tx)).getLNElement((String) getPersistentField(configElementIndex, tx)));

		// export planned tasks
		for (final Iterator<DelayedExecutionTask> iterator = ((PersistentList<DelayedExecutionTask>) getPersistentField(executionQueueIndex, tx)).iterator(); iterator.hasNext();) {
			final DelayedExecutionTask curr = iterator.next();
			root.addChild(curr.toXMLElement((String) getPersistentField(plannedTaskElementIndex, tx)));
		}
		// export executed tasks
		for (final Iterator<DelayedExecutionTask> iterator = ((PersistentList<DelayedExecutionTask>) getPersistentField(executedTasksIndex, tx)).iterator(); iterator.hasNext();) {
			final DelayedExecutionTask curr = iterator.next();
			root.addChild(curr.toXMLElement((String) getPersistentField(executedTaskElementIndex, tx)));
		}
	}

	/* Persistence compiler data follows */
	private static final int executionQueueIndex;
	private static final int executedTasksIndex;
	private static final int executionConfigurationIndex;
	private static final int configElementIndex;
	private static final int plannedTaskElementIndex;
	private static final int executedTaskElementIndex;
	private static final int unusedFieldIndex;

	/**
	 * Maps slot indices 0 to 5 to the fields; any other index throws.
	 */
	public Object _ln_getFieldValue(int index) {
		switch (index) {
		case 0:
			return executionQueue;
		case 1:
			return executedTasks;
		case 2:
			return executionConfiguration;
		case 3:
			return xmlConfigElementName;
		case 4:
			return xmlPlannedTaskElementName;
		case 5:
			return xmlExecutedTaskElementName;

		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * Casts without checking, so a value of the wrong type for a slot fails here with
	 * ClassCastException.
	 */
	public void _ln_setFieldValue(int index, Object fieldValue) {
		switch (index) {
		case 0:
			executionQueue = (PersistentList<DelayedExecutionTask>) fieldValue;
			break;
		case 1:
			executedTasks = (PersistentList<DelayedExecutionTask>) fieldValue;
			break;
		case 2:
			executionConfiguration = (DelayedExecutionConfiguration) fieldValue;
			break;
		case 3:
			xmlConfigElementName = (String) fieldValue;
			break;
		case 4:
			xmlPlannedTaskElementName = (String) fieldValue;
			break;
		case 5:
			xmlExecutedTaskElementName = (String) fieldValue;
			break;

		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// Six slots, indices 0 to 5.
		return 6;
	}

	/**
	 * For slots 3 to 5 the reported names are the XML_ELEMENT_ names, not the Java field names.
	 */
	public String _ln_getFieldName(int index) {
		switch (index) {
		case 0:
			return "executionQueue";
		case 1:
			return "executedTasks";
		case 2:
			return "executionConfiguration";
		case 3:
			return "XML_ELEMENT_CONFIG";
		case 4:
			return "XML_ELEMENT_PLANNED_TASK";
		case 5:
			return "XML_ELEMENT_EXECUTED_TASK";

		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * Every slot returns false, so none of them is kept in swap storage.
	 */
	public boolean _ln_isSwappedField(int index) {
		switch (index) {
		case 0:
			return false;
		case 1:
			return false;
		case 2:
			return false;
		case 3:
			return false;
		case 4:
			return false;
		case 5:
			return false;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * Resolves the value through the change manager of the given transaction, so uncommitted
	 * writes made in that transaction are what it should see.
	 */
	private Object getPersistentField(int index, Transaction transaction) {
		return this._ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
	}

	private void setPersistentField(Object value, int index, Transaction transaction) {
		this._ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
	}

	/**
	 * Swap slots are offset by the superclass field count; e.g. with 2 superclass fields, index 3
	 * reads swap slot 5.
	 */
	private Object readSwapValue(int index, Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapValue(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * Unlike the no-argument constructor, these two write no initial field values and only pass
	 * the element to the superclass.
	 */
	public DelayedExecutionManager(LogConstructorElement element) {
		super(element);
	}

	public DelayedExecutionManager(InstanceConstructorElement element) {
		super(element);
	}
}
