/*
 * Robolectric tests of parsing, storage and time rules. answer wraps DATA in the fields
 * getTestById sends, and JSONParser turns the result into Test or TestDetails. DataBaseManager and
 * TestsManager store and read data back, and SaveManager and Utility are checked under changed
 * default time zones, which each test restores.
 */
package com.garsazo.lovetest.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.online.Profile;
import com.garsazo.lovetest.test.TestDetails;
import com.garsazo.lovetest.test.TestsManager;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The test JSON as the server sends it (getTestById, getDetailedTestsList), the local tests
 * table and files, the saved profile and the free time of day.
 */
public class DataTest extends AppTest {

	/** A test's own "data", which the server sends as JSON text inside the answer. */
	private static final String DATA = """
			{"infos": {"name": "Are you a romantic?", "intro": "Find out how romantic you are."},
			 "questions": [
			   {"text": "A rainy evening?", "answer1": "Stay in", "answer2": "Dance outside", "answer3": "Call a friend"},
			   {"text": "A gift?", "answer1": "Something useful", "answer2": "Flowers", "answer3": "A trip"}],
			 "results": [{"result": "Down to earth", "advice": "Dream a little."},
			             {"result": "True romantic", "advice": "Keep your heart open."}],
			 "scoring": {"questions": [{"answer1p": 1, "answer2p": 3, "answer3p": 2},
			                           {"answer1p": 0, "answer2p": 2, "answer3p": 4}],
			             "results": [{"point": 3}, {"point": 6}]}}
			""";

	private final JSONParser parser = new JSONParser();

	@Test
	public void testFromJsonReadsBothScoreTypesAndRejectsMalformedJson() throws Exception {
		// With "sum", the points come from DATA's scoring: question 2, answer 3 holds answer3p 4,
		// and result 2's threshold is point 6.
		com.garsazo.lovetest.test.Test sum = parser.createTestFromJSONObject(answer("sum", DATA));
		assertEquals("online1", sum.getTestId());
		assertEquals(1, sum.getScoreType());
		assertEquals(2, sum.getQuestionsNumber());
		assertEquals("A gift?", sum.getQuestion(1));
		assertEquals("A trip", sum.getAnswer(1, 2));
		assertEquals(4, sum.getPoints(1, 2));
		assertEquals(6, sum.getScore(1));
		assertEquals("True romantic", sum.getResult(1));
		assertEquals("Keep your heart open.", sum.getAdvice(1));

		com.garsazo.lovetest.test.Test most = parser.createTestFromJSONObject(answer("most", DATA));
		// With "most" the test expects points of 0 even where DATA gives 4, so that type keeps no
		// answer points.
		assertEquals(0, most.getScoreType());
		assertEquals(0, most.getPoints(1, 2));
		assertEquals("Dance outside", most.getAnswer(0, 1));

		assertNull(parser.createTestFromJSONObject(answer("sum", "not a test")));
		assertNull(parser.createTestFromJSONObject(answer("sum", "{\"infos\": {\"name\": \"No questions\"}}")));
		// Only the second question loses answer3, which alone must make the whole test null.
		assertNull(parser.createTestFromJSONObject(answer("sum", DATA.replace(", \"answer3\": \"A trip\"", ""))));
		// the bare data, without the answer around it
		assertNull(parser.createTestFromJSONObject(new JSONObject(DATA)));
	}

	@Test
	public void testDetailsFromJsonReadsTheFreePeriodAndRejectsMalformedJson() throws Exception {
		// The second argument becomes the owned flag, here 1.
		TestDetails details = parser.createTestDetailsFromJSON(answer("sum", DATA), 1);
		assertEquals("online1", details.getTestID());
		assertEquals("Are you a romantic?", details.getTitle());
		assertEquals("Find out how romantic you are.", details.getIntro());
		assertEquals("lovetestthemeone", details.getCategory());
		assertEquals(10, details.getPrice());
		assertEquals(1, details.getOwned());
		assertEquals(-1, details.getResult());
		// The +00:00 offsets in answer's free period must parse to the same instants as these Z
		// forms.
		assertEquals(utc("2026-01-01T08:30:00Z"), details.getStartDate());
		assertEquals(utc("2026-01-08T00:00:00Z"), details.getEndDate());

		// put replaces answer's start with unreadable text; the details are still built, with no
		// start date.
		TestDetails undated = parser.createTestDetailsFromJSON(
				answer("sum", DATA).put("freePeriodStart", "soon"), 0);
		assertEquals("online1", undated.getTestID());
		assertNull(undated.getStartDate());

		// An array as data, data without infos, and a price that is not a number each give null.
		assertNull(parser.createTestDetailsFromJSON(answer("sum", "[]"), 0));
		assertNull(parser.createTestDetailsFromJSON(answer("sum", "{\"questions\": []}"), 0));
		assertNull(parser.createTestDetailsFromJSON(answer("sum", DATA).put("price", "ten"), 0));
	}

