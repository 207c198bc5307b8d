/*
 * Runtime method annotation declaring a version range, from minVersion up to maxVersion
 * (Integer.MAX_VALUE unless set), and the HTTP method tied to the annotated method.
 */
package com.calnolio.sarah.shared.communication.framework.annotation;

import com.calnolio.http.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PublicAPI {

    int minVersion();

    int maxVersion() default Integer.MAX_VALUE;

    @NotNull HttpMethod method();
}
