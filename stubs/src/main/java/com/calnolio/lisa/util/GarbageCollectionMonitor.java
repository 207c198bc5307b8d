// Stand-in for the maker's library com.calnolio.lisa.util: an application component that logs the time spent in garbage collection; gc() asks for a collection.
package com.calnolio.lisa.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;

public final class GarbageCollectionMonitor extends AbstractApplicationComponent<GarbageCollectionMonitor> {

	public static final ApplicationComponentID<GarbageCollectionMonitor> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(GarbageCollectionMonitor.class);

	private GarbageCollectionMonitor() {
	}

	public static ApplicationComponentBuilder<GarbageCollectionMonitor> createApplicationComponentBuilder() {
		return new DefaultApplicationComponentBuilder<>(APPLICATION_COMPONENT_ID, false, GarbageCollectionMonitor::new);
	}

	public static void gc() {
		System.gc();
	}

	private static long totalCollectionMillis() {
		long sum = 0;
		for (GarbageCollectorMXBean b : ManagementFactory.getGarbageCollectorMXBeans()) {
			sum += Math.max(0, b.getCollectionTime());
		}
		return sum;
	}

	@Override
	protected void executeStart() {
		Logger.debug(UIText.GLOBAL("GC time at start: " + totalCollectionMillis() + " ms"));
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
		Logger.debug(UIText.GLOBAL("GC time at stop: " + totalCollectionMillis() + " ms"));
	}
}
