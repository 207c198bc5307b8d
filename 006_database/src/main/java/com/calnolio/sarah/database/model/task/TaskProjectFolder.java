package com.calnolio.sarah.database.model.task;

import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;

import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A folder of a task project: it holds tasks and further task folders.
 */
public class TaskProjectFolder extends FolderNode implements DefaultObjectGraphMember {

    private static final String[] DP_SECTION_CLASS_NAMES = {"com.calnolio.sarah.client.task.TaskProjectFolderDPSection"};

    public TaskProjectFolder() {
        super();
    }

    public TaskProjectFolder(@NotNull NameData name) {
        super(name);
    }

    public TaskProjectFolder(LNElement element) {
        super(element);
    }

    /**
     * The root folder of a new task project.
     */
    public static TaskProjectFolder createRootFolder(@NotNull NameData name) {
        return new TaskProjectFolder(name);
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.TASK_PROJECT_FOLDER;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(DP_SECTION_CLASS_NAMES);
    }

    /**
     * Adds the navigation points from the root folder down to this folder.
     */
    public void addNavigationPointPath(@NotNull List<NavigationPoint> path) {
        for (HierarchyElement element : getPathToRoot()) {
            try {
                path.add(((Node) element).createNavigationPoint());
            } catch (NavigationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A copy of this folder without parent. With createChildren the sub folders are copied as well,
     * and the tasks as open tasks whose dates are shifted by shiftType and shiftDistance.
     */
    public TaskProjectFolder createCopy(boolean createChildren, byte shiftType, int shiftDistance) {
        TaskProjectFolder copy = new TaskProjectFolder(getNameData());
        copy.setSymbol(getSymbol());
        copy.setRowFormatID(getRowFormatID());
        if (createChildren) {
            for (int i = 0; i < getChildCount(); i++) {
                Node child = getChild(i);
                if (child instanceof TaskProjectFolder) {
                    copy.addChild(((TaskProjectFolder) child).createCopy(true, shiftType, shiftDistance));
                } else if (child instanceof TaskNode) {
                    copy.addChild(((TaskNode<?>) child).createCopy(true, shiftType, shiftDistance));
                }
            }
        }
        return copy;
    }

    public TaskProjectFolder(LogConstructorElement element) {
        super(element);
    }

    public TaskProjectFolder(InstanceConstructorElement element) {
        super(element);
    }
}
