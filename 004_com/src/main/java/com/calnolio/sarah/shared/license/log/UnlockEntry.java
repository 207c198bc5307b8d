/*
 * Records that a user unlocked the license, mirroring ManualLockEntry with the same field and
 * layout but its own heading. The panel shows the heading and a "Benutzer:" row with the name.
 * equals and hashCode compare the name together with the inherited comparison.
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

public class UnlockEntry extends AbstractLicenseLogEntry
{
   private final Name userName;

   public UnlockEntry(@NotNull UTC_MS anEntryTime, Name aUserName)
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
      InnerFormPanel unlockPanel = new InnerFormPanel();
      FormLayout unlockLayout = FormLayout.createEmbeddedDefault(unlockPanel);
      // The two-column span puts the heading above the caption and name of row 1.
      unlockLayout.add(0, 0, 2, 1,
         LNLabel.createCaption(UIText.DE("Die Lizenz wurde entsperrt.")));
      unlockLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Benutzer:")), FormAlignment.LABEL_WEST);
      unlockLayout.add(1, 1, LNLabel.createText(userName));
      // The gap before row 1 separates the heading from the user row.
      unlockLayout.setVerticalGapBefore(1, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      return unlockPanel;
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

      UnlockEntry that = (UnlockEntry) o;
      // getClass was already checked, so an UnlockEntry never equals a ManualLockEntry with the
      // same user and time.
      return Objects.equals(userName, that.userName);
   }

   @Override
   public int hashCode()
   {
      // Includes the inherited hash to match equals, which defers to the superclass first.
      return Objects.hash(super.hashCode(), userName);
   }
}
