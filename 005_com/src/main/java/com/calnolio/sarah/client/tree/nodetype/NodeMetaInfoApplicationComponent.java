package com.calnolio.sarah.client.tree.nodetype;

import com.calnolio.lisa.license.License;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionListener;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_lang.ServiceProvider;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

/**
 * {@code ApplicationComponent} collecting the {@code NodeMetaInfo} objects
 * contributed by the installed services.
 */
public class NodeMetaInfoApplicationComponent extends AbstractApplicationComponent implements SarahConnectionListener {

    public static final ApplicationComponentID APPLICATION_COMPONENT_ID = ApplicationComponentID
        .createWithApplicationComponentClass(NodeMetaInfoApplicationComponent.class);
    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true,
            NodeMetaInfoApplicationComponent::new);
    }
    
    public NodeMetaInfoApplicationComponent() {
        // Empty until postLogin() runs, so lookups before login return null.
        nodeMetaInfos = new HashMap<>();
    }

    public NodeMetaInfo getNodeMetaInfo(NodeID nodeId) {
        return nodeMetaInfos.get(nodeId);
    }

    @Override
    public void postLogin() {
    	// Build list of all available node type information from installed plugins
        for (NodeMetaInfoService service : loadServices()) {
            // Only checked with assertions enabled: every node id a service contributes must be
            // declared in that service's namespace.
            assert service.getNodeMetaInfos().values().stream()
                    .map(NodeMetaInfo::getNodeId).map(NodeID::getDeclaringServiceID)
                    .allMatch(service.getNameSpace()::equals);
            Optional<Map.Entry<NodeID, NodeMetaInfo>> illegalEntry;
            // The assignment inside the assert only runs when assertions are enabled. The message
            // reads illegalEntry only on failure, when it is known to be present. Each key must
            // equal its value's own node id.
            assert (illegalEntry = service.getNodeMetaInfos().entrySet().stream()
                    .filter(entry -> !entry.getValue().getNodeId().equals(entry.getKey()))
                    .findFirst()).isEmpty() : "Illegal entry in node type info service '" + service.getNameSpace()
                    + "': " + illegalEntry.get().getValue().getTypeName().translateToName().stringValue();
            // Later services overwrite earlier entries with the same NodeID, so the result depends
            // on load order. The map is never cleared, so it still holds the entries from an
            // earlier login.
            nodeMetaInfos.putAll(service.getNodeMetaInfos());
        }
    }

    @Override
    public void preLogoff() {
    }

    /**
     * Collects all activated and licensed node types that are parent independent
     * and have no tree dimensions.
     *
     * @return List of all NodeIDs representing potential child model part types
     */
    public List<NodeID> getAllAddableChildren() {
        // The license is fetched on every call, so the result follows the current login.
        final License modelingLicense = getAccessBridge().getLicense();
        final List<NodeID> retVal = new ArrayList<>();
        addActivatedChildren(nodeMetaInfos, retVal, modelingLicense);
        return retVal;
    }

    /*
     * Specific ApplicationComponent methods.
     */
    protected void executeStart() {
        // Registering is what makes postLogin() fill the map. The listener is removed again in
        // executePrepareStop().
        getAccessBridge().addSarahConnectionListener(this);
    }

    protected void executePrepareStop() {
    	getAccessBridge().removeSarahConnectionListener(this);
    }
    
	protected void executeStop() {
	}

    /*
     * Helper methods for service loading.
     */
    /**
     * Load all instances of all installed node type info services from installed plugins.
     * @return List of loaded services
     */
    private static Iterable<NodeMetaInfoService> loadServices() {
        // The supplier loads with the class loader of NodeMetaInfoService, and the result is
        // copied into a list.
        final Supplier<Iterable<NodeMetaInfoService>> supplier = (() ->
            ServiceLoader.load(NodeMetaInfoService.class, NodeMetaInfoService.class.getClassLoader()));
        return IteratorUtil.buildList(
            ServiceProvider.getServiceIterator(NodeMetaInfoService.class, supplier));
    }

    /*
     * Helper methods for getting the child types addable to a model part.
     */
    private static void addActivatedChildren(final Map<NodeID, NodeMetaInfo> map, final List<NodeID> retVal,
        final License modelingLicense) {
        for (final Map.Entry<NodeID, NodeMetaInfo> entry : map.entrySet()) {
            final NodeMetaInfo metaInfo = entry.getValue();
            // All four conditions must hold. A type whose license module the current license lacks
            // is skipped, even if activated.
            if (metaInfo.isActivated() && metaInfo.isParentIndependent() && !metaInfo.hasTreeDimensions()
            		&& modelingLicense.getLicenseModules().contains(metaInfo.getLicenseModule())) {
                retVal.add(entry.getKey());
            }
        }
    }

    /*
     * Helper methods for everything else.
     */
    private static SarahAccessBridge getAccessBridge() {
        final SarahAccessBridge accessBridge = AccessController
			.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
        return accessBridge;
    }

    private final Map<NodeID, NodeMetaInfo> nodeMetaInfos;

}
