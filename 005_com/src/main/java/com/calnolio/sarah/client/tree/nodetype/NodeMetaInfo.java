/*
 * Holds the fixed settings of one node type: its name, symbol, license module, editability flags,
 * rejected paste types, tree dimensions, an optional preview gate and an optional factory for the
 * action that creates such nodes. Instances are assembled through the nested Builder, whose build
 * step rejects a missing name, symbol, user-action choice or license module. The static lookups
 * fetch instances from the registry held by NodeMetaInfoApplicationComponent, keyed by NodeID,
 * which fills its map in postLogin from every loaded NodeMetaInfoService.
 */
package com.calnolio.sarah.client.tree.nodetype;

import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.sarah.client.tree.CreateNodeUserAction;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import ln.application.Application;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_util.ArrayUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to collect static information for each node type.
 */
public class NodeMetaInfo {

	private final NodeID nodeId;
	private final UIName typeName;
	private final Symbol symbol;
	private final UserActionFactory userActionFactory;
	private final LicenseModule licenseModule;
	private final FeaturePreviewKey previewKey;
    /**
     * Private list filled by the constructor from the caller's list, so later changes to that list
     * do not reach this object; duplicates are kept, and a null argument fails in addAll.
     */
    private final List<TreeDimension> treeDimensions = new ArrayList<>();
	private final boolean parentIndependent;
    /**
     * Paste type codes this node type rejects; an empty array means every code is accepted.
     */
    private final byte[] unsupportedPasteTypes;
	private final boolean nameEditable;
	private final boolean symbolEditable;
	private final boolean rowFormatEditable;

	public NodeMetaInfo(@NotNull NodeID nodeId, @NotNull UIName typeName, @NotNull Symbol symbol,
        @Nullable UserActionFactory userActionFactory, @NotNull LicenseModule licenseModule,
        @Nullable FeaturePreviewKey previewKey, List<TreeDimension> treeDimensions, boolean parentIndependent,
        @NotNull byte[] unsupportedPasteTypes, boolean nameEditable, boolean symbolEditable,
        boolean rowFormatEditable) {

		this.nodeId = nodeId;
		this.typeName = typeName;
		this.symbol = symbol;
        this.userActionFactory = userActionFactory;
		this.licenseModule = licenseModule;
		this.previewKey = previewKey;

        this.treeDimensions.addAll(treeDimensions);
		this.parentIndependent = parentIndependent;
        // Copied so the caller's array can be changed afterwards without affecting
        // isPasteTypeSupported; a null array fails here on its length.
        this.unsupportedPasteTypes = Arrays.copyOf(unsupportedPasteTypes, unsupportedPasteTypes.length);

		this.nameEditable = nameEditable;
		this.symbolEditable = symbolEditable;
		this.rowFormatEditable = rowFormatEditable;
	}

	/**
	 * Check if there is a node meta info for the specified node id
	 * @param nodeId The node id which is searched for in {@code NodeMetaInfo} registry
	 * @return {@code true} only if {@code NodeMetaInfo} exists, {@code false} if no element for {@code nodeId} exists
	 */
	public static boolean nodeMetaInfoExists(NodeID nodeId) {
		// Asks the registry component directly, so until its postLogin has filled the map this
		// returns false for every id.
		return ((NodeMetaInfoApplicationComponent) Application.getApplicationComponent(NodeMetaInfoApplicationComponent.APPLICATION_COMPONENT_ID))
				.getNodeMetaInfo(nodeId) != null;
	}

