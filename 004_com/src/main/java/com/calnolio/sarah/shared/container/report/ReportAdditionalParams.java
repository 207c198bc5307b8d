/*
 * Common Serializable type for the extra parameters a report run receives.
 */
package com.calnolio.sarah.shared.container.report;

import java.io.Serializable;

public interface ReportAdditionalParams extends Serializable {

}
