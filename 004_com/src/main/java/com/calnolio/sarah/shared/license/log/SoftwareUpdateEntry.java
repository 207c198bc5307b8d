/*
 * Records a software update with its entry time, operating system name, manager version text,
 * release name and revision. createUIComponent builds a new panel on each call, with a heading and
 * four caption and value rows. equals and hashCode cover all four fields plus the inherited
 * comparison, so a difference in any one field makes two entries unequal.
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
import ln.base_data.num.Int32;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class SoftwareUpdateEntry extends AbstractLicenseLogEntry
{
   private final Text osName;

   private final Text managerVersion;

   private final Text releaseName;

   /**
    * Already an Int32, unlike LicenseUpdatedEntry, so it goes straight to LNLabel.createText and
    * Objects.equals without wrapping.
    */
   private final Int32 revision;

   /**
    * The revision comes first, before the entry time, unlike the other entry constructors. The
    * three Text parameters share one type, so swapping osName, version and release compiles
    * without any error and only shows up in the wrong labels.
    */
   public SoftwareUpdateEntry(@NotNull Int32 aRevision, @NotNull UTC_MS anEntryTime, @NotNull Text osName, @NotNull Text aManagerVersion,
                              @NotNull Text aReleaseName)
   {
      super(anEntryTime);
      revision = aRevision;
      this.osName = osName;
      managerVersion = aManagerVersion;
      releaseName = aReleaseName;
   }

   /**
    *
    * {@inheritDoc}
    */
   @NotNull
   @Override
   public Component createUIComponent()
   {
      InnerFormPanel softwareUpdatePanel = new InnerFormPanel();
      FormLayout softwareUpdateLayout = FormLayout.createEmbeddedDefault(softwareUpdatePanel);
      // The heading spans two columns so it sits over the caption and value pairs below.
      softwareUpdateLayout.add(0, 0, 2, 1, LNLabel
         .createCaption(UIText.DE("Es wurde ein Software-Update durchgeführt.")));
      softwareUpdateLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Betriebssytem:")),
         FormAlignment.LABEL_WEST);
      softwareUpdateLayout.add(1, 1, LNLabel.createText(osName));
      softwareUpdateLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Exampleco.Software Manager:")),
         FormAlignment.LABEL_WEST);
      softwareUpdateLayout.add(1, 2, LNLabel.createText(managerVersion));
      // The release and revision rows use indices 4 and 5; no component is placed in row 3.
      softwareUpdateLayout.add(0, 4, LNLabel.createCaption(UIText.DE("Software-Release:")),
         FormAlignment.LABEL_WEST);
      softwareUpdateLayout.add(1, 4, LNLabel.createText(releaseName));
      softwareUpdateLayout.add(0, 5, LNLabel.createCaption(UIText.DE("Revision:")),
         FormAlignment.LABEL_WEST);
      softwareUpdateLayout.add(1, 5, LNLabel.createText(revision));

      // Each row index from 1 through 5 gets the same gap before it. Changing a row index above
      // without matching these calls changes the spacing.
      softwareUpdateLayout.setVerticalGapBefore(1, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      softwareUpdateLayout.setVerticalGapBefore(2, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      softwareUpdateLayout.setVerticalGapBefore(3, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      softwareUpdateLayout.setVerticalGapBefore(4, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      softwareUpdateLayout.setVerticalGapBefore(5, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
      return softwareUpdatePanel;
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

      SoftwareUpdateEntry that = (SoftwareUpdateEntry) o;
      // Every field must match. Objects.equals accepts null in any of them, so the comparison
      // cannot throw.
      return Objects.equals(osName, that.osName) && Objects
         .equals(managerVersion, that.managerVersion) && Objects
                    .equals(releaseName, that.releaseName) && Objects.equals(revision, that.revision);
   }

   @Override
   public int hashCode()
   {
      // Hashes the same four fields that equals compares, plus the inherited hash, to keep the
      // equals and hashCode contract.
      return Objects.hash(super.hashCode(), osName, managerVersion, releaseName, revision);
   }
}
