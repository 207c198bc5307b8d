/*
 * Measures heap sizes of objects through static methods of an agent class, which is loaded
 * reflectively through the system class loader. The one shared instance looks up both methods
 * once. If the class or methods cannot be found, an error is logged and every size returns 0.
 */
package com.calnolio.sarah.server.memory.info;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Uses the Java agent LNMemoryAgent to inspect the exact size that an object occupies on the heap.
 */
public class MemoryAgent {

    private static MemoryAgent instance;

    /**
     * Created lazily on first call. The method is synchronized, so all threads share a single
     * instance.
     */
    public static synchronized MemoryAgent getInstance() {
        if(instance == null) {
            instance = new MemoryAgent();
        }
        return instance;
    }

    private Method deepSizeMethod = null;
    private Method objectSizeMethod = null;

    /**
     * If loading fails, both Method fields stay null, which makes the size methods return 0.
     */
    private MemoryAgent() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class<?> agent = loader.loadClass("com.calnolio.memorymonitor.LNMemoryAgent");
            deepSizeMethod = agent.getMethod("deepSizeOf", Object.class);
            objectSizeMethod = agent.getMethod("getObjectSize", Object.class);
        }
        catch (Exception e) {
            Logger.fatal(Text.valueOf("Could not create LNMemoryAgent, returned exact object sizes will all be 0"), e);
        }
    }

    /**
     * The target passed to invoke is null because the agent methods are static. The two reflection
     * exceptions caught here are logged and give 0, the same result as when the agent is missing.
     */
    public long deepSizeOf(Object obj) {
        if(deepSizeMethod == null) {
            return 0;
        }
        try {
            return (Long) deepSizeMethod.invoke(null, obj);
        } catch (IllegalAccessException e) {
            Logger.fatal(Text.valueOf("Could not call deepSizeOf"), e);
        } catch (InvocationTargetException e) {
            Logger.fatal(Text.valueOf("Could not call deepSizeOf"), e);
        }
        return 0;
    }

    /**
     * Works like deepSizeOf but calls getObjectSize on the agent, and gives 0 when the agent is
     * missing or the call fails.
     */
    public long getObjectSize(Object obj) {
        if(objectSizeMethod == null) {
            return 0;
        }
        try {
            return (Long) objectSizeMethod.invoke(null, obj);
        } catch (IllegalAccessException e) {
            Logger.fatal(Text.valueOf("Could not call getObjectSize"), e);
        } catch (InvocationTargetException e) {
            Logger.fatal(Text.valueOf("Could not call getObjectSize"), e);
        }
        return 0;
    }
}
