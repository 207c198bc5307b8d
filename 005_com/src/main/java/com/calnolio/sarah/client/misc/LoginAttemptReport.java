/*
 * Builds a two-column table report of failed login attempts from a status container, with one
 * column for the time and one for the count. The headline names the last successful login's date
 * and time when one is recorded, and otherwise uses a plain headline. Each failed attempt becomes
 * one row.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.user.shared.datamodel.LoginAttemptContainer;
import com.calnolio.user.shared.datamodel.LoginAttemptStatusContainer;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.DateTime;

final class LoginAttemptReport {

    /**
     * Throws even when called by reflection, so the class is used only through its static builder.
     */
    private LoginAttemptReport() {
        throw new AssertionError();
    }

    static SimpleTableReport buildReport(LoginAttemptStatusContainer container) {

        SimpleTableReport result = new SimpleTableReport();

        result.addColumn((byte) 3, new Data[]{UIName.DE("Zeitpunkt")}, false);
        result.addColumn((byte) 3, new Data[]{UIName.DE("Anzahl")}, false);

        // A NIL last login means no successful login is known, so the headline carries no date or
        // time.
        if (container.getLastLogin().isNIL()) {
            result.setHeadLine(UIText.DE("Es gab folgende fehlgeschlagene Anmeldungsversuche:"));
        } else {

            DateTime lastLogin = container.getLastLogin().toLocalDateTime();

            result.setHeadLine(UIText
                    .textDE("Seit Ihrer letzten erfolgreichen Anmeldung am %1 um %2 gab es folgende fehlgeschlagene Anmeldungsversuche:")
                    .param("%1", lastLogin.getDate())
                    .param("%2", lastLogin.getTimeOfDay())
                    .build());
        }


        List<LoginAttemptContainer> failures = container.getFailedAttempts();

        for (LoginAttemptContainer attempt : failures) {

            SimpleTableReport.Row row = result.addRow();
            // A single attempt shows its full time with a count of 1. An aggregated entry shows
            // only the date with its stored count, for example a date with 5.
            if (!attempt.isAggregated()) {

                row.addValue(attempt.getAttemptTime());
                row.addValue(1);
            } else {

                row.addValue(attempt.getAttemptTime().toLocalDateTime().getDate());
                row.addValue(attempt.getAggregatedAttempts());
            }
        }

        return result;
    }
}
