package com.calnolio.sarah.client.autoexecute;

/**
 * <p>A consumer-type task that accepts a single input parameter <code>T</code>, returns no result
 * and may throw an exception.</p>
 * 
 * <p>This is a functional interface whose functional method is
 * {@link #accept(Object)}.
 * 
 * @param <T> Class type of the consumer input. 
 */
@FunctionalInterface
public interface AutoTaskConsumer<T>
{
    /**
     * Accepts an input parameter.
     * 
     * @param t the consumer input.
     * @throws Exception
     */
     void accept(T t) throws Exception;

}
