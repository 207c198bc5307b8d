// Stand-in for the maker's library com.calnolio.common: a node of a DOM tree (task management, connections ...): an element id, a parent and ordered children.
package com.calnolio.common.dom.base.node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import ln.base_data.other.UUID;

public abstract class AbstractDOMNode implements java.io.Serializable {

	private final UUID elementID;
	/** Not written: a node goes over the wire with its children (a job map in a task report), not with its ancestors. */
	private transient AbstractDOMNode parent;
	private final List<AbstractDOMNode> children = new ArrayList<>();

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (AbstractDOMNode child : children) {
			child.parent = this;
		}
	}

	protected AbstractDOMNode() {
		this(UUID.createRandom());
	}

	protected AbstractDOMNode(UUID elementID) {
		this.elementID = elementID;
	}

	public UUID getElementID() {
		return elementID;
	}

	public AbstractDOMNode getParent() {
		return parent;
	}

	public List<AbstractDOMNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/** Adds the child at the end; the context is the edit the change belongs to. */
	public void addChild(Object context, AbstractDOMNode child) {
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		children.add(child);
		child.parent = this;
	}

	/** Adds the child at the index (at the end when the index is beyond). */
	public void insertChild(Object context, AbstractDOMNode child, int index) {
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		children.add(Math.max(0, Math.min(index, children.size())), child);
		child.parent = this;
	}

	public void removeChild(Object context, AbstractDOMNode child) {
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public AbstractDOMNode getDOMRootNode() {
		AbstractDOMNode node = this;
		while (node.parent != null) {
			node = node.parent;
		}
		return node;
	}

	/** This node and all nodes below it, depth first. */
	public Iterator<AbstractDOMNode> getTreeIterator() {
		Deque<AbstractDOMNode> todo = new ArrayDeque<>();
		todo.push(this);
		return new Iterator<AbstractDOMNode>() {

			@Override
			public boolean hasNext() {
				return !todo.isEmpty();
			}

			@Override
			public AbstractDOMNode next() {
				if (todo.isEmpty()) {
					throw new NoSuchElementException();
				}
				AbstractDOMNode node = todo.pop();
				for (int i = node.children.size() - 1; i >= 0; i--) {
					todo.push(node.children.get(i));
				}
				return node;
			}
		};
	}

	/** The controller that builds this element's detail panel section. */
	public com.calnolio.common.dom.base.detailpanel.DOMGUIController getGUIController() {
		return new com.calnolio.common.dom.base.detailpanel.DOMGUIController();
	}

	private final java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();

	/** The value of an attribute (e.g. "dailyTime"), or null. */
	public Object getValue(String attribute) {
		return attributes.get(attribute);
	}

	/** Sets an attribute; the context is the edit the change belongs to. */
	public void setValue(Object context, String attribute, Object value) {
		if (value == null) {
			attributes.remove(attribute);
		} else {
			attributes.put(attribute, value);
		}
	}

	/** Sets one entry of a map attribute (e.g. the "label" per language id). */
	@SuppressWarnings("unchecked")
	public void addAttributeMapValue(Object context, String attribute, String key, String value) {
		((java.util.Map<String, String>) attributes.computeIfAbsent(attribute, a -> new java.util.LinkedHashMap<String, String>()))
				.put(key, value);
	}

	/** All attributes (read only). */
	public java.util.Map<String, Object> getAttributes() {
		return java.util.Collections.unmodifiableMap(attributes);
	}

	/** The element's name: its label (in the first language it has one in), else the name of its kind. */
	@Override
	public String toString() {
		Object labels = attributes.get("label");
		if (labels instanceof java.util.Map && !((java.util.Map<?, ?>) labels).isEmpty()) {
			return String.valueOf(((java.util.Map<?, ?>) labels).values().iterator().next());
		}
		return getClass().getSimpleName();
	}

	/** Changes the attributes of this node. */
	public DOMEditController getEditController() {
		return new DOMEditController(this);
	}
}
