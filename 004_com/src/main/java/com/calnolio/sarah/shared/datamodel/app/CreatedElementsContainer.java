/*
 * Serializable holder for a table report, the time it was last modified and the user who modified
 * it; all three final fields are set by the constructor and only read afterwards.
 */
package com.calnolio.sarah.shared.datamodel.app;

import com.calnolio.lisa.report.SimpleTableReport;

import java.io.Serializable;

public class CreatedElementsContainer implements Serializable {

    private final SimpleTableReport report;
    private final long lastModifiedTime;
    private final String lastUser;

    public CreatedElementsContainer(SimpleTableReport report, long lastModifiedTime, String lastUser) {
        this.report = report;
        this.lastModifiedTime = lastModifiedTime;
        this.lastUser = lastUser;
    }

    public SimpleTableReport getReport() {
        return report;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public String getLastUser() {
        return lastUser;
    }

}
