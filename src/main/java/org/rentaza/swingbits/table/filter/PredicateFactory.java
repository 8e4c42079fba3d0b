/*
 * Builds row filters from an operator symbol and a typed value, returned as raw Predicates that
 * test one cell value each. Each create method parses the value once, returns ALWAYS_TRUE when it
 * is empty, and captures the parsed bound in a lambda. The number and date filters return
 * ALWAYS_FALSE when the value cannot be parsed or the operator is not =, <= or >=. Dates are read
 * by both dateFromString and localDateTimeFromString, so Date, LocalDate, LocalDateTime and String
 * cells each get a bound of their own type.
 */
package org.rentaza.swingbits.table.filter;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.function.Predicate;

/**
 * Tool class with some default predicates.
 * 
 */
public class PredicateFactory {

	public static final DateFormat FORMAT_WITH_TIME_MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final DateFormat FORMAT_WITH_TIME_MINUTE_SEC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * The bracketed sections are optional, so a date alone, or a date with minutes, seconds or
	 * milliseconds, all parse.
	 */
	private static final DateTimeFormatter FORMATTER = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd[ HH:mm[:ss[.SSS]]]").toFormatter();
	private static final DateTimeFormatter FORMATTER_SIMPLE = new DateTimeFormatterBuilder().appendPattern("yyyyMMdd[ HH:mm[:ss[.SSS]]]").toFormatter();


	public static final DateFormat FORMAT_YYYYMMDD_SHORT = new SimpleDateFormat("yyyyMMdd");
	public static final DateFormat FORMAT_YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat FORMAT_WITH_TIME_AND_MS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


	/**
	 * Inclusive: a cell equal to the bound also matches.
	 */
	public static final String OPERATOR_LESS_THAN = "<=";

	public static final String OPERATOR_MORE_THAN = ">=";

	public static final String CONTAINS = "contains";

	public static final String EQUALS = "=";

	/**
	 * Returned for an empty filter value, so that every row passes.
	 */
	public final static Predicate ALWAYS_TRUE = t -> true;

	public final static Predicate ALWAYS_FALSE = t -> false;


	/**
	 * Only String cells can match; any other cell type gives false. The comparison is
	 * lexicographic and ignores case, so "10" <= "9" is true because '1' sorts before '9'.
	 */
	public static Predicate createStringPredicator(String operator, String value) {

		if (value == null || value.length() == 0) {
			return ALWAYS_TRUE;
		} else {

			final String PRED_STRING = value.toLowerCase();

			return t -> {
				if (t != null && t instanceof String) {

					String text = (String) t;

					// An operator outside the four cases falls through to false for every cell.
					switch (operator) {
						case EQUALS:
							return text.toLowerCase().equals(PRED_STRING);
						case CONTAINS:
							return text.toLowerCase().contains(PRED_STRING);
						case OPERATOR_LESS_THAN:
							if (text.toLowerCase().compareTo(PRED_STRING) <= 0) {
								return true;
							}
							break;
						case OPERATOR_MORE_THAN:
							if (text.toLowerCase().compareTo(PRED_STRING) >= 0) {
								return true;
							}
							break;
					}
					return false;
				}

				return false;
			};
		}
	}

	/**
	 * The match is exact and case-sensitive.
	 */
	public static boolean in(String test, String... arr) {
		for (int i = 0; i < arr.length; i++) {
			if (test.equals(arr[i])) {
				return true;
			}
		}

		return false;
	}


	public static Predicate createNumberIshPredicator(String operator, String value) {

		if (value == null || value.length() == 0) {
			return ALWAYS_TRUE;
		} else {
			// "3,5" fails the first parse and becomes 3.5 after the comma is replaced.
			final Double PRED_NUMBER = parse(value);


			if (PRED_NUMBER == null || !in(operator, OPERATOR_LESS_THAN, OPERATOR_MORE_THAN, EQUALS)) {
				return ALWAYS_FALSE;
			} else {
				return t -> {
					if (t == null) {
						return false;
					}
					Double num;
					// Any Number is widened to double, so an Integer cell 5 becomes 5.0 and equals
					// the filter "5".
					if (t instanceof Number) {
						num = ((Number) t).doubleValue();
					} else if (t instanceof String) {
						num = parse((String) t);
						if (num == null) {
							return false;
						}
					} else {
						return false;
					}


					switch (operator) {
						case EQUALS:
							// Double.equals compares exact values, so 0.1 + 0.2 does not equal
							// "0.3".
							return num.equals(PRED_NUMBER);
						case OPERATOR_LESS_THAN:
							if (num.compareTo(PRED_NUMBER) <= 0) {
								return true;
							}
							break;
						case OPERATOR_MORE_THAN:
							if (num.compareTo(PRED_NUMBER) >= 0) {
								return true;
							}
							break;
					}
					return false;
				};
			}
		}
	}


