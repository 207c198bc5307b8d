// Stand-in for the maker's library ln.xml: an XML element: name, ordered attributes, text and child elements.
package ln.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class LNElement {

	private String name;
	private final boolean streaming;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<LNElement> children = new ArrayList<>();
	private LNElement parent;
	private String text;
	/** Where the children of a streaming element go as they are added (set by LNXMLStreamWriter). */
	Consumer<LNElement> childSink;

	public LNElement(String name) {
		this(name, false);
	}

	/** A streaming element hands each child on to its writer as it is added, without keeping it. */
	public LNElement(String name, boolean streaming) {
		this.name = name;
		this.streaming = streaming;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The value of the attribute, or null. */
	public String getValue(String key) {
		return attributes.get(key);
	}

	public LNElement setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
		return this;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}

	public String getText() {
		return text;
	}

	public LNElement setText(String text) {
		this.text = text;
		return this;
	}

	public String getValue() {
		return text;
	}

	public LNElement getParent() {
		return parent;
	}

	public void addChild(LNElement child) {
		if (streaming && childSink != null) {
			childSink.accept(child);
			return;
		}
		child.parent = this;
		children.add(child);
	}

	public void removeChild(LNElement child) {
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public List<LNElement> getChildren() {
		return children;
	}

	public List<LNElement> getChildren(String childName) {
		List<LNElement> result = new ArrayList<>();
		for (LNElement c : children) {
			if (c.name.equals(childName)) {
				result.add(c);
			}
		}
		return result;
	}

	/** The first child of that name, or null. */
	public LNElement getChild(String childName) {
		for (LNElement c : children) {
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	public int getChildCount() {
		return children.size();
	}

	@Override
	public String toString() {
		return XMLUtil.transformXMLElementToString(this);
	}
}
