/*
 * Exempts a resource method or its whole class from the internal API token check; runtime
 * retention lets the filter read it by reflection.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PublicApi {
}
