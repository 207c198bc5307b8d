/*
 * Loads the panel data of the current explorer node into this section model. The list of user IDs
 * in that data is replaced by resolved user views, and then each entry is copied into the model.
 * Afterwards the changed flag is cleared, so that loading does not count as an unsaved edit.
 */
package com.calnolio.sarah.client.report;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeEventReportDPSectionModel extends DefaultDPSectionModel{
    
    @Override
    public void loadData() throws LoadDataException {
        node = getCurrentExplorerNode();
        Map<String, Object> objectData = getSarahAccessBridge().getPanelData(context, node);
        // resolve the user IDs to user views
        objectData.put("userList", resolveUserViews((List<Long>) objectData.get("userList")));

        for (Map.Entry<String, Object> entry : objectData.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
        // changed by loadData
        propHasChanged().set(false);
    }

    /**
     * Resolves each OID, in order, to the first matching representative found under the root of
     * the user tree model. The result has one view per OID, and any exception from the search
     * propagates, so no partial list is returned.
     */
    private List<IdentifiableView> resolveUserViews(List<Long> oidList) {
        List<IdentifiableView> result = new ArrayList<>();

        TreeDataModel userModel = (TreeDataModel) DataModelAccess.get(UserDataModelGenerator.class);

        // Each element is unboxed to a long, so the list must not hold null entries.
        for (long oid : oidList) {
            result.add(userModel.getRoot().searchFirstRepresentantThrowIllegalStateException(oid));
        }
        return result;
    }
}
