/*
 * Tests the static predicate factories of PredicateFactory: each takes an operator and a filter
 * text, and the resulting predicate is tested against cells of several types. The tests also cover
 * the parsing helpers behind the date filter and the operator lookup. A null or empty filter text
 * yields the shared ALWAYS_TRUE instance, and an unusable operator or text yields ALWAYS_FALSE.
 * Each test builds its own predicates, so no state is shared.
 */
package org.rentaza.swingbits.table.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * The factories return raw Predicate, so every test call is unchecked.
 */
@SuppressWarnings("unchecked")
class PredicateFactoryTest {

	/** A Date in the default time zone, so that the tests pass in any zone. */
	private static Date date(String text) {
		// Timestamp.valueOf reads the text in the local zone. The result is copied into a plain
		// Date because Timestamp.equals fails for any argument that is not a Timestamp.
		return new Date(Timestamp.valueOf(text).getTime());
	}

	@Test
	void stringFilterIgnoresCase() {
		assertTrue(PredicateFactory.createStringPredicator("=", "anna").test("Anna"));
		// "ann" fails against "Anna", so = compares whole strings rather than prefixes.
		assertFalse(PredicateFactory.createStringPredicator("=", "ann").test("Anna"));
		assertTrue(PredicateFactory.createStringPredicator("contains", "nN").test("ANNA"));
		assertTrue(PredicateFactory.createStringPredicator("<=", "b").test("B"));
		// "banana" sorts after "b" because it is longer with the same start.
		assertFalse(PredicateFactory.createStringPredicator("<=", "b").test("Banana"));
		assertTrue(PredicateFactory.createStringPredicator(">=", "b").test("B"));
		assertFalse(PredicateFactory.createStringPredicator(">=", "B").test("apple"));
	}

	@Test
	void numberFilterReadsNumberAndTextCells() {
		Predicate atLeast = PredicateFactory.createNumberIshPredicator(">=", "7,25");
		assertTrue(atLeast.test(7.25));
		assertFalse(atLeast.test(3.5));
		// The text cell "7,25" is read as a number, with the comma as decimal mark.
		assertTrue(PredicateFactory.createNumberIshPredicator("<=", "7.25").test("7,25"));
		assertFalse(PredicateFactory.createNumberIshPredicator("<=", "7.25").test("8"));
		// "1.0" matches Integer 1, so cells are compared by numeric value.
		assertTrue(PredicateFactory.createNumberIshPredicator("=", "1.0").test(1));
	}

	@Test
	void dateFilterReadsEachCellType() {
		Predicate upTo = PredicateFactory.createDatePredicator("<=", "2024-01-05");
		assertTrue(upTo.test("2024-01-05"));
		assertFalse(upTo.test("20240106"));
		assertTrue(upTo.test(date("2024-01-04 23:59:00")));
		// One minute past midnight on the 5th already fails, so the bound is midnight of that day.
		assertFalse(upTo.test(date("2024-01-05 00:01:00")));
		assertFalse(upTo.test(LocalDate.of(2024, 1, 6)));
		assertTrue(upTo.test(LocalDateTime.of(2024, 1, 5, 0, 0)));
		assertTrue(PredicateFactory.createDatePredicator("=", "20240105").test(LocalDate.of(2024, 1, 5)));
		assertTrue(PredicateFactory.createDatePredicator(">=", "2024-01-05 12:00").test(LocalDateTime.of(2024, 1, 5, 12, 0)));
		assertTrue(PredicateFactory.createDatePredicator("=", "2024-01-05").test(Timestamp.valueOf("2024-01-05 00:00:00")));
		// Here the bound is 10:20:30.5 on the 5th; a cell on the 6th passes and one on the 4th
		// fails.
		Predicate legacyOnly = PredicateFactory.createDatePredicator(">=", "2024-01-05 10:20:30.5");
		assertTrue(legacyOnly.test("2024-01-06"));
		assertFalse(legacyOnly.test(LocalDate.of(2024, 1, 4)));
	}

	@Test
	void toStringFilterTrimsAndIgnoresCase() {
		assertTrue(PredicateFactory.createToStringPredicator("=", " true ").test(Boolean.TRUE));
		assertTrue(PredicateFactory.createToStringPredicator("=", " anna").test(new StringBuilder("ANNA ")));
		assertTrue(PredicateFactory.createToStringPredicator("contains", "2.5").test(12.5));
		// "10" sorts before "b" because the digit '1' has a lower code than 'b'.
		assertTrue(PredicateFactory.createToStringPredicator("<=", "b").test(10));
		assertFalse(PredicateFactory.createToStringPredicator(">=", "b").test(10));
	}

