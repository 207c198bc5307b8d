package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Servlet managing corporate design resources in the system.
 *
 */
@Servlet(377)
public interface CorporateDesignServlet extends PackagedResponseServlet {

    /**
     * Links each resource type to its node ID. fromNodeID gives the lookup from node ID back to
     * type.
     */
    enum CorporateDesignResourceType {
        CORPORATE_DESIGN_IMAGE(NodeIDs.CORPORATE_DESIGN_IMAGE),
        CORPORATE_DESIGN_FONT(NodeIDs.CORPORATE_DESIGN_FONT);

        /**
         * Filled in the static block rather than the constructor. Enum constants are created
         * before this field is initialized, so the map would still be null inside the constructor.
         */
        private static Map<NodeID, CorporateDesignServlet.CorporateDesignResourceType> typesByNodeID = new HashMap<>();

        static {
            for (CorporateDesignServlet.CorporateDesignResourceType type : values()) {
                // If two constants shared a node ID, the later one would replace the earlier one
                // in the map.
                typesByNodeID.put(type.nodeID, type);
            }
        }

        private final NodeID nodeID;

        CorporateDesignResourceType(NodeID nodeID) {
            this.nodeID = nodeID;
        }

        @NotNull
        public static CorporateDesignResourceType fromNodeID(NodeID nodeID) {
            // Assertions run only when the JVM enables them. Otherwise an unknown node ID falls
            // through to get, which returns null.
            assert typesByNodeID.containsKey(nodeID) : "snh: No CorporateDesignResourceType for nodeID";

            return typesByNodeID.get(nodeID);
        }
    }

    /**
     * Read the True Type Fonts available which are identifiable
     * 
     * @return
     */
    @Read
    @MethodKey(375)
    @NotNull
    List<IdentifiableView> readTrueTypeFonts() throws ServerAccessException;

    /**
     * Read the download key for a true type font
     * 
     * @param fileKey
     *            the information needed to download the ttf
     * @return
     */
    @Read
    @MethodKey(376)
    @NotNull
    String readDownloadKey(long fileKey) throws ServerAccessException;

    /**
     * Updates the True Type Font based on a file key
     * 
     * @param id
     * @param filekey
     */
    @Update
    @MethodKey(1607)
    void updateTrueTypeFont(long id, @NotNull String filekey) throws ServerAccessException;

    /**
     * Updates a corporatedesign image
     *
     * @param id
     * @param filekey
     */
    @Update
    @MethodKey(1748)
    void updateImage(long id, String filekey) throws ServerAccessException;

    /**
     * The type argument chooses between image and font and must not be null. The name and file key
     * are not marked non-null.
     */
    @Create
    @MethodKey(1749)
    void createCorporateDesignResource(Name name, String filekey, long parentFolderID, @NotNull CorporateDesignResourceType type) throws ServerAccessException;
}
