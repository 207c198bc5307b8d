/*
 * Caches four server settings, each a lazily computed value whose supplier reads the live server
 * configuration or the persistent system database. Every value is created through memoize, which
 * also records it in the registry, so clear resets all of them at once and size reports four after
 * construction. get runs the supplier only when no value is held. The setters store a value
 * directly, and the targeted invalidate methods drop single values after a related setting
 * changes.
 */
package com.calnolio.sarah.server.config.server;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import ln.application.cache.CacheContent;

import org.jetbrains.annotations.NotNull;

/**
 * This class is made for caching changeable configuration elements or information of the system for performance and convenience.
 *
 */
public class ServerConfigCache implements CacheContent {
    /**
     * MemoizedValue does not override equals, so each memoize call adds its own entry to this set.
     */
    private final Collection<MemoizedValue> registry;
    private final MemoizedValue<Boolean> httpMonitorAvailable;
    private final MemoizedValue<Boolean> criticalMemoryMailEnabled;
    private final MemoizedValue<Boolean> sendingEmailActivated;
    private final MemoizedValue<Boolean> warningsControllerEnabled;

    ServerConfigCache()
    {
        registry = new HashSet<>();

        this.httpMonitorAvailable = this.memoize(() -> ServerConfig.getInstance().getPortsConfig().isHTTPMonitorAvailable());

        // This reads both the memory notification setting and mail account activation, which is
        // why invalidateMailAccountConfig drops this value too.
        this.criticalMemoryMailEnabled = this.memoize(() -> ServerConfig.getInstance().getEmailNotificationConfigManager().getConfig(EmailNotificationType.MEMORY).emailNotificationActivated() &&
                ServerConfig.getInstance().getMailAccountConfig().isActivated());

        this.sendingEmailActivated = this.memoize(() -> ServerConfig.getInstance().getMailAccountConfig().isActivated());

        // The supplier reads the persistent server config from the system database, so it runs
        // inside ensureReadAccessOnSystemIMDB.
        this.warningsControllerEnabled = this.memoize(() -> SystemDatabase.ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getConfigManager().getPersistentServerConfig().isWarningsControllerEnabled()));
    }

    @Override
    public int size()
    {
        return registry.size();
    }

    @Override
    public void clear()
    {
        // Values are invalidated but stay registered, so that any holder of a field computes again
        // from its supplier on the next get() and a later clear() resets them again.
        registry.forEach(MemoizedValue::invalidate);
    }

    private <T> MemoizedValue<T> memoize(@NotNull Supplier<T> supplier)
    {
        MemoizedValue<T> memoized = new MemoizedValue<>(supplier);
        registry.add(memoized);
        return memoized;
    }

    public boolean isHttpMonitorAvailable() {
        return this.httpMonitorAvailable.get();
    }

    /**
     * Stores the value without running the supplier; it is kept until clear makes the next get
     * compute it again.
     */
    public void setHttpMonitorAvailable(boolean available)
    {
        this.httpMonitorAvailable.set(available);
    }

    public boolean isEnableCriticalMemoryUsageMail()
    {
        return this.criticalMemoryMailEnabled.get();
    }

    public boolean isSendingEmailActivated()
    {
        return this.sendingEmailActivated.get();
    }

    public void invalidateIsEnableCriticalMemoryUsageMail()
    {
        this.criticalMemoryMailEnabled.invalidate();
    }

    /**
     * Both values depend on mail account activation, so both must be recomputed after the mail
     * account config changes.
     */
    public void invalidateMailAccountConfig()
    {
        invalidateIsEnableCriticalMemoryUsageMail();
        this.sendingEmailActivated.invalidate();
    }

    public boolean isWarningsControllerEnabled()
    {
        return this.warningsControllerEnabled.get();
    }

    public void setWarningsControllerEnabled(boolean enabled)
    {
        this.warningsControllerEnabled.set(enabled);
    }

    private static class MemoizedValue<T>
    {
        private final AtomicReference<T> value = new AtomicReference<>();
        private final Supplier<T> supplier;
        /**
         * Kept apart from value so that a null result from the supplier still counts as computed
         * and is not fetched again.
         */
        private boolean computed = false;

        private MemoizedValue(@NotNull Supplier<T> supplier)
        {
            this.supplier = supplier;
        }

        private T get()
        {
            // Each read and write of computed happens while holding the monitor of value, so get,
            // set and invalidate on one instance run one at a time and the supplier runs at most
            // once between invalidations.
            synchronized (this.value)
            {
                if(!this.computed)
                {
                    this.value.set(this.supplier.get());
                    this.computed = true;
                }
                return this.value.get();
            }
        }

        private void set(T value)
        {
            synchronized (this.value)
            {
                this.value.set(value);
                this.computed = true;
            }
        }

        private void invalidate()
        {
            synchronized (this.value)
            {
                this.value.set(null);
                this.computed = false;
            }
        }
    }
}
