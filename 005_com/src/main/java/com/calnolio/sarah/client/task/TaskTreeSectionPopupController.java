package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.sarah.client.tree.TreeSectionPopupController;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup controller of the task sections: the actions of a tree section, followed by the actions that show or hide
 * the configurable columns of the task view.
 */
public class TaskTreeSectionPopupController extends TreeSectionPopupController
{
    private final ExplorerContext explorerContext;
    private final TaskColumnManager columnManager;

    /**
     * @param treeOid the OID of the project tree, or a negative value for the sections without one.
     */
    public TaskTreeSectionPopupController(@NotNull TaskExplorerViewModel viewModel, @NotNull ExplorerContext context, long treeOid,
        @NotNull TaskColumnManager columnManager)
    {
        super(viewModel, context, treeOid);
        this.explorerContext = context;
        this.columnManager = columnManager;
    }

    @Override
    protected void fillUserActionList(UserActionList list, LNTreeTableContext context, @Nullable TreeSectionSelection selection)
    {
        super.fillUserActionList(list, context, selection);
        list.addSeparator();
        addColumnVisibilityActions(list, explorerContext, columnManager);
    }

    /**
     * Adds one action per configurable column, which hides the column if it is shown and shows it otherwise. Shown
     * columns are marked with a check mark.
     */
    public static void addColumnVisibilityActions(@NotNull UserActionList list, @NotNull ExplorerContext context,
        @NotNull TaskColumnManager columnManager)
    {
        List<Byte> configuredColumnTypes = columnManager.getConfiguredColumnTypes();
        for (byte columnType : columnManager.getConfigurableColumnTypes())
        {
            list.add(new ColumnVisibilityAction(context, columnManager, columnType, configuredColumnTypes.contains(columnType)));
        }
    }

    private static final class ColumnVisibilityAction extends ClientUserAction
    {
        private final TaskColumnManager columnManager;
        private final byte columnType;
        private final boolean visible;

        private ColumnVisibilityAction(ExplorerContext context, TaskColumnManager columnManager, byte columnType, boolean visible)
        {
            super(context, UIText.textGlobal("%1 %2")
                .param("%1", Text.valueOf(visible ? "\u2713" : "\u2003"))
                .param("%2", TaskColumnManager.getColumnName(columnType))
                .build());
            this.columnManager = columnManager;
            this.columnType = columnType;
            this.visible = visible;
        }

        @Override
        protected void doExecute(ActionEvent evt)
        {
            List<Byte> columnTypes = new ArrayList<>(columnManager.getConfiguredColumnTypes());
            if (visible)
            {
                columnTypes.remove(Byte.valueOf(columnType));
            }
            else
            {
                columnTypes.add(columnType);
            }
            columnManager.setConfiguredColumnTypes(columnTypes);
            columnManager.updateVisibleColumnTypes();
        }
    }
}
