/*
 * Couples a check box with a role drop-down so that the user can pick one role out of a given
 * array. Unchecking selects the "unchecked" role and hides the list. Checking selects the
 * "checked" role and shows the list. Choosing an entry from the list selects that entry. Each user
 * change updates selectedRole first and then notifies the registered listeners. setAvailableRoles
 * must be called before any selection, because containsRole and rolesPlus read the roles array.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.user.shared.datamodel.role.RoleManagerFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class UserRoleChooser<T extends RoleManagerFactory<?, ?>> {

	private LNCheckBox checkBox;
	private ListSelectionField roleField;
	private T[] roles;
	private T checkedRole;
	private T uncheckedRole;
	private T selectedRole;

	private Set<ActionListener> actionListeners = new HashSet<ActionListener>();

	/**
	 * Fires the chooser's own event after the state change, so that listeners read the new role
	 * from getSelectedRole.
	 */
	private final ActionListener checkBoxListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (checkBox.isSelected()) {
				setSelectedRole(checkedRole);
			}
			else {
				setSelectedRole(uncheckedRole);
			}
			fireActionEvent();
		}
	};
	private final ActionListener roleFieldListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setSelectedRole((T) roleField.getSelectedItem());
			fireActionEvent();
		}
	};

	
	public UserRoleChooser(UIText dimensionName) {
		checkBox = new LNCheckBox(dimensionName);
		checkBox.addActionListener(checkBoxListener);
		
		roleField = new ListSelectionField();
		roleField.addActionListener(roleFieldListener);

		// Deferred to the event queue so that it runs after the constructor returns and the field
		// can be measured.
		LNSwingUtilities.invokeLater(() -> checkBox.setMinimumHeightLike(roleField));
	}
	
	
	/**
	 * Resets the widgets to the unchecked state with uncheckedRole preselected in the list. The
	 * selectedRole field itself is left as it was.
	 */
	public void setAvailableRoles(T[] roles, T checkedRole, T uncheckedRole) {
		this.roles = roles;
		this.checkedRole = checkedRole;
		this.uncheckedRole = uncheckedRole;
		
		checkBox.setSelected(false);
		roleField.setVisible(false);

		roleField.setModel(new DefaultLNComboBoxModel(roles));
		roleField.getOriginalModel().setSelectedItem(uncheckedRole);
	}
	
	
	/**
	 * Updates only the widgets and never notifies listeners. uncheckedRole is matched by identity,
	 * while list membership uses equals. Each call replaces the list model.
	 */
	public void setSelectedRole(@NotNull T role) {
		selectedRole = role;
		if (selectedRole == uncheckedRole) {
			checkBox.setSelected(false);
			roleField.setVisible(false);
		}
		else {
			if (containsRole(selectedRole)) {
				checkBox.setSelected(true);
				roleField.setVisible(true);
				roleField.setModel(new DefaultLNComboBoxModel(roles));
				roleField.getOriginalModel().setSelectedItem(selectedRole);
			}
			else {
				checkBox.setSelected(true);
				roleField.setVisible(true);
				// A role outside the array is appended so that the list can still display it. With
				// three roles, the new model holds four entries and the extra role sits at index
				// 3.
				roleField.setModel(new DefaultLNComboBoxModel(rolesPlus((Object) selectedRole)));
				roleField.getOriginalModel().setSelectedItem(selectedRole);
			}
		}
	}


	public LNCheckBox getCheckBox() {
		return checkBox;
	}


	public ListSelectionField getListSelectionField() {
		return roleField;
	}
	
	
	public T getSelectedRole() {
		return selectedRole;
	}


	public void setVisible(boolean visible) {
		checkBox.setVisible(visible);
		// The list is shown only when the chooser is visible and a role other than the unchecked
		// one is selected.
		roleField.setVisible(visible && selectedRole != null && selectedRole != uncheckedRole);
	}

	
	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionListeners.remove(listener);
	}


	///////////////////////////////
	// private impl
	///////////////////////////////
	
	private Object[] rolesPlus(Object role) {
		Object[] array = new Object[roles.length + 1];
		for (int i = 0; i < roles.length; i++) {
			array[i] = roles[i];
		}
		array[roles.length] = role;
		return array;
	}

	
	private boolean containsRole(T role) {
		for (T r : roles) {
			if (r.equals(role)) {
				return true;
			}
		}
		return false;
	}

	
	private void fireActionEvent() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedRole.toString());
		actionListeners.forEach(listener -> listener.actionPerformed(e));
	}

}
