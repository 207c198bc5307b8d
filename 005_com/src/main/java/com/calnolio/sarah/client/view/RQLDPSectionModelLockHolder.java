package com.calnolio.sarah.client.view;

import org.jetbrains.annotations.Nullable;

/**
 * Interface of ViewModels, which hold a TreeDataModel-Lock
 */
public interface RQLDPSectionModelLockHolder {

    /**
     * Method to access the lock-identifier of this ViewModel
     *
     * @return Lock-Identifier
     */
    @Nullable
    public String getLockIdentifier();

}
