/*
 * Declares two remote calls on navigation points: storing a NavigationPoint as a named favorite
 * under a parent OID, and turning a stored navigation point OID back into a NavigationPoint.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

@Servlet(811)
public interface NavigationPointServlet extends PackagedResponseServlet {

    @MethodKey(1547)
    @Create
    void createNavigationPointFavorite(@NotNull NameData navigationPointName,
            @NotNull NavigationPoint navigationPoint, long parentOID) throws ServerAccessException;

    /**
     * The result has no nullness annotation, so callers cannot rely on it being non-null.
     */
    @MethodKey(813)
    @ExecuteReading
    NavigationPoint executeReadingConvertToNavigationPoint(long navigationPointOID) throws ServerAccessException;

}
