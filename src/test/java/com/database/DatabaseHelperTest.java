/*
 * Exercises DatabaseHelper on the test application context for branches, sessions and speakers. It
 * checks the order rows come back in, the placeholder branch, how session times and days are
 * stored, and that a re-inserted session replaces its row. It also checks the join from sessions
 * to speakers. open() gives each test its own helper. The builders at the end fill every field a
 * test reads, so each assertion can tell which stored row a value came from.
 */
package com.database;

import com.main.SessionsModel;
import com.model.SpeakersModel;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseHelperTest extends AppTest {

    private DatabaseHelper db;

    @Before
    public void open() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void branchesComeBackByNameAfterThePlaceholder() {
        // Inserted out of the order they are expected back in, so the sorted result must come from
        // the fetch itself.
        db.insertBranch(new Branch("b3", "Lagos", "LAG", "3"));
        db.insertBranch(new Branch("b1", "Abuja", "ABJ", "1"));
        db.insertBranch(new Branch("b2", "Ikeja", "IKJ", "2"));

        ArrayList<Branch> branches = db.fetchBranches();
        assertEquals("[Select your branch, Abuja, Ikeja, Lagos]", names(branches));
        assertEquals("0", branches.get(0).getId());
        Branch abuja = branches.get(1);
        // Checks that the id, code and order are read from the same row as the name.
        assertEquals("b1 ABJ 1", abuja.getId() + " " + abuja.getCode() + " " + abuja.getOrder());
    }

    @Test
    public void aSessionIsStoredAnHourOnWithItsDayAndCanBeScheduled() {
        // Times go in as UTC with milliseconds. Fetched, 09:30:00.000Z reads as 10:30:00.000: an
        // hour on, with the zone marker dropped.
        db.insertSessions(session("se-01", "2016-08-21T09:30:00.000Z", "2016-08-21T11:00:00.000Z"));
        // 23:30Z on the 21st moves past midnight to 00:30 on the 22nd. Its stored day is therefore
        // Monday the 22nd, which shows the day is taken from the shifted time.
        db.insertSessions(session("se-02", "2016-08-21T23:30:00.000Z", "2016-08-22T00:30:00.000Z"));
        // A second fetch stores the session again: it replaces the row.
        db.insertSessions(session("se-01", "2016-08-21T09:30:00.000Z", "2016-08-21T11:00:00.000Z"));
        // Times without milliseconds can't be read: that session alone is left out.
        db.insertSessions(session("se-03", "2016-08-21T15:00:00Z", "2016-08-21T16:00:00Z"));
        // Marks only se-02; se-01 keeps the "0" its builder gave it.
        db.updateSchedule("se-02", "1");

        ArrayList<SessionsModel> sessions = db.fetchSessions();
        // Two rows: the repeated se-01 replaced its row instead of adding one, and se-03 was
        // dropped.
        assertEquals(2, sessions.size());
        SessionsModel first = sessions.get(0);
        assertEquals("se-01", first.getId());
        assertEquals("2016-08-21T10:30:00.000", first.getStart_time());
        assertEquals("2016-08-21T12:00:00.000", first.getEnd_time());
        assertEquals("Sunday, 21th of August, 2016", first.getStart_date());
        assertEquals("0", first.getScheduled());
        SessionsModel late = sessions.get(1);
        assertEquals("Monday, 22th of August, 2016", late.getStart_date());
        assertEquals("1", late.getScheduled());
        // The grouped fetch begins with the earlier day.
        assertEquals("Sunday, 21th of August, 2016", db.fetchSessionsGroupByDate().get(0).getStart_date());
    }

    @Test
    public void aSessionsSpeakersAreJoinedByName() {
        // Speakers and links are inserted in reverse name order, so the order of the joined result
        // comes from the query and not from insertion.
        db.insertSpeakers(speaker("sp-03", "Funke Adeyemi", "FCIArb"));
        db.insertSpeakers(speaker("sp-02", "Chidi Okeke", ""));
        db.insertSpeakers(speaker("sp-01", "Amina Bello", "SAN"));
        db.insertSessionSpeakers("se-02", "sp-03");
        db.insertSessionSpeakers("se-02", "sp-02");
        db.insertSessionSpeakers("se-01", "sp-01");

        // The check matches both ids together: sp-03 is linked to se-02 only.
        assertTrue(db.isExistSessionSpeakerExist("se-02", "sp-03"));
        assertFalse(db.isExistSessionSpeakerExist("se-01", "sp-03"));

        ArrayList<SpeakersModel> speakers = db.fetchSessionSpeaker("se-02");
        assertEquals(2, speakers.size());
        assertEquals("Chidi Okeke", speakers.get(0).getName());
        SpeakersModel funke = speakers.get(1);
        assertEquals("Funke Adeyemi FCIArb Chambers of sp-03 /photos/sp-03.png",
                funke.getName() + " " + funke.getSuffix() + " " + funke.getOrganization() + " " + funke.getThumbnailUrl());
        // A session with no links gives an empty list, not null.
        assertTrue(db.fetchSessionSpeaker("se-99").isEmpty());
        // sp-01 was inserted last yet comes back first, so fetchSpeakers does not keep insertion
        // order.
        assertEquals("sp-01", db.fetchSpeakers().get(0).getId());
    }

    private static String names(List<Branch> branches) {
        List<String> names = new ArrayList<>();
        for (Branch b : branches) {
            names.add(b.getName());
        }
        // List.toString gives the "[a, b, ...]" form that the branch assertion compares against.
        return names.toString();
    }

    /**
     * Only the id and the times vary. scheduled is always "0" here, so a "1" read back can only
     * come from updateSchedule.
     */
    private static SessionsModel session(String id, String start, String end) {
        SessionsModel s = new SessionsModel();
        s.setId(id);
        s.setTitle("Session " + id);
        s.setVenue("Main Hall");
        s.setDesc("");
        s.setCanRegister("1");
        s.setScheduled("0");
        s.setStart_time(start);
        s.setEnd_time(end);
        return s;
    }

    private static SpeakersModel speaker(String id, String name, String suffix) {
        SpeakersModel s = new SpeakersModel();
        s.setId(id);
        s.setName(name);
        s.setSuffix(suffix);
        // Organization and thumbnail are derived from the id, so each joined field can be traced
        // to its own speaker.
        s.setOrganization("Chambers of " + id);
        s.setThumbnailUrl("/photos/" + id + ".png");
        return s;
    }
}
