/*
 * Holds one web service's type, port, installation id and lists of HTTP and WebSocket mapping
 * strings as a persistent object, and converts it to and from an XML element. Both public
 * constructors use the current Transaction. The installation id is read and written through the
 * change manager with INSTALLATION_ID_INDEX, while type, port and the two persistent lists are
 * assigned to their fields directly. getLNElement writes the mapping lists as comma-joined
 * attributes that the LNElement constructor splits again, so both must keep the same attribute
 * names and separator.
 */
package com.calnolio.sarah.server.config.webservice;

import com.calnolio.base.collection.list.IList;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.shared.webservice.WebServiceInfo;
import com.calnolio.sarah.shared.webservice.WebServiceType;

import java.util.Arrays;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration of a webservice.
 */
public class WebServiceConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {

    /**
     * Tag name written by getLNElement; WebServicesConfig looks up its children under the same
     * literal "WebServiceConfig" when it rebuilds its list.
     */
    static String ELEMENT_NAME = "WebServiceConfig";

    /**
     * Used both to join and to split the mapping lists, so an entry that itself contains a comma
     * comes back as two entries.
     */
    private static String LIST_SEPARATOR = ",";

    @SuppressWarnings("NullAway.Init")
    private WebServiceType webServiceType;
    private int portNumber;
    private String installationId;
    @SuppressWarnings("NullAway.Init")
    private PersistentList<String> httpMappings;
    @SuppressWarnings("NullAway.Init")
    private PersistentList<String> webSocketMappings;

    /**
     * Creates a persistent {@link WebServiceConfig} based on the given parameters.
     */
    public WebServiceConfig(@NotNull WebServiceType type, int port, @NotNull WebServiceInfo webServiceInfo) {
        // The one transaction is used for the installation id write; both mapping lists are
        // created before addAll fills them.
        Transaction transaction = Transaction.current();
        httpMappings = new PersistentArrayList<>();
        webSocketMappings = new PersistentArrayList<>();
        this.webServiceType = type;
        this.portNumber = port;
        // The installation id is written through writeField, so the change manager records it for
        // this transaction; type and port are plain field assignments.
        writeField(webServiceInfo.installationId, INSTALLATION_ID_INDEX, transaction);
        httpMappings.addAll(webServiceInfo.httpMappings);
        webSocketMappings.addAll(webServiceInfo.webSocketMappings);
    }

    /**
     * Creates a persistent {@link WebServiceConfig} from the given {@link LNElement}.
     */
    public WebServiceConfig(@NotNull LNElement element) {
        Transaction transaction = Transaction.current();
        httpMappings = new PersistentArrayList<>();
        webSocketMappings = new PersistentArrayList<>();
        // Enum valueOf throws IllegalArgumentException unless the type attribute is exactly the
        // name of a WebServiceType constant.
        webServiceType = WebServiceType.valueOf(XMLUtil.getString(element, "type"));
        portNumber = XMLUtil.getInteger(element, "port");
        writeField(XMLUtil.getString(element, "installationId"), INSTALLATION_ID_INDEX, transaction);
        // The isEmpty check is needed because an empty attribute, which getLNElement writes for an
        // empty list, would split into one empty string and add a blank mapping; "a,b" yields [a,
        // b], while "" adds nothing.
        if (XMLUtil.containsAttribute(element, "httpMappings") && !XMLUtil.getString(element, "httpMappings").isEmpty()) {
            httpMappings.addAll(Arrays.asList(XMLUtil.getString(element, "httpMappings").split(LIST_SEPARATOR)));
        }
        if (XMLUtil.containsAttribute(element, "webSocketMappings")
                && !XMLUtil.getString(element, "webSocketMappings").isEmpty()) {
            webSocketMappings.addAll(Arrays.asList(
                    XMLUtil.getString(element, "webSocketMappings").split(LIST_SEPARATOR)));
        }
    }

    /**
     * Gets the type of this {@link WebServiceConfig}.
     *
     * @return the webservice type
     */
    public @NotNull WebServiceType type() {
        return webServiceType;
    }

    /**
     * Gets the port for the webservice.
     *
     * @return the port
     */
    public int port() {
        return portNumber;
    }

    /**
     * Gets the installation id for the webservice.
     *
     * @return the id
     */
    public @NotNull String installationId() {
        // Reads through the change manager, giving the value as seen by the current transaction.
        Transaction transaction = Transaction.current();
        return (String) readField(INSTALLATION_ID_INDEX, transaction);
    }

    /**
     * Sets the installation id for the webservice.
     *
     * @param installationId the installation id
     */
    public void installationId(String installationId) {
        Transaction transaction = Transaction.current();
        writeField(installationId, INSTALLATION_ID_INDEX, transaction);
    }

    /**
     * Gets the HTTP mappings for the webservice.
     *
     * @return the HTTP mappings
     */
    public @NotNull IList<String> httpMappings() {
        // Builds an IList by streaming the persistent list, in its stored order.
        return httpMappings.stream().collect(IList.collector());
    }

