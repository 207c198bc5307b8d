// Stand-in for the maker's library com.calnolio.base: EnhancedBySuperJava with the members the project calls, values held in memory.
package com.calnolio.base.superjava;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EnhancedBySuperJava {
}
