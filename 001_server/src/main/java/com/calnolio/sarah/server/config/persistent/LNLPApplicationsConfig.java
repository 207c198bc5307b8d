/*
 * Holds the server's persistent settings for goto links and the served index page, all kept as
 * indexed fields of an in-memory database object. Each value is read and written through the
 * current transaction's change manager by field index, never through the Java fields directly.
 * Values enter from an XML element, from a map sent by a settings panel, or from log and snapshot
 * restore. They leave as XML through getLNElement, or as a panel map. The panel map also carries
 * the goto link prefix and index URL, which are built from the ports configuration and the local
 * address.
 */
package com.calnolio.sarah.server.config.persistent;

import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.container.PersistentHTTPHost;
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import org.jetbrains.annotations.Nullable;

/**
 * The persistence layer addresses state by the indexes 0 to 6. The constants below, the switches
 * in the _ln_ methods and _ln_getFieldCount must all keep this same order and count.
 */
public class LNLPApplicationsConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {
	private static String configElementName = "JNLPApplicationsConfig";
	
	private static String gotoPathPrefix = "/goto/";
	private static String indexPagePath = "/rest/program/v1/goto/index.html";
	
	/**
	 * Backing slots read and set only by _ln_getFieldValue and _ln_setFieldValue. Other code goes
	 * through readField and writeField, so changes stay inside the transaction.
	 */
	private PersistentList<PersistentHTTPHost> serverGroupHosts;
	
	private String serverName;
	
	private boolean indexFileEnabled;
	private boolean isHostingServer;
	private boolean belongsToHosting;
	private boolean allowClientLinkCreation;
	private boolean allowAdminLinkCreation;
	
	/**
	 * Each index is this offset plus the field's position, which matches the case numbers in the
	 * _ln_ switches.
	 */
	private final static int SPECIFIC_FIELDS_START_INDEX = 0;
	private static int SERVER_GROUP_INDEX = SPECIFIC_FIELDS_START_INDEX + 0;
	private static int SERVER_NAME_INDEX = SPECIFIC_FIELDS_START_INDEX + 1;
	private static int INDEX_FILE_ENABLED_INDEX = SPECIFIC_FIELDS_START_INDEX + 2;
	private static int IS_HOSTING_SERVER_INDEX = SPECIFIC_FIELDS_START_INDEX + 3;
	private static int BELONGS_TO_HOSTING_INDEX = SPECIFIC_FIELDS_START_INDEX + 4;
	private static int ALLOW_CLIENT_LINK_INDEX = SPECIFIC_FIELDS_START_INDEX + 5;
	private static int ALLOW_ADMIN_LINK_INDEX = SPECIFIC_FIELDS_START_INDEX + 6;
	private static int SPARE_INDEX = SPECIFIC_FIELDS_START_INDEX + 7;

	/**
	 * Writes every field a default first, so that fields populateFromMap never sets still hold a
	 * value. The map must carry every key populateFromMap casts: a missing boolean or host list
	 * throws NullPointerException on unboxing or streaming.
	 */
	public LNLPApplicationsConfig(@NotNull Map<String, Object> configMap) {
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList(), SERVER_GROUP_INDEX, txn);
		writeField(null, SERVER_NAME_INDEX, txn);
		writeField(false, INDEX_FILE_ENABLED_INDEX, txn);
		writeField(false, IS_HOSTING_SERVER_INDEX, txn);
		writeField(false, BELONGS_TO_HOSTING_INDEX, txn);
		writeField(true, ALLOW_CLIENT_LINK_INDEX, txn);
		writeField(true, ALLOW_ADMIN_LINK_INDEX, txn);
		
		populateFromMap(configMap);
		
