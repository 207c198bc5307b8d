/*
 * Records that a named user locked the license by hand. The panel shows a fixed heading and a
 * "Benutzer:" row holding the user name. equals and hashCode add the name to the inherited
 * comparison, so locks by two users at the same time give two distinct entries.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class ManualLockEntry extends AbstractLicenseLogEntry
{
   private final Name userName;

   /**
    * The name is stored as given and shown as the value in row 1 of the panel.
    */
   public ManualLockEntry(@NotNull UTC_MS anEntryTime, @NotNull Name aUserName)
   {
      super(anEntryTime);
      userName = aUserName;
   }

   /**
    *
    * {@inheritDoc}
    */
   @NotNull
   @Override
   public Component createUIComponent()
   {
      InnerFormPanel lockPanel = new InnerFormPanel();
      FormLayout lockLayout = FormLayout.createEmbeddedDefault(lockPanel);
      // Spanning two columns places the heading over both the caption and the name below it.
      lockLayout.add(0, 0, 2, 1, LNLabel
         .createCaption(UIText.DE("Die Lizenz wurde manuell gesperrt.")));
      lockLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Benutzer:")), FormAlignment.LABEL_WEST);
      lockLayout.add(1, 1, LNLabel.createText(userName));
      // The gap before row 1 separates the heading from the user row.
      lockLayout.setVerticalGapBefore(1, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      return lockPanel;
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

      ManualLockEntry that = (ManualLockEntry) o;
      // Objects.equals accepts a null name on either side, so this comparison never throws.
      return Objects.equals(userName, that.userName);
   }

   @Override
   public int hashCode()
   {
      // Includes the inherited hash to stay in step with equals, which checks the superclass
      // first.
      return Objects.hash(super.hashCode(), userName);
   }
}
