/*
 * Persistent registry of the report type IDs available in the database, kept as an ordered list in
 * one transactional field after the three inherited from DefaultIdentifiable. The constructor that
 * takes an object ID seeds the list with the standard reports for the current license. addReport
 * appends one ID and records a change event, refusing duplicates. exportXML writes each registered
 * ID as a Report element; importXML reads them back, drops IDs that are skipped, already present
 * or invalid for the license, and hands the rest to addReport.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.sarah.database.model.changeevent.util.parameter.RegisteredComponentsParameter;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ReportManager extends DefaultIdentifiable
    implements DefaultObjectGraphMember
{

    /**
     * This is written into every export, and an import must match it exactly.
     */
    private static String xmlVersionID = "1.0";

    private PersistentList<Integer> registeredReportIDs;

    private static int reportIDsFieldIndex = 0;
    private static int reportIDsSwapIndex = 1;

    /** Constructor */
    public ReportManager(final long objectID) {
        super(objectID, (NameData) Name.valueOf("ReportManager"));
        final Transaction ln_trx = Transaction.current();
        // The empty list must exist before the loop below, because addReport reads it and appends
        // to it.
        this.writeReportIDs(new PersistentArrayList<Integer>(), reportIDsFieldIndex, ln_trx);
        final ReportMetaInfo[] infos = ReportMetaInfo
            .getStandardReportMetaInfos(LicenseController.getInstance().getLicense());
        // Each standard ID goes through addReport, so each one also records a change event.
        for (final ReportMetaInfo info : infos) {
            this.addReport(info.getID());
        }
    }

    public List<Integer> getReportIDList() {
        final Transaction ln_trx = Transaction.current();
        // Returns a plain copy, so callers can change it without touching the persistent list.
        return new ArrayList<>((PersistentList<Integer>) getReportIDs(reportIDsFieldIndex, ln_trx));
    }

    public boolean isValidID(final int reportID) {
        final Transaction ln_trx = Transaction.current();
        // ChangeEventReport is invalid while SummaChangeEventReport is registered, whatever the
        // license.
        if (ReportMetaInfo.ChangeEventReport.getID() == reportID && ((PersistentList) getReportIDs(reportIDsFieldIndex, ln_trx))
            .contains(Integer.valueOf(ReportMetaInfo.SummaChangeEventReport.getID()))) {
            return false;
        }
        final ReportMetaInfo info = ReportMetaInfo.get(reportID);
        // Otherwise the ID must be known to ReportMetaInfo and its required module must be
        // licensed; an unknown ID gives false.
        return info != null && LicenseController.getInstance().getLicense().getLicenseModules()
            .contains(info.getNecessaryModule());
    }

    public void addReport(final int reportID) {
        final Transaction ln_trx = Transaction.current();
        final ReportMetaInfo info = ReportMetaInfo.get(reportID);
        // A duplicate is refused with a user-facing error rather than ignored.
        if (((PersistentList) this.getReportIDs(reportIDsFieldIndex, ln_trx)).contains(reportID)) {
            throw new IllegalUserActionException(UIText.textDE("Der Bericht '%1' ist bereits registriert!")
                .param("%1", info.getName()).build());
        }
        ((PersistentList) this.getReportIDs(reportIDsFieldIndex, ln_trx)).add(reportID);
        // Each successful registration is logged as a change event by the current user, carrying
        // the report's text form.
        ChangeEventService.get().create(UserModel.currentUser(), 1013,
            new ChangeEventParameter[] {new RegisteredComponentsParameter(info.toString())});
    }

    public void exportXML(final XMLFileWriter writer) {
        final Transaction ln_trx = Transaction.current();
        writer.setVersionID(xmlVersionID);
        // IDs are written in registration order, one Report element each, with the ID as the
        // reportID attribute.
        for (final int reportID : (PersistentList<Integer>) this.getReportIDs(reportIDsFieldIndex, ln_trx)) {
            final LNElement el = new LNElement("Report");
            writer.getRootElement().addChild(el);
            el.setAttribute("reportID", XMLUtil.toString(reportID));
        }
    }

    public void importXML(final XMLFileReader reader) {
        final Transaction ln_trx = Transaction.current();
        // Any version other than the one this class writes is rejected before anything is
        // imported.
        if (!reader.getVersionID().equals(xmlVersionID)) {
            throw new IllegalArgumentException("unsupported versionID = " + reader.getVersionID());
        }
        final List<LNElement> children = (List<LNElement>) (List) reader.getRootElement().getChildren("Report");
        for (final LNElement el : children) {
            final int reportID = XMLUtil.getInteger(el, "reportID");
            // ID 104, the Placeholder ID and IDs that ReportMetaInfo marks as old are skipped even
            // when otherwise valid.
            if (reportID == 104) {
                continue;
            }
            if (reportID == ReportMetaInfo.Placeholder.getID()) {
                continue;
            }
            if (ReportMetaInfo.isOldReport(reportID)) {
                continue;
            }
            // Validity is checked against the list as it stands partway through the import. With
            // both reports licensed, if SummaChangeEventReport appears earlier in the file, a
            // later ChangeEventReport is skipped; in the reverse order, both are added.
            final boolean isvalidID = this.isValidID(reportID);
            // Checking contains first keeps addReport from throwing on IDs already registered or
            // repeated in the file, so a second import of the same file adds nothing.
            if (((PersistentList) getReportIDs(reportIDsFieldIndex, ln_trx)).contains(reportID) || !isvalidID) {
                continue;
            }
            this.addReport(reportID);
        }
    }

    public @NotNull Set<Permission> getWriteAccessPermissions() {
        // No permissions are returned for writing this object.
        return Collections.emptySet();
    }

    protected void fillWithKillRejectingReasons(final @NotNull List<MediaBlock> mediaBlocks) {
    }

    @Override
    public Object _ln_getFieldValue(final int fldIndex) {
        // Indices 0 to 2 belong to the superclass; index 3 maps to case 0 here, the report ID
        // list.
        if (fldIndex < 3) {
            return super._ln_getFieldValue(fldIndex);
        }
        switch (fldIndex - 3) {
            case 0: {
                return this.registeredReportIDs;
            }
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    @Override
    public void _ln_setFieldValue(final int fldIndex,
        final Object fldValue) {
        if (fldIndex < 3) {
            super._ln_setFieldValue(fldIndex, fldValue);
            return;
        }
        switch (fldIndex - 3) {
            case 0: {
                this.registeredReportIDs = (PersistentList<Integer>) fldValue;
                return;
            }
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    @Override
    public int _ln_getFieldCount() {
        // Three inherited fields plus the report ID list.
        return 4;
    }

    @Override
    public String _ln_getFieldName(final int fldIndex) {
        if (fldIndex < 3) {
            return super._ln_getFieldName(fldIndex);
        }
        switch (fldIndex - 3) {
            case 0: {
                // The persisted field name differs from the Java field name registeredReportIDs.
                return "registeredReportsIDList";
            }
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    @Override
    public boolean _ln_isSwappedField(
        final int fldIndex) {
        if (fldIndex < 3) {
            return super._ln_isSwappedField(fldIndex);
        }
        switch (fldIndex - 3) {
            case 0: {
                return false;
            }
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    private Object getReportIDs(final int fldIndex,
        final Transaction ln_trx) {
        // Adds the superclass's three fields, so fldIndex 0 reaches change manager index 3.
        return this._ln_getChangeManager(ln_trx).getFieldValue(this, 3
            + fldIndex, ln_trx);
    }

    private void writeReportIDs(final Object fldValue, final int fldIndex, final Transaction ln_trx) {
        this._ln_getChangeManager(ln_trx).setFieldValue(this, 3
            + fldIndex, fldValue, ln_trx);
    }

    private Object readSwapField(final int fldIndex, final Transaction ln_trx) {
        return ln_trx.readSwapData(this, super._ln_getFieldCount() + fldIndex);
    }

    private void writeSwapField(final Object fldValue, final int fldIndex, final Transaction ln_trx) {
        ln_trx.writeSwapData(this, super._ln_getFieldCount() + fldIndex, (Data) fldValue);
    }

    /**
     * This only delegates to the superclass; unlike the object ID constructor, it neither creates
     * the list nor seeds the standard reports.
     */
    public ReportManager(final LogConstructorElement constructorLog) {
        super(constructorLog);
    }

    public ReportManager(final InstanceConstructorElement constructorLog) {
        super(constructorLog);
    }
    private static IllegalUserActionException unwrapException(final IllegalUserActionException ln_ex) {
        return ln_ex;
    }
}
