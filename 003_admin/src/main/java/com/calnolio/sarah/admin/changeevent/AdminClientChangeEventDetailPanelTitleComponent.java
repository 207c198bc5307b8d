package com.calnolio.sarah.admin.changeevent;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.ChangeEventDialogCreator;

/**
 * Overrides the {@link ChangeEventDetailPanelTitleComponent ChangeEventDetailPanelTitleComponent} to show the
 * change event dialog with the {@link AdminClientChangeEventEditor AdminClientChangeEventEditor}.
 */
public class AdminClientChangeEventDetailPanelTitleComponent extends ChangeEventDetailPanelTitleComponent {
    
    /**
     * For details, see {@link ChangeEventDetailPanelTitleComponent#ChangeEventDetailPanelTitleComponent(DetailPanelContext)
     * ChangeEventDetailPanelTitleComponent's constructor}.
     */
    public AdminClientChangeEventDetailPanelTitleComponent(DetailPanelContext context) {
        // Only passes the context on; the dialog opened by this component is chosen in showDialog
        // below.
        super(context);
    }
    
    /**
     * Builds the admin editor from the same tree node that is handed to the dialog, so the editor
     * and the dialog refer to one node.
     */
    @Override
    protected void showDialog() {
        ChangeEventDialogCreator.showDialog(new AdminClientChangeEventEditor(getTreeDataNode()), 
                getTreeDataNode(), getContext());
    }
}
