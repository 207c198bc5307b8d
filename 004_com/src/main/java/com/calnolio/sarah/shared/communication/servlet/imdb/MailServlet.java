/*
 * Declares one remote call that sends a test mail to an address in a given UI language, with
 * TestMailType choosing which configuration the test belongs to.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

@Servlet(905)
public interface MailServlet extends PackagedResponseServlet {

    /**
     * Each constant stores an owner ID fixed in its constructor call: MAIL_CONFIG takes it from
     * SarahKeys.ObjectIDs, while TWO_FACTOR_AUTHENTICATION_CONFIG uses the literal 0;
     * getChangeEventOwnerID returns that value unchanged.
     */
    enum TestMailType {
        MAIL_CONFIG(SarahKeys.ObjectIDs.E_MAIL_ACCOUNT_CONFIG_OID),
        TWO_FACTOR_AUTHENTICATION_CONFIG(0);

        private final long changeEventOwnerID;

        private TestMailType(long changeEventOwnerID) {
            this.changeEventOwnerID = changeEventOwnerID;
        }

        public long getChangeEventOwnerID() {
            return changeEventOwnerID;
        }
    }

    @MethodKey(906)
    @Execute
    public void executeSendTestMail(String email, @NotNull UILanguageTag uiLanguageTag, @NotNull TestMailType testMailType) throws ServerAccessException;

}
