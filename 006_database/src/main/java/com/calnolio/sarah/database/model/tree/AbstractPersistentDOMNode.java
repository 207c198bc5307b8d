/*
 * Base for tree nodes whose whole content lives in a config object that each subclass returns from
 * getNodeConfig(). Panel data, file upload, download key, version string, copying and XML export
 * all pass through that one config, so a subclass only has to supply the config, a node type and a
 * temp file name. Copying and XML output carry only the config state, not any extra subclass
 * fields.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.AbstractDOMNodeConfig;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.server.model.CachableResource;
import com.calnolio.sarah.shared.container.dom.PersistentDOMNodeUpdateContainer;

import java.util.Map;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPersistentDOMNode extends TaskableNode implements CachableResource, DefaultObjectGraphMember {

	private static int unusedCounter = 0;

    @SuppressWarnings("UnusedDeclaration")
    protected AbstractPersistentDOMNode() {
        super();
    }

	@SuppressWarnings("SameParameterValue")
    public AbstractPersistentDOMNode(LNElement element) {
		super(element);
	}

	@NotNull
	@Override
	public Map<String, Object> getPanelData() {
		// The map from the superclass is extended in place with the node type and object ID, and
		// the config adds its entries last, so any config key named "key_type" or "oid" replaces
		// these values.
		Map<String, Object> data = super.getPanelData();
		data.put("key_type", getDOMNodeType());
		data.put("oid", getObjectID());
		getNodeConfig().fillPanelData(data);
		return data;
	}

	@Override
	public void setPanelData(Map<String, Object> data) {
		super.setPanelData(data);
		getNodeConfig().setPanelData(data);
	}

	public void uploadFile(String fileName, @NotNull PersistentDOMNodeUpdateContainer container){
		// The config is updated before the edit event is scheduled, so listeners that react to the
		// event read the new content.
		getNodeConfig().updateBy(fileName, container);
		scheduleModelEditEvent();
	}

	@Override
	public String downloadResource(){
		return getNodeConfig().createDownloadKey();
	}

	public String getVersionString(){
		// The version string is the config's checksum, so it changes whenever the stored content
		// changes.
		return getNodeConfig().getCheckSum();
	}

	protected abstract String getTempFileName();

	@NotNull
	protected abstract Data getDOMNodeType();

	protected abstract AbstractDOMNodeConfig getNodeConfig();

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		// Persistent DOM nodes are leaves: the empty config allows no children to be added.
		return AddableChildrenConfig.empty();
	}

	/**
	 * Copies this node's config into the copy; the cast requires the copy to be an
	 * AbstractPersistentDOMNode, otherwise a ClassCastException is thrown.
	 */
	@Override
	protected void configureNode(@NotNull CopyContext context, @NotNull Node node) {
		((AbstractPersistentDOMNode)node).getNodeConfig().updateBy(getNodeConfig());
	}

	@Override
	protected void fillXMLElement2(LNElement element) {
		// Only the config is written into the element; no other node state is exported here.
		getNodeConfig().fillLNXMLElement(element);
	}
    
    public AbstractPersistentDOMNode(LogConstructorElement element) {
        super(element);
    }
    
    public AbstractPersistentDOMNode(InstanceConstructorElement element) {
        super(element);
    }
}
