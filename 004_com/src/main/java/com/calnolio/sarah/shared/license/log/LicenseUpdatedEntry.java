/*
 * Records that the installation's license was updated, storing the entry time and the new revision
 * number. createUIComponent returns a new panel with a heading row and a "Revision:" caption and
 * value row. equals and hashCode add the revision to the inherited comparison.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class LicenseUpdatedEntry extends AbstractLicenseLogEntry
{
   /**
    * Kept as a primitive int. It is wrapped in Int32 only when it is displayed and is boxed by
    * Objects.hash.
    */
   private final int revision;

   public LicenseUpdatedEntry(@NotNull UTC_MS anEntryTime, int aRevision)
   {
      super(anEntryTime);
      revision = aRevision;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public Component createUIComponent()
   {
      InnerFormPanel panel = new InnerFormPanel();
      FormLayout layout = FormLayout.createEmbeddedDefault(panel);
      // The heading spans two columns so it sits above both the caption and the value of row 1.
      layout.add(0, 0, 2, 1,
         LNLabel.createCaption(UIText.DE("Die Lizenz der Installation wurde aktualisiert.")));
      layout.add(0, 1, LNLabel.createCaption(UIText.DE("Revision:")), FormLayout.LABEL_WEST);
      // Int32.valueOf turns the primitive into a value that LNLabel.createText accepts.
      layout.add(1, 1, LNLabel.createText(Int32.valueOf(revision)));
      // The gap before row 1 sets the heading apart from the revision row.
      layout.setVerticalGapBefore(1, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      return panel;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }

      if (o == null || getClass() != o.getClass())
      {
         return false;
      }

      if (!super.equals(o))
      {
         return false;
      }

      LicenseUpdatedEntry that = (LicenseUpdatedEntry) o;
      // Plain primitive comparison, so there is no null case to handle here.
      return revision == that.revision;
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(super.hashCode(), revision);
   }
}
