/*
 * Creates a text template with the given name and attaches it as a child of the text template
 * folder with the given OID. If the OID is not found, the error is wrapped in
 * ServerAccessException.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplate;
import com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplateFolder;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.HTMLEditorServlet;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class HTMLEditorServletImpl extends AbstractIMDBServlet implements HTMLEditorServlet
{
    @Override
    public void createTextTemplate(Name textTemplateName, long parentOid) throws ServerAccessException
    {
        try
        {
            // Cast fails with ClassCastException if the OID names something other than a
            // PersistentTextTemplateFolder.
            PersistentTextTemplateFolder folder = (PersistentTextTemplateFolder) IdentifiableManager.current().getIdentifiable(parentOid);
            // The Name must be a NameData instance, or the cast throws ClassCastException.
            PersistentTextTemplate template = new PersistentTextTemplate((NameData) textTemplateName);
            template.setParent(folder);
        }
        catch (IdentifiableNotFoundException e)
        {
            throw new ServerAccessException(e);
        }
    }
}
