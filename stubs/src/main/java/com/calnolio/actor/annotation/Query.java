// Stand-in for the maker's library com.calnolio.actor: marks a method of an actor interface with its operation or event number.
package com.calnolio.actor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Query {

	int value();
}
