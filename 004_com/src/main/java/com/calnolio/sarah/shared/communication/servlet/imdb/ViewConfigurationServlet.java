/*
 * Declares remote operations for reading and storing view configurations, namely an application
 * frame configuration and a per-user one, plus creating a lock for the user welcome media
 * document. Both reads are @Nullable, so callers must handle a missing configuration. Writes go
 * through @ExecuteWriting methods that take raw Maps.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

@Servlet(740)
public interface ViewConfigurationServlet extends PackagedResponseServlet {
    @MethodKey(741)
    @Create
    IdentifiableView createUserWelcomeMediaDocumentLock() throws ServerAccessException;

    @MethodKey(777)
    @Read
    @Nullable
    Map<String, Object> readAppFrameViewConfig() throws ServerAccessException;

    @MethodKey(778)
    @Read
    @Nullable
    Map<String, Object> readUserViewConfig() throws ServerAccessException;

    /**
     * Stores both kinds together in one call, while executeWritingStoreUserViewConfig stores only
     * the user configuration.
     */
    @MethodKey(779)
    @ExecuteWriting
    void executeWritingStoreViewConfigs(Map viewConfigs, Map userViewConfigs) throws ServerAccessException;

    @MethodKey(780)
    @ExecuteWriting
    void executeWritingStoreUserViewConfig(Map userViewConfig) throws ServerAccessException;
}
