package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Servlet for reading and updating automatic task markers
 *
 */
@Servlet(361)
public interface AutomaticTaskMarkerServlet extends PackagedResponseServlet {

    /**
     * Reads all automatic markers
     *
     * @return
     */
    @Read
    @MethodKey(167)
    @NotNull
    List<AbstractTaskMarkerContainer> readAutomaticMarkers() throws ServerAccessException;

    /**
     * Updates the automatic marker settings
     */
    @Update
    @MethodKey(168)
    void updateAutomaticMarkers(List<AbstractTaskMarkerContainer> automarkers) throws ServerAccessException;

}
