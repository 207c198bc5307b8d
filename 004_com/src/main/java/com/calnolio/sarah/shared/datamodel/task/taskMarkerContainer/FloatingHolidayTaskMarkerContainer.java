/*
 * A holiday whose date moves from year to year, chosen by the enum Type. isDayMarked works out one
 * date per year through TimeUtil.calcHoliday and caches it in a map held by the instance, so only
 * the first query for a year does the calculation. Borders are always off and priority is 3. The
 * type name is a German label for each Type, and both typeEquals and equals include the Type.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.Date;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class FloatingHolidayTaskMarkerContainer extends AbstractTaskMarkerContainer<FloatingHolidayTaskMarkerContainer> {
    /**
     * Cache of computed holiday dates, keyed by year. createCopy does not copy it and it is not
     * part of equals or hashCode, so a copy starts empty and recomputes on demand.
     */
    private final Map<Integer,Date> holidayDatesByYear=new HashMap<>();
    private Type type;

    public FloatingHolidayTaskMarkerContainer(String description, byte backgroundType, Type type) {
        super(description,backgroundType,false,false);
        this.type=type;
    }


    public enum Type {
        SKIRT_CARNIVAL,
        ROSE_MONDAY,
        CARNIVAL_TUESDAY,
        ASHTRAY_WEDNESDAY,
        HOLY_THURSDAY,
        GOOD_FRIDAY,
        EASTER_SATURDAY,
        EASTER_SUNDAY,
        EASTER_MONDAY,
        ASCENSION_DAY,
        WHIT_SUNDAY,
        WHIT_MONDAY,
        CORPUS_CHRISTI,
        PENANCE_DAY,
    }

    public Type getType() {
        return type;
    }

    @Override
    public byte getPrio() {
        return 3;
    }

    @NotNull
    @Override
    public UIText getTypeName() {
        // One German label per constant. The default branch throws if a Type is added without a
        // label here.
        switch (type){

            case SKIRT_CARNIVAL:
                return UIText.DE("Weiberfastnacht");
            case ROSE_MONDAY:
                return UIText.DE("Rosenmontag");
            case CARNIVAL_TUESDAY:
                return UIText.DE("Faschingsdienstag");
            case ASHTRAY_WEDNESDAY:
                return UIText.DE("Aschermittwoch");
            case HOLY_THURSDAY:
                return UIText.DE("Gründonnerstag");
            case GOOD_FRIDAY:
                return UIText.DE("Karfreitag");
            case EASTER_SATURDAY:
                return UIText.DE("Ostersamstag");
            case EASTER_SUNDAY:
                return UIText.DE("Ostersonntag");
            case EASTER_MONDAY:
                return UIText.DE("Ostermontag");
            case ASCENSION_DAY:
                return UIText.DE("Christi Himmelfahrt");
            case WHIT_SUNDAY:
                return UIText.DE("Pfingstsonntag");
            case WHIT_MONDAY:
                return UIText.DE("Pfingstmontag");
            case CORPUS_CHRISTI:
                return UIText.DE("Fronleichnam");
            case PENANCE_DAY:
                return UIText.DE("Buß- und Bettag");
            default:
                throw new IllegalArgumentException("snh: unknown Type: " + type);
        }
    }

    @Override
    public boolean isDayMarked(Date day) {
        int year=day.getYear();
        // On the first query for a year, the Type is turned into a day offset and calcHoliday's
        // result for that year and offset is stored. Later queries for the same year skip this
        // block.
        if (!holidayDatesByYear.containsKey(year)){
            int addDays;
            // Each Type maps to one fixed offset: for example, GOOD_FRIDAY passes -2,
            // EASTER_SUNDAY 0 and WHIT_MONDAY 50 to calcHoliday. A new Type also needs a case
            // here, or the default throws.
            switch (type){

                case SKIRT_CARNIVAL:
                    addDays=-52;
                    break;
                case ROSE_MONDAY:
                    addDays=-48;
                    break;
                case CARNIVAL_TUESDAY:
                    addDays=-47;
                    break;
                case ASHTRAY_WEDNESDAY:
                    addDays=-46;
                    break;
                case HOLY_THURSDAY:
                    addDays=-3;
                    break;
                case GOOD_FRIDAY:
                    addDays=-2;
                    break;
                case EASTER_SATURDAY:
                    addDays=-1;
                    break;
                case EASTER_SUNDAY:
                    addDays=0;
                    break;
                case EASTER_MONDAY:
                    addDays=1;
                    break;
                case ASCENSION_DAY:
                    addDays=39;
                    break;
                case WHIT_SUNDAY:
                    addDays=49;
                    break;
                case WHIT_MONDAY:
                    addDays=50;
                    break;
                case CORPUS_CHRISTI:
                    addDays=60;
                    break;
                case PENANCE_DAY:
                    addDays=10000;
                    break;
                default:
                    throw new IllegalArgumentException("snh: unknown type: " + type);
            }
            holidayDatesByYear.put(year, TimeUtil.calcHoliday(year,addDays));
        }
        // Looks the date up again by the queried day's year, which is the key just filled, and
        // compares it with the queried day through Util.equals.
        return Util.equals(day,holidayDatesByYear.get(day.getYear()));
    }

    @Override
    public FloatingHolidayTaskMarkerContainer createCopy() {
        // Built through the getters, so an empty description becomes null in the copy.
        return new FloatingHolidayTaskMarkerContainer(getDescription(),getBackgroundType(), getType());
    }

    /**@noinspection SimplifiableIfStatement*/
    @Override
    public boolean typeEquals(AbstractTaskMarkerContainer other) {
        // The cast is valid only because super.typeEquals has already confirmed the same class.
        // Two floating holidays of different Type are therefore treated as different types.
        if (!super.typeEquals(other))return false;
        FloatingHolidayTaskMarkerContainer that=(FloatingHolidayTaskMarkerContainer)other;
        return that.getType()==getType();
    }

    /**@noinspection SimplifiableIfStatement*/
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FloatingHolidayTaskMarkerContainer)) return false;
        if (!super.equals(o)) return false;

        FloatingHolidayTaskMarkerContainer that = (FloatingHolidayTaskMarkerContainer) o;

        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }
}
