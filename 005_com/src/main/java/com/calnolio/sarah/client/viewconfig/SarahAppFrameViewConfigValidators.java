package com.calnolio.sarah.client.viewconfig;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfigValidators;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahTaxonomyConfigurationViewConfigServlet;

import java.util.List;

/**
 * Validators for the <code>AppFrameViewConfig</code> entries.
 */
public class SarahAppFrameViewConfigValidators
{
  /**
   * Before an entry is persisted, this drops every main key whose object no longer exists on the
   * server.
   */
  public static class TaxonomyConfigurationViewConfigValidiator
      extends AppFrameViewConfigValidators.TaxonomyConfigurationViewConfigValidator
  {
    @Override
    public Object transformToPersistent(String p_sEntryKey, Object p_EntryValue)
    {
      TaxonomyConfigurationViewConfig taxVC = (TaxonomyConfigurationViewConfig) p_EntryValue;
      //Remove all main keys for which the object no longer exists on the server. If the access to the server fails
      //the actual valid keys are left as they are on the client.
      List mainKeys = taxVC.getMainKeys();
      // With no main keys there is nothing to check, so the server is not contacted.
      if (!mainKeys.isEmpty())
      {
        try
        {
          taxVC.removeEntries(ServletAccess.get(SarahTaxonomyConfigurationViewConfigServlet.class)
              .readKeysFromMissingObjects(mainKeys));
        }
        catch (ServerAccessException e)
        {
          // On failure the error is shown, all keys are kept unchanged and the entry is still
          // persisted.
          ServerAccessUIUtil.showErrorMessage(null, e);
        }
      }
      return taxVC.toPersistent();
    }
  }

}
