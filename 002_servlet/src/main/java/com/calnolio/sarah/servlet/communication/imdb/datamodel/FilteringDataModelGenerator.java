/*
 * Describes a tree model generator that builds an unfiltered model, filters it with its
 * DataModelFilter, and wraps the filtered root node in a new model for the same parameter.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

public interface FilteringDataModelGenerator<T extends TreeDataModel> extends ImdbAccessDataModelGenerator<T> {

    NotificationKey[] getNotificationKeys();

    T createOriginalModel();

    DataModelFilter getDataModelFilter();

    TreeDataModel createFilteredModel(DataModelGeneratorParameter dataModelGeneratorParameter, TreeDataNode filteredRoot);

}
