package com.calnolio.sarah.client.tree.nodetype;

import java.util.Map;

import ln.base_lang.MultipleInstancesAllowedService;
import ln.modeling.node.NodeID;

/**
 * Interface for services to register instances of {@link NodeMetaInfo}.
 */
public interface NodeMetaInfoService extends MultipleInstancesAllowedService {

    /**
     * @return  Namespace of the service used to distinct different sets of node type meta infos for management in
     * {@link NodeMetaInfoApplicationComponent}.
     */
    String getNameSpace();

    /**
     * @return  {@link Map} containing all {@link NodeMetaInfo} objects contributed by this service.
     */
    Map<NodeID, NodeMetaInfo> getNodeMetaInfos();
}
