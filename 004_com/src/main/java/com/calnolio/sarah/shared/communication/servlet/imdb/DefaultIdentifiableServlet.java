package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic rename, delete and attribute updates for identifiables, each addressed by its long ID.
 */
@Servlet(1107)
public interface DefaultIdentifiableServlet extends PackagedResponseServlet {

    /**
     * Overloads the three-argument updateIdentifiableName, which uses key 1643. This form takes
     * the raw NameData type and has no uniqueness flag.
     */
    @Update
    @MethodKey(1108)
    void updateIdentifiableName(long id, NameData name) throws ServerAccessException;

    /**
     * Mark identifiable with the passed id as deleted.
     *
     * @param id
     * @throws ServerAccessException
     */
    @Delete
    @MethodKey(1641)
    void deleteIdentifiable(long id) throws ServerAccessException;

    /**
     * Updates names of passed identifiables
     *
     * @param namesOfIdentifiables
     * @throws ServerAccessException
     */
    @Update
    @MethodKey(1546)
    void updateIdentifiableNames(@NotNull Map<Long, String> namesOfIdentifiables) throws ServerAccessException;

    /**
     * Renames an identifiable; it can be specified whether the uniqueness of the name should be checked.
     *
     * @param id
     * @param name
     * @param checkNonUniqueName
     * @throws ServerAccessException
     */
    @Update
    @MethodKey(1643)
    void updateIdentifiableName(long id, @NotNull NameData name, boolean checkNonUniqueName) throws ServerAccessException;

    /**
     * Updates the attribute with the passed attribute name of the passed entity to the new attribute value.
     *
     * @param identifiableID entity to change attribute on
     * @param newNodeAttributeValue the new value of the node
     * @param attributeName name of the attribute to change
     */
    @Update
    @MethodKey(4806)
    void updateIdentifiableAttribute(long identifiableID, @Nullable Object newNodeAttributeValue, @NotNull String attributeName) throws ServerAccessException;
}
