/*
 * Picks the detail-panel sections for folder elements. A DeviantYearConfigNode gets
 * DeviantYearDPSection alone, and any other node falls back to the folder controller's own choice.
 * Folder editing always requires the periodicity modify permission, whatever the node.
 */
package com.calnolio.sarah.client.period;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.client.sections.folder.FolderElementDetailPanelController;
import com.calnolio.sarah.shared.datamodel.period.DeviantYearConfigNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Collections;
import java.util.List;

import ln.base_data.permission.Permission;

public class DeviantYearDetailPanelController extends FolderElementDetailPanelController {

   @Override
   public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object identifiable) {
      if (identifiable instanceof DeviantYearConfigNode) {
         return Collections.singletonList(DeviantYearDPSection.class);
      }
      // Any node that is not a deviant-year config falls back to the inherited folder sections.
      return super.getCurrentDPSectionClassList(identifiable);
   }

   @Override
   protected Permission getFolderEditingPermission(Object node) {
      // Returns the same permission for every node and ignores the argument.
      return SarahPermissions.PeriodicityPermissions.ModifyPeriodicities;
   }
}
