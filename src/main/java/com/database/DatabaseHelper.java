/*
 * Wraps one writable SQLite handle and maps rows of the branches, contacts, sessions, speakers,
 * papers, daily-item, notification and session-speaker tables to and from the model classes,
 * naming every table and column through SQLiteContract. Each insert method copies a model's
 * getters into ContentValues and adds one row. Each fetch method runs a query, walks the cursor
 * from first row to last, builds one model per row, closes the cursor and returns the list.
 * Session times are shifted by one hour and reformatted on the way in, so fetched sessions carry
 * the stored strings rather than the incoming ones. Speakers and sessions are linked through a
 * separate pair table that insertSessionSpeakers fills, isExistSessionSpeakerExist checks and
 * fetchSessionSpeaker joins, and the handle stays in use until close() is called.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.main.NotificationModel;
import com.main.SessionsModel;
import com.model.ConferenceModel;
import com.model.Contact;
import com.model.NBADaily;
import com.model.SpeakersModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DatabaseHelper
{

    /**
     * Opened once in the constructor and used by every query, insert and update below, so the
     * helper must not be used after close().
     */
    SQLiteDatabase mDb;
    /**
     * Parses incoming session times once the trailing Z is removed, and formats the stored start
     * and end times; its fixed-width digits make text order match time order, which the start_time
     * sort in both session fetches relies on. SimpleDateFormat keeps internal state, so one helper
     * should not format or parse from several threads at once.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * Renders the readable day stored in start_date: weekday name, the two-digit day followed by
     * the literal text 'th of', the full month name and the year.
     */
    SimpleDateFormat startDateFormat = new SimpleDateFormat("EEEE, dd'th of' MMMM, yyyy");


    /**
     * Gets a writable handle through DatabaseAdapter.getInstance and keeps it for the helper's
     * whole life.
     */
    public DatabaseHelper(Context context)
    {
        DatabaseAdapter databaseAdapter = DatabaseAdapter.getInstance(context);
        mDb = databaseAdapter.getWritableDatabase();
    }

    /**
     * The returned list always starts with a placeholder branch with id "0" and empty code and
     * order, followed by every stored branch sorted by name; with an empty table the list holds
     * only the placeholder. Every column, including the order, is read back as text.
     */
    public ArrayList<Branch> fetchBranches()
    {
        String projection[] = new String[]{SQLiteContract.NBAEntry.COLUMN_NAME_ID, SQLiteContract.NBAEntry.COLUMN_NAME_NAME, SQLiteContract.NBAEntry.COLUMN_NAME_CODE, SQLiteContract.NBAEntry.COLUMN_NAME_ORDER};
        ArrayList<Branch> branches = new ArrayList<Branch>();
        Branch branchD = new Branch("0", "Select your branch", "", "");
        branches.add(branchD);
        Cursor c = mDb.query(SQLiteContract.NBAEntry.TABLE_NAME, projection, null, null, null, null, SQLiteContract.NBAEntry.COLUMN_NAME_NAME + " asc ");
        if (c != null)
        {
            // On an empty cursor moveToFirst finds no row and isAfterLast is already true, so the
            // loop body never runs; the same holds for the other fetch loops in this class.
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String id = c.getString(c.getColumnIndex(SQLiteContract.NBAEntry.COLUMN_NAME_ID));
                String name = c.getString(c.getColumnIndex(SQLiteContract.NBAEntry.COLUMN_NAME_NAME));
                String code = c.getString(c.getColumnIndex(SQLiteContract.NBAEntry.COLUMN_NAME_CODE));
                // the result column is named without the backticks used in the projection
                String order = c.getString(c.getColumnIndex("order"));

                Branch branch = new Branch(id, name, code, order);
                branches.add(branch);

                c.moveToNext();
            }

            c.close();
        }


        return branches;
    }

    /**
     * Stores the four branch fields as given; the order value goes in under the backtick-quoted
     * column name, so the keyword order does not break the generated INSERT.
     */
    public void insertBranch(Branch branch)
    {
        String id = branch.getId();
        String name = branch.getName();
        String code = branch.getCode();
        String order = branch.getOrder();
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.NBAEntry.COLUMN_NAME_ID, id);
        values.put(SQLiteContract.NBAEntry.COLUMN_NAME_NAME, name);
        values.put(SQLiteContract.NBAEntry.COLUMN_NAME_CODE, code);
        values.put(SQLiteContract.NBAEntry.COLUMN_NAME_ORDER, order);

        mDb.insert(SQLiteContract.NBAEntry.TABLE_NAME, null, values);
        Log.i("Database", "inserted " + id + " " + name);
    }


    /**
     * getCompany is written to the organization column, and fetchContacts reads it back through
     * setCompany.
     */
    public void insertContact(Contact contact)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.ContactEntry.COLUMN_NAME_NAME, contact.getName());
        values.put(SQLiteContract.ContactEntry.COLUMN_NAME_FULL_NAME, contact.getFullname());
        values.put(SQLiteContract.ContactEntry.COLUMN_NAME_EMAIL, contact.getEmail());
        values.put(SQLiteContract.ContactEntry.COLUMN_NAME_TITLE, contact.getTitle());
        values.put(SQLiteContract.ContactEntry.COLUMN_NAME_ORGANIZATION, contact.getCompany());
        values.put(SQLiteContract.ContactEntry.COLUMN_NAME_TELEPHONE, contact.getTelephone());
        mDb.insert(SQLiteContract.ContactEntry.TABLE_NAME, null, values);

    }

    /**
     * Contacts come back sorted by the short name column, not by full_name; an empty table gives
     * an empty list.
     */
    public ArrayList<Contact> fetchContacts()
    {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        String projection[] = new String[]{SQLiteContract.ContactEntry.COLUMN_NAME_NAME, SQLiteContract.ContactEntry.COLUMN_NAME_FULL_NAME, SQLiteContract.ContactEntry.COLUMN_NAME_EMAIL
                , SQLiteContract.ContactEntry.COLUMN_NAME_TITLE, SQLiteContract.ContactEntry.COLUMN_NAME_ORGANIZATION, SQLiteContract.ContactEntry.COLUMN_NAME_TELEPHONE};
        Cursor c = mDb.query(SQLiteContract.ContactEntry.TABLE_NAME, projection, null, null, null, null, SQLiteContract.ContactEntry.COLUMN_NAME_NAME + " asc ");
        if (c != null)
        {
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String name = c.getString(c.getColumnIndex(SQLiteContract.ContactEntry.COLUMN_NAME_NAME));
                String full_name = c.getString(c.getColumnIndex(SQLiteContract.ContactEntry.COLUMN_NAME_FULL_NAME));
                String email = c.getString(c.getColumnIndex(SQLiteContract.ContactEntry.COLUMN_NAME_EMAIL));
                String title = c.getString(c.getColumnIndex(SQLiteContract.ContactEntry.COLUMN_NAME_TITLE));
                String organization = c.getString(c.getColumnIndex(SQLiteContract.ContactEntry.COLUMN_NAME_ORGANIZATION));
                String telephone = c.getString(c.getColumnIndex(SQLiteContract.ContactEntry.COLUMN_NAME_TELEPHONE));

                Contact contact = new Contact();
                contact.setName(name);
                contact.setFullname(full_name);
                contact.setEmail(email);
                contact.setTitle(title);
                contact.setCompany(organization);
                contact.setTelephone(telephone);

                contacts.add(contact);

                c.moveToNext();
            }
            c.close();
        }
        return contacts;
    }

    /**
     * Converts the start and end times to local stored strings one hour later, derives the
     * readable start_date from the shifted start, and only then inserts one sessions row.
     */
    public void insertSessions(SessionsModel session)
    {
        ContentValues values = new ContentValues();
        Date newStartDate = null;
        Date newEndDate = null;
        try
        {
            // The Z is dropped because sdf has no zone field, so the text is read in the device's
            // default zone and then moved forward one hour. Example: T09:30:00.000Z parses as
            // 09:30 and is stored as T10:30:00.000; a start of 23:30 rolls to 00:30 of the next
            // day, so start_date then names the next day.
            newStartDate = DateUtils.addHours(sdf.parse(session.getStart_time().replace("Z", "")), 1);
            newEndDate = DateUtils.addHours(sdf.parse(session.getEnd_time().replace("Z", "")), 1);

        } catch (ParseException e)
        {
            // A session whose times cannot be read is not stored; the caller goes on with the next.
            e.printStackTrace();
            return;
        }


        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_ID, session.getId());
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_DESC, session.getDesc());
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_CAN_REGISTER, session.getCanRegister());
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_SCHEDULED, session.getScheduled());
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_TITLE, session.getTitle());
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_VENUE, session.getVenue());
        // Both times are written in the fixed-width sdf form, which keeps a text sort on
        // start_time chronological.
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_START, sdf.format(newStartDate));
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_END, sdf.format(newEndDate));
        // start_date is built from the shifted start, and it is the value fetchSessionsGroupByDate
        // groups on.
        values.put(SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE, startDateFormat.format(newStartDate));
        mDb.insert(SQLiteContract.SessionsEntry.TABLE_NAME, null, values);

    }

    /**
     * Returns every session ordered by the stored start_time text. The models carry the stored
     * shifted strings, so feeding them back through insertSessions would shift them by another
     * hour.
     */
    public ArrayList<SessionsModel> fetchSessions()
    {
        ArrayList<SessionsModel> sessions = new ArrayList<SessionsModel>();
        String projection[] = new String[]{SQLiteContract.SessionsEntry.COLUMN_NAME_ID, SQLiteContract.SessionsEntry.COLUMN_NAME_TITLE, SQLiteContract.SessionsEntry.COLUMN_NAME_CAN_REGISTER
                , SQLiteContract.SessionsEntry.COLUMN_NAME_VENUE, SQLiteContract.SessionsEntry.COLUMN_NAME_START, SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE, SQLiteContract.SessionsEntry.COLUMN_NAME_END, SQLiteContract.SessionsEntry.COLUMN_NAME_DESC, SQLiteContract.SessionsEntry.COLUMN_NAME_SCHEDULED};

        Cursor c = mDb.query(SQLiteContract.SessionsEntry.TABLE_NAME, projection, null, null, null, null, SQLiteContract.SessionsEntry.COLUMN_NAME_START + " asc ");
        if (c != null)
        {
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String id = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_ID));
                String desc = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_DESC));
                String canRegister = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_CAN_REGISTER));
                String title = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_TITLE));
                String venue = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_VENUE));
                String scheduled = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_SCHEDULED));
                String start_time = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_START));
                String start_date = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE));
                String end_time = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_END));

                SessionsModel session = new SessionsModel();
                session.setId(id);
                session.setTitle(title);
                session.setVenue(venue);
                session.setStart_time(start_time);
                session.setStart_date(start_date);
                session.setEnd_time(end_time);
                session.setDesc(desc);
                session.setCanRegister(canRegister);
                session.setScheduled(scheduled);
                sessions.add(session);

                c.moveToNext();
            }
            c.close();
        }


        return sessions;
    }


    /**
     * Returns one session per distinct start_date, ordered by start_time, which suits building one
     * header per day. With GROUP BY and no aggregate, SQLite takes the other columns from one row
     * of each day's group, so the id, title and times shown for a day all belong to a single
     * session of that day.
     */
    public ArrayList<SessionsModel> fetchSessionsGroupByDate()
    {
        ArrayList<SessionsModel> sessions = new ArrayList<SessionsModel>();
        String projection[] = new String[]{SQLiteContract.SessionsEntry.COLUMN_NAME_ID, SQLiteContract.SessionsEntry.COLUMN_NAME_TITLE, SQLiteContract.SessionsEntry.COLUMN_NAME_CAN_REGISTER
                , SQLiteContract.SessionsEntry.COLUMN_NAME_VENUE, SQLiteContract.SessionsEntry.COLUMN_NAME_START, SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE, SQLiteContract.SessionsEntry.COLUMN_NAME_END, SQLiteContract.SessionsEntry
                .COLUMN_NAME_DESC, SQLiteContract.SessionsEntry.COLUMN_NAME_SCHEDULED};

        // The fifth query argument is the GROUP BY clause; the sort then applies to the grouped
        // rows, one per day.
        Cursor c = mDb.query(SQLiteContract.SessionsEntry.TABLE_NAME, projection, null, null, SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE, null, SQLiteContract.SessionsEntry.COLUMN_NAME_START + " asc ");
        if (c != null)
        {
            c.moveToFirst();

            Log.e("Columns", Arrays.toString(c.getColumnNames()));
            Log.e("Column count", c.getColumnCount() + "");
            while (c.isAfterLast() == false)
            {
                String id = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_ID));
                String desc = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_DESC));
                String canRegister = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_CAN_REGISTER));
                String title = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_TITLE));
                String venue = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_VENUE));

                String scheduled = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_SCHEDULED));
                String start_time = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_START));
                String start_date = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE));
                String end_time = c.getString(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_END));

                SessionsModel session = new SessionsModel();
                session.setId(id);
                session.setTitle(title);
                session.setVenue(venue);
                session.setStart_time(start_time);
                session.setStart_date(start_date);
                session.setEnd_time(end_time);
                session.setDesc(desc);
                session.setCanRegister(canRegister);
                session.setScheduled(scheduled);
                sessions.add(session);

                Log.e("Dates", c.getColumnName(c.getColumnIndex(SQLiteContract.SessionsEntry.COLUMN_NAME_START_DATE)));
                c.moveToNext();
            }
            c.close();
        }


        return sessions;
    }

    /**
     * The thumbnail URL goes into the photo column and the organization into the column named
     * organisation; fetchSpeakers applies the reverse mapping.
     */
    public void insertSpeakers(SpeakersModel speaker)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_ID, speaker.getId());
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME, speaker.getName());
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_PHOTO, speaker.getThumbnailUrl());
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_BIO, speaker.getBio());
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_ORGANIZATION, speaker.getOrganization());
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_EMAIL, speaker.getEmail());
        values.put(SQLiteContract.SpeakersEntry.COLUMN_NAME_SUFFIX, speaker.getSuffix());
        mDb.insert(SQLiteContract.SpeakersEntry.TABLE_NAME, null, values);

    }

    /**
     * Returns all speakers sorted by name, each built with setters from every stored column; an
     * empty table yields an empty list.
     */
    public ArrayList<SpeakersModel> fetchSpeakers()
    {
        ArrayList<SpeakersModel> speakers = new ArrayList<SpeakersModel>();
        String projection[] = new String[]{SQLiteContract.SpeakersEntry.COLUMN_NAME_ID, SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME, SQLiteContract.SpeakersEntry.COLUMN_NAME_PHOTO
                , SQLiteContract.SpeakersEntry.COLUMN_NAME_BIO, SQLiteContract.SpeakersEntry.COLUMN_NAME_ORGANIZATION, SQLiteContract.SpeakersEntry.COLUMN_NAME_EMAIL, SQLiteContract.SpeakersEntry.COLUMN_NAME_SUFFIX};
        Cursor c = mDb.query(SQLiteContract.SpeakersEntry.TABLE_NAME, projection, null, null, null, null, SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME + " asc ");

        if (c != null)
        {
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String name = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME));
                String photo = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_PHOTO));
                String id = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_ID));
                String bio = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_BIO));
                String organization = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_ORGANIZATION));
                String email = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_EMAIL));
                String suffix = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_SUFFIX));
                SpeakersModel speaker = new SpeakersModel();
                speaker.setId(id);
                speaker.setName(name);
                speaker.setThumbnailUrl(photo);
                speaker.setBio(bio);
                speaker.setOrganization(organization);
                speaker.setEmail(email);
                speaker.setSuffix(suffix);

                speakers.add(speaker);

                c.moveToNext();
            }

            c.close();
        }
        return speakers;
    }

    /**
     * Sets the scheduled column of the session whose id equals sessionId; if no row matches,
     * update changes nothing and raises no error. The id is bound as an argument, so quotes in it
     * need no escaping, and String.valueOf turns a null id into the text "null".
     */
    public void updateSchedule(String sessionId, String scheduleValue)
    {
        ContentValues val = new ContentValues();
        val.put(SQLiteContract.SessionsEntry.COLUMN_NAME_SCHEDULED, scheduleValue);

        String where = "id=?";
        String[] whereArgs = {String.valueOf(sessionId)};
        mDb.update(SQLiteContract.SessionsEntry.TABLE_NAME, val, where, whereArgs);
        Log.d("UPDATE DB", "Schedule update " + sessionId + " " + scheduleValue);
    }

    /**
     * Looks up one speaker by id and copies its columns into a new model. The model is created
     * before the query, so if the cursor is null the caller gets an empty model with its fields
     * unset.
     */
    public SpeakersModel fetchSpeakers(String speakerId)
    {
        SpeakersModel speaker = new SpeakersModel();
        String projection[] = new String[]{SQLiteContract.SpeakersEntry.COLUMN_NAME_ID, SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME, SQLiteContract.SpeakersEntry.COLUMN_NAME_PHOTO
                , SQLiteContract.SpeakersEntry.COLUMN_NAME_BIO, SQLiteContract.SpeakersEntry.COLUMN_NAME_ORGANIZATION, SQLiteContract.SpeakersEntry.COLUMN_NAME_EMAIL, SQLiteContract.SpeakersEntry.COLUMN_NAME_SUFFIX};
        Cursor c = mDb.query(SQLiteContract.SpeakersEntry.TABLE_NAME, projection, SQLiteContract.SpeakersEntry.COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(speakerId)}, null, null, null);
        if (c != null)
        {
            // Only the first matching row is read; any further rows with the same id are not
            // looked at.
            c.moveToFirst();

            String name = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME));
            String photo = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_PHOTO));
            String id = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_ID));
            String bio = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_BIO));
            String organization = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_ORGANIZATION));
            String email = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_EMAIL));
            String suffix = c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_SUFFIX));
            speaker.setId(id);
            speaker.setName(name);
            speaker.setThumbnailUrl(photo);
            speaker.setBio(bio);
            speaker.setOrganization(organization);
            speaker.setEmail(email);
            speaker.setSuffix(suffix);

            c.close();
        }
        return speaker;
    }


    /**
     * Stores a paper's id, title, link and speakers value in one papers row; fetchPapers returns
     * the speakers value through setSpeakers just as it was stored.
     */
    public void insertPapers(ConferenceModel conference)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.PapersEntry.COLUMN_NAME_ID, conference.getId());
        values.put(SQLiteContract.PapersEntry.COLUMN_NAME_TITLE, conference.getTitle());
        values.put(SQLiteContract.PapersEntry.COLUMN_NAME_PAPER, conference.getPaperUrl());
        values.put(SQLiteContract.PapersEntry.COLUMN_NAME_SPEAKER, conference.getSpeakers());
        mDb.insert(SQLiteContract.PapersEntry.TABLE_NAME, null, values);

    }

    /**
     * Returns all papers sorted by title.
     */
    public ArrayList<ConferenceModel> fetchPapers()
    {
        ArrayList<ConferenceModel> conferences = new ArrayList<ConferenceModel>();
        String projection[] = new String[]{SQLiteContract.PapersEntry.COLUMN_NAME_ID, SQLiteContract.PapersEntry.COLUMN_NAME_TITLE, SQLiteContract.PapersEntry.COLUMN_NAME_PAPER
                , SQLiteContract.PapersEntry.COLUMN_NAME_SPEAKER};
        Cursor c = mDb.query(SQLiteContract.PapersEntry.TABLE_NAME, projection, null, null, null, null, SQLiteContract.PapersEntry.COLUMN_NAME_TITLE + " asc ");
        if (c != null)
        {
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String id = c.getString(c.getColumnIndex(SQLiteContract.PapersEntry.COLUMN_NAME_ID));
                String title = c.getString(c.getColumnIndex(SQLiteContract.PapersEntry.COLUMN_NAME_TITLE));
                String paper = c.getString(c.getColumnIndex(SQLiteContract.PapersEntry.COLUMN_NAME_PAPER));
                String speakers = c.getString(c.getColumnIndex(SQLiteContract.PapersEntry.COLUMN_NAME_SPEAKER));
                ConferenceModel conference = new ConferenceModel();
                conference.setId(id);
                conference.setTitle(title);
                conference.setPaperUrl(paper);
                conference.setSpeakers(speakers);
                conferences.add(conference);

                c.moveToNext();
            }
            c.close();
        }
        return conferences;
    }

    /**
     * Only the title and url are stored; this table has no id column.
     */
    public void insertNBADaily(NBADaily nbaDaily)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.NBADailyEntry.COLUMN_NAME_TITLE, nbaDaily.getTitle());
        values.put(SQLiteContract.NBADailyEntry.COLUMN_NAME_URL, nbaDaily.getUrl());
        mDb.insert(SQLiteContract.NBADailyEntry.TABLE_NAME, null, values);
    }

    /**
     * Passes no sort order, so the order of the rows is left to SQLite.
     */
    public ArrayList<NBADaily> fetchNBADaily()
    {
        ArrayList<NBADaily> nbaDailies = new ArrayList<NBADaily>();
        String projection[] = new String[]{SQLiteContract.NBADailyEntry.COLUMN_NAME_TITLE, SQLiteContract.NBADailyEntry.COLUMN_NAME_URL};
        Cursor c = mDb.query(SQLiteContract.NBADailyEntry.TABLE_NAME, projection, null, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String title = c.getString(c.getColumnIndex(SQLiteContract.NBADailyEntry.COLUMN_NAME_TITLE));
                String url = c.getString(c.getColumnIndex(SQLiteContract.NBADailyEntry.COLUMN_NAME_URL));
                NBADaily nbaDaily = new NBADaily();
                nbaDaily.setTitle(title);
                nbaDaily.setUrl(url);
                nbaDailies.add(nbaDaily);

                c.moveToNext();
            }
            c.close();
        }
        return nbaDailies;
    }

    /**
     * The date is stored exactly as the model holds it, with no parsing or reformatting, so
     * fetchNotifs returns the same text.
     */
    public void insertNotif(NotificationModel notif)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.NotifEntry.COLUMN_NAME_DATE, notif.getDate());
        values.put(SQLiteContract.NotifEntry.COLUMN_NAME_MESSAGE, notif.getMessage());
        mDb.insert(SQLiteContract.NotifEntry.TABLE_NAME, null, values);
        Log.e("NOTIFS", notif.getMessage() + " inserted");
    }

    /**
     * Returns every stored notification with no sort order and no filter.
     */
    public ArrayList<NotificationModel> fetchNotifs()
    {
        ArrayList<NotificationModel> notifs = new ArrayList<NotificationModel>();


        String projection[] = new String[]{SQLiteContract.NotifEntry.COLUMN_NAME_DATE, SQLiteContract.NotifEntry.COLUMN_NAME_MESSAGE};
        Cursor c = mDb.query(SQLiteContract.NotifEntry.TABLE_NAME, projection, null, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String date = c.getString(c.getColumnIndex(SQLiteContract.NotifEntry.COLUMN_NAME_DATE));
                String message = c.getString(c.getColumnIndex(SQLiteContract.NotifEntry.COLUMN_NAME_MESSAGE));

                NotificationModel notif = new NotificationModel();
                notif.setDate(date);
                notif.setMessage(message);
                notifs.add(notif);

                c.moveToNext();
            }
            c.close();
        }
        return notifs;
    }


    /**
     * Adds one link row pairing a session id with a speaker id. This method itself does not look
     * for an existing pair; isExistSessionSpeakerExist answers that question.
     */
    public void insertSessionSpeakers(String sessionId, String speakerId)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteContract.SessionsSpeakersEntry.COLUMN_NAME_SESSION_ID, sessionId);
        values.put(SQLiteContract.SessionsSpeakersEntry.COLUMN_NAME_SPEAKER_ID, speakerId);
        mDb.insert(SQLiteContract.SessionsSpeakersEntry.TABLE_NAME, null, values);
        Log.e("Database", sessionId + " " + speakerId + " inserted");
    }

    /**
     * Reports whether at least one link row pairs the given speaker and session, and returns false
     * when the cursor is null.
     */
    public boolean isExistSessionSpeakerExist(String sessionId, String speakerId)
    {
        boolean isExist = false;

        // The arguments are bound in placeholder order, speaker first and then session, which is
        // the reverse of the parameter order.
        Cursor c = mDb.rawQuery("select * from " + SQLiteContract.SessionsSpeakersEntry.TABLE_NAME + "  where "
                + SQLiteContract.SessionsSpeakersEntry.COLUMN_NAME_SPEAKER_ID
                + "=? and " + SQLiteContract.SessionsSpeakersEntry.COLUMN_NAME_SESSION_ID + "=?",
                new String[]{String.valueOf(speakerId), String.valueOf(sessionId)});


        if (c != null)
        {
            if (c.getCount() > 0)
            {
                isExist = true;
            }
            else
            {
                isExist = false;
            }
            c.close();
        }

        Log.e("Database", sessionId + " " + speakerId + " " + isExist);
        return isExist;
    }

    /**
     * Joins speakers to the link table and returns every speaker linked to sessionId, sorted by
     * name; a speaker linked twice to the same session appears twice. Each model is built with the
     * seven-argument constructor from the row's name (passed in the first and third places), an
     * empty string, suffix, email, organisation and photo; bio and id are not read.
     */
    public ArrayList<SpeakersModel> fetchSessionSpeaker(String sessionId)
    {
        ArrayList<SpeakersModel> models = new ArrayList<>();

        Cursor c = mDb.rawQuery("select a.* from " + SQLiteContract.SpeakersEntry.TABLE_NAME + " a join " + SQLiteContract.SessionsSpeakersEntry.TABLE_NAME
                + " b on b." + SQLiteContract.SessionsSpeakersEntry.COLUMN_NAME_SPEAKER_ID + " = a." + SQLiteContract.SpeakersEntry.COLUMN_NAME_ID
                + " where "

                + " b." + SQLiteContract.SessionsSpeakersEntry.COLUMN_NAME_SESSION_ID + "=?"
                + " order by a." + SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME + " ASC", new String[]{String.valueOf(sessionId)});

        // The count check is needed because the do-while reads the first row before any test,
        // which would fail on an empty result.
        if (c != null && c.getCount() > 0)
        {
            c.moveToFirst();

            do
            {
                models.add(new SpeakersModel(c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME)),
                        "",
                        c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_NAME)),
                        c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_SUFFIX)),
                        c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_EMAIL)),
                        c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_ORGANIZATION)),
                        c.getString(c.getColumnIndex(SQLiteContract.SpeakersEntry.COLUMN_NAME_PHOTO))));
            } while (c.moveToNext());
        }
        // Closed outside the first branch so that an empty, non-null cursor is also released.
        if (c != null)
            c.close();

        Log.e("Debug model Size", models.size() + "");

        return models;
    }

    /**
     * Closes the handle taken in the constructor; after this a new DatabaseHelper is needed for
     * further reads or writes.
     */
    public void close()
    {
        mDb.close();
    }
}