	@Test
	void dateFromStringPicksTheFormatByLength() throws ParseException {
		// Text lengths of 8, 10, 16, 19 and 23 characters select the compact date, dashed date,
		// minutes, seconds and milliseconds formats.
		assertEquals(date("2024-01-05 00:00:00"), PredicateFactory.dateFromString("20240105"));
		assertEquals(date("2024-01-05 00:00:00"), PredicateFactory.dateFromString("2024-01-05"));
		assertEquals(date("2024-01-05 13:45:00"), PredicateFactory.dateFromString("2024-01-05 13:45"));
		assertEquals(date("2024-01-05 13:45:30"), PredicateFactory.dateFromString("2024-01-05 13:45:30"));
		assertEquals(date("2024-01-05 13:45:30.250"), PredicateFactory.dateFromString("2024-01-05 13:45:30.250"));
	}

	@Test
	void localDateTimeFromStringReadsBothPatterns() {
		// The fraction .250 becomes 250,000,000 nanoseconds.
		assertEquals(LocalDateTime.of(2024, 1, 5, 13, 45, 30, 250_000_000), PredicateFactory.localDateTimeFromString("2024-01-05 13:45:30.250"));
		assertEquals(LocalDateTime.of(2024, 1, 5, 13, 45), PredicateFactory.localDateTimeFromString("20240105 13:45"));
		assertEquals(LocalDateTime.of(2024, 1, 5, 0, 0), PredicateFactory.localDateTimeFromString("2024-01-05"));
	}

	@Test
	void inFindsMembersOnly() {
		// The first argument is looked up by exact match among the rest, so "<" does not match
		// "<=".
		assertTrue(PredicateFactory.in("=", "<=", "="));
		assertFalse(PredicateFactory.in("<", "<=", "="));
	}

	@Test
	void emptyOrNullValueMatchesEveryCell() {
		// assertSame checks that null and empty text both return the one shared instance.
		for (String value : new String[] { null, "" }) {
			assertSame(PredicateFactory.ALWAYS_TRUE, PredicateFactory.createStringPredicator("=", value));
			assertSame(PredicateFactory.ALWAYS_TRUE, PredicateFactory.createNumberIshPredicator("=", value));
			assertSame(PredicateFactory.ALWAYS_TRUE, PredicateFactory.createDatePredicator("=", value));
			assertSame(PredicateFactory.ALWAYS_TRUE, PredicateFactory.createToStringPredicator("=", value));
		}
	}

	@Test
	void unknownOperatorMatchesNothing() {
		assertFalse(PredicateFactory.createStringPredicator("<", "a").test("a"));
		assertFalse(PredicateFactory.createToStringPredicator("<", "a").test("a"));
		// The number and date factories return ALWAYS_FALSE itself for an operator they reject,
		// while the string factories return a predicate that fails.
		assertSame(PredicateFactory.ALWAYS_FALSE, PredicateFactory.createNumberIshPredicator("contains", "1"));
		assertSame(PredicateFactory.ALWAYS_FALSE, PredicateFactory.createDatePredicator("contains", "2024-01-05"));
	}

	@Test
	void unreadableValuesAreRejected() {
		assertSame(PredicateFactory.ALWAYS_FALSE, PredicateFactory.createNumberIshPredicator("=", "abc"));
		// A grouping comma next to a decimal point makes the text unreadable.
		assertSame(PredicateFactory.ALWAYS_FALSE, PredicateFactory.createNumberIshPredicator("=", "1,000.5"));
		assertSame(PredicateFactory.ALWAYS_FALSE, PredicateFactory.createDatePredicator("=", "soon"));
		// The helpers throw on unreadable text, whereas the factory turns the same text into
		// ALWAYS_FALSE.
		assertThrows(ParseException.class, () -> PredicateFactory.dateFromString("soon"));
		assertThrows(DateTimeParseException.class, () -> PredicateFactory.localDateTimeFromString("soon"));
	}

	@Test
	void cellsThatCannotMatchFailWithoutThrowing() {
		assertFalse(PredicateFactory.createStringPredicator("=", "a").test(null));
		assertFalse(PredicateFactory.createNumberIshPredicator("=", "1").test(null));
		assertFalse(PredicateFactory.createDatePredicator("=", "2024-01-05").test(null));
		assertFalse(PredicateFactory.createToStringPredicator("=", "a").test(null));
		// The string predicate rejects the Integer 1 even though its text would equal "1".
		assertFalse(PredicateFactory.createStringPredicator("=", "1").test(1));
		assertFalse(PredicateFactory.createNumberIshPredicator("=", "1").test("one"));
		assertFalse(PredicateFactory.createDatePredicator("=", "2024-01-05").test("soon"));
	}
}
