/*
 * A section model that loads one DeviantYearConfigNode from the current explorer node into keyed
 * values read by DeviantYearDPSection. On commit it writes those values back through
 * DeviantYearServlet, using a lock on the node's object ID. loadData must run before
 * getOIDsToLock, doCommitChanges or getDeviantYear, because all of them read configNode. The
 * section's access mode comes from the current user's periodicity permissions.
 */
package com.calnolio.sarah.client.period;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DeviantYearServlet;
import com.calnolio.sarah.shared.datamodel.period.DeviantYearConfigNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.text.Name;

public class DeviantYearDPSectionModel extends AbstractLockDPSectionModel {

   /**
    * These keys are shared with DeviantYearDPSection. The name value uses the literal key "name"
    * in both classes.
    */
   static final String typeKey = "key_type";
   static final String oidKey = "oid";
   static final String descriptionKey = "description";
   static final String mnemonicKey = "KEY_mnemonic";
   static final String firstMonthKey = "KEY_firstMonthOfYear";
   static final String periodicitiesKey = "KEY_periodicities";

   private DeviantYearConfigNode configNode;

   @Override
   public void activate() {
   }

   @Override
   public void deactivate() {
   }

   @Override
   public void loadData() throws LoadDataException {
      // Assumes the current explorer node is a DeviantYearConfigNode, since the cast has no check.
      configNode = (DeviantYearConfigNode) context.getCurrentExplorerNode();

      set("name", configNode.getNameData());
      set(mnemonicKey, configNode.getMnemonic());
      set(descriptionKey, configNode.getDescription());
      set(firstMonthKey, DeviantYear.getDeviantYear(configNode.getDeviantYear().getFirstMonthOfCalenderYear()));
      set(typeKey, configNode.getType());
      set(oidKey, configNode.getObjectID());
      // Copies the byte array into a set, so duplicate bytes collapse into one entry. For example,
      // [2, 4, 4] becomes {2, 4}.
      byte[] periodicitieBytes = configNode.getActivatedPeriodicities();
      Set<Byte> periodicities = new HashSet<Byte>(periodicitieBytes.length);
      for (int i = 0; i < periodicitieBytes.length; i++) {
         periodicities.add(periodicitieBytes[i]);
      }
      set(periodicitiesKey, periodicities);
      // Clears the changed flag so that the values just loaded do not count as user edits.
      propHasChanged().set(false);
   }

   @Override
   protected Set<Long> getOIDsToLock() {
      return Collections.singleton(configNode.getObjectID());

   }

   @Override
   public DPSectionModel.DPSectionMode getDPSectionMode() {
      // The modify permission is checked first, so it grants write access even without the show
      // permission.
      if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.PeriodicityPermissions.ModifyPeriodicities))
         return DPSectionModel.DPSectionMode.WRITE_ACCESS;
      else if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.PeriodicityPermissions.ShowPeriodicitiesPermission))
         return DPSectionModel.DPSectionMode.READ_ACCESS;
      else
         return DPSectionModel.DPSectionMode.NO_ACCESS;
   }

   protected boolean doCommitChanges() {
      try {
         // Gets the servlet with this model's lock, the lock taken on the OID from getOIDsToLock.
         DeviantYearServlet access = ServletAccess.get(DeviantYearServlet.class, getLock(), true);
         access.updateDeviantYearConfig(configNode.getObjectID(), (Name) get("name"),
                 (String) get(mnemonicKey), (String) get(descriptionKey),
                 ((DeviantYear) get(firstMonthKey)).getFirstMonthOfCalenderYear(),
                 getPeriodicityBytes());
         // Returns true on success. A server error is shown to the user and the method returns
         // false.
         return true;
      } catch (ServerAccessException e) {
         ServerAccessUIUtil.showErrorMessage(context, e);
      }
      return false;
   }

   DeviantYear getDeviantYear() {
      return configNode.getDeviantYear();
   }

   /**
    * Converts the set to a sorted array, giving a fixed order despite the set's unspecified
    * iteration order. For example, {5, 2, 4} becomes [2, 4, 5].
    */
   private byte[] getPeriodicityBytes() {
      Set<Byte> periodicities = (Set<Byte>) get(DeviantYearDPSectionModel.periodicitiesKey);
      byte[] periodicityBytes = new byte[periodicities.size()];
      int i = 0;
      for (Byte periodicity : periodicities) {
         periodicityBytes[i] = periodicity;
         i++;
      }
      Arrays.sort(periodicityBytes);
      return periodicityBytes;
   }
}
