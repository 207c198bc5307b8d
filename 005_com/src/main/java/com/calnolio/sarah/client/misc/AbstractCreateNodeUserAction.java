package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import java.util.function.Function;

import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Base action to trigger the creation of a node described by a {@link NodeCreationConfig}.
 */
public abstract class AbstractCreateNodeUserAction extends ClientUserAction {
    /**
     * The default action name is the type name from the node meta info of the configured node ID.
     */
    protected static final Function<NodeCreationConfig, NameData> DEFAULT_NAMING_FUNCTION =
        c -> NodeMetaInfo.getNodeMetaInfo(c.getNodeID()).getTypeName();

    /**
     * Configuration for creating a node.
     */
    private NodeCreationConfig creationConfig;

    /**
     * Action with {@link #DEFAULT_NAMING_FUNCTION} as naming function
     *
     * @param context The UI context
     * @param creationConfig Configuration for creating the node
     */
    public AbstractCreateNodeUserAction(UIContext context, NodeCreationConfig creationConfig) {
        this(context, creationConfig, DEFAULT_NAMING_FUNCTION);
    }


    /**
     * @param context The UI context
     * @param creationConfig Configuration for creating the node
     * @param namingFunction Function to create the name of the action
     */
    public AbstractCreateNodeUserAction(UIContext context, NodeCreationConfig creationConfig, Function<NodeCreationConfig, NameData> namingFunction) {
        // The name and symbol are computed before creationConfig is stored, from the config passed
        // in. That config must be non-null because getNodeID is called here.
        super(context, namingFunction.apply(creationConfig), NodeMetaInfo.getNodeMetaInfo(creationConfig.getNodeID()).getSymbol());
        this.creationConfig = creationConfig;
    }

    /**
     * @return Parent of the node this action should create.
     */
    protected IdentifiableView getParentNode() {
      return creationConfig.getParentNode();
    }

    /**
     * @return ID of the node to be created.
     */
    protected NodeID getNodeIDToCreate() {
        return creationConfig.getNodeID();
    }

    /**
     * @return the tree identifier where the node should be inserted
     */
    protected NodeInfoContainer.TreeInfo getTreeInfo() {
        return creationConfig.getTreeInfo();
    }

    /**
     * This always returns the meta info type name, whatever naming function was given. With a
     * custom naming function it can differ from the action's own name.
     */
    @NotNull
    protected UIName getCreateName() {
        NodeMetaInfo nodeMetaInfo = NodeMetaInfo.getNodeMetaInfo(creationConfig.getNodeID());
        return nodeMetaInfo.getTypeName();
    }
}
