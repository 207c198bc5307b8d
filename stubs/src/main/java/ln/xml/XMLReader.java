// Stand-in for the maker's library ln.xml: reads an XML stream element by element (each returned whole, with its children).
package ln.xml;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Errors of the stream come as IllegalStateException. */
public class XMLReader implements AutoCloseable {

	private final XMLStreamReader reader;

	public XMLReader(InputStream in) {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			this.reader = factory.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Moves to the next start or end tag; true if it is a start tag. */
	private boolean toNextTag() throws XMLStreamException {
		while (reader.getEventType() != XMLStreamConstants.START_ELEMENT && reader.getEventType() != XMLStreamConstants.END_ELEMENT
				&& reader.getEventType() != XMLStreamConstants.END_DOCUMENT) {
			reader.next();
		}
		return reader.getEventType() == XMLStreamConstants.START_ELEMENT;
	}

	/** True if the next tag starts an element of that name. */
	public boolean peekNextTagIs(String name) {
		try {
			return toNextTag() && reader.getLocalName().equals(name);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next element with all it holds, or null at the end of its parent or of the document. */
	public LNElement getCompleteNext() {
		try {
			if (!toNextTag()) {
				if (reader.getEventType() == XMLStreamConstants.END_ELEMENT) {
					reader.next();
				}
				return null;
			}
			LNElement e = readElement();
			if (reader.hasNext()) {
				reader.next();
			}
			return e;
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public LNElement getNext() {
		return getCompleteNext();
	}

	private LNElement readElement() throws XMLStreamException {
		LNElement e = new LNElement(reader.getLocalName());
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			e.setAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				e.addChild(readElement());
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
				text.append(reader.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				break;
			}
		}
		if (text.toString().trim().length() > 0) {
			e.setText(text.toString());
		}
		return e;
	}

	@Override
	public void close() {
		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
}
