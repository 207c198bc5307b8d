// Stand-in for the maker's library com.calnolio.lisa.util: base of a message appender.
package com.calnolio.lisa.util;

public abstract class AbstractMessageAppender implements MessageAppender {
}
