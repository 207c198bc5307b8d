/*
 * Shows four check boxes that grant or revoke the rich, alternative, REST and web client login
 * permissions on a permission store held in a DPSectionModel, and keeps the boxes in step with
 * that store. setModel supplies the model, initComponents wires one shared listener to the boxes
 * and lays them out, and refreshCheckBoxes sets each box's usability and selection from the store
 * and the current security manager. When a box is toggled, the listener adds or removes the
 * matching permission and fires a "permissionStore" property change on the model. setModel must
 * run before refreshCheckBoxes or any click, since both reach the store through the model.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.permission.PermissionStore;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.misc.UserPermissions.LoginPermissions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UserAccessInnerFormPanel extends InnerFormPanel {

    private final LNCheckBox richClientCheckBox = new LNCheckBox(LoginPermissions.LOGIN_RICH_CLIENT_TEXT);
    private final LNCheckBox alternativeClientCheckBox = new LNCheckBox(LoginPermissions.LOGIN_ALTERNATIVE_CLIENT_TEXT);
    private final LNCheckBox restClientCheckBox = new LNCheckBox(LoginPermissions.LOGIN_REST_TEXT);
    private final LNCheckBox webClientCheckBox = new LNCheckBox(LoginPermissions.LOGIN_WEB_SERVICE_CALNOLIO_WEB_CLIENT_TEXT);
    private DPSectionModel model;
    /**
     * When true, refreshCheckBoxes reads the administration role from the model's "userRole" entry
     * and handles a master role specially.
     */
    private final boolean checkMasterRole;

    public UserAccessInnerFormPanel(final boolean checkMasterRole) {
        this.checkMasterRole = checkMasterRole;
    }

    /**
     * Call this only once: each call registers checkBoxListener again on every box, so a second
     * call would make each click add or remove the permission twice and fire the change twice.
     */
    void initComponents() {
        richClientCheckBox.addActionListener(checkBoxListener);
        alternativeClientCheckBox.addActionListener(checkBoxListener);
        restClientCheckBox.addActionListener(checkBoxListener);
        webClientCheckBox.addActionListener(checkBoxListener);

        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, richClientCheckBox, FormAlignment.HORIZONTAL_FILL);
        formLayout.add(0, 1, alternativeClientCheckBox, FormAlignment.HORIZONTAL_FILL);
        formLayout.add(0, 2, restClientCheckBox, FormAlignment.HORIZONTAL_FILL);
        // The web client box is only laid out when the license enables the web client;
        // refreshCheckBoxes still updates its state either way.
        if (SarahAccessBridge.getInstance().getLicense().isWebClientEnabled()) {
            formLayout.add(0, 3, webClientCheckBox, FormAlignment.HORIZONTAL_FILL);
        }
    }

    /**
     * The usable flag is passed on as isGrantable, so an unusable tab leaves all four boxes
     * unusable while their selection still mirrors the store.
     */
    void applyUsable(boolean b) {
        refreshCheckBoxes(b);
    }

    void setModel(DPSectionModel model) {
        this.model = model;
    }

    /**
     * A box is usable only when isGrantable holds, the store marks that permission editable and
     * the current security manager may grant it. For example, with isGrantable and editable both
     * true but canGrantPermission false, the box is disabled yet still shows the stored grant.
     */
    void refreshCheckBoxes(final boolean isGrantable) {
        boolean isMaster = false;
        PermissionStore permissionStore = getPermissionStore();

        // isMaster stays false unless checkMasterRole is set; when it is set, the model's
        // "userRole" entry must hold a RoleStore for the cast.
        if (checkMasterRole) {
            isMaster = ((RoleStore)model.get("userRole")).getUserAdministrationRole().isMaster();
        }

        // For a master user the rich client box is always unusable, whatever the other conditions
        // say.
        richClientCheckBox.setUsable(isGrantable
                && !isMaster
                && permissionStore.isEditable(LoginPermissions.LoginRichClientPermission)
                && SecurityManager.current().canGrantPermission(LoginPermissions.LoginRichClientPermission));
        alternativeClientCheckBox.setUsable(isGrantable
                && permissionStore.isEditable(LoginPermissions.LoginAlternativeClientPermission)
                && SecurityManager.current().canGrantPermission(LoginPermissions.LoginAlternativeClientPermission));
        restClientCheckBox.setUsable(isGrantable
                && permissionStore.isEditable(LoginPermissions.LoginRESTClientPermission)
                && SecurityManager.current().canGrantPermission(LoginPermissions.LoginRESTClientPermission));
        webClientCheckBox.setUsable(isGrantable
                && permissionStore.isEditable(LoginPermissions.LoginWebServiceCalnoLioWebClientPermission)
                && SecurityManager.current().canGrantPermission(LoginPermissions.LoginWebServiceCalnoLioWebClientPermission));

        // A master user's rich client box is also always shown selected, even when the store does
        // not grant the permission; the other three boxes ignore master status.
        richClientCheckBox.setSelected(isMaster || permissionStore.grantsPermission(LoginPermissions.LoginRichClientPermission));
        alternativeClientCheckBox.setSelected(permissionStore.grantsPermission(LoginPermissions.LoginAlternativeClientPermission));
        restClientCheckBox.setSelected(permissionStore.grantsPermission(LoginPermissions.LoginRESTClientPermission));
        webClientCheckBox.setSelected(permissionStore.grantsPermission(LoginPermissions.LoginWebServiceCalnoLioWebClientPermission));
    }

    /**
     * The event source is compared by identity to pick the branch, and the box's new selected
     * state decides between add and remove. Each branch then fires a "permissionStore" change so
     * that listeners on the model see the edit; events from any other source are ignored.
     */
    private final ActionListener checkBoxListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {

            if (ae.getSource() == richClientCheckBox) {
                if (richClientCheckBox.isSelected()) {
                    getPermissionStore().addPermission(LoginPermissions.LoginRichClientPermission);
                } else {
                    getPermissionStore().removePermission(LoginPermissions.LoginRichClientPermission);
                }

                model.firePropertyChange("permissionStore");
            } else if (ae.getSource() == alternativeClientCheckBox) {
                if (alternativeClientCheckBox.isSelected()) {
                    getPermissionStore().addPermission(LoginPermissions.LoginAlternativeClientPermission);
                } else {
                    getPermissionStore().removePermission(LoginPermissions.LoginAlternativeClientPermission);
                }

                model.firePropertyChange("permissionStore");
            } else if (ae.getSource() == restClientCheckBox) {
                if (restClientCheckBox.isSelected()) {
                    getPermissionStore().addPermission(LoginPermissions.LoginRESTClientPermission);
                } else {
                    getPermissionStore().removePermission(LoginPermissions.LoginRESTClientPermission);
                }

                model.firePropertyChange("permissionStore");
            } else if (ae.getSource() == webClientCheckBox) {
                if (webClientCheckBox.isSelected()) {
                    getPermissionStore().addPermission(LoginPermissions.LoginWebServiceCalnoLioWebClientPermission);
                } else {
                    getPermissionStore().removePermission(LoginPermissions.LoginWebServiceCalnoLioWebClientPermission);
                }

                model.firePropertyChange("permissionStore");
            }
        }
    };

    /**
     * The store is looked up on each call instead of being cached, so a store that is replaced
     * under "permissionStore" in the model is used on the next refresh or click.
     */
    private PermissionStore getPermissionStore() {
        return (PermissionStore) model.get("permissionStore");
    }
}
