// Stand-in for the maker's library com.calnolio.actor: Worker, kept in memory.
package com.calnolio.actor.worker;

public class Worker {
}
