/*
 * Navigation controller that moves a DefaultExplorerDetailSection's explorer to an object named by
 * its object ID. getNavigationPoint() turns a qualifying IdentifiableView into an
 * ObjectIDNavigationPoint that carries the section key, name and ID. navigateTo() later reads that
 * ID back, looks up the tree path, selects it and reports the outcome to the observer. Subclasses
 * can narrow which views qualify by overriding isNavigationControllerEnabled().
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;

import javax.swing.tree.TreePath;

import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;

/**
 * navigates to an object, specified by an {@link ObjectIDNavigationPoint}.
 * <p>
 * {@link AbstractNavigationController#getNavigationPoint(Object)} returns null if {@link #isNavigationControllerEnabled(IdentifiableView)} returns false
 * <p>
 */
public class ObjectIDNavigationController extends AbstractNavigationController {

	private DefaultExplorerDetailSection section;

	public ObjectIDNavigationController(DefaultExplorerDetailSection section) {
		super(section);
		this.section = section;
	}


	public void navigateTo(InternalNavigationPoint ip, NavigationObserver observer) {
		ObjectIDNavigationPoint internalNavigationPoint = (ObjectIDNavigationPoint) ip;

		// A probe node built only from the ID and name serves as the key for looking up the
		// explorer's tree path.
		TreeDataNode node = new TreeDataNode(internalNavigationPoint.getObjectID(), ip.getName(), null, URIPath.NIL);
		TreePath treePath = this.section.getExplorer().getTreePath(node);

        if (treePath == null) {
            // An object not found in the explorer tree fails as invalid, without changing the
            // selection.
            observer.navigationExceptionOccurred(NavigationException.invalid(Text.valueOf("treePath == null")));
            return;
        }

        section.getExplorer().setCurrentExplorerNode(treePath, 0);
        // Selecting may not end on the target node, so success is reported and listeners are
        // notified only if the current node equals the path's last component; otherwise the
        // navigation counts as aborted.
        if (section.getExplorer().getCurrentExplorerNode().equals(treePath.getLastPathComponent())) {
            observer.navigationSucceeded();
            this.fireNavigationPerformed();
        } else {
            observer.navigationExceptionOccurred(NavigationException.aborted(internalNavigationPoint));
        }
    }

    @Override
    public final InternalNavigationPoint getNavigationPoint(Object sourceSectionObject) {
        // Anything that is not an IdentifiableView, including null, yields null.
        if (!(sourceSectionObject instanceof IdentifiableView)) return null;
        if (!isNavigationControllerEnabled((IdentifiableView) sourceSectionObject)) return null;
        return createInternalNavigationPoint((IdentifiableView) sourceSectionObject);
    }


    @Override
    public InternalNavigationPoint getCurrentNavigationPoint() {
        // An unselected section has no current navigation point.
        if (!section.isSelected()) return null;
        return getNavigationPoint(section.getExplorer().getCurrentExplorerNode());
    }

    /**
     * Returns <code>true</code> if the given object can be navigated to; subclasses can override this to hide certain implementation objects.
     * <p>
     * default implementation: returns false if {@link IdentifiableView#getDelegateClass() == null || view.getObjectID() <= 0}
     * <p>
     */
    protected boolean isNavigationControllerEnabled(IdentifiableView view) {
        if (view.getDelegateClass() == null) return false;
        // An ID of 0 or below counts as no navigable object; for example, a view with ID 0 gets no
        // navigation point.
        if (view.getObjectID() <= 0L) return false;
        return true;
    }


    protected InternalNavigationPoint createInternalNavigationPoint(IdentifiableView object) {
        return new ObjectIDNavigationPoint(this.section.getKey(), object.getNameData(), object.getObjectID());
    }

    protected AppFrameViewConfig getAppFrameViewConfig() {
        return this.section.getExplorerContext().getAppFrameViewConfig();
    }

    protected DefaultExplorerDetailSection getSection() {
        return this.section;
    }

}
