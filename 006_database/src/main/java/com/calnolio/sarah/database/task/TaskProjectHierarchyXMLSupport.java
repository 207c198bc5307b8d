/*
 * Imports the legacy TaskProjects hierarchy from XML; exporting is not supported. Each "Root"
 * element becomes a new node, set as the root of the TaskProjectModel named by its
 * taskProjectModelOID attribute. Each "Node" element becomes a new node appended to its parent
 * node. When importing ends, the pending finalizers of TreesHierarchyXMLSupport are run. The
 * nested SubModelMissingXMLSequence runs the same finalizers on restore, but only when some were
 * registered under the TreesHierarchyXMLSequence name.
 */
package com.calnolio.sarah.database.task;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TreesHierarchyXMLSupport;
import com.calnolio.sarah.database.model.util.HierarchyXMLSupport;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.IOException;

import ln.base_util.Util;
import ln.imdb.DatabaseException;
import ln.xml.LNElement;
import ln.xml.XMLReader;

/**
 * Legacy HierarchyXMLSupport that only imports the hierarchy of the TaskProjects: a "Root" element
 * becomes the root of its TaskProjectModel, "Node" elements are added as children of their parent node.
 */
public class TaskProjectHierarchyXMLSupport
        implements HierarchyXMLSupport
{


    /**
     * Version string returned by getVersionID for this format.
     */
    private static final String versionID = "1.0";

    @Override
    public void startImporting()
    {

    }

    @Override
    public boolean endImporting( XMLSequence.RestoreContext context)
    {
        // Deferred work collected by the tree support during import is carried out only here,
        // after all elements have been created.
        TreesHierarchyXMLSupport.currentFinalizer().executeAllFinalizer();

        return true;
    }

    @Override
    public String getVersionID()
    {
        return versionID;
    }

    @Override public LegacyImporter getLegacyImporter( String versionID, XMLReader reader)
    {
        // No older formats can be imported, so every versionID is rejected.
        throw new IllegalArgumentException( "Unsupported versionID: " + versionID);
    }

    @Override public String getName()
    {
        return "TaskProjects";
    }

    @Override
    public LNElement getXMLElement( Identifiable identifiable, int elementID)
    {
        // Export path; this support only reads.
        throw new UnsupportedOperationException("snh - only import for legacy");
    }

    @Override
    public int getChildCount( Identifiable identifiable)
    {
        throw new UnsupportedOperationException("snh - only import for legacy");
    }

    @Override
    public boolean isLegacyXMLSupport()
    {
        // Marks this support as a legacy one.
        return true;
    }

    @Override
    public Identifiable createChild( Identifiable parent, LNElement childElement)
    {
        if( Util.equals( childElement.getName(), "Root"))
        {
            Node node = PersistenceManager.newNode( childElement);
            // The model is resolved from the element's taskProjectModelOID attribute; a lookup
            // failure surfaces as a runtime exception, and the result must be a TaskProjectModel
            // or the cast fails.
            TaskProjectModel m = (TaskProjectModel) XMLRestoreContext.getIdentifiableThrowRuntimeException( childElement,
                    "taskProjectModelOID");
            m.setRoot( node);
            return node;
        }
        else if( Util.equals( childElement.getName(), "Node"))
        {
            Node node = PersistenceManager.newNode( childElement);
            // A "Node" element's parent must be the Node created for the enclosing element.
            Node parentNode = (Node) parent;
            parentNode.addChild( node);
            return node;
        }
        // Any other element name is rejected.
        throw new IllegalArgumentException("No childElement: " + childElement);
    }

    /**
     * XMLSequence that runs the pending finalizers of the TreesHierarchyXMLSequence on restore,
     * if any exist.
     */
    public static class SubModelMissingXMLSequence
        extends DefaultXMLSequence
    {

        public SubModelMissingXMLSequence()
        {
            super( "TaskProjectHierarchyXMLSupport.SubModelMissingXMLSequence");
        }

        @Override
        protected boolean doExecuteRestore( RestoreContext mandatoryU, RestoreFile restoreFile)
                throws IOException
        {
            try
            {
                // Finalizers run only when some were registered under that name, so a restore
                // without tree data does nothing here.
                if( XMLImportFinalizer.existsFinalizer( "TreesHierarchyXMLSequence"))
                {
                    TreesHierarchyXMLSupport.currentFinalizer().executeAllFinalizer();
                }
            }
            catch( java.io.UncheckedIOException e)
            {
                // An UncheckedIOException raised while finalizing is turned back into its
                // IOException cause, so callers see the declared checked exception.
                throw unwrapIOException( e.getCause());
            }
            return true;
        }

        /**
         * Backup writes nothing and reports success.
         */
        @Override
        protected boolean doExecuteBackup( BackupContext mandatoryU, BackupFile backupFile)
            throws IOException, DatabaseException
        {
            // nothing to do
            return true;
        }

        private static IOException unwrapIOException( IOException e)
        {
            return e;
        }
    }
}
