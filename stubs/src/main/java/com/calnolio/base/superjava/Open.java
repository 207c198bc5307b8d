// Stand-in for the maker's library com.calnolio.base: the annotation @Open that the project's classes carry (kept at run time where they are read).
package com.calnolio.base.superjava;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Open {
}
