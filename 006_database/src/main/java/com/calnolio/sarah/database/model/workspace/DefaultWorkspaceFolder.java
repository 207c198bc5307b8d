/*
 * Concrete workspace folder that is locale-based attributable, formats top-level folders
 * differently from nested ones, and copies itself through its copy constructor. Every constructor
 * except the two object-graph ones calls handleDomainID after the superclass has set up the
 * folder.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.attribute.AttributableType;

import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

public class DefaultWorkspaceFolder extends AbstractWorkspaceFolder implements DefaultObjectGraphMember {

    public DefaultWorkspaceFolder(NameData nameData) {
        super(nameData);
        handleDomainID();
    }

    public DefaultWorkspaceFolder(Long objectID, NameData nameData) {
        super(objectID, nameData);
        handleDomainID();
    }

    public DefaultWorkspaceFolder(LNElement folderElement) {
        super(folderElement);
        handleDomainID();
    }

    /** copy constructor */
    DefaultWorkspaceFolder(DefaultWorkspaceFolder original) {
        super(original);
        handleDomainID();
    }

    /**
     * DefaultObjectGraphMember
     */
    public DefaultWorkspaceFolder(LogConstructorElement lce) {
        // Unlike the other constructors, the object-graph constructors do not call handleDomainID.
        super(lce);
    }

    /**
     * DefaultObjectGraphMember
     */
    public DefaultWorkspaceFolder(InstanceConstructorElement ice) {
        super(ice);
    }

    @Override
    public AttributableType getAttributableType() {
        return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
    }

    public int getRowFormatID() {
        // A folder with no parent gets the blue folder format, and a nested folder gets the black
        // content format.
        if (getParent() == null) {
            return Resources.FORMAT_FOLDER_1_BLUE;
        } else {
            return Resources.FORMAT_CONTENT_BLACK;
        }
    }

    protected HelpID getFolderElementHelpID() {
        return HelpID.create("DefaultWorkspaceFolder");
    }

    //
    //   C H I L D E N    C R E A T I O N
    //

    @Override
    protected DefaultWorkspaceFolder createFolderCopy() {
        // The copy goes through the copy constructor, so handleDomainID runs for it as well.
        return new DefaultWorkspaceFolder(this);
    }
}
