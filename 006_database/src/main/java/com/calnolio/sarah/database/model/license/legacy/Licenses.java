/*
 * Exposes legacy licenses as a REST resource under the model root at the path segment "EF". Both
 * read and the child lookup call validatePermission first. A user without the internal-modules
 * permission gets an exception. If the running license is not an Adam license, the resource yields
 * nothing. A read streams every legacy and activatable license node that has a serial ID. The
 * child lookup resolves a numeric segment to a node of either kind and wraps it in a License.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.license._message._Licenses;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Iterator;

import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Child;
import calnolio.api.rest.annotations.Read;
import calnolio.plaf.jre.service.res.operation.OperationException;

public class Licenses implements Resource
{

    /**
     * Throws IllegalUserActionException, naming pObject's simple class name, when the current user
     * lacks the internal-modules permission. Otherwise it returns whether the running license
     * isAdam. Callers treat false as "show nothing": read writes no entries and getLicense returns
     * null.
     */
    public static boolean validatePermission(Object pObject)
    {
        if (!SecurityManager.current().hasPermission(SarahPermissions.LicenseCalnoLioInternalModulesPermission))
        {
            throw new IllegalUserActionException(UIText.textDE(
                "Sie haben nicht die Berechtigung das Element '%1' zu sehen!").param(
                "%1",
                Text.valueOf(pObject.getClass().getSimpleName())).build());
        }
        return LicenseController.getInstance().getLicense().isAdam();
    }

    @Override
    public Resource getParentResource()
    {
        return ModelRoot.current();
    }

    @Override
    public URIPathSegment getPathSegment()
    {
        return URIPathSegment.valueOf("EF");
    }

    @Read
    public void read(_Licenses.Read read) throws InvalidDataException
    {
        if (!validatePermission(this))
        {
            return;
        }
        // Legacy license nodes are written first, then activatable ones. Nodes with a null serial
        // ID are skipped. Each kept node is wrapped in a License, set on the reader and written
        // before the next one is set, so each write emits exactly one entry.
        for (Iterator<LicenseNode> iter = ModelRoot.current().getIndexManager().getLicenseNodeIndex().getAllElements(); iter.hasNext();)
        {
            LicenseNode node = iter.next();
            if (node.getSerialID() != null)
            {
                read.setLicense(new License(node));
                read.write();
            }
        }
        for (Iterator<ActivatableLicenseNode> iter = ModelRoot.current().getIndexManager().getActivatableLicenseNodeClassIndex().getAllElements(); iter.hasNext();)
        {
            ActivatableLicenseNode node = iter.next();
            if (node.getSerialID() != null)
            {
                read.setLicense(new License(node));
                read.write();
            }
        }
    }

    @Child
    public License getLicense(URIPathSegment pathSegment) throws OperationException
    {
        if (!validatePermission(this))
        {
            return null;
        }
        try
        {
            // A non-numeric segment throws NumberFormatException, which is caught below and
            // returned as null (no such child). For example, "abc" gives null, while "42" is
            // looked up as identifiable 42.
            long id = Long.parseLong(pathSegment.stringValue());
            try
            {
                // A missing id or an identifiable of another type lands in the empty catch, and
                // the same id is then retried as an activatable node.
                LicenseNode node = (LicenseNode)IdentifiableManager.current().getIdentifiable(id);
                return new License(node);
            }
            catch (IdentifiableNotFoundException | ClassCastException e)
            {
                // not a legacy license node, try an activatable one
            }
            try
            {
                // If this cast also fails or the id is unknown, null is returned, so a child only
                // exists for ids of these two node kinds.
                ActivatableLicenseNode node = (ActivatableLicenseNode)IdentifiableManager.current().getIdentifiable(id);
                return new License(node);
            }
            catch (IdentifiableNotFoundException | ClassCastException e)
            {
                return null;
            }
        }
        catch (NumberFormatException e1)
        {
            return null;
        }
        catch (InvalidDataException e)
        {
            // Unlike the not-found cases, which return null, an InvalidDataException from the
            // lookup or from building the License is reported as a failed lookup of this segment.
            throw OperationException.lookupFailed(pathSegment, this);
        }
    }
}
