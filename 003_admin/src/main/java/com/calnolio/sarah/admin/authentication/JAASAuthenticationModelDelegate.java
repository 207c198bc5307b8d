/*
 * Moves the JAAS login settings between the persisted configuration map and the section model: the
 * login module class name, the program file and the parameter list edited by
 * AuthenticationParameterListEditorModel. validate requires a non-empty module name and a non-null
 * program file.
 */
package com.calnolio.sarah.admin.authentication;

import java.util.ArrayList;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

public class JAASAuthenticationModelDelegate implements AuthenticationConfigModelDelegate {

    /**
     * The {@link AuthenticationConfigDPSectionModel}.
     */
    private final AuthenticationConfigDPSectionModel model;

    /**
     * Constructor.
     *
     * @param model The {@link AuthenticationConfigDPSectionModel}.
     */
    public JAASAuthenticationModelDelegate(AuthenticationConfigDPSectionModel model) {
        this.model = model;
    }

    @Override
    public void loadData(Map<?, ?> persistentData) {
        model.set("loginModule", persistentData.get("loginModule"));
        model.set("customerAuthenticationProgramFile", persistentData.get("customerAuthenticationProgramFile"));
        Object parameterListValue = persistentData.get("parameterList");
        // A missing list is replaced with a new empty ArrayList, so after loading the
        // "parameterList" entry is never null and the list editor can add rows to it.
        model.set("parameterList", parameterListValue == null ? new ArrayList<>() : parameterListValue);
    }

    @Override
    public void commitChanges(Map<String, Object> persistentData) {
        persistentData.put("loginModule", model.get("loginModule"));
        // The three entries are written without empty-to-null handling, unlike the other
        // delegates.
        persistentData.put("parameterList", model.get("parameterList"));
        persistentData.put("customerAuthenticationProgramFile", model.get("customerAuthenticationProgramFile"));
    }

    @Override
    public UIText validate() {
        if (StringUtil.isEmpty((String) model.get("loginModule"))) {
            return UIText.DE("Bitte geben Sie den Klassennamen des LoginModules an!");
        }
        // The program file is checked only for null, whereas the module name also fails when it is
        // an empty string.
        if (model.get("customerAuthenticationProgramFile") == null) {
            return UIText.DE("Bitte hinterlegen Sie eine JAR-Datei!");
        }
        return UIText.NIL;
    }
}
