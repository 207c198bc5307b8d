package com.calnolio.sarah.client.communication.framework.internal;

import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Schedulable;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import java.lang.reflect.Method;

/**
 * Utility class for framework access.
 */
public class AccessUtil
{
    /**
     * Not meant to be instantiated.
     */
    private AccessUtil()
    {
        // Throws even when reached through reflection, so the class stays a holder of static
        // checks only.
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * Checks the method name against the annotation.
     *
     * @param method
     *            to be checked.
     * @return {@code true} if method name starts with the corresponding prefix.
     */
    public static boolean isMethodNamingCorrect(Method method)
    {
        // Annotations are tested in this fixed order, and only the first one present decides the
        // expected prefix.
        if (method.isAnnotationPresent(Create.class))
        {
            return method.getName().startsWith("create");
        }
        else if (method.isAnnotationPresent(Read.class))
        {
            return method.getName().startsWith("read");
        }
        else if (method.isAnnotationPresent(Update.class))
        {
            return method.getName().startsWith("update");
        }
        else if (method.isAnnotationPresent(Delete.class))
        {
            return method.getName().startsWith("delete");
        }
        else if (method.isAnnotationPresent(Execute.class))
        {
            return method.getName().startsWith("execute");
        }
        else if (method.isAnnotationPresent(ExecuteReading.class))
        {
            // Reached only without @Execute. The prefix is stricter here: "executeReadingX"
            // passes, but "executeX" fails.
            return method.getName().startsWith("executeReading");
        }
        else if (method.isAnnotationPresent(ExecuteWriting.class))
        {
            return method.getName().startsWith("executeWriting");
        }

        // A method with none of the seven annotations is a usage error, not a naming mismatch, so
        // it throws instead of returning false.
        throw new IllegalArgumentException("SNH: Missing Annotation : " + method);
    }

    /**
     * Checks the parameter list of the annotated method.
     *
     * @param method
     *            to be checked
     * @return {@code true} if parameters are correct.
     */
    public static boolean isParameterListCorrect(Method method)
    {
        if (method.isAnnotationPresent(Schedulable.class))
        {
            Class<?>[] parameterTypes = method.getParameterTypes();

            // Exactly one parameter, of type SchedulableRequestMethodParameter or a subtype. Zero
            // parameters or two parameters both fail.
            return parameterTypes.length == 1 && SchedulableRequestMethodParameter.class
                .isAssignableFrom(parameterTypes[0]);
        }
        else
        {
            // nothing to check here. all parameters should be allowed.
            return true;
        }
    }
}
