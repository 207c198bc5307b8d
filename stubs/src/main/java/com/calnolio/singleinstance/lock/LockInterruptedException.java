// Stand-in for the maker's library com.calnolio.singleinstance: the exception of a wait for the single-instance lock that was interrupted, which the project names; nothing here throws it.
package com.calnolio.singleinstance.lock;

public class LockInterruptedException extends RuntimeException {
}
