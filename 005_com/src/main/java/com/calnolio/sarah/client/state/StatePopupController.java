/*
 * Popup controller for the state tree that offers nothing: no actions are added to the menu and no
 * selection is created for them.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;

import org.jetbrains.annotations.Nullable;

public class StatePopupController extends HierarchyElementPopupController {
	public StatePopupController(AbstractLNTreeTableViewModel viewModel, UIContext context) {
		// The superclass takes the UI context first and the view model second, the reverse of this
		// constructor.
		super(context, viewModel);
	}

    protected void fillUserActionList(UserActionList out_actions, LNTreeTableContext context,
            AbstractUserInteractionController.Selection selection) {
        //NOP, here no popup is needed
    }

    @Override
    @Nullable
    protected AbstractUserInteractionController.Selection createUserActionSelection(LNTreeTableContext context) {
        // NOP
        return null;
    }

}
