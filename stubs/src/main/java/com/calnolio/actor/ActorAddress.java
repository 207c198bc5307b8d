// Stand-in for the maker's library com.calnolio.actor: the address of an actor: a path, optionally on a remote stage.
package com.calnolio.actor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public final class ActorAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String path;
	private final String remoteStageAlias;

	private ActorAddress(String path, String remoteStageAlias) {
		this.path = path;
		this.remoteStageAlias = remoteStageAlias;
	}

	public static ActorAddress of(String path) {
		return new ActorAddress(path, null);
	}

	/** An address from numeric path parts, e.g. 3962/0. */
	public static ActorAddress of(int... parts) {
		return of(Arrays.stream(parts).mapToObj(String::valueOf).collect(Collectors.joining("/")));
	}

	public String path() {
		return path;
	}

	public String pathOf(String child) {
		return path + "/" + child;
	}

	public ActorAddress actorAddressOf(String... children) {
		return new ActorAddress(path + "/" + String.join("/", children), remoteStageAlias);
	}

	public ActorAddress withRemoteStageAlias(String alias) {
		return new ActorAddress(path, alias);
	}

	public String remoteStageAlias() {
		return remoteStageAlias;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ActorAddress && path.equals(((ActorAddress) obj).path)
				&& Objects.equals(remoteStageAlias, ((ActorAddress) obj).remoteStageAlias);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return remoteStageAlias == null ? path : remoteStageAlias + ":" + path;
	}
}