	@Test
	public void databaseKeepsTestDetailsWithTheirUpdatesAndDates() throws Exception {
		TestDetails online1 = parser.createTestDetailsFromJSON(answer("sum", DATA), 0);
		TestDetails online2 = new TestDetails("online2", "Which partner suits you?", "See what fits you.",
				"lovetestthemetwo", 15, 0);
		online2.setStartDate(utc("2026-01-08T00:00:00Z"));
		online2.setEndDate(utc("2026-01-15T12:45:30Z"));

		DataBaseManager db = DataBaseManager.getInstance(context);
		db.open();
		db.createTestDetails(online1);
		db.createTestDetails(online2);
		// The updates all name online2, so online1 must come back as it was created.
		db.updateOwnedColumn("online2", 1);
		db.updateResultColumn("online2", 2);
		db.updatePriceColumn("online2", 5);
		db.close();

		// Reopened after close to read what was stored; the list order matches the order of the
		// inserts.
		db.open();
		List<TestDetails> stored = db.getAllTestDetails();
		db.close();
		assertEquals(2, stored.size());
		TestDetails first = stored.get(0);
		assertEquals("online1", first.getTestID());
		assertEquals(0, first.getOwned());
		assertEquals(-1, first.getResult());
		assertEquals(10, first.getPrice());
		assertEquals(utc("2026-01-01T08:30:00Z"), first.getStartDate());
		TestDetails second = stored.get(1);
		assertEquals("online2", second.getTestID());
		assertEquals("Which partner suits you?", second.getTitle());
		assertEquals("See what fits you.", second.getIntro());
		assertEquals("lovetestthemetwo", second.getCategory());
		assertEquals(1, second.getOwned());
		assertEquals(2, second.getResult());
		assertEquals(5, second.getPrice());
		assertEquals(utc("2026-01-08T00:00:00Z"), second.getStartDate());
		// The end date keeps its seconds, 12:45:30, through storage.
		assertEquals(utc("2026-01-15T12:45:30Z"), second.getEndDate());
	}

	@Test
	public void savedTestFileReadsBackTextBeyondAscii() throws Exception {
		// The name mixes accented Latin letters with a CJK character, so the file must be written
		// and read in an encoding that covers both.
		TestsManager.saveAppJSONFile(context, "online1", new JSONObject().put("name", "¿Eres romántico? 恋"));
		assertEquals("¿Eres romántico? 恋", TestsManager.loadAppJSONFile(context, "online1").getString("name"));
	}

	@Test
	public void profileBirthDateReadsBackInAZoneWithItsOwnName() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // saved as "... JST 1990"
		try {
			// GregorianCalendar months start at 0, so 5 is June, at local midnight in Tokyo.
			Date birth = new GregorianCalendar(1990, 5, 15).getTime();
			SaveManager.saveProfile(new Profile("Dora", birth, Profile.FEMALE, 2, Profile.SINGLE_YES), context);
			assertEquals(birth, SaveManager.loadProfile(context).getBrithDate());
		} finally {
			// The default zone is process-wide, so it is put back even when the assert fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void freeTimeIsFromNoonToMidnight() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Hours 15 and 9 lie on either side of noon, one inside the window and one outside.
			atLocalHour(15);
			assertTrue(Utility.isInFreeTime());
			atLocalHour(9);
			assertFalse(Utility.isInFreeTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Makes the default time zone one where it is now the given hour (or the next one). */
	private static void atLocalHour(int hour) {
		// Worked case: at 20:00 UTC, hour 9 gives floorMod(-11, 24) = 13, which becomes -11, so
		// the zone is UTC-11 and local time is 9:00.
		int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
		// Offsets above 12 are moved down by 24, so all offsets fall between -11 and +12, inside
		// the ±18 hours ZoneOffset allows.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
	}

	/** A test as getTestById answers it, with the free period getDetailedTestsList adds. */
	private static JSONObject answer(String scoreType, String data) throws JSONException {
		// put returns the same object, so the fields chain; data stays a string, as the server
		// sends it.
		return new JSONObject().put("success", true).put("id", "online1").put("price", 10)
				.put("scoreType", scoreType).put("categories", "lovetestthemeone")
				.put("freePeriodStart", "2026-01-01T08:30:00+00:00")
				.put("freePeriodEnd", "2026-01-08T00:00:00+00:00").put("data", data);
	}

	private static Date utc(String instant) {
		// Instant.parse takes the Z form, and the result is an exact instant that does not depend
		// on the default zone.
		return Date.from(java.time.Instant.parse(instant));
	}
}
