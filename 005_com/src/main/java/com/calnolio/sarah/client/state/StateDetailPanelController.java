/*
 * Chooses the detail panel for a selected state tree node. A node that holds a class name gets a
 * single-entry list with that class loaded by name, and an unknown name raises ClassCastException
 * naming it. Any other node yields null.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.shared.state.StateDPSectionClassNameHolder;

import java.util.Collections;
import java.util.List;

public class StateDetailPanelController extends AbstractDetailPanelController {

    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object explorerNode) {
        if (explorerNode instanceof StateDPSectionClassNameHolder) {
            StateDPSectionClassNameHolder nameHolder = (StateDPSectionClassNameHolder)explorerNode;
            String className = nameHolder.getDPSectionClassName();
            try {
                // The cast is unchecked, so a loaded class that is not a DPSection is not rejected
                // here.
                return Collections.singletonList((Class<? extends DPSection>)Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new ClassCastException("ClassNotFound: " + className);
            }
        }
        return null;
    }

}
