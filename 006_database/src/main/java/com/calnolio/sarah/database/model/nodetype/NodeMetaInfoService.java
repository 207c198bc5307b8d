/*
 * Supplies node type descriptions for one namespace, keyed by node ID; database-specific services
 * are consulted on each lookup.
 */
package com.calnolio.sarah.database.model.nodetype;

import java.util.Map;

import ln.base_lang.MultipleInstancesAllowedService;
import ln.modeling.node.NodeID;

public interface NodeMetaInfoService extends MultipleInstancesAllowedService {

    boolean isDatabaseSpecific();

    String getNameSpace();

    Map<NodeID, NodeMetaInfo> getNodeMetaInfos();

}
