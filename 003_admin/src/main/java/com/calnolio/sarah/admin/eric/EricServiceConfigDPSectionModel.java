/*
 * Loads and saves the ERiC service settings through the server-info channel of the access bridge,
 * under the name ericService. loadData copies five values from the server map into the model and
 * marks the model unchanged. A commit sends three of them back and then reloads, and an abort just
 * reloads.
 */
package com.calnolio.sarah.admin.eric;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.imdb.util.LockingException;

public class EricServiceConfigDPSectionModel extends AbstractDPSectionModel {
   @Override
   @SuppressWarnings("unchecked")
   public void loadData() throws LoadDataException {
      // get initial data
      Map<String, Object> serverInfo =
            (Map<String, Object>) getAccessBridge().getVirtualSocket().getServerInfo("ericService");

      // initialize values from the retrieved info
      set("jre32Binary", serverInfo.get("jre32Binary"));
      set("pluginDirectory", serverInfo.get("pluginDirectory"));
      set("ericPluginVersions", serverInfo.get("ericPluginVersions"));
      set("ericServiceEnabled", serverInfo.get("ericServiceEnabled"));
      set("is64BitSystem", serverInfo.get("is64BitSystem"));
      // Clears the changed flag so that values set while loading do not count as user edits.
      propHasChanged().set(false);
   }

   @Override
   public void activate() {}

   @Override
   public void deactivate() {}

   @Override
   public void lockPanelData() throws LockingException {}

   /**
    * Discarding edits means reloading from the server; a load failure is only logged.
    */
   @Override
   protected void doAbortChanges() {
      try {
         loadData();
      } catch (LoadDataException e) {
         Logger.fatal(e);
      }
   }

   @Override
   protected boolean doCommitChanges() {
      // handle server communication
      try {
         // Only the two paths and the enabled flag are sent; the plugin list is changed on the
         // server by the plugin panel's add and remove calls, and is64BitSystem is only read.
         Map<String, Object> serviceInfo = new HashMap<>();
         serviceInfo.put("jre32Binary", get("jre32Binary"));
         serviceInfo.put("pluginDirectory", get("pluginDirectory"));
         serviceInfo.put("ericServiceEnabled", get("ericServiceEnabled"));
         getAccessBridge().getVirtualSocket().setServerInfo("ericService", serviceInfo);
      } catch (ServerAccessException e) {
         LNOptionPane.showErrorMessage(context.getXWindow(),
               UIText.DE("ERiC-Service"), LNException.getMessageDataFrom(e));
         // Returning false reports the failed commit after the error has been shown.
         return false;
      }

      // refresh model data
      try {
         // The reload picks up what the server stored; a failed reload still counts as a
         // successful commit.
         loadData();
      } catch (LoadDataException e) {
         // ignore
      }
      return true;
   }

   private static SarahAccessBridge getAccessBridge() {
      return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)
            SarahAccessBridge::getInstance);
   }
}
