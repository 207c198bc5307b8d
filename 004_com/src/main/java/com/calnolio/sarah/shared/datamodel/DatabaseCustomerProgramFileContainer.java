/*
 * Serializable record of a customer program file, made of its name and checksum, plus two mutable
 * flags that allow server or client use cases. Equality and hashing use only the name and the
 * checksum.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DatabaseCustomerProgramFileContainer implements Serializable {

    private final CustomerProgramFileName fileName;
    /**
     * May be null; the constructor does not check it, and equals and hashCode handle null through
     * Objects.
     */
    private final String                  checkSum;
    private boolean useCaseServerAllowed;
    private boolean useCaseClientAllowed;

    public DatabaseCustomerProgramFileContainer(@NotNull final CustomerProgramFileName fileName, final String checkSum, boolean useCaseServerAllowed,
            boolean useCaseClientAllowed) {
        this.fileName = fileName;
        this.checkSum = checkSum;
        this.useCaseServerAllowed = useCaseServerAllowed;
        this.useCaseClientAllowed = useCaseClientAllowed;
    }

    public CustomerProgramFileName getFileName() {
        return fileName;
    }

    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Changes the file name object in place. The field is final, but the object it refers to is
     * not, so every holder of the same object sees the change.
     */
    public void setViewFileName(@NotNull String viewFileName) {
        fileName.setViewFileName(viewFileName);
    }

    public boolean isUseCaseServerAllowed() {
        return useCaseServerAllowed;
    }

    public void setUseCaseServerAllowed(boolean useCaseServerAllowed) {
        this.useCaseServerAllowed = useCaseServerAllowed;
    }

    public boolean isUseCaseClientAllowed() {
        return useCaseClientAllowed;
    }

    public void setUseCaseClientAllowed(boolean useCaseClientAllowed) {
        this.useCaseClientAllowed = useCaseClientAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        DatabaseCustomerProgramFileContainer that = (DatabaseCustomerProgramFileContainer) o;
        return Objects.equals(fileName, that.fileName) &&
               Objects.equals(checkSum, that.checkSum);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal containers get equal hashes.
        return Objects.hash(fileName, checkSum);
    }
}