		//belongsToHosting is not taken from the map but from the current server config
		writeField(ServerConfig.getInstance().getLNLPApplicationsConfig().isBelongsToHosting(), BELONGS_TO_HOSTING_INDEX, txn);
	}
	
	/**
	 * Unlike the map path, a missing JNLPApplicationsConfig child here leaves all of these
	 * defaults in place. That includes indexFileEnabled as false.
	 */
	public LNLPApplicationsConfig(@NotNull LNElement e) {
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList(), SERVER_GROUP_INDEX, txn);
		writeField(null, SERVER_NAME_INDEX, txn);
		writeField(false, INDEX_FILE_ENABLED_INDEX, txn);
		writeField(false, IS_HOSTING_SERVER_INDEX, txn);
		writeField(false, BELONGS_TO_HOSTING_INDEX, txn);
		writeField(true, ALLOW_CLIENT_LINK_INDEX, txn);
		writeField(true, ALLOW_ADMIN_LINK_INDEX, txn);
		
		initByLNElement(e);
	}

	/**
	 * Each getter reads its own field inside ensureReadAccessOnSystemIMDB, so it can be called
	 * without first setting up read access to the system database.
	 */
	@Nullable
	public String getServerName() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			return (String)readField(SERVER_NAME_INDEX, txn);
		});
	}

	public boolean isIndexFileEnabled() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			return (boolean)readField(INDEX_FILE_ENABLED_INDEX, txn);
		});
	}

	/**
	 * Copies the persistent hosts into serializable HTTPHost objects and returns them as an array
	 * sized to the list. An empty group gives an empty array, not null.
	 */
	@NotNull
	public HTTPHost[] getServerGroup() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			HTTPHost[] res;
			res = toSerializableHostList((PersistentList<PersistentHTTPHost>)readField(SERVER_GROUP_INDEX, txn)).toArray(new HTTPHost[((PersistentList<PersistentHTTPHost>)readField(SERVER_GROUP_INDEX, txn)).size()]);
			return res;
		});
	}

	public boolean isHostingServer() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			return (boolean)readField(IS_HOSTING_SERVER_INDEX, txn);
		});
	}

	public boolean isBelongsToHosting() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			return (boolean)readField(BELONGS_TO_HOSTING_INDEX, txn);
		});
	}

	public boolean allowClientLinkCreation() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			return (boolean)readField(ALLOW_CLIENT_LINK_INDEX, txn);
		});
	}

	public boolean allowAdminLinkCreation() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			return (boolean)readField(ALLOW_ADMIN_LINK_INDEX, txn);
		});
	}

	/**
	 * Reads fields straight through the current transaction, with no ensureReadAccessOnSystemIMDB
	 * wrapper. serverName, isHostingServer and belongsToHosting are written only when set or true.
	 * The other three flags are always written, so a reload with initByLNElement gets back the
	 * same values.
	 */
	@Override
	@NotNull
	public LNElement getLNElement() {
		Transaction txn = Transaction.current();
		LNElement e = new LNElement("JNLPApplicationsConfig");
		
		if ((String)readField(SERVER_NAME_INDEX, txn) != null) {
			e.setAttribute("serverName", XMLUtil.toString((String)readField(SERVER_NAME_INDEX, txn)));
		}
		if ((boolean)readField(IS_HOSTING_SERVER_INDEX, txn)) {
			e.setAttribute("isHostingServer", XMLUtil.toString(true));
		}
		if ((boolean)readField(BELONGS_TO_HOSTING_INDEX, txn)) {
			e.setAttribute("belongsToHosting", XMLUtil.toString(true));
		}
		e.setAttribute("indexFileEnabled", XMLUtil.toString((boolean)readField(INDEX_FILE_ENABLED_INDEX, txn)));
		e.setAttribute("allowClientLinkCreation", XMLUtil.toString((boolean)readField(ALLOW_CLIENT_LINK_INDEX, txn)));
		e.setAttribute("allowAdminLinkCreation", XMLUtil.toString((boolean)readField(ALLOW_ADMIN_LINK_INDEX, txn)));
		
		// The ServerGroup child is left out when the list is empty. On reload, initByLNElement
		// then keeps the empty list the constructor created.
		if (((PersistentList<PersistentHTTPHost>)readField(SERVER_GROUP_INDEX, txn)).size() > 0) {
			LNElement sgEl = new LNElement("ServerGroup");
			for (PersistentHTTPHost serverGroupHost : ((PersistentList<PersistentHTTPHost>)readField(SERVER_GROUP_INDEX, txn))) {
				sgEl.addChild(serverGroupHost.getLNElement("HTTPHost"));
			}
			e.addChild(sgEl);
		}
		
		return e;
	}
	
	/**
	 * The boolean fields are boxed into the map as Boolean values. populateFromMap reads the same
	 * keys and casts back, so the map can come back as the input of the map constructor.
	 */
	@NotNull
	public Map<String, Object> getPanelMap() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(()->{
			Transaction txn = Transaction.current();
			Map<String, Object> configMap = new HashMap<>();
			
			configMap.put("serverName", (String)readField(SERVER_NAME_INDEX, txn));
			configMap.put("indexFileEnabled", (Boolean)readField(INDEX_FILE_ENABLED_INDEX, txn) ? Boolean.TRUE : Boolean.FALSE);
			configMap.put("serverGroupHostList", toSerializableHostList((PersistentList<PersistentHTTPHost>)readField(SERVER_GROUP_INDEX, txn)));
			configMap.put("isHostingServer", (Boolean)readField(IS_HOSTING_SERVER_INDEX, txn) ? Boolean.TRUE : Boolean.FALSE);
			configMap.put("allowClientLinkCreation", (boolean)readField(ALLOW_CLIENT_LINK_INDEX, txn));
			configMap.put("allowAdminLinkCreation", (boolean)readField(ALLOW_ADMIN_LINK_INDEX, txn));

			//add ipAddress from portsConfig or the local host
			String ipAddress = resolveIpAddress();
			configMap.put("ipAddress", ipAddress);
			
			PortsConfig portsConfig = ServerConfig.getInstance().getPortsConfig();
			
			//add gotoURIPrefix and indexURL from portsConfig
			boolean useHttps = portsConfig.isHttpsEnabled();
			StringBuilder gotoURI = new StringBuilder();
			StringBuilder indexURL = new StringBuilder();
			if (useHttps) {
				gotoURI.append("lns://");
				indexURL.append("https://");
			} else {
				gotoURI.append("ln://");
				indexURL.append("http://");
			}
			
			// A configured serverName takes precedence over the resolved address for the host part
			// of both URLs.
			if ((String)readField(SERVER_NAME_INDEX, txn) != null) {
				gotoURI.append((String)readField(SERVER_NAME_INDEX, txn));
				indexURL.append((String)readField(SERVER_NAME_INDEX, txn));
			}
			else {
				gotoURI.append(ipAddress);
				indexURL.append(ipAddress);
			}

			//set port only when we use non-default port
			if (useHttps && !portsConfig.isHTTPSDefaultPortEnabled()) {
				gotoURI.append(":").append(portsConfig.getHttpsPort());
				indexURL.append(":").append(portsConfig.getHttpsPort());
			}
			else if (!useHttps && !portsConfig.isHTTPDefaultPortEnabled()) {
				gotoURI.append(":").append(portsConfig.getHttpPort());
				indexURL.append(":").append(portsConfig.getHttpPort());
			}
			gotoURI.append("/goto/");
			configMap.put("gotoURIPrefix", gotoURI.toString());
			
			indexURL.append("/rest/program/v1/goto/index.html");
			configMap.put("indexURL", indexURL.toString());
			
			return configMap;
		});
	}
	
	@NotNull
	private String resolveIpAddress() {
		String ipAddress = getPreferredIpAddress();
		try {
			InetAddress addr = InetAddress.getByName(ipAddress);
			if (addr instanceof Inet6Address) {
				ipAddress = "[" + ipAddress + "]";
			}
		}
		catch (UnknownHostException e) {
			//ignore
		}

		return ipAddress;

	}

	@NotNull
	private String getPreferredIpAddress() {
		String ipAddress = ServerConfig.getInstance().getPortsConfig().getIpAddress();
		if (ipAddress == null) {
			try {
				ipAddress = InetAddress.getLocalHost().getHostAddress();
			}
			catch (UnknownHostException e) {
				throw new IllegalArgumentException("snh: unknown host");
			}
		}
		return ipAddress;
	}

	/**
	 * Expects the parent element, since it looks for the JNLPApplicationsConfig child itself. It
	 * returns false, with nothing changed, when that child is absent. Missing attributes fall back
	 * to defaults, and indexFileEnabled defaults to true here, unlike the constructors.
	 */
	public boolean initByLNElement(@NotNull LNElement element) {
		Transaction txn = Transaction.current();
		
		LNElement e = element.getChild("JNLPApplicationsConfig");
		
		if (e==null)
			return false;
		
		writeField(XMLUtil.getString(e, "serverName", null), SERVER_NAME_INDEX, txn);
		writeField(XMLUtil.getBoolean(e, "isHostingServer", false), IS_HOSTING_SERVER_INDEX, txn);
		writeField(XMLUtil.getBoolean(e, "belongsToHosting", false), BELONGS_TO_HOSTING_INDEX, txn);
		writeField(XMLUtil.getBoolean(e, "indexFileEnabled", true), INDEX_FILE_ENABLED_INDEX, txn);
		writeField(XMLUtil.getBoolean(e, "allowClientLinkCreation", true), ALLOW_CLIENT_LINK_INDEX, txn);
		writeField(XMLUtil.getBoolean(e, "allowAdminLinkCreation", true), ALLOW_ADMIN_LINK_INDEX, txn);
		
		// Hosts are appended to the list already in the field. From the element constructor that
		// list starts empty, but calling this again on a live object adds to the hosts it already
		// has.
		LNElement serverGroupEl = e.getChild("ServerGroup");
		if (serverGroupEl != null) {
			// The raw cast lets the untyped child list be iterated as LNElement. Every child is
			// parsed as a host, whatever its tag name.
			for (LNElement serverGroupHostEl : (List<LNElement>)(List)serverGroupEl.getChildren()) {
				((PersistentList<PersistentHTTPHost>)readField(SERVER_GROUP_INDEX, txn)).add(new PersistentHTTPHost(serverGroupHostEl));
			}
		}
		
		return true;
	}
	
	/**
	 * belongsToHosting is not read from the map. The map constructor writes it right after this
	 * call.
	 */
	private void populateFromMap(@NotNull Map<String, Object> configMap) {
		Transaction txn = Transaction.current();
		// Replaces the whole host list with a fresh persistent list, instead of adding to the old
		// one.
		writeField(toPersistentHostList((List<HTTPHost>)configMap.get("serverGroupHostList")), SERVER_GROUP_INDEX, txn);
		writeField((String)configMap.get("serverName"), SERVER_NAME_INDEX, txn);
		writeField((boolean)configMap.get("indexFileEnabled"), INDEX_FILE_ENABLED_INDEX, txn);
		writeField((boolean)configMap.get("isHostingServer"), IS_HOSTING_SERVER_INDEX, txn);
		writeField((boolean)configMap.get("allowClientLinkCreation"), ALLOW_CLIENT_LINK_INDEX, txn);
		writeField((boolean)configMap.get("allowAdminLinkCreation"), ALLOW_ADMIN_LINK_INDEX, txn);
	}
	
	/**
	 * Builds a new PersistentArrayList of hosts converted one by one, in the input order.
	 */
	private PersistentList<PersistentHTTPHost> toPersistentHostList(List<HTTPHost> hostList) {
		return hostList.stream().map((host)->{return PersistentHTTPHost.fromSerializable(host);}).collect(Collectors.toCollection(()->{return new PersistentArrayList<>();}));
	}
	
	private List<HTTPHost> toSerializableHostList(PersistentList<PersistentHTTPHost> persistentHostList) {
		return persistentHostList.stream().map((host)->{return host.toSerializable();}).collect(Collectors.toList());
	}
	
    /**
     * Raw access used by the persistence layer. Each index returns the matching Java field, and
     * any index outside 0 to 6 throws IllegalStateException.
     */
    public Object _ln_getFieldValue(int fieldIndex) {
		try
		{
        	switch (fieldIndex) {
        	case 0: { return serverGroupHosts; }
        	case 1: { return this.serverName; }
        	case 2: { return indexFileEnabled; }
        	case 3: { return isHostingServer; }
        	case 4: { return belongsToHosting; }
        	case 5: { return allowClientLinkCreation; }
        	case 6: { return allowAdminLinkCreation; }
        	}
        	// The IllegalStateException passes through its own catch block unchanged.
        	// IllegalArgumentException goes through wrapIllegalArgument.
        	throw new IllegalStateException("wrong index: "  +  fieldIndex);
		}
		catch (IllegalStateException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw wrapIllegalArgument(e);
		}        	
    }

    /**
     * Boxed values are unboxed here. A null written to any of the boolean indexes 2 to 6 throws
     * NullPointerException.
     */
    public void _ln_setFieldValue(int fieldIndex, Object dataValue) {
		try
		{
        	switch (fieldIndex) {
			case 0: { serverGroupHosts = (PersistentList<PersistentHTTPHost>)dataValue; return; }
			case 1: { serverName = (String)dataValue; return; }
			case 2: { indexFileEnabled = (Boolean)dataValue; return; }
			case 3: { isHostingServer = (Boolean)dataValue; return; }
			case 4: { belongsToHosting = (Boolean)dataValue; return; }
			case 5: { allowClientLinkCreation = (Boolean)dataValue; return; }
			case 6: { allowAdminLinkCreation = (Boolean)dataValue; return; }
        	}
        	throw new IllegalStateException("wrong index: "  +  fieldIndex);
		}
		catch (IllegalStateException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw wrapIllegalArgument(e);
		}        	
    }

    /**
     * Must match the number of cases in the switches above. The field constants run from 0 to 6,
     * which is 7 fields.
     */
    @Override
    public int _ln_getFieldCount() {
        return 7;
    }

    /**
     * Index 0 is reported as serverGroupHostList, the same key the panel map uses, not the name of
     * the Java field.
     */
    @Override
    public String _ln_getFieldName(int fieldIndex) {
		try
		{
        	switch (fieldIndex) {
			case 0: return "serverGroupHostList";
        	case 1: return "serverName";
        	case 2: return "indexFileEnabled";
        	case 3: return "isHostingServer";
        	case 4: return "belongsToHosting";
        	case 5: return "allowClientLinkCreation";
        	case 6: return "allowAdminLinkCreation";
        	}
        	throw new IllegalStateException("wrong index: "  +  fieldIndex);
		}
		catch (IllegalStateException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw wrapIllegalArgument(e);
		}        	
    }
    
    /**
     * Returns false for every valid index, so no field is stored through the swap-data path.
     */
    public boolean _ln_isSwappedField(int fieldIndex) {
		try
		{
        	switch (fieldIndex) {
        	case 0: return false;
        	case 1: return false;
        	case 2: return false;
        	case 3: return false;
        	case 4: return false;
        	case 5: return false;
        	case 6: return false;
        	}
        	throw new IllegalStateException("wrong index: "  +  fieldIndex);
		}
		catch (IllegalStateException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw wrapIllegalArgument(e);
		}        	
    }
    
    /**
     * Goes through the change manager for the given transaction, so a read sees the values that
     * transaction has written but not yet committed.
     */
    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
    
    /**
     * Swap data slots come after the base class's fields, so local index i maps to the base field
     * count plus i.
     */
    private Object readSwappedField(int index, Transaction txn) {
    	return txn.readSwapData(this, super._ln_getFieldCount() + index);
    }

    private void writeSwappedField(Object data, int index, Transaction txn) {
    	txn.writeSwapData(this, super._ln_getFieldCount() + index, (Data)data);
    }
    
    /**
     * Both restore constructors only hand the element to the base class. No defaults are written,
     * and field values come from the restore itself.
     */
    public LNLPApplicationsConfig(LogConstructorElement e) {
        super(e);
    }

	public LNLPApplicationsConfig(InstanceConstructorElement e) {
		super(e);
	}

	/**
	 * Returns its argument unchanged, so callers rethrow the original exception.
	 */
	private static IllegalArgumentException wrapIllegalArgument(IllegalArgumentException e) {
		return e;
	}
    
}
