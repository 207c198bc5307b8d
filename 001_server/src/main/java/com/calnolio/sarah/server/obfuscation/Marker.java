/*
 * Immutable pair naming a jar, relative to the programfiles directory, and the directory inside
 * that jar where the marker classes are looked up.
 */
package com.calnolio.sarah.server.obfuscation;

public class Marker {
    public final String relativeJar;
    public final String pathInJar ;

    public static Marker create(String relativeJar, String pathInJar) {
        return new Marker(relativeJar, pathInJar);
    }

    private Marker(String relativeJar, String pathInJar) {
        this.relativeJar = relativeJar;
        this.pathInJar = pathInJar;
    }
}
