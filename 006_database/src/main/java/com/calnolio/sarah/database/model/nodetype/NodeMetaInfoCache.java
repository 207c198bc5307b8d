/*
 * Builds a lookup from node ID to node type description out of every NodeMetaInfoService found
 * through the service loader. Services that are not database specific are read once, when the
 * class initializes, and merged into one map. Database-specific services are kept by namespace and
 * asked again on each find, so their entries are read at lookup time. find checks the merged map
 * first, then the service registered for the ID's declaring service ID.
 */
package com.calnolio.sarah.database.model.nodetype;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_lang.ServiceProvider;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.Nullable;

/**
 * Class which has {@link NodeMetaInfo} and caches some information about
 * types for fast access times.
 */
class NodeMetaInfoCache {

    private static final Map<NodeID, NodeMetaInfo> metaInfos = new HashMap<>();
    private static final Map<String, NodeMetaInfoService> servicesByNamespace = new HashMap<>();

    static {
        for (NodeMetaInfoService service : loadServices()) {
            if (service.isDatabaseSpecific()) {
                // A later service with the same namespace replaces an earlier one.
                servicesByNamespace.put(service.getNameSpace(), service);
            } else {
                // Each ID in a merged service must be declared by that service's own namespace.
                assert service.getNodeMetaInfos()
                        .values()
                        .stream()
                        .map(NodeMetaInfo::getNodeId)
                        .map(NodeID::getDeclaringServiceID)
                        .allMatch(service.getNameSpace()::equals);
                Optional<Map.Entry<NodeID, NodeMetaInfo>> optional;
                // optional is assigned only when assertions are enabled, and the message that
                // reads it is built only when a mismatching entry was found.
                assert (optional = service.getNodeMetaInfos()
                        .entrySet()
                        .stream()
                        .filter(entry -> !entry.getValue().getNodeId().equals(entry.getKey()))
                        .findFirst()).isEmpty() : "Illegal entry in node type info service '"
                        + service.getNameSpace()
                        + "': "
                        + optional.get().getValue().getTypeName().translateToName().stringValue();
                // If two services share an ID, the one loaded later wins.
                metaInfos.putAll(service.getNodeMetaInfos());
            }
        }

    }


    @Nullable
    static NodeMetaInfo find(NodeID id) {
        if (metaInfos.containsKey(id)) {
            //registered by a service that is not database specific
            return metaInfos.get(id);
        } else if (servicesByNamespace.containsKey(id.getDeclaringServiceID())) {
            //check if a namespace should manage this
            return servicesByNamespace.get(id.getDeclaringServiceID())
                    .getNodeMetaInfos()
                    .get(id);
        } else {
            return null;
        }
    }

    private static Iterable<NodeMetaInfoService> loadServices() {
        Supplier<ServiceLoader<NodeMetaInfoService>> supplier = () -> {
            return ServiceLoader.load(
                    NodeMetaInfoService.class,
                    NodeMetaInfoService.class.getClassLoader());
        };
        return IteratorUtil.buildList(ServiceProvider.getServiceIterator(NodeMetaInfoService.class, supplier));
    }

}
