/*
 * Backs the status bar button for choosing the model locale. Its menu holds a bold data model
 * heading, a separator, the global locale and each attribute flagged as a model locale. Each entry
 * is an action that switches the locale and stores the choice on the current user. The model
 * rebuilds the list on each tree event from the attribute data model, and it refreshes the button
 * symbol when the model locale manager reports a change. The constructor stores its initial values
 * without firing events before it registers itself with both sources.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.locale.ModelLocaleListener;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.panelwidgets.AbstractUserActionListButtonPanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

/**
 * Model for model locale status bar button panel
 *
 */
public class ModelLocaleStatusBarButtonPanelModel extends AbstractUserActionListButtonPanelModel implements DataModelListener, ModelLocaleListener {

    private UIContext uiContext;

    public ModelLocaleStatusBarButtonPanelModel(UIContext uiContext) {
        this.uiContext = uiContext;
        // False stores the symbol without a change event while the object is still being built.
        updateSymbol(false);

        // Stored under the key userActionList, which dataModelChanged later replaces through set
        // with change events.
        setWithoutFire("userActionList", getUserActionList());

        // Registers with the attribute data model so that its tree events rebuild the menu.
        DataModelAccess.addDataModelListener(DataModelAccess.get(AttributeDataModelGenerator.class), this);

        ((SarahClientModelLocaleManager)com.calnolio.lisa.locale.ModelLocaleManager.getInstance()).addListener(this);
    }

    @Override
    public void dataModelChanged(DataModelEvent event) {
        // Other event kinds are ignored; a tree event recomputes the whole list rather than
        // patching it.
        if (event instanceof TreeDataModelEvent) {
            set("userActionList", getUserActionList());
        }
    }

    @Override
    public void modelLocaleChanged() {
        // True fires a change so that the button shows the symbol of the newly selected locale.
        updateSymbol(true);
    }

    public UserActionList getUserActionList() {
        UserActionList userActionList = new UserActionList();

        // Builds a heading such as "--- Datenmodell ---" by placing the dashes at both %1
        // positions around the %2 text.
        userActionList.addLabel(UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Datenmodell")).build(), false,
            LookAndFeel.FONT_STANDARD_BOLD);
        userActionList.addSeparator();

        // The global entry always comes first and uses the same key literal that updateSymbol and
        // saveModelLocaleToUser test for.
        userActionList.add(new ModelLocaleUserAction(uiContext, "____ global_key___",
            com.calnolio.lisa.locale.ModelLocaleManager.GLOBAL_NAME, com.calnolio.lisa.locale.ModelLocaleManager.GLOBAL_SYMBOL));

        Iterator<AttributeNode> attrIter = DataModelAccess.get(AttributeDataModelGenerator.class).getAllAttributes();
        while (attrIter.hasNext()) {
            AttributeNode node = attrIter.next();
            // Only attributes flagged as model locale become entries; the key of the chosen entry
            // is what setKey later receives.
            if (node.isModelLocale()) {
                userActionList.add(new ModelLocaleUserAction(uiContext, node.getKey(), node.getNameData(), node.getSymbol()));
            }
        }

        return userActionList;
    }

    private void updateSymbol(boolean fire) {
        String currentKey = ModelLocaleManager.getInstance().getKey();
        Symbol symbol;
        // The global key maps to the fixed global symbol; any other key is looked up among the
        // attributes, so it must name an existing attribute node.
        if (currentKey.equals("____ global_key___")) {
            symbol = com.calnolio.lisa.locale.ModelLocaleManager.GLOBAL_SYMBOL;
        }
        else {
            symbol = DataModelAccess.get(AttributeDataModelGenerator.class).findAttributeNode(currentKey).getSymbol();
        }

        if (fire) {
            set("symbol", symbol);
        }
        else {
            setWithoutFire("symbol", symbol);
        }
    }

    private static class ModelLocaleUserAction extends ClientUserAction {
        private String key;

        /**
         * The name and symbol label the menu entry; the key is the locale key handed to the
         * manager when the entry runs.
         */
        private ModelLocaleUserAction(UIContext uiContext, String key, @NotNull Data name, @NotNull Symbol symbol) {
            super(uiContext, name, symbol);
            this.key = key;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // The locale is switched locally before it is persisted, because saveModelLocaleToUser
            // reads the key back from the manager.
            com.calnolio.lisa.locale.ModelLocaleManager.getInstance().setKey(key);
            saveModelLocaleToUser();
        }

        public void saveModelLocaleToUser() {
            // The bridge instance is obtained inside a privileged block, and its current user is
            // read outside it.
            UserTreeDataNode user = AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance()).getUser();
            UIContext context = UIController.getInstance().getCurrentUIContainer().getUIContext();
            // Looked up from the key just set; for the global key this gives either null or a node
            // with the global key, and both are stored as null below.
            AttributeNode modelLocaleAttributeNode = DataModelAccess.get(AttributeDataModelGenerator.class)
                .findAttributeNode(com.calnolio.lisa.locale.ModelLocaleManager.getInstance().getKey());

            Lock lock;
            try {
                lock = new Lock();
                // The user object is locked before the update, and the same lock is passed to the
                // servlet call.
                lock.lockObject(user.getObjectID());

                // the global model locale is stored as null
                ServerAccessRunnable runnable = () -> {
                    // Example: choosing an attribute whose object ID is 42 stores 42, while
                    // choosing the global entry stores null.
                    ServletAccess.get(UserServlet.class, lock, true).updateModelLocale(user.getObjectID(),
                        (modelLocaleAttributeNode == null) || (modelLocaleAttributeNode.getKey().equals("____ global_key___")) ? null
                            : modelLocaleAttributeNode.getObjectID());
                };
                // Runs the update while a please-wait dialog, titled with the data model language
                // text, is shown.
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(context, UIText.DE("Sprache des Datenmodells"), runnable);
            }
            catch (LockingException | ServerAccessException e) {
            }
        }
    }

}
