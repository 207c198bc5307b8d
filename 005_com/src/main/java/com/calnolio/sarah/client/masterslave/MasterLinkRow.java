package com.calnolio.sarah.client.masterslave;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.sarah.shared.masterslave.MasterLinkContainer;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A helper class to show a {@link MasterLinkContainer} with a label component and a link component.
 */
public final class MasterLinkRow {
  private final LNLabel captionLabel = LNLabel.createCaption();
  private final LNHyperlink hyperlink = new LNHyperlink();
  private final PropertyChangeListener propertyListener;
  private DPSectionModel sectionModel;
  private String propertyName;
  private DetailPanelContext detailContext;

  public MasterLinkRow() {
    // The fields are read at click time, so clicks before the first activate do nothing.
    hyperlink.addActionListener(e -> {
      if (sectionModel != null && detailContext != null) {
        detailContext.navigateTo(
            ((MasterLinkContainer) sectionModel.get(propertyName)).getMasterNavigationPoint());
      }
    });

    propertyListener = e -> {
      // The listener is registered for one property name, but the name is checked again here so it
      // reacts only to the bound property.
      if (Objects.equals(e.getPropertyName(), propertyName)) {
        showContainer((MasterLinkContainer) e.getNewValue());
      }
    };
  }

  /**
   * Sets up the model binding and the propertyChangeListener of this row.
   *
   * @param sectionModel Model on which the {@code property} can be found
   * @param property property name of a {@link MasterLinkContainer}.
   * @param detailPanelContext Context for navigation on click
   */
  public void activate(@NotNull DPSectionModel sectionModel, @NotNull String property,
      @NotNull DetailPanelContext detailPanelContext) {
    // The old listener must be removed while sectionModel and propertyName still hold the previous
    // binding; otherwise it stays registered on the old model. Calling activate twice without
    // deactivate is therefore fine.
    removeListener();

    this.sectionModel = sectionModel;
    this.propertyName = property;
    this.detailContext = detailPanelContext;

    addListener();
    // The listener reports only later changes, so the current value is shown straight away.
    showContainer((MasterLinkContainer) sectionModel.getValue(property));
  }

  /**
   * Clears the model property binding and the propertyChangeListener of this row.
   */
  public void deactivate() {
    // Only the listener is removed; the model, property name and context fields keep their values.
    removeListener();
  }

  /**
   * Returns the {@link LNLabel} component of this row
   */
  @NotNull
  public LNLabel getLabelComponent() {
    return captionLabel;
  }

  /**
   * Returns the {@link LNHyperlink} component of this row.
   */
  @NotNull
  public LNHyperlink getLinkComponent() {
    return hyperlink;
  }

  /**
   * Sets the usable state of the {@link #getLinkComponent()}.
   *
   * @param usable true means the link component should be usable, otherwise not.
   */
  public void setUsable(boolean usable) {
    hyperlink.setUsable(usable);
  }

  private void showContainer(MasterLinkContainer linkContainer) {
    // With no container, both components are hidden rather than left showing stale text.
    if (linkContainer == null) {
      hyperlink.setVisible(false);
      captionLabel.setVisible(false);
    } else {
      hyperlink.setText(linkContainer.getMasterNavigationPoint().getName());
      captionLabel.setText(linkContainer.getMasterLinkLabel());
      hyperlink.setVisible(true);
      captionLabel.setVisible(true);
    }
  }

  private void addListener() {
    if (sectionModel != null) {
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, propertyListener);
    }
  }

  private void removeListener() {
    if (sectionModel != null) {
      sectionModel.getPropertyChangeFacade().removePropertyChangeListener(propertyName, propertyListener);
    }
  }
}
