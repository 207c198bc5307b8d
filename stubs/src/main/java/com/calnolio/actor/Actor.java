// Stand-in for the maker's library com.calnolio.actor: an actor: its operations run one after the other on its own thread; calls from proxies are handed over in process.
package com.calnolio.actor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Command;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.EventValueWriter;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;

public abstract class Actor {

	private static final ThreadLocal<Actor> CURRENT = new ThreadLocal<>();
	/** The avatar of the caller whose operation is being started on this thread. */
	private static final ThreadLocal<Avatar> CALLER_AVATAR = new ThreadLocal<>();

	private final ActorAddress address;
	private final String name;
	private final ExecutorService executor;
	final Map<String, ActorApiContext.Operation> operations = new ConcurrentHashMap<>();
	final Map<String, ActorApiContext.EventWriter> eventWriters = new ConcurrentHashMap<>();
	private final Map<String, List<Consumer<Object>>> eventListeners = new ConcurrentHashMap<>();
	private volatile Avatar currentAvatar;

	protected Actor(ActorAddress address, String name) {
		this.address = address;
		this.name = name;
		this.executor = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "actor " + name);
			thread.setDaemon(true);
			return thread;
		});
	}

	/** The actor whose operation runs on this thread. */
	public static Actor current() {
		Actor actor = CURRENT.get();
		if (actor == null) {
			throw new IllegalStateException("no actor runs on thread " + Thread.currentThread().getName());
		}
		return actor;
	}

	public static boolean hasCurrent() {
		return CURRENT.get() != null;
	}

	public ActorAddress actorAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	/** While an operation starts, the avatar of its caller; else the avatar set on this actor. */
	public Avatar getCurrentAvatar() {
		Avatar caller = CURRENT.get() == this ? CALLER_AVATAR.get() : null;
		return caller != null ? caller : currentAvatar;
	}

	public void setAvatar(Avatar avatar) {
		currentAvatar = avatar;
	}

	/** Registers the operations and events of the actor; the generated actors override it. */
	protected Promise<?> loadOperations(ActorApiContext context) {
		return okVoid();
	}

	protected Promise<Void> afterStart() {
		return okVoid();
	}

	protected Promise<Void> beforeStop() {
		return okVoid();
	}

	protected Promise<Void> okVoid() {
		return Promise.okVoid();
	}

	protected <T> Promise<T> promiseOk(T value) {
		return Promise.of(value);
	}

	public <T> Promise<T> promiseFailed(Failure failure) {
		return Promise.failed(failure);
	}

	protected <T> PendingPromise<T> promisePending() {
		return new PendingPromise<>();
	}

	protected Promise<Void> promiseOfAll(Iterable<?> promises) {
		List<Promise<?>> list = new ArrayList<>();
		for (Object promise : promises) {
			list.add((Promise<?>) promise);
		}
		return Promise.all(list);
	}

	/** Runs the runnable later on this actor's thread. */
	public void postRunnable(Runnable runnable) {
		executor.execute(() -> runAsCurrent(runnable));
	}

	private void runAsCurrent(Runnable runnable) {
		Actor previous = CURRENT.get();
		CURRENT.set(this);
		try {
			runnable.run();
		} finally {
			CURRENT.set(previous);
		}
	}

	/** Runs the operation on this actor's thread and hands on its outcome. */
	public <T> Promise<T> execute(Supplier<Promise<T>> operation) {
		PendingPromise<T> result = new PendingPromise<>();
		executor.execute(() -> runAsCurrent(() -> {
			try {
				operation.get().thenDontWait(result::ok, result::fail);
			} catch (RuntimeException e) {
				result.fail(Failure.of(e));
			}
		}));
		return result;
	}

	/**
	 * Tells the listeners of the event; the value is made only when someone listens. The event's key is that of
	 * the api's operations ("vendor,class/eventId").
	 */
	protected void fireEvent(Class<?> apiType, String eventId, Supplier<?> value) {
		ActorApiId apiId = apiType.getAnnotation(ActorApiId.class);
		if (apiId != null && eventId.indexOf('/') < 0) {
			eventId = apiId.vendorId() + "," + apiId.classId() + "/" + eventId;
		}
		List<Consumer<Object>> listeners = eventListeners.get(eventId);
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		Object event = value.get();
		ActorApiContext.EventWriter writer = eventWriters.get(eventId);
		if (writer != null) {
			try {
				EventValueWriter eventWriter = new EventValueWriter();
				writer.write(event, eventWriter);
				event = new ArgsReader(eventWriter.values()).read();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		for (Consumer<Object> listener : listeners) {
			listener.accept(event);
		}
	}

	public void addEventListener(String eventId, Consumer<Object> listener) {
		eventListeners.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void removeEventListener(String eventId, Consumer<Object> listener) {
		List<Consumer<Object>> listeners = eventListeners.get(eventId);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/** Calls a registered operation with the written arguments; the result is written back for the caller. */
	public Promise<List<Object>> invoke(String operationId, List<Object> arguments) {
		return invoke(operationId, arguments, null);
	}

	/** As invoke; the caller's avatar (may be null) is the current avatar while the operation starts. */
	public Promise<List<Object>> invoke(String operationId, List<Object> arguments, Avatar callerAvatar) {
		return execute(() -> {
			Avatar previous = CALLER_AVATAR.get();
			CALLER_AVATAR.set(callerAvatar);
			try {
				return call(operationId, arguments);
			} finally {
				CALLER_AVATAR.set(previous);
			}
		});
	}

	private Promise<List<Object>> call(String operationId, List<Object> arguments) {
		ActorApiContext.Operation operation = operations.get(operationId);
		if (operation == null) {
			Method method = apiMethod(operationId);
			if (method == null) {
				return Promise.failed(Failure.ofReason(Failure.BasicReason.NOT_FOUND,
						"actor " + address + " has no operation " + operationId));
			}
			return callApiMethod(method, arguments);
		}
		CallResult call;
		try {
			call = operation.call(new ArgsReader(arguments));
		} catch (java.io.IOException e) {
			return Promise.failed(Failure.of(e));
		}
		return call.promise().thenMap(value -> {
			ReturnValueWriter writer = new ReturnValueWriter();
			if (call.resultWriter() != null) {
				try {
					call.resultWriter().write(value, writer);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
			return writer.values();
		});
	}

	/**
	 * For actors without registered operations: the method of their actor interface (ActorApiId "vendor,class")
	 * marked with the operation's number ("vendor,class/number").
	 */
	private Method apiMethod(String operationId) {
		int comma = operationId.indexOf(',');
		int slash = operationId.indexOf('/');
		if (comma < 0 || slash < comma) {
			return null;
		}
		try {
			int vendorId = Integer.parseInt(operationId.substring(0, comma));
			int classId = Integer.parseInt(operationId.substring(comma + 1, slash));
			int number = Integer.parseInt(operationId.substring(slash + 1));
			for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
				for (Class<?> api : type.getInterfaces()) {
					ActorApiId id = api.getAnnotation(ActorApiId.class);
					if (id == null || id.vendorId() != vendorId || id.classId() != classId) {
						continue;
					}
					for (Method method : api.getMethods()) {
						Query query = method.getAnnotation(Query.class);
						Command command = method.getAnnotation(Command.class);
						if (query != null && query.value() == number || command != null && command.value() == number) {
							return method;
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/** Calls the method with the written arguments; its result (or its promise's value) is the one written value. */
	private Promise<List<Object>> callApiMethod(Method method, List<Object> arguments) {
		Object result;
		try {
			result = method.invoke(this, arguments.subList(0, method.getParameterCount()).toArray());
		} catch (InvocationTargetException e) {
			return Promise.failed(Failure.of(e.getCause()));
		} catch (IllegalAccessException | RuntimeException e) {
			return Promise.failed(Failure.of(e));
		}
		Promise<?> promise = result instanceof Promise ? (Promise<?>) result : Promise.of(result);
		return promise.thenMap(value -> {
			List<Object> values = new ArrayList<>();
			values.add(value);
			return values;
		});
	}

	void shutdown() {
		executor.shutdown();
	}

	@Override
	public String toString() {
		return name + "@" + address;
	}


}
