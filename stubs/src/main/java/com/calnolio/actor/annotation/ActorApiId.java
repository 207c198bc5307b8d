// Stand-in for the maker's library com.calnolio.actor: the vendor and class number of an actor interface.
package com.calnolio.actor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ActorApiId {

	int vendorId();

	int classId();
}
