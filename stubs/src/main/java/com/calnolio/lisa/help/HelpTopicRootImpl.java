// Stand-in for the maker's library com.calnolio.lisa.help: a root topic of the online help (a book).
package com.calnolio.lisa.help;

import java.io.Serializable;

import ln.base_data.Data;

public class HelpTopicRootImpl implements HelpTopic, Serializable {

	private final long oid;
	private final Data<?> title;

	public HelpTopicRootImpl(long oid, Data<?> title) {
		this.oid = oid;
		this.title = title;
	}

	@Override
	public long getOID() {
		return oid;
	}

	public Data<?> getTitle() {
		return title;
	}

	@Override
	public HelpTopic strip() {
		return this;
	}
}