	/**
	 * Retrieve a {@code NodeMetaInfo} object from the node meta info registry for the specified {@code NodeID}.
	 * @param nodeId The node id, which represents the requested {@code NodeMetaInfo} object
	 * @return The static information for the specified {@code NodeID}. Note that this never returns {@code null},
     * but throws a {@code NoSuchElementException} if no {@code NodeMetaInfo} element could be found
	 * @throws NoSuchElementException if no element is found for {@code nodeId}
	 */
	@NotNull
	public static NodeMetaInfo getNodeMetaInfo(NodeID nodeId) {
		// Same registry lookup as nodeMetaInfoExists, but a missing entry is turned into an
		// exception instead of null.
		NodeMetaInfo retVal = ((NodeMetaInfoApplicationComponent) Application.getApplicationComponent(NodeMetaInfoApplicationComponent.APPLICATION_COMPONENT_ID))
				.getNodeMetaInfo(nodeId);

		if (retVal == null) {
			throw new NoSuchElementException("No NodeMetaInfo was found for the node id '" + nodeId.encode() + "'!");
		}

		return retVal;
	}

	@NotNull
	public static Builder builder(NodeID nodeId) {
		return new Builder(nodeId);
	}

	@NotNull
    public NodeID getNodeId() {
		return nodeId;
	}

	@NotNull
    public UIName getTypeName() {
		return typeName;
	}
	
	@NotNull
    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * False exactly when the builder was given noUserAction, because build stores null for the
     * marker factory.
     */
    public boolean hasUserAction() {
        return userActionFactory != null;
    }

	@NotNull
    public AbstractUserAction createUserAction(@NotNull UIContext uiContext, @NotNull NodeCreationConfig config) {
        // Guards node types built with noUserAction; callers should check hasUserAction first.
        if (userActionFactory == null) {
            throw new IllegalStateException("Nodes with id " + nodeId.encode() + " cannot be created with a user action!");
        }
        return userActionFactory.create(uiContext, config);
	}

	@NotNull
	public LicenseModule getLicenseModule() {
		return licenseModule;
	}
    
    public boolean isActivated() {
        // A type without a preview key is always active; otherwise the key's isActivated is asked
        // again on every call.
        return previewKey == null || previewKey.isActivated();
    }

	public boolean isParentIndependent() {
		return parentIndependent;
	}

    public boolean hasTreeDimensions() {
        return !treeDimensions.isEmpty();
    }

    public boolean isPasteTypeSupported(byte candidate) {
        // Linear search of the rejected codes, e.g. after unsupportedPasteType(3) a candidate of 3
        // yields false and 4 yields true.
        return !ArrayUtil.contains(unsupportedPasteTypes, candidate);
    }

	public boolean isNameEditable() {
		return nameEditable;
	}

	public boolean isSymbolEditable() {
		return symbolEditable;
	}

	public boolean isRowFormatEditable() {
		return rowFormatEditable;
	}

	@FunctionalInterface
	public interface UserActionFactory {
		/**
		 * @param uiContext The UI context in which this action is used.
		 * @param config The configuration of the action
		 * @return The newly created action. May not return {@code null}
		 */
		@NotNull
        AbstractUserAction create(@NotNull UIContext uiContext, @NotNull NodeCreationConfig config);
	}

	/**
	 * Helper class to build a {@code NodeMetaInfo} object.
	 */
	public static class Builder {
		/**
		 * Placeholder that lets noUserAction differ from an unset factory; build compares against
		 * it and replaces it with null, so this lambda is never handed out.
		 */
		private static final UserActionFactory markerFactory = (uiContext, config) -> {
            throw new IllegalStateException("This action is only used as marker and should never be called");
        };
        /**
         * Constructor reference whose parameters match create, building a CreateNodeUserAction
         * from the UI context and creation config.
         */
        private static final UserActionFactory createNodeFactory = CreateNodeUserAction::new;

		private final NodeID nodeId;
		private UIName typeName;
		private Symbol symbol;
		private UserActionFactory userActionFactory;
		private LicenseModule licenseModule;
		private FeaturePreviewKey previewKey;
        /**
         * Defaults when the matching setter is never called: nothing is rejected for paste and no
         * tree dimensions are set.
         */
        private byte[] unsupportedPasteTypes = new byte[0];
        private List<TreeDimension> treeDimensions = new ArrayList<>();
		/**
		 * All four flags start as true, so callers only set the ones that differ.
		 */
		private boolean parentIndependent = true;
		private boolean nameEditable = true;
		private boolean symbolEditable = true;
		private boolean rowFormatEditable = true;

