// Stand-in for the maker's library ln.xml: writes an XML document to a stream piece by piece: the root's start tag, each child as it is added, the end tag.
package ln.xml;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class LNXMLStreamWriter {

	private final OutputStream out;
	private final boolean closeStream;
	private XMLStreamWriter writer;

	public LNXMLStreamWriter(OutputStream out) {
		this(out, true);
	}

	public LNXMLStreamWriter(OutputStream out, boolean closeStream) {
		this.out = out;
		this.closeStream = closeStream;
	}

	public void startDocument(LNElement root) throws LNXMLStreamException {
		try {
			writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, StandardCharsets.UTF_8.name());
			writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
			writer.writeStartElement(root.getName());
			for (Map.Entry<String, String> a : root.getAttributes().entrySet()) {
				writer.writeAttribute(a.getKey(), a.getValue());
			}
			for (LNElement child : root.getChildren()) {
				writeElement(child);
			}
			root.childSink = child -> {
				try {
					writeElement(child);
				} catch (LNXMLStreamException e) {
					throw new IllegalStateException(e);
				}
			};
		} catch (XMLStreamException e) {
			throw new LNXMLStreamException(e);
		}
	}

	public void writeElement(LNElement element) throws LNXMLStreamException {
		try {
			write(writer, element);
		} catch (XMLStreamException e) {
			throw new LNXMLStreamException(e);
		}
	}

	static void write(XMLStreamWriter w, LNElement e) throws XMLStreamException {
		w.writeStartElement(e.getName());
		for (Map.Entry<String, String> a : e.getAttributes().entrySet()) {
			w.writeAttribute(a.getKey(), a.getValue());
		}
		if (e.getText() != null) {
			w.writeCharacters(e.getText());
		}
		for (LNElement c : e.getChildren()) {
			write(w, c);
		}
		w.writeEndElement();
	}

	/** Ends the root element and the document; closes the stream if asked to (and if made so). */
	public void endDocument(boolean close) throws LNXMLStreamException {
		try {
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.flush();
			if (close && closeStream) {
				writer.close();
				out.close();
			}
		} catch (XMLStreamException | java.io.IOException e) {
			throw new LNXMLStreamException(e);
		}
	}
}
