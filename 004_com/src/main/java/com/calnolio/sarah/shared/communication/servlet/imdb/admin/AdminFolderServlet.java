package com.calnolio.sarah.shared.communication.servlet.imdb.admin;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Folder operations of the admin client. executeUpdateFolder sets the passed int rowFormatID
 * on the folder together with its name, symbol and description. executeWritingSortChildren takes a raw List, so
 * the compiler does not check the element type of childKeys. In executeWritingPasteFolderElements,
 * copy false turns the copy into a move. executeGetPanelData matches the same-named method
 * in AdminMiscServlet but carries a different method key (3687 versus 3681), so the two are
 * distinct calls.
 */
@Servlet(3666)
public interface AdminFolderServlet extends PackagedResponseServlet
{

    /**
     * Updates the folder with the specified key.
     *
     *
     * @param folderKey  - the identification key of the folder
     * @param name       - the new name
     * @param symbol     - the new symbol
     * @param rowFormatID - the row format ID of the folder
     * @param desc       - the description
     *
     * @return <code>true</code> once the folder is updated
     */
    @Execute
    @MethodKey(3667)
    boolean executeUpdateFolder(long folderKey, @NotNull NameData name, @NotNull Symbol symbol, int rowFormatID, MediaDocument desc) throws ServerAccessException;

    /**
     * Write an application to sort the folder content.
     *
     *
     * @param folderKey - the key of the folder to modify
     * @param childKeys - new ordering.
     */
    @Execute
    @MethodKey(3668)
    void executeWritingSortChildren(long folderKey, @NotNull List childKeys) throws ServerAccessException;

    /**
     * Reads the child identifiables of folder. The specified folder data is used to represent the
     * parent folder.
     *
     *
     * @param folderKey - identification key of the parent folder
     * @return list of the reference data of all child identifiables
     */
    @Execute
    @MethodKey(3669)
    List<IdentifiableView> executeReadChildrenList(long folderKey) throws ServerAccessException;

    /**
     * Creates an independent UserFolder within the given parent UserFolder. Always a new key is generated.
     *
     *
     * @param name      - the name data
     * @param parentKey - the key of the parent folder
     */
    @Execute
    @MethodKey(3670)
    void executeCreateUserFolder(@NotNull NameData name, long parentKey) throws ServerAccessException;

    /**
     * Deletes the user folder including all its content.
     *
     *
     * @param folderKey - the identification key of the folder to delete
     */
    @Execute
    @MethodKey(3671)
    void executeDeleteUserFolder(long folderKey) throws ServerAccessException;

    /**
     * Copy-Paste identifiables into a folder. UserFolder users the identification keys. If the identification key is not unique in
     * the database a new value will be generated.
     *
     *
     * @param deepCopyList - the list of identifiables to move/copy
     * @param targetKey    - the identification key of the target folder
     * @param confirmedByUser - <code>true</code> if the user has confirmed the paste
     * @param copy         - <code>true</code> a copy operation (leave source), <code>false</code> a move operation (delete
     *                     source)
     */
    @Execute
    @MethodKey(3672)
    void executeWritingPasteFolderElements(IdentifiableView[] deepCopyList, long targetKey, boolean confirmedByUser, boolean copy) throws ServerAccessException;

    /**
     * Returns the panel properties for a folder component.
     *
     *
     * @param folderKey - identification key of the folder
     * @return property data content of the folder
     */
    @Execute
    @MethodKey(3687)
    Map<String, Object> executeGetPanelData(long folderKey) throws ServerAccessException;

}
