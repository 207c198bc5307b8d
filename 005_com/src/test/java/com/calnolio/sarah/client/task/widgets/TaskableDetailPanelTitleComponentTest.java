/*
 * Creates a tree node with a task configuration and serves it through a proxy detail panel
 * context. The test then refreshes the title component twice and reads the link's private listener
 * list through reflection to count its listeners.
 */
package com.calnolio.sarah.client.task.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.identifiable.shared.datamodel.TaskableComponentConfiguration;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.widgets.LNHyperlink;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * The title component of a detail panel: the link with the number of tasks opens one popup per click, however often
 * the panel is refreshed.
 */
class TaskableDetailPanelTitleComponentTest {

    @Test
    void refreshingTwiceKeepsOneListenerOnTheTaskLink() throws Exception {
        TreeDataNode node = new TreeDataNode(7, Name.valueOf("Bericht"), "com.calnolio.sarah.database.model.tree.FolderNode",
                TaskableComponentConfiguration.create(2), null);
        // The dynamic proxy answers only getCurrentExplorerNode, with the node; every other call
        // on the context returns null.
        DetailPanelContext context = (DetailPanelContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DetailPanelContext.class }, (proxy, method, args) -> "getCurrentExplorerNode".equals(method.getName()) ? node : null);
        TaskableDetailPanelTitleComponent component = new TaskableDetailPanelTitleComponent(context, () -> null);
        component.refresh();
        component.refresh();

        // The link is taken to be the component's first child.
        LNHyperlink link = (LNHyperlink) component.getComponent(0);
        Field listeners = LNHyperlink.class.getDeclaredField("actionListeners");
        listeners.setAccessible(true);
        // One listener after two refreshes shows that refresh does not add it again; two would
        // make each click open two popups.
        assertEquals(1, ((List<?>) listeners.get(link)).size());
    }
}
