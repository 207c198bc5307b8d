// Stand-in for the maker's library com.calnolio.singleinstance: the exception of a wait for the single-instance lock that timed out, which the project names; nothing here throws it.
package com.calnolio.singleinstance.lock;

public class LockTimeoutException extends RuntimeException {
}
