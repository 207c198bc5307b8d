package com.calnolio.sarah.shared.container.report;

import java.io.Serializable;

/**
 * Marker-Interface für die Result-Container.
 *
 */
public interface ReportResultContainer extends Serializable {

}
