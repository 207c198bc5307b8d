/*
 * Builds a licensed download for a licensable DOM file node and produces its detail report.
 * createLicensedFile resolves the file node and each chosen license view to model objects, then
 * asks the file node for a download string. readDetailReportFor hands the resolved node to the
 * licensable node manager of the current model root.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.license.LicensableDOMFileNode;
import com.calnolio.sarah.database.model.license.LicenseNode;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.CreateLicensedDOMNodeServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Server side Servlet for licensable DOM file nodes.
 */
public class CreateLicensedDOMNodeServletImpl extends AbstractIMDBServlet implements CreateLicensedDOMNodeServlet {


    @NotNull
    public String createLicensedFile(long objectID, List<IdentifiableView> licenses) throws ServerAccessException {
        // Unknown IDs, for the file node or for any license, throw a runtime exception from the
        // lookup rather than ServerAccessException.
        LicensableDOMFileNode licensableFileNode = (LicensableDOMFileNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectID);
        // The list is sized to the number of views and keeps their order, one LicenseNode per
        // view; an empty input gives an empty list.
        List licensesList = new ArrayList(licenses.size());
        for (IdentifiableView identifiableView : licenses) {
            LicenseNode license = (LicenseNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(identifiableView.getObjectID());
            licensesList.add(license);
        }
        try {
            // Only an IOException from building the download is wrapped into
            // ServerAccessException.
            return licensableFileNode.createLicensedFileDownload(licensesList);
        }
        catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }


    @NotNull
    public SimpleTableReport readDetailReportFor(long licensableDOMFileNodeID, String reportTitle) {
        LicensableDOMFileNode licensableDOMFileNode = (LicensableDOMFileNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(licensableDOMFileNodeID);
        return ModelRoot.current().getLicensableNodeManager().createDetailReportFor(licensableDOMFileNode, reportTitle);
    }
}
