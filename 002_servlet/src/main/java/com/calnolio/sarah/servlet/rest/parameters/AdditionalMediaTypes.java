/*
 * Holds extra media types for Java archives and JNLP launch files, each as a compile-time string
 * constant and as a matching MediaType object.
 */
package com.calnolio.sarah.servlet.rest.parameters;

import javax.ws.rs.core.MediaType;

public class AdditionalMediaTypes {

    public static final String APPLICATION_JAVA_ARCHIVE = "application/java-archive";
    public static final MediaType APPLICATION_JAVA_ARCHIVE_TYPE = new MediaType("application", "java-archive");

    public static final String APPLICATION_JAVA_JNLP = "application/x-java-jnlp-file";
    public static final MediaType APPLICATION_JAVA_JNLP_TYPE = new MediaType("application", "x-java-jnlp-file");
}
