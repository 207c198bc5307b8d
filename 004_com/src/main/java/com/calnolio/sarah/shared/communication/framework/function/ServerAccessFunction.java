package com.calnolio.sarah.shared.communication.framework.function;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

/**
 * Use this functional interface whenever a function is used where the implementation might throw a
 * {@link com.calnolio.sarah.shared.communication.framework.ServerAccessException ServerAccessException}.
 *
 */
@FunctionalInterface
public interface ServerAccessFunction<T, R> {
    /**
     * Lets lambdas throw the checked ServerAccessException, which java.util.function.Function
     * cannot declare.
     */
    R call(T input) throws ServerAccessException;
}
