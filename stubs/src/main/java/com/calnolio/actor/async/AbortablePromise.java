// Stand-in for the maker's library com.calnolio.actor: AbortablePromise, kept in memory.
package com.calnolio.actor.async;

public class AbortablePromise<T> {
}
