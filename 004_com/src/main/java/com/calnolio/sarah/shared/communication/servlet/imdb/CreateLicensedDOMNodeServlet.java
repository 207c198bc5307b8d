package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;

/**
 * Servlet for creating licensed nodes and reading their detail reports
 *
 */
@Servlet(359)
public interface CreateLicensedDOMNodeServlet extends PackagedResponseServlet {

    /**
     * Creates a licensed file node for the passed roots.
     *
     * @param lnFileFor
     * @param rootIDS
     * @throws ServerAccessException
     */
    @Create
    @MethodKey(123)
    String createLicensedFile(long lnFileFor, List<IdentifiableView> rootIDS) throws ServerAccessException;

    /**
     * Get a simpletable report which should be embedded as panel
     *
     * @param lnFileFor
     * @param lineName
     * @throws ServerAccessException
     */

    @Read
    @MethodKey(124)
    SimpleTableReport readDetailReportFor(long lnFileFor, String lineName) throws ServerAccessException;

}
