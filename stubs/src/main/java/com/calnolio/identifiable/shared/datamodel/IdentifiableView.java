// Stand-in for the maker's library com.calnolio.identifiable: the serialisable view of a persistent object (id, name, symbol, delegate class, path) sent to clients.
package com.calnolio.identifiable.shared.datamodel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class IdentifiableView implements Updatable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long objectID;
	private NameData nameData;
	private String delegateClass;
	private URIPath uriPath;
	private Symbol symbol;
	private int rowFormatID;
	private HashMap<String, Object> userObjects = new HashMap<>();

	public IdentifiableView(long objectID) {
		this(objectID, (NameData) Name.NIL, null, URIPath.NIL);
	}

	public IdentifiableView(long objectID, Name name, URIPath uriPath) {
		this(objectID, (NameData) name, null, uriPath);
	}

	public IdentifiableView(long objectID, NameData nameData, String delegateClass, URIPath uriPath) {
		this.objectID = objectID;
		this.nameData = nameData;
		this.delegateClass = delegateClass;
		this.uriPath = uriPath;
	}

	public long getObjectID() {
		return objectID;
	}

	public NameData getNameData() {
		return nameData;
	}

	public void setNameData(NameData nameData) {
		this.nameData = nameData;
	}

	public String getName() {
		return nameData == null ? "" : nameData.toString();
	}

	public String getDelegateClass() {
		return delegateClass;
	}

	public void setDelegateClass(String delegateClass) {
		this.delegateClass = delegateClass;
	}

	public URIPath getUriPath() {
		return uriPath;
	}

	public Symbol getSymbol() {
		return doGetSymbol();
	}

	protected Symbol doGetSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public int getRowFormatID() {
		return rowFormatID;
	}

	public void setRowFormatID(int rowFormatID) {
		this.rowFormatID = rowFormatID;
	}

	public Object getUserObject(String key) {
		return userObjects.get(key);
	}

	public void setUserObject(String key, Object userObject) {
		userObjects.put(key, userObject);
	}

	protected Map<String, Object> getUserObjects() {
		return userObjects;
	}

	public Data toData() {
		return nameData;
	}

	/** A plain view with this view's identity and name, without subclass state. */
	public IdentifiableView strip() {
		IdentifiableView view = new IdentifiableView(objectID, nameData, delegateClass, uriPath);
		view.symbol = getSymbol();
		view.rowFormatID = rowFormatID;
		return view;
	}

	@Override
	public void updateBy(Updatable other) {
		IdentifiableView view = (IdentifiableView) other;
		nameData = view.nameData;
		delegateClass = view.delegateClass;
		uriPath = view.uriPath;
		symbol = view.symbol;
		rowFormatID = view.rowFormatID;
		userObjects = new HashMap<>(view.userObjects);
	}

	@Override
	public Object clone() {
		try {
			IdentifiableView copy = (IdentifiableView) super.clone();
			copy.userObjects = new HashMap<>(userObjects);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// a view and its stripped copy (what a servlet answers, e.g. a map keyed by views) are one object
		return obj instanceof IdentifiableView && ((IdentifiableView) obj).objectID == objectID;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(objectID);
	}

	@Override
	public String toString() {
		return getName();
	}
}
