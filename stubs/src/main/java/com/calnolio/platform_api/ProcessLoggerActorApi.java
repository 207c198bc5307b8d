// Stand-in for the maker's library com.calnolio.platform_api: the process logger of the platform: processes with their log entries, progress, sub processes; kept in memory per address.
package com.calnolio.platform_api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.processlogger.ProcessLogItem;
import com.calnolio.platform_api.processlogger.ProcessLogItem.Type;

public interface ProcessLoggerActorApi {

	Promise<String> addProcess(String processId);

	Promise<Void> log(String processId, ProcessLogLevel level, String message);

	Promise<Void> log(String processId, ProcessLogLevel level, String message, String details);

	Promise<Void> updateProgress(String processId, String progress);

	Promise<Void> setDebugDetails(String processId, String details);

	Promise<Void> addSubProcess(String processId, String name, LocalDateTime start);

	Promise<Void> stopSubProcess(String processId, LocalDateTime end);

	Promise<Void> stopProcess(String processId, LocalDateTime end);

	Publisher<ProcessLogItem> requestLogEntries(String processId);

	static ProcessLoggerActorApi of(ActorAddress address) {
		return InMemory.BY_ADDRESS.computeIfAbsent(address, a -> new InMemory());
	}

	/** Keeps the items of each process in memory. */
	final class InMemory implements ProcessLoggerActorApi {

		static final Map<ActorAddress, InMemory> BY_ADDRESS = new ConcurrentHashMap<>();

		private final Map<String, List<ProcessLogItem>> processes = new ConcurrentHashMap<>();

		private Promise<Void> add(String processId, ProcessLogItem item) {
			processes.computeIfAbsent(processId, k -> new ArrayList<>()).add(item);
			return Promise.okVoid();
		}

		@Override
		public Promise<String> addProcess(String processId) {
			processes.putIfAbsent(processId, new ArrayList<>());
			return Promise.of(processId);
		}

		@Override
		public Promise<Void> log(String processId, ProcessLogLevel level, String message) {
			return add(processId, ProcessLogItem.of(Type.LOG_ENTRY, message, level));
		}

		@Override
		public Promise<Void> log(String processId, ProcessLogLevel level, String message, String details) {
			return add(processId, ProcessLogItem.of(Type.LOG_ENTRY, message, level, details));
		}

		@Override
		public Promise<Void> updateProgress(String processId, String progress) {
			return add(processId, ProcessLogItem.of(Type.PROGRESS, progress));
		}

		@Override
		public Promise<Void> setDebugDetails(String processId, String details) {
			return add(processId, ProcessLogItem.of(Type.DEBUG_DETAILS, "", details));
		}

		@Override
		public Promise<Void> addSubProcess(String processId, String name, LocalDateTime start) {
			return add(processId, ProcessLogItem.of(Type.SUB_PROCESS, name, start));
		}

		@Override
		public Promise<Void> stopSubProcess(String processId, LocalDateTime end) {
			return add(processId, ProcessLogItem.of(Type.FINISHED, "", end));
		}

		@Override
		public Promise<Void> stopProcess(String processId, LocalDateTime end) {
			return add(processId, ProcessLogItem.of(Type.FINISHED, "", end));
		}

		@Override
		public Publisher<ProcessLogItem> requestLogEntries(String processId) {
			return new Publisher<>(processes.getOrDefault(processId, List.of()));
		}
	}
}
