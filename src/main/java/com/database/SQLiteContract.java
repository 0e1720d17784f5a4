/*
 * Holds the table and column names used by DatabaseHelper's queries, with one nested class per
 * table, so each insert and its matching fetch name the same columns. Each nested class is
 * abstract and holds only string constants, so it serves purely as a namespace. Changing a
 * constant's value changes the SQL the helper builds, so it must stay in step with the schema the
 * database was created with.
 */
package com.database;

public class SQLiteContract
{
    /**
     * Names the branches table read by fetchBranches and written by insertBranch.
     */
    public static abstract class NBAEntry
    {
        public static final String TABLE_NAME = "branches";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_CODE = "code";
        /**
         * The backticks quote the keyword order so it can appear in a projection or ContentValues;
         * SQLite names the result column order without them, which is why fetchBranches looks it
         * up by the bare name.
         */
        public static final String COLUMN_NAME_ORDER = "`order`";
    }

    public static abstract class NBADailyEntry
    {
        public static final String TABLE_NAME = "nba_daily";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_URL = "url";
    }

    public static abstract class ContactEntry
    {
        public static final String TABLE_NAME = "contacts";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_FULL_NAME = "full_name";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_ORGANIZATION = "organization";
        public static final String COLUMN_NAME_TELEPHONE = "telephone";
    }

    public static abstract class SessionsEntry
    {
        public static final String TABLE_NAME = "sessions";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_CAN_REGISTER = "can_register";
        public static final String COLUMN_NAME_DESC = "description";
        public static final String COLUMN_NAME_SCHEDULED = "scheduled";
        public static final String COLUMN_NAME_VENUE = "venue";
        /**
         * Holds the fixed-width text written by insertSessions, which is why sorting on this
         * column as text gives chronological order.
         */
        public static final String COLUMN_NAME_START = "start_time";
        /**
         * Holds the readable day text derived from the shifted start, and is the grouping key for
         * the per-day session query.
         */
        public static final String COLUMN_NAME_START_DATE = "start_date";
        /**
         * The end time column is named end_start; SessionsDetailsEntry uses the same name for its
         * end column.
         */
        public static final String COLUMN_NAME_END = "end_start";
    }

    public static abstract class SpeakersEntry
    {
        public static final String TABLE_NAME = "speakers";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_PHOTO = "photo";
        public static final String COLUMN_NAME_BIO = "bio";
        /**
         * Spelled organisation here, while the contacts column is organization, so each table must
         * be read through its own constant.
         */
        public static final String COLUMN_NAME_ORGANIZATION = "organisation";
        public static final String COLUMN_NAME_SUFFIX = "suffix";
        public static final String COLUMN_NAME_EMAIL = "email";
    }

    public static abstract class PapersEntry
    {
        public static final String TABLE_NAME = "papers";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_PAPER = "paperUrl";
        public static final String COLUMN_NAME_SPEAKER = "speakers";
    }

    public static abstract class NotifEntry
    {
        public static final String TABLE_NAME = "notif";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_MESSAGE = "message";
    }

    /**
     * Names a table keyed by session_id that repeats the session title, description, venue and
     * start and end times.
     */
    public static abstract class SessionsDetailsEntry
    {
        public static final String TABLE_NAME = "session_details";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESC = "description";
        public static final String COLUMN_NAME_VENUE = "venue";
        public static final String COLUMN_NAME_START = "start_time";
        public static final String COLUMN_NAME_END = "end_start";
    }

    /**
     * Pair table linking sessions to speakers: a session with several speakers has one row per
     * speaker, and fetchSessionSpeaker joins speaker_id to the speakers id column.
     */
    public static abstract class SessionsSpeakersEntry
    {
        public static final String TABLE_NAME = "session_speakers";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_SPEAKER_ID = "speaker_id";
    }

}
