/*
 * Parameter for a scheduled delete: it fixes the type to DELETE_ELEMENTS with a German action
 * name, and carries the views to delete, which the getter returns without copying.
 */
package com.calnolio.sarah.shared.delayedExecution;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.util.List;

import ln.base_data.i18n.UIText;

public class DeleteElementsParameter extends SchedulableRequestMethodParameter {
    private List<? extends IdentifiableView> viewsToDelete;

    public DeleteElementsParameter(List<? extends IdentifiableView> viewsToDelete) {
        super(DelayedExecutionConfigurationType.DELETE_ELEMENTS, UIText.DE("Elemente l\u00f6schen"));
        this.viewsToDelete = viewsToDelete;
    }

    public List<? extends IdentifiableView> getViewsToDelete() {
        return viewsToDelete;
    }
}