    /**
     * Sets the HTTP mappings for the webservice.
     *
     * @param httpMappings the HTTP mappings
     */
    public void httpMappings(IList<String> httpMappings) {
        // Clears first and then adds each element in the given order, so the stored list is
        // replaced rather than merged; duplicates are kept.
        this.httpMappings.clear();
        httpMappings.forEach(this.httpMappings::add);
    }

    /**
     * Gets the WebSocket mappings for the webservice.
     *
     * @return the WebSocket mappings
     */
    public @NotNull IList<String> webSocketMappings() {
        return webSocketMappings.stream().collect(IList.collector());
    }

    /**
     * Sets the WebSocket mappings for the webservice.
     *
     * @param webSocketMappings the WebSocket mappings
     */
    public void webSocketMappings(IList<String> webSocketMappings) {
        this.webSocketMappings.clear();
        webSocketMappings.forEach(this.webSocketMappings::add);
    }

    @Override
    public @NotNull LNElement getLNElement() {
        Transaction transaction = Transaction.current();
        LNElement element = new LNElement(ELEMENT_NAME);
        // These attribute names are the ones the LNElement constructor reads, which lets the
        // element be parsed back.
        element.setAttribute("type", XMLUtil.toString(webServiceType.name()));
        element.setAttribute("port", XMLUtil.toString(portNumber));
        element.setAttribute("installationId", XMLUtil.toString((String) readField(INSTALLATION_ID_INDEX,transaction)));
        //noinspection UnstableApiUsage
        element.setAttribute("httpMappings", String.join(LIST_SEPARATOR, httpMappings));
        //noinspection UnstableApiUsage
        element.setAttribute("webSocketMappings", String.join(LIST_SEPARATOR, webSocketMappings));
        // The lists are joined with the separator, so [a, b] becomes "a,b" and an empty list
        // becomes "", which the parsing constructor reads back as an empty list.
        return element;
    }

    //^<begin
    
			private static int TYPE_INDEX = 0;
			private static int PORT_INDEX = 1;
			private static int INSTALLATION_ID_INDEX = 2;
			private static int HTTP_MAPPINGS_INDEX = 3;
			private static int WEB_SOCKET_MAPPINGS_INDEX = 4;
			/**
			 * The positions 0 to 4 must match the case labels in the switches below, and
			 * FIELD_COUNT must equal the number of cases; readField and writeField pass these
			 * positions to the change manager with an offset of zero.
			 */
			private static int FIELD_COUNT = 5;
			/**
			 * Returns the raw field for a position; any index outside 0 to 4 throws
			 * IllegalStateException.
			 */
			public Object _ln_getFieldValue(int _fieldIndex) {
				switch (_fieldIndex) {
					case 0 : return webServiceType;
					case 1 : return portNumber;
					case 2 : return installationId;
					case 3 : return httpMappings;
					case 4 : return webSocketMappings;
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			public void _ln_setFieldValue(int _fieldIndex, Object _value) {
				switch (_fieldIndex) {
					case 0 : webServiceType = (WebServiceType)_value; break;
					// The value must be a non-null Integer, because it is unboxed into the int
					// field; null would throw NullPointerException.
					case 1 : portNumber = (java.lang.Integer)_value; break;
					case 2 : installationId = (java.lang.String)_value; break;
					case 3 : httpMappings = (ln.imdb.persistent.collections.PersistentList<java.lang.String>)_value; break;
					case 4 : webSocketMappings = (ln.imdb.persistent.collections.PersistentList<java.lang.String>)_value; break;
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			@Override
			public int _ln_getFieldCount() {
				return FIELD_COUNT;
			}
			
			@Override
			public String _ln_getFieldName(int _fieldIndex) {
				switch (_fieldIndex) {
					case 0 : return "type";
					case 1 : return "port";
					case 2 : return "installationId";
					case 3 : return "httpMappings";
					case 4 : return "webSocketMappings";
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			/**
			 * Every field reports false, so none is treated as swapped.
			 */
			public boolean _ln_isSwappedField(int _fieldIndex) {
				switch (_fieldIndex) {
					case 0 : return false;
					case 1 : return false;
					case 2 : return false;
					case 3 : return false;
					case 4 : return false;
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			private java.lang.Object readField(int _index, ln.imdb.txn.Transaction transaction) { return this._ln_getChangeManager(transaction).getFieldValue(this, _index+0, transaction); }
			private void writeField(Object value, int _index, ln.imdb.txn.Transaction transaction) { this._ln_getChangeManager(transaction).setFieldValue(this, _index+0, value, transaction); }
			/**
			 * Swap-data positions start after the superclass field count, unlike readField and
			 * writeField.
			 */
			private java.lang.Object readSwapData(int _index, ln.imdb.txn.Transaction transaction) { return transaction.readSwapData(this, _index+super._ln_getFieldCount()); }
			private void writeSwapData(Object value, int _index, ln.imdb.txn.Transaction transaction) { transaction.writeSwapData(this, _index+super._ln_getFieldCount(), (Data)value); }
			
					/**
					 * These constructors for the persistence layer pass the element to
					 * DefaultPersistentObject and set no fields here.
					 */
					public WebServiceConfig(LogConstructorElement _query) {
						super(_query);
					}
			
					public WebServiceConfig(InstanceConstructorElement _constructor) {
						super(_constructor);
					}

// ^<end
}
