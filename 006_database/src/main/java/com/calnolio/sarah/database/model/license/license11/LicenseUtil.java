/*
 * Static helpers that convert values from legacy licenses into the current license model: database
 * counts, module sets, update policy, automatic lock time and "unlimited" amounts. A value of 1000
 * is treated as the legacy "unlimited" marker by both convertLegacyUnlimitedAmounts and
 * orDefaultCount. New serial ids are checked against three indices through IndexManager.current(),
 * so generating one needs a current index manager. The private constructor throws, so the class
 * cannot be instantiated.
 */
package com.calnolio.sarah.database.model.license.license11;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.sarah.database.model.IndexManager;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.Set;

import ln.base_data.text.Text;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseUtil {

    public enum CalnoLioVersion {
        CALNOLIO_PRE_8, CALNOLIO_8, CALNOLIO_9_0, CALNOLIO_9_1, CALNOLIO_10
    }

    private LicenseUtil() {
        throw new AssertionError(); // no instantiation allowed
    }

    /**
     * A null or 1000 count falls back to a default, which is Integer.MAX_VALUE for the four listed
     * types and 1 for any other. For example, PARTNER_VERSION with 1000 gives Integer.MAX_VALUE,
     * EDUCATION_VERSION with 5 gives 5, and any other type with null gives 1.
     */
    public static int getLegacyDatabaseCount(LicenseType type, @Nullable Integer nDB) {
        switch (type) {
            case PARTNER_VERSION:
            case EMPLOYEE_VERSION:
            case CONSULTING_VERSION:
            case EDUCATION_VERSION:
                // these used to create "unlimited" amounts of databases
                return orDefaultCount(nDB, Integer.MAX_VALUE);
            default:
                // default assumption is that the license represents a customer license
                return orDefaultCount(nDB, 1);
        }
    }

    public static Set<LicenseModule> getLegacyLicenseModules(@NotNull LicenseType type,
                                                             @NotNull Set<LicenseModule> modules, CalnoLioVersion original) {

        // the EQ module is not carried over
        final EnumSet<LicenseModule> convertedModules = EnumSet.noneOf(LicenseModule.class);
        // Copies into a fresh EnumSet, so the caller's set is never modified.
        convertedModules.addAll(modules);
        convertedModules.remove(LicenseModule.EQ);

        // some licenses include some modules that need to be explicitly listed in the new system
        if (type == LicenseType.PARTNER_VERSION || type == LicenseType.EMPLOYEE_VERSION) {
            // Added after the EQ removal, so partner and employee licenses always gain both
            // modules even if the input lacked them.
            convertedModules.add(LicenseModule.POWER_IMPORT);
            convertedModules.add(LicenseModule.DRILLDOWN);
        }
        return convertedModules;
    }

    /**
     * Only EMPLOYEE_VERSION maps to FeatureComplete; every other type, including PARTNER_VERSION,
     * gets GA.
     */
    public static SwUpdatePolicy getLegacySwUpdatePolicy(@NotNull LicenseType type) {
        // default assumption for legacy licenses is GA, but some licenses were FeatureComplete 
        if (type == LicenseType.EMPLOYEE_VERSION)
            return SwUpdatePolicy.FeatureComplete;
        else
            return SwUpdatePolicy.GA;
    }

    /**
     * Employee and partner licenses ignore lockTime and always get one year from now. For other
     * types, a non-NIL lockTime is returned as is. A NIL lockTime takes the type's month period
     * instead: a NIL period gives NIL, otherwise the months are added to today's date, keeping the
     * time of day. For example, a 3-month period at 14:00 on 15 March gives 15 June at 14:00.
     */
    public static UTC_MS getLegacyAutomaticLockTime(@NotNull LicenseType type, @NotNull UTC_MS lockTime) {
        switch (type) {
            // employee & partner licenses auto-lock 1 year from now
            case EMPLOYEE_VERSION:
            case PARTNER_VERSION:
                return oneYearFromNowUtc();
            // default is to use the values set for the license type if they weren't explicitly defined in the license
            default:
                if (lockTime.isNIL()) {
                    Months months = type.getAutomaticLockTime();
                    if (months.isNIL()) {
                        return UTC_MS.NIL;
                    } else {
                        UTC_MS nowUtc = UTC_MS.now();
                        return UTC_MS.valueOf(nowUtc.getDate().addMonths(months), nowUtc.getTimeOfDayMS());
                    }
                } else
                    return lockTime;
        }
    }

    /**
     * Only exactly 1000 becomes Integer.MAX_VALUE; for example, 999 and 1001 pass through
     * unchanged.
     */
    public static int convertLegacyUnlimitedAmounts(int amount) {
        return amount == 1000 ? Integer.MAX_VALUE : amount;
    }

    /**
     * Produces 16 random decimal digits in four hyphen-separated groups of four (19 characters). A
     * fresh builder is filled on each attempt until the result is unused in all three indices.
     */
    public static Text createNewSerialId() {
        SecureRandom rand = new SecureRandom();
        StringBuilder sb;
        do {
            sb = new StringBuilder();

            for (int i = 0; i < 16; ++i) {
                // Hyphens go before positions 4, 8 and 12, so none is leading or trailing.
                if (i > 0 && i % 4 == 0)
                    sb.append("-");
                sb.append(rand.nextInt(10));
            }

            // must be unique among all license nodes
        } while (isSerialIdInUse(sb.toString()));

        return Text.valueOf(sb.toString());
    }

    private static boolean isSerialIdInUse(String serialId) {
        // The serial-id index is keyed by Text, while the two class indices below are queried with
        // the plain string.
        if (IndexManager.current().getSerialIdToLicenseIndex().getElement(Text.valueOf(serialId)) != null)
            return true;

        if (IndexManager.current().getActivatableLicenseNodeClassIndex().getElements(serialId).hasNext())
            return true;

        return IndexManager.current().getLicenseNodeIndex().getElements(serialId).hasNext();
    }

    private static int orDefaultCount(@Nullable Integer nLicensesOrDB, int dft) {
        // Because dft is an int, the comparison with 1000 unboxes and compares numbers, not
        // references; the null test must come first to avoid a NullPointerException.
        if (nLicensesOrDB == null || nLicensesOrDB == 1000)
            return dft;
        else
            return nLicensesOrDB;
    }

    private static UTC_MS oneYearFromNowUtc() {
        // Uses the UTC clock, so the result does not depend on the default time zone. plusYears
        // moves 29 February to 28 February in a non-leap year.
        LocalDateTime now = LocalDateTime.now(Clock.systemUTC()).plusYears(1);

        // Nanoseconds are truncated to whole milliseconds; for example, 123,999,999 ns becomes 123
        // ms.
        return UTC_MS.valueOf(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(),
                now.getSecond(), now.getNano() / 1_000_000);
    }

}
