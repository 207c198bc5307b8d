/*
 * License log entry for an installation activation. It holds a revision number and five text
 * details alongside the event time. createUIComponent lays these out as a headline followed by six
 * caption/value rows. equals and hashCode compare every stored field on top of the base class's
 * equality.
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

/**
 * The installation was activated.
 */
public class InstallationActivatedEntry extends AbstractLicenseLogEntry {

    /**
     * A plain int, converted with Int32.valueOf only when the panel is built.
     */
    private final int revision;
    private final Text computerId;
    private final Text installationId;
    private final Text operatingSystem;
    private final Text softwareManagerVersion;
    private final Text softwareRelease;

    public InstallationActivatedEntry(@NotNull UTC_MS occurredAt,
                                       int revision,
                                       @NotNull Text computerId,
                                       @NotNull Text installationId,
                                       @NotNull Text operatingSystem,
                                       @NotNull Text softwareManagerVersion,
                                       @NotNull Text softwareRelease) {
        super(occurredAt);
        this.revision = revision;
        this.computerId = computerId;
        this.installationId = installationId;
        this.operatingSystem = operatingSystem;
        this.softwareManagerVersion = softwareManagerVersion;
        this.softwareRelease = softwareRelease;
    }

    @Override
    public @NotNull Component createUIComponent() {
        InnerFormPanel panel = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);

        // Row 0 spans both columns. Rows 1 to 6 each put a west-aligned caption in column 0 and
        // its value in column 1, in the same order as the constructor parameters after the time.
        formLayout.add(0, 0, 2, 1, LNLabel.createCaption(UIText.DE("Die Installation wurde aktiviert.")));
        formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Revision:")), FormAlignment.LABEL_WEST);
        // The revision is wrapped as Int32 before it is passed to LNLabel.createText.
        formLayout.add(1, 1, LNLabel.createText(Int32.valueOf(this.revision)));
        formLayout.add(0, 2, LNLabel.createCaption(Text.valueOf("ComputerID:")), FormAlignment.LABEL_WEST);
        formLayout.add(1, 2, LNLabel.createText(this.computerId));
        formLayout.add(0, 3, LNLabel.createCaption(Text.valueOf("InstallationID:")), FormAlignment.LABEL_WEST);
        formLayout.add(1, 3, LNLabel.createText(this.installationId));
        formLayout.add(0, 4, LNLabel.createCaption(UIText.DE("Betriebssytem:")), FormAlignment.LABEL_WEST);
        formLayout.add(1, 4, LNLabel.createText(this.operatingSystem));
        formLayout.add(0, 5, LNLabel.createCaption(UIText.DE("CalnoLio.Software Manager:")), FormAlignment.LABEL_WEST);
        formLayout.add(1, 5, LNLabel.createText(this.softwareManagerVersion));
        formLayout.add(0, 6, LNLabel.createCaption(UIText.DE("Software-Release:")), FormAlignment.LABEL_WEST);
        formLayout.add(1, 6, LNLabel.createText(this.softwareRelease));
        // Clearing the gap before rows 1 to 6 stacks the detail rows tightly under the headline; a
        // new row needs its own call here to match.
        formLayout.setVerticalGapBefore(1, FormGap.NO_GAP);
        formLayout.setVerticalGapBefore(2, FormGap.NO_GAP);
        formLayout.setVerticalGapBefore(3, FormGap.NO_GAP);
        formLayout.setVerticalGapBefore(4, FormGap.NO_GAP);
        formLayout.setVerticalGapBefore(5, FormGap.NO_GAP);
        formLayout.setVerticalGapBefore(6, FormGap.NO_GAP);
        return panel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match keeps this entry from equalling any other entry type or any
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        InstallationActivatedEntry that = (InstallationActivatedEntry) o;
        // revision is compared with ==; the Text fields use Objects.equals, which also treats two
        // nulls as equal.
        return this.revision == that.revision
                && Objects.equals(this.computerId, that.computerId)
                && Objects.equals(this.installationId, that.installationId)
                && Objects.equals(this.operatingSystem, that.operatingSystem)
                && Objects.equals(this.softwareManagerVersion, that.softwareManagerVersion)
                && Objects.equals(this.softwareRelease, that.softwareRelease);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entries produce equal hashes. A field added to
        // one method must be added to the other.
        return Objects.hash(super.hashCode(), this.revision, this.computerId, this.installationId, this.operatingSystem, this.softwareManagerVersion, this.softwareRelease);
    }
}
