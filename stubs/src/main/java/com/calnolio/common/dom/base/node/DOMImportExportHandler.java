// Stand-in for the maker's library com.calnolio.common: reads and writes DOM trees as XML: one <node> per element (class, element id, simple fields as <field>, attributes as <attribute>/<map>/<list> (simple and Data values, other serializable values Java-serialized), children nested). Loading with licence check always refuses.
package com.calnolio.common.dom.base.node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.lisa.license.legacy.LicenseException;

import ln.base_data.other.UUID;

public final class DOMImportExportHandler {

	private DOMImportExportHandler() {
	}

	public static DOMImportExportHandler createHandlerForDOMExecution() {
		return new DOMImportExportHandler();
	}

	/** Loading with licence check: the stand-in has no licence, so it always refuses. */
	public <T extends AbstractDOMRootNode> T load(File file, DOMXMLStreamHandler<T> handler) throws IOException, LicenseException {
		throw new LicenseException("no licence to load " + handler.getRootTag() + " from " + file);
	}

	public <T extends AbstractDOMRootNode> T loadWithoutLicenseChecking(File file, DOMXMLStreamHandler<T> handler) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return read(in, handler, file.getName());
		}
	}

	public <T extends AbstractDOMRootNode> T loadWithoutLicenseChecking(ByteArrayInputStream in, DOMXMLStreamHandler<T> handler, String name)
			throws IOException {
		return read(in, handler, name);
	}

	public <T extends AbstractDOMRootNode> void save(T root, File file, DOMXMLStreamHandler<T> handler, Object version) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			write(root, out, handler, version);
		}
	}

	public <T extends AbstractDOMRootNode> void save(T root, OutputStream out, DOMXMLStreamHandler<T> handler, Object version, String name)
			throws IOException {
		write(root, out, handler, version);
	}

	private static <T extends AbstractDOMRootNode> void write(T root, OutputStream out, DOMXMLStreamHandler<T> handler, Object version)
			throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element top = doc.createElement(handler.getRootTag());
			if (version != null) {
				top.setAttribute("version", String.valueOf(version));
			}
			doc.appendChild(top);
			top.appendChild(toElement(doc, root));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(out));
			out.flush();
		} catch (ParserConfigurationException | TransformerException | IllegalAccessException e) {
			throw new IOException("cannot write " + handler.getRootTag(), e);
		}
	}

	private static Element toElement(Document doc, AbstractDOMNode node) throws IllegalAccessException {
		Element e = doc.createElement("node");
		e.setAttribute("class", node.getClass().getName());
		e.setAttribute("id", node.getElementID().stringValue());
		for (Field f : simpleFields(node.getClass())) {
			Object value = f.get(node);
			if (value != null) {
				Element fe = doc.createElement("field");
				fe.setAttribute("name", f.getName());
				fe.setAttribute("value", value instanceof Enum ? ((Enum<?>) value).name()
						: value instanceof UUID ? ((UUID) value).stringValue() : String.valueOf(value));
				e.appendChild(fe);
			}
		}
		for (java.util.Map.Entry<String, Object> attr : node.getAttributes().entrySet()) {
			Object value = attr.getValue();
			if (value instanceof java.util.Map) {
				Element me = doc.createElement("map");
				me.setAttribute("name", attr.getKey());
				for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) value).entrySet()) {
					Element ee = doc.createElement("entry");
					ee.setAttribute("key", String.valueOf(entry.getKey()));
					ee.setAttribute("value", String.valueOf(entry.getValue()));
					me.appendChild(ee);
				}
				e.appendChild(me);
			} else if (value instanceof java.util.List
					&& ((java.util.List<?>) value).stream().allMatch(item -> item != null && isKept(item.getClass()))) {
				Element le = doc.createElement("list");
				le.setAttribute("name", attr.getKey());
				for (Object item : (java.util.List<?>) value) {
					le.appendChild(valueElement(doc, "item", item));
				}
				e.appendChild(le);
			} else if (value != null && isKept(value.getClass())) {
				Element ae = valueElement(doc, "attribute", value);
				ae.setAttribute("name", attr.getKey());
				e.appendChild(ae);
			}
		}
		for (AbstractDOMNode child : node.getChildren()) {
			e.appendChild(toElement(doc, child));
		}
		return e;
	}

	/** A simple value or a Data value (date, time of day ...) as an element with its type and coding; another serializable value (a model key, an export container ...) Java-serialized in Base64. */
	private static Element valueElement(Document doc, String tag, Object value) {
		Element ve = doc.createElement(tag);
		ve.setAttribute("type", value.getClass().getName());
		if (!isStorable(value.getClass())) {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
				out.writeObject(value);
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot write " + value.getClass().getName(), e);
			}
			ve.setAttribute("serialized", java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()));
			return ve;
		}
		ve.setAttribute("value", value instanceof Enum ? ((Enum<?>) value).name() : value instanceof UUID ? ((UUID) value).stringValue()
				: value instanceof ln.base_data.Data ? ((ln.base_data.Data<?>) value).encode() : String.valueOf(value));
		return ve;
	}

	private static boolean isKept(Class<?> t) {
		return isStorable(t) || java.io.Serializable.class.isAssignableFrom(t);
	}

	/** The value of an element that {@link #valueElement} wrote. */
	private static Object readValue(Element ve) throws ReflectiveOperationException {
		if (ve.hasAttribute("serialized")) {
			try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
					new ByteArrayInputStream(java.util.Base64.getDecoder().decode(ve.getAttribute("serialized"))))) {
				return in.readObject();
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot read " + ve.getAttribute("type"), e);
			}
		}
		return parse(Class.forName(ve.getAttribute("type")), ve.getAttribute("value"));
	}

	/** Simple values and Data values whose class has a NIL value to read them back with. */
	private static boolean isStorable(Class<?> t) {
		if (isSimple(t)) {
			return true;
		}
		try {
			return ln.base_data.Data.class.isAssignableFrom(t) && t.getField("NIL").get(null) instanceof ln.base_data.Data;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return false;
		}
	}

	private static <T extends AbstractDOMRootNode> T read(InputStream in, DOMXMLStreamHandler<T> handler, String name) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element top = factory.newDocumentBuilder().parse(in).getDocumentElement();
			if (!handler.getRootTag().equals(top.getTagName())) {
				throw new IOException(name + ": expected <" + handler.getRootTag() + "> but found <" + top.getTagName() + ">");
			}
			Element rootElement = firstChild(top, "node");
			if (rootElement == null) {
				throw new IOException(name + ": no root node");
			}
			AbstractDOMNode root = fromElement(rootElement);
			if (!handler.getRootType().isInstance(root)) {
				throw new IOException(name + ": root is a " + root.getClass().getName());
			}
			return handler.getRootType().cast(root);
		} catch (ParserConfigurationException | SAXException | ReflectiveOperationException | RuntimeException e) {
			throw new IOException("cannot read " + handler.getRootTag() + " from " + name, e);
		}
	}

	private static AbstractDOMNode fromElement(Element e) throws ReflectiveOperationException {
		Class<?> type = Class.forName(e.getAttribute("class"));
		if (!AbstractDOMNode.class.isAssignableFrom(type)) {
			throw new IllegalArgumentException("not a DOM node: " + type.getName());
		}
		AbstractDOMNode node;
		try {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			node = (AbstractDOMNode) ctor.newInstance();
		} catch (NoSuchMethodException noDefault) {
			Constructor<?> ctor = type.getDeclaredConstructor(UUID.class);
			ctor.setAccessible(true);
			node = (AbstractDOMNode) ctor.newInstance(UUID.fromString(e.getAttribute("id")));
		}
		Field idField = AbstractDOMNode.class.getDeclaredField("elementID");
		idField.setAccessible(true);
		idField.set(node, UUID.fromString(e.getAttribute("id")));
		for (AbstractDOMNode made : new ArrayList<>(node.getChildren())) {
			node.removeChild(null, made);
		}
		List<Field> fields = simpleFields(type);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element c = (Element) n;
			if ("field".equals(c.getTagName())) {
				for (Field f : fields) {
					if (f.getName().equals(c.getAttribute("name"))) {
						f.set(node, parse(f.getType(), c.getAttribute("value")));
					}
				}
			} else if ("attribute".equals(c.getTagName())) {
				node.setValue(null, c.getAttribute("name"), readValue(c));
			} else if ("list".equals(c.getTagName())) {
				List<Object> list = new ArrayList<>();
				for (Node m = c.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && "item".equals(((Element) m).getTagName())) {
						list.add(readValue((Element) m));
					}
				}
				node.setValue(null, c.getAttribute("name"), list);
			} else if ("map".equals(c.getTagName())) {
				for (Node m = c.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && "entry".equals(((Element) m).getTagName())) {
						node.addAttributeMapValue(null, c.getAttribute("name"), ((Element) m).getAttribute("key"),
								((Element) m).getAttribute("value"));
					}
				}
			} else if ("node".equals(c.getTagName())) {
				node.addChild(null, fromElement(c));
			}
		}
		return node;
	}

	private static Element firstChild(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The fields of the node's own classes (below AbstractDOMNode) that hold simple values. */
	private static List<Field> simpleFields(Class<?> type) {
		List<Field> result = new ArrayList<>();
		for (Class<?> c = type; c != null && c != AbstractDOMNode.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && isSimple(f.getType())) {
					f.setAccessible(true);
					result.add(f);
				}
			}
		}
		return result;
	}

	private static boolean isSimple(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Boolean.class || t == Integer.class || t == Long.class
				|| t == Double.class || t.isEnum() || t == UUID.class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object parse(Class<?> t, String v) {
		if (t == String.class) {
			return v;
		}
		if (t == boolean.class || t == Boolean.class) {
			return Boolean.valueOf(v);
		}
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf(v);
		}
		if (t == long.class || t == Long.class) {
			return Long.valueOf(v);
		}
		if (t == double.class || t == Double.class) {
			return Double.valueOf(v);
		}
		if (t.isEnum()) {
			return Enum.valueOf((Class<? extends Enum>) t, v);
		}
		if (t == UUID.class) {
			return UUID.fromString(v);
		}
		if (ln.base_data.Data.class.isAssignableFrom(t)) {
			try {
				return ((ln.base_data.Data<?>) t.getField("NIL").get(null)).getDataType().decode(v);
			} catch (ReflectiveOperationException | ln.base_encode.DecodingException e) {
				throw new IllegalArgumentException("cannot read " + t.getName() + " " + v, e);
			}
		}
		throw new IllegalArgumentException("unsupported field type " + t.getName());
	}
}