		public Builder(@NotNull NodeID nodeId) {
			this.nodeId = nodeId;
		}

		@Contract("_ -> this")
		public Builder name(@NotNull UIName typeName) {
			this.typeName = typeName;
			return this;
		}

		@Contract("_ -> this")
		public Builder symbol(@NotNull Symbol symbol) {
			this.symbol = symbol;
			return this;
		}

		@Contract("_ -> this")
		public Builder userAction(@NotNull UserActionFactory userActionFactory) {
			this.userActionFactory = userActionFactory;
			return this;
		}

		@Contract("-> this")
		public Builder noUserAction() {
			// Stores the marker instead of null so build can tell a deliberate opt-out from a
			// forgotten userAction call.
			userActionFactory = markerFactory;
			return this;
		}

        public Builder defaultUserAction() {
            userActionFactory = createNodeFactory;
            return this;
        }

		@Contract("_ -> this")
		public Builder licenseModule(@NotNull LicenseModule licenseModule) {
			this.licenseModule = licenseModule;
			return this;
		}

		@Contract("_ -> this")
		public Builder requiredPreviewKey(@Nullable FeaturePreviewKey previewKey) {
			this.previewKey = previewKey;
			return this;
		}

		@Contract("_ -> this")
		public Builder isParentIndependent(boolean parentindependent) {
			this.parentIndependent = parentindependent;
			return this;
		}

        /**
         * The separate first parameter forces at least one dimension per call; repeated calls
         * append to the list rather than replace it.
         */
        public Builder treeDimensions(TreeDimension treeDimension, TreeDimension... treeDimensions) {
            this.treeDimensions.add(treeDimension);
            this.treeDimensions.addAll(Arrays.asList(treeDimensions));
            return this;
        }

		@Contract("_ -> this")
		public Builder unsupportedPasteType(@NotNull byte... pasteTypes) {
            // Unlike treeDimensions, each call replaces the previous set, and a call with no
            // arguments clears it again.
            this.unsupportedPasteTypes = Arrays.copyOf(pasteTypes, pasteTypes.length);
			return this;
		}

		@Contract("_ -> this")
		public Builder nameEditable(boolean editable) {
			this.nameEditable = editable;
			return this;
		}

		@Contract("_ -> this")
		public Builder symbolEditable(boolean editable) {
			this.symbolEditable = editable;
			return this;
		}

		@Contract("_ -> this")
		public Builder rowFormatEditable(boolean editable) {
			this.rowFormatEditable = editable;
			return this;
		}

		@NotNull
		public NodeMetaInfo build() {
			// Name, symbol, user-action choice and license module are required and checked in this
			// order; preview key, dimensions and paste restrictions may stay at their defaults.
			if (typeName == null) 
				throw new IllegalStateException("Missing name for NodeMetaInfo: " + nodeId);
			if (symbol == null) 
				throw new IllegalStateException("Missing symbol for NodeMetaInfo: " + nodeId);
			if (userActionFactory == null) 
				throw new IllegalStateException("Missing user action for NodeMetaInfo: " + nodeId);
			if (licenseModule == null) 
				throw new IllegalStateException("Missing license module for NodeMetaInfo: " + nodeId);

			// Converts the marker back to null, so the built object only carries a factory that
			// can really be called.
			return new NodeMetaInfo(nodeId, typeName, symbol, userActionFactory.equals(markerFactory) ? null : userActionFactory,
                licenseModule, previewKey, treeDimensions, parentIndependent, unsupportedPasteTypes, nameEditable,
                symbolEditable, rowFormatEditable);
		}
	}
}
