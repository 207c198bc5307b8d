/*
 * Compares two lists of JAAS parameter name/value pairs and turns the differences into
 * change-event data. Callers run create, then withNewParameters, then computeChanges, and read the
 * results through the getters. A changed name becomes a parameter that carries its old value, and
 * these are gathered in changeEventParameters. Names present only in the old list become one
 * removed event, and names present only in the new list become one added event.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationDataChangeParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationJAASParameter;
import com.calnolio.sarah.shared.misc.AuthenticationParameterContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Handler to handle JAAS parameter changes.
 */
public class JAASParameterChangeHandler {
    private final List<AuthenticationParameterContainer> originalParameters;
    /**
     * Each computeChanges call appends to this list and does not clear it first.
     */
    private final List<ChangeEventParameter> changeEventParameters = new ArrayList<>();
    private List<AuthenticationParameterContainer> newParameters;


    private SystemChangeEventInfo addedEvent;
    private SystemChangeEventInfo removedEvent;
    static JAASParameterChangeHandler create(@NotNull List<AuthenticationParameterContainer> originalParameters){
        return new JAASParameterChangeHandler(originalParameters);
    }

    private JAASParameterChangeHandler(List<AuthenticationParameterContainer> originalParameters) {
        this.originalParameters = originalParameters;
    }

    /**
     * Must be called before computeChanges, which streams newParameters.
     */
    JAASParameterChangeHandler withNewParameters(@NotNull List<AuthenticationParameterContainer> newParameters){
        this.newParameters = newParameters;
        return this;
    }

    JAASParameterChangeHandler computeChanges(long changeEventId){
        // Both maps are keyed by parameter name, so a name that appears twice in one list makes
        // Collectors.toMap throw IllegalStateException.
        Map<String, String> newParams = newParameters.stream().collect(Collectors.toMap(AuthenticationParameterContainer::getParameter, AuthenticationParameterContainer::getValue));
        Map<String, String> oldParams = originalParameters.stream().collect(Collectors.toMap(AuthenticationParameterContainer::getParameter, AuthenticationParameterContainer::getValue));

        // Example: old {a=1, b=2} and new {a=3, c=4} give changed {a=1}, removed {b=2} and added
        // {c=4}. Equal values produce nothing.
        Map<String, String> changedParams = oldParams.keySet().stream()
                .filter(key -> newParams.containsKey(key) && !oldParams.get(key).equals(newParams.get(key)))
                .collect(Collectors.toMap(key -> key, oldParams::get));

        Map<String, String> removedParams = oldParams.keySet().stream()
                .filter(key -> !newParams.containsKey(key) && !changedParams.containsKey(key))
                .collect(Collectors.toMap(key -> key, oldParams::get));

        Map<String, String> addedParams = newParams.keySet().stream()
                .filter(key -> !oldParams.containsKey(key) && !changedParams.containsKey(key))
                .collect(Collectors.toMap(key -> key, newParams::get));

        // Changed entries keep the old value, so the example above adds a parameter rendered as
        // a="1".
        if(!changedParams.isEmpty()){
            changedParams.entrySet().forEach(entry -> changeEventParameters.add(toParameter(entry)));
        }

        if(!removedParams.isEmpty()){
            List<ChangeEventParameter> parameters = removedParams.entrySet().stream()
                    .map(JAASParameterChangeHandler::toParameter)
                    .collect(Collectors.toList());
            // Each event is built only when its map is non-empty, so the matching getter returns
            // an empty Optional when nothing was removed or added.
            removedEvent = new SystemChangeEventInfo(changeEventId, (short) 22, -8L,
                    1001, Collections.singleton(AuthenticationDataChangeParameter.of(parameters)));
        }

        if(!addedParams.isEmpty()){
            List<ChangeEventParameter> parameters = addedParams.entrySet().stream()
                    .map(JAASParameterChangeHandler::toParameter)
                    .collect(Collectors.toList());
            addedEvent = new SystemChangeEventInfo(changeEventId, (short) 22, -8L,
                    1008, Collections.singleton(AuthenticationDataChangeParameter.of(parameters)));
        }

        return this;
    }

    /**
     * Returns a read-only view, so later computeChanges calls show through it.
     */
    List<ChangeEventParameter> getChangeParameters(){
        return Collections.unmodifiableList(changeEventParameters);
    }

    Optional<SystemChangeEventInfo> getAddedEvent(){
        return Optional.ofNullable(addedEvent);
    }
    Optional<SystemChangeEventInfo> getRemovedEvent(){
        return Optional.ofNullable(removedEvent);
    }

    /**
     * Renders an entry as name="value", so the pair b/2 becomes b="2", with both parts inserted as
     * global UI text.
     */
    static ChangeEventParameter toParameter(Map.Entry<String, String> entry){
        return new AuthenticationJAASParameter(UIText.textGlobal("%1=\"%2\"")
        .param("%1", UIText.GLOBAL(entry.getKey()))
        .param("%2", UIText.GLOBAL(entry.getValue())).build());
    }
}
