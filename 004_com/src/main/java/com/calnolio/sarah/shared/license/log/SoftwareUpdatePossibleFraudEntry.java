/*
 * Records an attempt to use this license for a software update on another installation, which the
 * warning text says was blocked. Stores the entry time and that other installation's computer ID
 * and installation ID, and shows them under a red two-line warning. Layout and equality match
 * LicenseUpdatePossibleFraudEntry. The getClass check keeps the two types from ever comparing
 * equal.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class SoftwareUpdatePossibleFraudEntry extends AbstractLicenseLogEntry
{
   /**
    * Static and shared. The line break splits the attempt from the note that the other
    * installation was blocked when MultiLineLabel renders it.
    */
   private static final UITextBlock fraudWarning
      = UITextBlock.DE("Möglicher Missbrauch: Es wurde versucht, mit dieser Lizenz ein Software-Update für eine andere Installation durchzuführen.\nDie andere Installation wurde blockiert.");

   private final Text computerId;

   private final Text installationId;

   public SoftwareUpdatePossibleFraudEntry(@NotNull UTC_MS anEntryTime, @NotNull Text aComputerId, @NotNull Text anInstallationId)
   {
      super(anEntryTime);
      computerId = aComputerId;
      installationId = anInstallationId;
   }

   /**
    *
    * {@inheritDoc}
    */
   @NotNull
   @Override
   public Component createUIComponent()
   {
      InnerFormPanel fraudPanel = new InnerFormPanel();
      FormLayout fraudLayout = FormLayout.createEmbeddedDefault(fraudPanel);
      MultiLineLabel fraudLabel = new MultiLineLabel();
      fraudLabel.setText(fraudWarning);
      // Red foreground sets this warning apart from the plain captions used by the non-fraud
      // entries.
      fraudLabel.setForeground(Color.RED);
      // HORIZONTAL_FILL with a span of 2 stretches the warning across both columns of the ID rows.
      fraudLayout.add(0, 0, 2, 1, fraudLabel, FormAlignment.HORIZONTAL_FILL);
      fraudLayout.add(0, 1, LNLabel.createCaption(Text.valueOf("ComputerID:")), FormAlignment.LABEL_WEST);
      fraudLayout.add(1, 1, LNLabel.createText(computerId));
      fraudLayout.add(0, 2, LNLabel.createCaption(Text.valueOf("InstallationID:")), FormAlignment.LABEL_WEST);
      fraudLayout.add(1, 2, LNLabel.createText(installationId));
      // Column 1 holds the IDs, so it takes any spare width.
      fraudLayout.addColumnToFillIfSpaceAvailable(1);

      // Only row 1 gets the gap that sets the warning apart; the two ID rows sit together.
      fraudLayout.setVerticalGapBefore(1, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      return fraudPanel;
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

      SoftwareUpdatePossibleFraudEntry that = (SoftwareUpdatePossibleFraudEntry) o;
      // Both IDs must match, in addition to the inherited check above. Objects.equals accepts null
      // values.
      return Objects.equals(computerId, that.computerId) && Objects
         .equals(installationId, that.installationId);
   }

   @Override
   public int hashCode()
   {
      // Hashes the same two IDs as equals, plus the inherited hash, so equal entries hash alike.
      return Objects.hash(super.hashCode(), computerId, installationId);
   }
}
