// Stand-in for the maker's library ln.xml: reads and writes attribute values and whole documents of LNElements (JDK DOM parser and transformer).
package ln.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ln.base_data.i18n.UIName;

public final class XMLUtil {

	private XMLUtil() {
	}

	// ---- values as attribute strings ----

	public static String toString(String value) {
		return value;
	}

	public static String toString(int value) {
		return Integer.toString(value);
	}

	public static String toString(long value) {
		return Long.toString(value);
	}

	public static String toString(byte value) {
		return Byte.toString(value);
	}

	public static String toString(double value) {
		return Double.toString(value);
	}

	public static String toString(boolean value) {
		return Boolean.toString(value);
	}

	public static String toString(byte[] value) {
		return value == null ? null : Base64.getEncoder().encodeToString(value);
	}

	public static String toString(Collection<?> values) {
		return values == null ? null : values.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	public static <T> String toString(Collection<T> values, java.util.function.Function<? super T, ?> converter) {
		return values == null ? null : values.stream().map(v -> String.valueOf(converter.apply(v))).collect(Collectors.joining(","));
	}

	public static String toString(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/** False also for a missing element. */
	public static boolean containsAttribute(LNElement element, String key) {
		return element != null && element.getAttribute(key) != null;
	}

	public static String getString(LNElement element, String key) {
		return element.getAttribute(key);
	}

	public static String getString(LNElement element, String key, String defaultValue) {
		String v = element.getAttribute(key);
		return v == null ? defaultValue : v;
	}

	private static String required(LNElement element, String key) {
		String v = element.getAttribute(key);
		if (v == null) {
			throw new IllegalArgumentException("missing attribute '" + key + "' in <" + element.getName() + ">");
		}
		return v.trim();
	}

	public static int getInteger(LNElement element, String key) {
		return Integer.parseInt(required(element, key));
	}

	public static int getInteger(LNElement element, String key, int defaultValue) {
		return containsAttribute(element, key) ? getInteger(element, key) : defaultValue;
	}

	/** The number a text holds. */
	public static long getLong(String value) {
		return Long.parseLong(value.trim());
	}

	/** A missing attribute reads as 0: a writer may leave out a number that has no meaning (ModelMetaInfo's lastChangeUserOID without a change time). */
	public static long getLong(LNElement element, String key) {
		return containsAttribute(element, key) ? Long.parseLong(required(element, key)) : 0L;
	}

	public static long getLong(LNElement element, String key, long defaultValue) {
		return containsAttribute(element, key) ? getLong(element, key) : defaultValue;
	}

	public static byte getByte(LNElement element, String key) {
		return Byte.parseByte(required(element, key));
	}

	public static byte getByte(LNElement element, String key, byte defaultValue) {
		return containsAttribute(element, key) ? getByte(element, key) : defaultValue;
	}

	public static double getDouble(LNElement element, String key) {
		return Double.parseDouble(required(element, key));
	}

	public static double getDouble(LNElement element, String key, double defaultValue) {
		return containsAttribute(element, key) ? getDouble(element, key) : defaultValue;
	}

	public static boolean getBoolean(LNElement element, String key) {
		return Boolean.parseBoolean(required(element, key));
	}

	public static boolean getBoolean(LNElement element, String key, boolean defaultValue) {
		return containsAttribute(element, key) ? getBoolean(element, key) : defaultValue;
	}

	public static byte[] getByteArray(LNElement element, String key) {
		String v = element.getAttribute(key);
		return v == null ? null : Base64.getDecoder().decode(v.trim());
	}

	public static ln.base_data.other.UUID getUUIDOrNull(LNElement element, String key) {
		String v = element.getAttribute(key);
		return v == null || v.trim().isEmpty() ? null : ln.base_data.other.UUID.fromString(v.trim());
	}

	/** Splits a comma separated list and collects the converted parts. */
	public static <T, C> C collectionFromString(String value, Function<String, T> converter, Collector<T, ?, C> collector) {
		return (value == null || value.trim().isEmpty() ? Arrays.<String>asList() : Arrays.asList(value.split(",")))
				.stream().map(String::trim).map(converter).collect(collector);
	}

	/** The name with characters not allowed in XML text (control characters) removed. */
	public static String enhanceName(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(name.length());
		for (char c : name.toCharArray()) {
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				b.append(c);
			}
		}
		return b.toString();
	}

	public static UIName fromXMLStringDE(String value) {
		return UIName.DE(value);
	}

	public static UIName fromXMLStringGLOBAL(String value) {
		return UIName.GLOBAL(value);
	}

	// ---- whole documents ----

	private static DocumentBuilder builder(boolean validate) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setValidating(false);
			f.setExpandEntityReferences(false);
			return f.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	/** Reads the document and returns its root; the stream is closed if asked. */
	public static LNElement createXMLDocumentGetRoot(InputStream in, boolean closeStream) throws IOException {
		try {
			Document doc = builder(false).parse(in);
			return toLN(doc.getDocumentElement());
		} catch (SAXException e) {
			throw new IOException(e);
		} finally {
			if (closeStream) {
				in.close();
			}
		}
	}

	public static LNElement transformStringToXMLElement(String xml) throws IOException {
		return createXMLDocumentGetRoot(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
	}

	public static LNElement transformByteArrayToXMLElement(byte[] xml) throws IOException {
		return createXMLDocumentGetRoot(new ByteArrayInputStream(xml), true);
	}

	private static LNElement toLN(Element e) {
		LNElement ln = new LNElement(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			ln.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element) {
				ln.addChild(toLN((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (text.toString().trim().length() > 0) {
			ln.setText(text.toString());
		}
		return ln;
	}

	/** Writes the element as a whole document; the stream is closed if asked. */
	public static void flushDocument(LNElement root, OutputStream out, boolean closeStream) throws IOException {
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, StandardCharsets.UTF_8.name());
			w.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
			LNXMLStreamWriter.write(w, root);
			w.writeEndDocument();
			w.flush();
			out.flush();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		} finally {
			if (closeStream) {
				out.close();
			}
		}
	}

	public static String transformXMLElementToString(LNElement element) {
		try {
			StringWriter sw = new StringWriter();
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			LNXMLStreamWriter.write(w, element);
			w.flush();
			return sw.toString();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] transformXMLElementToByteArray(LNElement element) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		flushDocument(element, out, true);
		return out.toByteArray();
	}
}
