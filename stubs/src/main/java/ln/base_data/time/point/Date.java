// Stand-in for the maker's library ln.base_data: a calendar day (held as the epoch day).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.Months;

public class Date extends AbstractLongData<Date> {

	public static final Date NIL = new Date();
	public static final DataType<Date> TYPE = new BasicDataType<>("Date", NIL, s -> valueOf(LocalDate.parse(s.trim())));

	private Date() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	Date(long value) {
		super(value);
	}

	public static final Date FIRST = new Date(LocalDate.of(1, 1, 1).toEpochDay());
	public static final Date LAST = new Date(LocalDate.of(9999, 12, 31).toEpochDay());

	public static Date today() {
		return valueOf(LocalDate.now());
	}

	public static Date valueOf(LocalDate date) {
		return date == null ? NIL : new Date(date.toEpochDay());
	}

	public static Date valueOf(int year, int month, int day) {
		return valueOf(LocalDate.of(year, month, day));
	}

	/** The day, or NIL when there is no such day. */
	public static Date tryValueOf(int year, int month, int day) {
		try {
			return valueOf(year, month, day);
		} catch (DateTimeException e) {
			return NIL;
		}
	}

	/** The name of a day of the week (1 = Monday .. 7 = Sunday), in each language of the user interface. */
	public static ln.base_data.i18n.UIText getDayAsText(int dayOfWeek) {
		DayOfWeek day = DayOfWeek.of(dayOfWeek);
		ln.base_data.i18n.UIUnicodeBuilder.TextPart<? extends ln.base_data.i18n.UIText> text =
				ln.base_data.i18n.UIText.textDE(day.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.GERMAN));
		for (ln.base_data.locale.LanguageTag language : ln.base_data.locale.UILanguages.getAllLanguages()) {
			text.text(language, day.getDisplayName(java.time.format.TextStyle.FULL, language.getLocale()));
		}
		return text.build();
	}

	/** The name of the day of the week of this day. */
	public ln.base_data.i18n.UIText getDayAsText() {
		return isNIL() ? ln.base_data.i18n.UIText.NIL : getDayAsText(getDayOfWeek());
	}

	public LocalDate toLocalDate() {
		return LocalDate.ofEpochDay(value);
	}

	public int getYear() {
		return toLocalDate().getYear();
	}

	public int getMonth() {
		return toLocalDate().getMonthValue();
	}

	public int getDay() {
		return toLocalDate().getDayOfMonth();
	}

	/** 1 = Monday .. 7 = Sunday. */
	public int getDayOfWeek() {
		return toLocalDate().getDayOfWeek().getValue();
	}

	public Date add(Days days) {
		return isNIL() || days.isNIL() ? this : new Date(value + days.getDays());
	}

	public Date addMonths(Months months) {
		return isNIL() || months.isNIL() ? this : valueOf(toLocalDate().plusMonths(months.getMonths()));
	}

	public Date addMonths(int months) {
		return isNIL() ? this : valueOf(toLocalDate().plusMonths(months));
	}

	public boolean isBefore(Date other) {
		return compareTo(other) < 0;
	}

	/** True if this day lies before the first day of the interval. */
	public boolean isBefore(ln.base_data.time.interval.DateInterval interval) {
		return !interval.isNIL() && compareTo(interval.getStart()) < 0;
	}

	public boolean isAfter(Date other) {
		return compareTo(other) > 0;
	}

	/** The week of the year after ISO 8601. */
	public int getWeekOfYear() {
		return toLocalDate().get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
	}

	/** The day as the number yyyymmdd. */
	public int getDateAsInteger() {
		return getYear() * 10000 + getMonth() * 100 + getDay();
	}

	/** The day of the week counted as java.util.Calendar does: 1 = Sunday .. 7 = Saturday. */
	public int getGregorianDayInWeek() {
		return getDayOfWeek() % 7 + 1;
	}

	/** The days from this day to the other (negative if the other is earlier). */
	public Days timeUntil(Date other) {
		return Days.valueOf(other.value - value);
	}

	public Days timeElapsedSince(Date other) {
		return Days.valueOf(value - other.value);
	}

	public Days absDiff(Date other) {
		return Days.valueOf(Math.abs(value - other.value));
	}

	public Date previous() {
		return isNIL() ? this : new Date(value - 1);
	}

	public Date next() {
		return isNIL() ? this : new Date(value + 1);
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(toLocalDate().format(formatter(dfc)));
	}

	/** How days are written in the context: in its chosen pattern, else in its locale's (German without a context). */
	public static java.time.format.DateTimeFormatter formatter(DataFormatContext dfc) {
		return dfc != null && dfc.getDatePattern() != null ? java.time.format.DateTimeFormatter.ofPattern(dfc.getDatePattern())
				: java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.MEDIUM).withLocale(dfc == null ? java.util.Locale.GERMANY : dfc.getLocale());
	}

	@Override
	public DataType<Date> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : toLocalDate().toString();
	}
}
