package com.calnolio.sarah.shared.workspace;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;
import com.calnolio.lisa.applicationframe.section.SectionClass;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * TreeNode representation of a workspace element.
 */
public class WorkspaceElementTreeDataNode<T> extends TreeDataNode<T> {

  /**
   * The selected section class or null.
   */
  private SectionClass sectionClass;

  /**
   * The mnemonic.
   */
  private String mnemonic;

  /**
   * A mnemonic that should be appended to the default name of this workspace element in the tree view.
   */
  private String nameSuffix;

  /**
   * The type of this workspace element.
   */
  private byte type;

  /**
   * Whether the description is editable
   */
  private boolean descriptionEditable;

  /**
   * Constructor
   *
   * @param id The object ID
   * @param name The name data
   * @param descriptionEditable True if the description is editable, false otherwise
   * @param delegateClass The delegate class
   * @param uriPath The uri path
   */
  public WorkspaceElementTreeDataNode(final long id, @NotNull final NameData name,
                                      final boolean descriptionEditable, final String delegateClass, final URIPath uriPath) {
    // Passes an empty mnemonic rather than null, and type 0.
    this(id, name, descriptionEditable, delegateClass, "", uriPath);
  }

  /**
   * Constructor
   *
   * @param id The object ID
   * @param name The name data
   * @param descriptionEditable True if the description is editable, false otherwise
   * @param delegateClass The delegate class
   * @param mnemonic The mnemonic
   * @param uriPath The uri path
   */
  public WorkspaceElementTreeDataNode(final long id, @NotNull final NameData name, final boolean descriptionEditable,
                                      final String delegateClass, final String mnemonic, final URIPath uriPath) {
    this(id, name, descriptionEditable, delegateClass, mnemonic, (byte) 0, uriPath);
  }

  /**
   * Constructor
   *
   * @param id The object ID
   * @param name The name data
   * @param descriptionEditable True if the description is editable, false otherwise
   * @param delegateClass The delegate class
   * @param mnemonic The mnemonic
   * @param type The type of this workspace element
   * @param uriPath The uri path
   */
  public WorkspaceElementTreeDataNode(final long id, @NotNull final NameData name, final boolean descriptionEditable,
      final String delegateClass, final String mnemonic, final byte type, final URIPath uriPath) {
    super(id, name, delegateClass, uriPath);
    this.mnemonic = mnemonic;
    this.type = type;
    this.descriptionEditable = descriptionEditable;
  }

  /**
   * Returns the mnemonic
   *
   * @return The mnemonic
   */
  public String getMnemonic() {
    return mnemonic;
  }

  /**
   * Returns the type
   *
   * @return The type
   */
  public byte getType() {
    return type;
  }

  /**
   * Returns the descriptionEditable
   *
   * @return The descriptionEditable
   */
  public boolean isDescriptionEditable() {
    return descriptionEditable;
  }

  /**
   * Returns true if this element is neither a task project nor a tasks of users element, otherwise false
   *
   * @return True if this element is neither a task project nor a tasks of users element, otherwise false
   */
  public boolean isDefaultType() {
    // The check compares class-name strings, so renaming or moving either task model class makes
    // every node count as default type. This is always the negation of isTaskType.
    return !Util.equals("com.calnolio.sarah.database.model.task.TaskProjectModel", getDelegateClass())
        && !Util.equals("com.calnolio.sarah.database.model.task.TasksOfUsersModel", getDelegateClass());
  }

  /**
   * Returns true if this is a task type
   *
   * @return True if this is a task type, otherwise false
   */
  public boolean isTaskType() {
    return Util.equals("com.calnolio.sarah.database.model.task.TaskProjectModel", getDelegateClass())
        || Util.equals("com.calnolio.sarah.database.model.task.TasksOfUsersModel", getDelegateClass());
  }

  /**
   * Returns the sectionClass
   *
   * @return The sectionClass
   */
  public SectionClass getSectionClass() {
    return sectionClass;
  }

  /**
   * Sets the sectionClass
   *
   * @param sectionClass The sectionClass to set
   */
  public void setSectionClass(final SectionClass sectionClass) {
    this.sectionClass = sectionClass;

    if (sectionClass != null) {
      // A null section class clears the field but leaves the current symbol as it is.
      this.setSymbol(sectionClass.getSymbol());
    }
  }

  /**
   * Sets the name suffix.
   *
   * @param nameSuffix  A mnemonic that should be appended to the default name of this workspace element in the tree view.
   */
  public void setNameSuffix(final String nameSuffix) {
    this.nameSuffix = nameSuffix;
  }

  @Override
  @NotNull
  public NameData toData() {
    // The data therefore includes the name suffix.
    return getNameData();
  }

  /**
   * Get name data with appropriate appended {@link #nameSuffix}.
   *
   * @return The name data.
   */
  @Override
  @NotNull
  public NameData getNameData() {
    final NameData name = super.getNameData();
    // Only a null suffix skips the pattern; an empty suffix still goes through it. For example,
    // the name Sales with suffix Q1 becomes "Sales Q1".
    if (nameSuffix == null) {
      return name;
    } else {
      return (NameData) UIName.nameGlobal("%1 %2").param("%1", name).param("%2", (Data) Name.safeValueOf(nameSuffix))
          .build();
    }
  }

  @Override
  public void updateBy(final Updatable updatable) {
    super.updateBy(updatable);
    // Fields are copied only from another node of this class. nameSuffix is not copied. The
    // section class is assigned directly, bypassing setSectionClass, so its symbol is not applied
    // here.
    if (updatable instanceof WorkspaceElementTreeDataNode) {
      WorkspaceElementTreeDataNode updatableNode = (WorkspaceElementTreeDataNode)updatable;
      this.sectionClass = updatableNode.getSectionClass();
      this.mnemonic = updatableNode.getMnemonic();
      this.descriptionEditable = updatableNode.isDescriptionEditable();
      this.type = updatableNode.getType();
    }
  }

  @Override
  public TreeDataNode stripToTreeDataNode() {
    // getNameData() already has the suffix appended and the copy's nameSuffix stays null, so the
    // suffix is not appended twice.
    WorkspaceElementTreeDataNode subNode = new WorkspaceElementTreeDataNode(getObjectID(), getNameData(),
                                                                            isDescriptionEditable(), getDelegateClass(), mnemonic, type, getUriPath());
    subNode.setSectionClass(getSectionClass());
    subNode.setRowFormatID(getRowFormatID());
    // This must come after setSectionClass, which overwrites the symbol with the section class's
    // symbol; this call restores this node's own symbol.
    subNode.setSymbol(getSymbol());

    if (isShowChangeEventProtocolEnabled()) {
      subNode.setShowChangeEventProtocolEnabled();
    }

    return subNode;
  }
}
