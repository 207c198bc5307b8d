/*
 * Sends a test mail to the given address in the given UI language. When the mail type carries a
 * non-zero change event owner ID, it then records a system-configuration change event attributed
 * to the current session user. The mail is sent first, so a failed send throws before any event is
 * created.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.sarah.server.changeevent.SarahChangeEventKeys;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.misc.TestMailSendUtil;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MailServlet;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class MailServletImpl extends AbstractPlainServlet implements MailServlet {

    @Override
    public void executeSendTestMail(String emailAddress, @NotNull UILanguageTag uiLanguageTag, @NotNull TestMailType testMailType) throws ServerAccessException {
        try {
            TestMailSendUtil.sendTestMail(emailAddress, uiLanguageTag);
            // An owner ID of zero means this mail type is not logged as a change event.
            if(testMailType.getChangeEventOwnerID() != 0) {
                SystemChangeEvent.create(new SystemChangeEventInfo(
                    SessionManager.currentSession().getSessionUser().getObjectID(),
                    SarahChangeEventKeys.CategoryID.SYSTEM_CONFIGURATION,
                    testMailType.getChangeEventOwnerID(),
                    SarahChangeEventKeys.ActionID.SEND_TEST_MAIL,
                    Collections.emptyList()
                ));
            }
        } catch (ServerAccessException e) {
            // ServerAccessException is passed on unchanged, so only the IOException clause wraps.
            throw e;
        } catch (IOException e){
            throw new ServerAccessException(e);
        }
    }

}