	/**
	 * The format is chosen by length: 8 is yyyyMMdd, 10 is yyyy-MM-dd, 16 adds HH:mm, 19 adds
	 * seconds, and any other length is tried with milliseconds.
	 */
	public static Date dateFromString(String date) throws ParseException {
		if (date.length() == 8) {
			return FORMAT_YYYYMMDD_SHORT.parse(date);
		} else if (date.length() == 10) {
			return FORMAT_YYYYMMDD.parse(date);
		} else if (date.length() == 16) {
			return FORMAT_WITH_TIME_MINUTE.parse(date);
		} else if (date.length() == 19) {
			return FORMAT_WITH_TIME_MINUTE_SEC.parse(date);
		} else {
			// A 23-character value fits this pattern exactly.
			return FORMAT_WITH_TIME_AND_MS.parse(date);
		}
	}


	public static Predicate createDatePredicator(String operator, String value) {
		if (value == null || value.length() == 0) {
			return ALWAYS_TRUE;
		} else {

			if (!in(operator, OPERATOR_LESS_THAN, OPERATOR_MORE_THAN, EQUALS)) {
				return ALWAYS_FALSE;
			} else {

				Date tempDate = null;
				LocalDate tempLd = null;
				LocalDateTime tempLdt = null;
				// Both parsers are tried because Date cells are compared with the legacy bound and
				// the other types with the java.time bounds.
				try {
					tempDate = dateFromString(value);
				} catch (Exception e) {
					// ignore
				}

				try {
					tempLdt = localDateTimeFromString(value);
					tempLd = tempLdt.toLocalDate();
					if (tempDate == null) {
						// Only the java.time parser read the value, so the Date bound is built
						// from the LocalDateTime.
						tempDate = Timestamp.valueOf(tempLdt);
					}
				} catch (Exception e) {
					// Only the legacy parser read the value, so the local bounds come from its Date.
					if (tempDate != null) {
						tempLdt = new Timestamp(tempDate.getTime()).toLocalDateTime();
						tempLd = tempLdt.toLocalDate();
					}
				}

				final Date DATEPART = tempDate;
				// A LocalDate cell is compared with the date part only, so any time typed in the
				// filter is ignored for it.
				final LocalDate LOCAL_DATEPART = tempLd;
				final LocalDateTime LOCAL_DATETIMEPART = tempLdt;

				if (DATEPART == null) {
					return ALWAYS_FALSE;
				} else {

					return t -> {
						if (t == null) {
							return false;
						}

						if (!(t instanceof Comparable)) {
							return false;
						}

						Comparable subject = (Comparable) t;

						Comparable bound = null;
						if (t instanceof String) {
							try {
								// String cells are parsed with the java.time patterns, so a
								// date-only cell becomes midnight and is compared with the full
								// LocalDateTime bound; a cell that does not parse matches nothing.
								subject = localDateTimeFromString((String) t);
								bound = LOCAL_DATETIMEPART;
							} catch (Exception ex) {
								return false;
							}

						} else if (t instanceof Date) {
							bound = DATEPART;
						} else if (t instanceof LocalDate) {
							bound = LOCAL_DATEPART;
						} else if (t instanceof LocalDateTime) {
							bound = LOCAL_DATETIMEPART;
						} else {
							return false;
						}

						switch (operator) {
							case EQUALS:
								return subject.compareTo(bound) == 0;
							case OPERATOR_LESS_THAN:
								if (subject.compareTo(bound) <= 0) {
									return true;
								}
								break;
							case OPERATOR_MORE_THAN:
								if (subject.compareTo(bound) >= 0) {
									return true;
								}
								break;
						}


						return false;
					};
				}
			}
		}
	}

	/**
	 * Works on any cell through toString, trimming and lowercasing both sides, so a number 42
	 * matches "contains 4".
	 */
	public static Predicate createToStringPredicator(String operator, String value) {

		if (value == null || value.length() == 0) {
			return ALWAYS_TRUE;
		} else {

			final String PRED_STRING = value.trim().toLowerCase();

			return t -> {
				if (t == null) {
					return false;
				}

				String text = t.toString().toLowerCase().trim();

				switch (operator) {
					case EQUALS:
						return text.equals(PRED_STRING);
					case CONTAINS:
						return text.contains(PRED_STRING);
					case OPERATOR_LESS_THAN:
						if (text.compareTo(PRED_STRING) <= 0) {
							return true;
						}
						break;
					case OPERATOR_MORE_THAN:
						if (text.compareTo(PRED_STRING) >= 0) {
							return true;
						}
						break;
				}
				return false;
			};
		}
	}


	private static Double parse(String num) {

		try {
			return Double.valueOf(num);
		} catch (Exception ex) {
			try {
				// "1,234.5" becomes "1.234.5", which still fails, so null is returned.
				return Double.valueOf(num.replace(",", "."));
			} catch (Exception ex2) {
				return null;
			}
		}
	}

	/**
	 * The dashed pattern is tried first; if the compact one also fails, its DateTimeParseException
	 * reaches the caller.
	 */
	public static LocalDateTime localDateTimeFromString(String dateString) {

		TemporalAccessor tp = null;
		try {
			tp = FORMATTER.parse(dateString);
		} catch (Exception ex) {
			tp = FORMATTER_SIMPLE.parse(dateString);
		}


		// With no time parsed, the result is set to midnight; a value in the yyyyMMdd form alone
		// gives that day at 00:00.
		if (tp.query(TemporalQueries.localTime()) != null) {
			return LocalDateTime.from(tp);
		} else {
			return LocalDateTime.of(LocalDate.from(tp), LocalTime.MIN);
		}

	}

}
