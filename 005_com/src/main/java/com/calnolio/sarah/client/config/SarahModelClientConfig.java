/*
 * Client configuration for model-based sessions, stored in "clarkconfig.xml". On top of the base
 * settings it persists the last application type, the login start state, the ask-for-login flag
 * and the user name, plus the model key in development environments only. The model key starts
 * from the execution context and also serves as database() for the token providers.
 * setLastApplicationType, setUserName and setModelKey call changed() only when the value differs.
 * Instances come from createApplicationComponentBuilder and are retrieved through getInstance.
 */
package com.calnolio.sarah.client.config;

import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.program.ProgramEnvironment;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class SarahModelClientConfig extends SarahClientConfig {

    private ModelKey modelKey;
    @NotNull private Name userName = Name.NIL;
    private byte lastApplicationType;
    private LoginStartState startState = LoginStartState.NONE;
    private boolean askForLogin;

    public static SarahModelClientConfig getInstance() {
        return (SarahModelClientConfig) FileApplicationConfig.getApplicationConfigInstance();
    }

    /**
     * Where the login name came from at startup; NONE is also used when the stored file has no
     * loginState attribute.
     */
    public enum LoginStartState {
        NONE,
        SYSTEM,//selected in the start dialog
        INPUT// typed in manually
    }


    /**
     * Private, so only the builder lambda below can create instances.
     */
    private SarahModelClientConfig(ProgramEnvironment environment) {
        super("clarkconfig.xml", environment);

        try {
            modelKey = new ModelKey(environment.executionContext);
        } catch (WrongCharacterException e) {
            Logger.fatal(e);
        }
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder(ProgramEnvironment environment) {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID,
                true,
                () -> new SarahModelClientConfig(environment)
        );
    }

    public byte getLastApplicationType() {
        return lastApplicationType;
    }

    public void setLastApplicationType(byte value) {
        if(lastApplicationType == value) {
            return;
        }

        lastApplicationType = value;
        changed();
    }

    @NotNull
    public Name getUserName() {
        return userName;
    }

    public LoginStartState getStartState() {
        return startState;
    }

    public void setStartState(LoginStartState loginState) {
        this.startState = loginState;
    }

    public boolean askForLoginOnNextStartup() {
        return askForLogin;
    }

    public void setAskForLoginOnNextStartup(boolean askForLogin) {
        this.askForLogin = askForLogin;
    }

    public void setUserName(@NotNull Name userName) {
        if(Util.equals(this.userName, userName)) {
            return;
        }
        this.userName = userName;
        changed();
    }

    public void setModelKey(ModelKey modelKey) {
        if(Util.equals(this.modelKey, modelKey)) {
            return;
        }

        this.modelKey = modelKey;
        changed();
    }

    public ModelKey getModelKey() {
        return modelKey;
    }

    /**
     * Joins the string forms of the model key and the user name, each followed by a space.
     */
    public String getDefaultLogFileAdditionalInfo() {
        return getModelKey() + " " + getUserName() + " ";
    }

    @Override
    protected void saveConfig(LNElement containingElement) {
        super.saveConfig(containingElement);
        containingElement.setAttribute("lastApplicationType", XMLUtil.toString(lastApplicationType));
        // The state is stored by its enum constant name, which loadConfig maps back with valueOf.
        if(startState != null) {
            containingElement.setAttribute("loginState", XMLUtil.toString(startState.toString()));
        }
        containingElement.setAttribute("askForLoginOnNextStartup", XMLUtil.toString(askForLogin));

        // A NIL user name is not written, so loading leaves the default NIL name in place.
        if(!userName.isNIL()) {
            LNElement userElement = new LNElement("User");
            containingElement.addChild(userElement);
            userElement.setAttribute("userName", XMLUtil.toString(userName.stringValue()));
        }

        // The key is persisted only in development environments; elsewhere the key from the
        // constructor or from setModelKey is used.
        if(DevelopmentServiceUtil.isDevelopmentEnvironment() && modelKey != null) {
            containingElement.setAttribute("modelKey",
                    ModelKey.toPersistent(modelKey));
        }
    }

    @Override
    protected void loadConfig(LNElement containingElement) {
        super.loadConfig(containingElement);
        lastApplicationType = XMLUtil.getByte(containingElement, "lastApplicationType");
        String loginStateString = XMLUtil.getString(containingElement, "loginState", null);
        if(loginStateString == null) {
            startState = LoginStartState.NONE;
        } else {
            // valueOf throws IllegalArgumentException for a stored name that is not a
            // LoginStartState constant.
            startState = LoginStartState.valueOf(loginStateString);
        }
        // Defaults to true when the attribute is missing, whereas a new instance starts with
        // false.
        askForLogin = XMLUtil.getBoolean(containingElement, "askForLoginOnNextStartup", true);

        LNElement userElement = containingElement.getChild("User");
        if(userElement != null) {
            String userNameOld = XMLUtil.getString(userElement, "userName");
            Name userName = Name.valueOf(userNameOld);
            this.userName = userName;
        }
        if(DevelopmentServiceUtil.isDevelopmentEnvironment()) {
            // An empty result keeps the key set by the constructor.
            ModelKey[] loaded = ModelKey.fromPersistent(XMLUtil.getString(containingElement, "modelKey", null));
            if(loaded.length > 0) {
                modelKey = loaded[0];
            }
        }
    }

    @Override
    protected String database() {
        return modelKey.toString();
    }
}
