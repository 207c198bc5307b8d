/*
 * Serves a ListDataModel and records list changes for later delivery. executeReadingDataModel
 * stores the request parameter, then asks the subclass for the model. The protected insert,
 * remove, change and sort methods each add a step to the list update that the helper holds for
 * that parameter and the given callback. getDataModelUpdates hands out what the helper has
 * gathered. The read therefore has to happen before any change is recorded.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation for Data Model Generators that provide
 * a {@link ListDataModel} and {@link ListDataModelUpdate}s.
 */
public abstract class AbstractListDataModelGenerator extends AbstractIMDBGenerator<ListDataModel> {

        /**
         * Set on each read and used by all later change recordings; it stays null until the first
         * read.
         */
        protected DataModelGeneratorParameter dataModelGeneratorParameter;

        /**
         * Shared by every change method; it is used as the lock so concurrent recordings do not
         * interleave.
         */
        private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();

        protected AbstractListDataModelGenerator() {}

        @Override
        public final DataModelUpdate[] getDataModelUpdates() {
                return updateHelper.getDataModelUpdates();
        }

        @Override
        public ListDataModel executeReadingDataModel(
                        @NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
                        throws ServerAccessException {
                // Stored before building the model so changes recorded afterwards are tied to the
                // parameter of the latest read.
                this.dataModelGeneratorParameter = dataModelGeneratorParameter;
                return getListDataModel();
        }

        protected final void insertItem(int index, IdentifiableView item,
                        EventCallback eventCallback) {
                // Looks up or creates the list update for the stored parameter and this callback,
                // then appends the insert to it while holding the helper lock.
                synchronized (updateHelper) {
                        updateHelper.getOrCreateListDataModelUpdate(
                                        dataModelGeneratorParameter,
                                        eventCallback).insert(index, item);
                }
        }

        protected final void removeItem(int index, EventCallback eventCallback) {
                synchronized (updateHelper) {
                        updateHelper.getOrCreateListDataModelUpdate(
                                        dataModelGeneratorParameter,
                                        eventCallback).remove(index);
                }
        }

        protected final void changeItem(int index, IdentifiableView itemNew,
                        EventCallback eventCallback) {
                synchronized (updateHelper) {
                        updateHelper.getOrCreateListDataModelUpdate(
                                        dataModelGeneratorParameter,
                                        eventCallback).edit(index, itemNew);
                }
        }

        protected final void setSorted(boolean sorted,
                        EventCallback eventCallback) {
                synchronized (updateHelper) {
                        updateHelper.getOrCreateListDataModelUpdate(
                                        dataModelGeneratorParameter,
                                        eventCallback).setSorted(sorted);
                }
        }

        /**
         * Supplies the current list; called on every read after the parameter has been stored.
         */
        protected abstract ListDataModel getListDataModel();
}
