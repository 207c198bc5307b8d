/*
 * Serves corporate design resources, which are font and image resource nodes. It lists all font
 * resources as views and returns download keys for a resource. It also replaces the uploaded file
 * of a font or image, and creates a new resource of either kind under a folder. Every object is
 * found by ID through the current IdentifiableManager. Lookup failures become
 * ServerAccessException, except in readDownloadKey, where the lookup throws a runtime exception
 * instead.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignFontResource;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignImageResource;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignResource;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.CorporateDesignServlet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class CorporateDesignServletImpl extends AbstractIMDBServlet implements CorporateDesignServlet {
    
    /**
     * Walks the class index of font resources and adds one identifiable view per element in
     * iteration order; an empty index gives an empty list, never null.
     */
    @NotNull
    public List<IdentifiableView> readTrueTypeFonts() {
        final List<IdentifiableView> result = new ArrayList<IdentifiableView>();
        final Iterator iterator = IndexManager.current().getCorporateDesignFontResourceClassIndex().getAllElements();
        while (iterator.hasNext()) {
            final CorporateDesignFontResource resource = (CorporateDesignFontResource) iterator.next();
            result.add(resource.createIdentifiableView());
        }
        return result;
    }

    @NotNull
    public String readDownloadKey(long objectID) {
        // The runtime-throwing lookup lets an unknown ID escape without declaring
        // ServerAccessException; an ID of a non-resource object fails the cast.
        CorporateDesignResource resource = (CorporateDesignResource) IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectID);
        return resource.createDownloadKey();
    }

    public void updateTrueTypeFont(long objectID, @NotNull String fileName) throws ServerAccessException {
        try {
            // The ID must belong to a font resource; any other identifiable type fails the cast
            // with ClassCastException rather than ServerAccessException.
            CorporateDesignFontResource resource = (CorporateDesignFontResource) IdentifiableManager.current().getIdentifiable(objectID);
            resource.uploadFile(fileName);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public void updateImage(long objectID, String fileName) throws ServerAccessException {
        try {
            CorporateDesignImageResource resource = (CorporateDesignImageResource) IdentifiableManager.current().getIdentifiable(objectID);
            resource.uploadFile(fileName);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The parent folder is resolved first, so an unknown folder ID fails before any resource
     * object is constructed.
     */
    public void createCorporateDesignResource(Name resourceName, String fileName, long parentFolderID, @NotNull CorporateDesignResourceType type) throws ServerAccessException {
        try {
            FolderNode parentFolder = (FolderNode) IdentifiableManager.current().getIdentifiable(parentFolderID);
            Node corporateDesignResource = null;
            // The type chooses the resource class; both classes are built from the same name and
            // file name.
            if (type == CorporateDesignResourceType.CORPORATE_DESIGN_IMAGE) {
                corporateDesignResource = new CorporateDesignImageResource(resourceName, fileName);
            }
            else if (type == CorporateDesignResourceType.CORPORATE_DESIGN_FONT) {
                corporateDesignResource = new CorporateDesignFontResource(resourceName, fileName);
            }
            else {
                // Any other type value fails here, before a node is built, so the parent folder is
                // left without a new child.
                throw new ServerAccessException((Data) Text.valueOf("snh: Illegal resource type."));
            }
            // The resource is attached to the folder only after it has been fully constructed.
            parentFolder.addChild(corporateDesignResource);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
