/*
 * Holds one shared SQLite connection for the app and defines the schema of the "fm_smartphone"
 * database at version 6. getInstance builds the helper and caches its writable database in a
 * static field, and every static helper (rawQuery, query, insert, delete, update and the three
 * transaction methods) goes through that field. getInstance must therefore have run at least once
 * before any of them, or they throw NullPointerException. onCreate builds every table for a fresh
 * install, while onUpgrade brings version 4 or 5 files to the current layout by reusing the same
 * private create helpers plus ALTER TABLE statements. Selections and raw SQL are passed as
 * complete strings, with no bound arguments.
 */
package net.valsavik.mobile.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Classe gérant l'accès au stockage de la base de données de l'application.
 * Les classes souhaitant accéder à la base de données doivent se référé à une instance de cette classe
 */
public final class FmDatabase extends SQLiteOpenHelper {
    /**
     * Table names shared by the DDL below and by callers of the static helpers. Changing a value
     * only affects tables created afterwards, because onUpgrade never renames an existing table.
     */
    public static final String TABLE_MENU = "menu";
    public static final String TABLE_MATCH = "match";
    public static final String TABLE_TEAM = "team";
    public static final String TABLE_CHAMPIONSHIP = "championship";
    public static final String TABLE_COUNTRY = "country";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_PUSH_CONFIG = "push_config";
    public static final String TABLE_RUBRIC = "rubric";
    public static final String TABLE_ARTICLE = "article";
    public static final String TABLE_ARTICLE_TEAM = "article_team";
    public static final String TABLE_CHAMPIONSHIP_TEAM = "championship_team";
    public static final String TABLE_PLAYER = "player";
    public static final String TABLE_PARTNER = "partner";
    public static final String TABLE_PLAYLIST = "playlist";
    public static final String TABLE_VIDEO = "video";
    public static final String TABLE_MF_CONFIG = "myfm_config";
    public static final String TABLE_PICTO = "picto";
    public static final String TABLE_ADVERTISING = "advertising";
    public static final String TABLE_HIGHLIGHT = "highlight";
    public static final String TABLE_RANKING = "ranking";
    public static final String TABLE_RANKING_LIVE = "live_ranking";
    public static final String TABLE_DAY = "day";
    public final static String TABLE_ACTION = "action";
    public final static String TABLE_PLAYER_ACTION = "player_action";
    public final static String TABLE_PLAYER_MATCH = "player_match";
    public final static String TABLE_MATCH_MENU = "match_menu";
    public final static String TABLE_HIGHLIGHT_MENU = "highlight_menu";
    public final static String TABLE_ARTICLE_MENU = "article_menu";
    public final static String TABLE_TRANSFER = "transfer";
    public final static String TABLE_STATS = "stats";
    public final static String TABLE_STATS_CHAMPIONSHIP = "stats_championship";
    public final static String TABLE_BETCLICK_ODDS = "betclick_odds";

    /**
     * Singleton helper, replaced together with the connection whenever getInstance finds either
     * field null.
     */
    private static FmDatabase instance;

    /**
     * Writable connection used by every static helper; static, so all callers and threads share
     * it. It is null until the first getInstance call.
     */
    private static SQLiteDatabase database;

    /**
     * The cursor factory is null, so default cursors are used. Version 6 is compared with the
     * version stored in the file on the first open, which decides whether onCreate, onUpgrade or
     * neither runs.
     */
    private FmDatabase(Context context) {
        super(context,
                "fm_smartphone",
                null,
                6);
    }

    // Récupération de l'instance de la database (toutes les opérations basiques)
    public static synchronized FmDatabase getInstance(Context context) {
        // On réinstancie l'objet si la référence est null OU si la database a été fermé ailleurs
        if (instance == null || database == null) {
            // A new helper is built each time the condition holds; the previous instance is just
            // dropped.
            instance = new FmDatabase(context);
            // The first getWritableDatabase call is what triggers onCreate or onUpgrade. Because
            // it runs inside this synchronized method, the schema work happens once, before any
            // static helper can use the connection.
            database = instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * Accepts null, so callers can close in a finally block even when the query threw before the
     * cursor was assigned.
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * The selection arguments are null, so sql must already contain its literal values. The
     * returned cursor belongs to the caller, who should release it with closeCursor.
     */
    public static Cursor rawQuery(String sql) {
        return database.rawQuery(sql, null);
    }

    /**
     * groupBy and having are always null. A null selection returns every row, and limit is a
     * number as text, e.g. "10". Null orderBy leaves the order to SQLite.
     */
    public static Cursor query(String table, String[] columns, String selection,
                               String orderBy, String limit) {
        return database.query(table, columns, selection, null, null, null, orderBy, limit);
    }

    /**
     * With CONFLICT_REPLACE, a row that collides on a primary key or unique index replaces the old
     * row. For example, inserting team id 12 twice leaves one row holding the second values. In
     * championship_team, the TID_CID index makes re-inserting the same pair a replace. Tables with
     * neither, such as push_config or player, simply gain another row. Returns the new rowid, or
     * -1 on failure.
     */
    public static long insert(String table, ContentValues values) {
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A null selection deletes every row of the table; returns the number of rows removed.
     */
    public static int delete(String table, String selection) {
        return database.delete(table, selection, null);
    }

    /**
     * A null whereClause updates every row; returns the number of rows changed.
     */
    public static int update(String table, ContentValues values, String whereClause) {
        return database.update(table, values, whereClause, null);
    }

    /**
     * Must be paired with commitTransaction, or with rollbackTransaction where nothing is kept.
     */
    public static void beginTransaction() {
        // Android transactions are bound to the calling thread, and they nest: the same thread
        // must end each one it begins.
        database.beginTransaction();
    }

    public static void commitTransaction() {
        // Marking the transaction successful before ending it is what keeps the writes. Both calls
        // require a transaction already opened on this thread by beginTransaction.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * In a nested transaction, ending an inner one without success makes the outermost one roll
     * back too, even if it is later committed.
     */
    public static void rollbackTransaction() {
        // Ending without marking the transaction successful drops every write since it began.
        database.endTransaction();
    }

    // Création de la base de données (tables + index)
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Runs only when the file has no schema yet, inside the helper's own transaction, so one
        // failing statement leaves no tables at all. Names are backquoted because several columns,
        // such as `order`, `end`, `in` and `min`, clash with SQL keywords.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_MENU + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`code` TEXT")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`ordre` INTEGER")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append("`target` TEXT")
                        .append(")")
                        .toString()
        );
        // The primary key is the pair (id, type), so one id can appear once per type. A
        // replace-insert with the same pair overwrites that entry's timestamp and times.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_HISTORY + "`")
                        .append("(")
                        .append("`id` INTEGER")
                        .append(", ").append("`timestamp` INTEGER")
                        .append(", ").append("`times` INTEGER")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append(" PRIMARY KEY ")
                        .append("(").append("`id`")
                        .append(", ").append("`type`")
                        .append(")")
                        .append(")")
                        .toString()
        );
        // There is no primary key here, so a replace-insert never replaces and repeated inserts
        // add rows. BOOLEAN has numeric affinity in SQLite, so ContentValues booleans are stored
        // as 1 or 0.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_MF_CONFIG + "`")
                        .append("(")
                        .append("`id` INTEGER")
                        .append(", ").append("`push_live` BOOLEAN")
                        .append(", ").append("`push_news` BOOLEAN")
                        .append(", ").append("`type_id` TEXT")
                        .append(")")
                        .toString()
        );
        // One row per picto id, with the keyword column `order` backquoted.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PICTO + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`tag` INTEGER")
                        .append(", ").append("`order` INTEGER")
                        .append(", ").append("`image` TEXT")
                        .append(")")
                        .toString()
        );
        // One row per country id.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_COUNTRY + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`sort` INTEGER")
                        .append(", ").append("`image` TEXT")
                        .append(")")
                        .toString()
        );
        // One row per team id; the match, ranking and player tables refer to it through their team
        // columns.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_TEAM + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`image` TEXT")
                        .append(", ").append("`president_name` TEXT")
                        .append(", ").append("`coach_name` TEXT")
                        .append(", ").append("`year` INTEGER")
                        .append(", ").append("`stadium_name` TEXT")
                        .append(", ").append("`capacity` INTEGER")
                        .append(", ").append("`av_affluence` INTEGER")
                        .append(", ").append("`palmares` TEXT")
                        .append(", ").append("`website` TEXT")
                        .append(")")
                        .toString()
        );
        // Built by a helper also used by upgradeSchema, so fresh and upgraded installs get the
        // same match columns.
        createMatchTable(database);
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_RUBRIC + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`color` TEXT")
                        .append(")")
                        .toString()
        );
        // One row per championship id. `color` and `in_fm` are integers; id_country points at the
        // country table.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_CHAMPIONSHIP + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`position` INTEGER")
                        .append(", ").append("`id_country` INTEGER")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append("`in_fm` INTEGER")
                        .append(", ").append("`color` INTEGER")
                        .append(", ").append("`top` INTEGER")
                        .append(")")
                        .toString()
        );
        // TIMESTAMP is not a native SQLite type and gets numeric affinity. The redirect column
        // here is also added by onUpgrade for files older than version 6, so both places must stay
        // in step.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_ARTICLE + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append("`date` TIMESTAMP")
                        .append(", ").append("`title` TEXT")
                        .append(", ").append("`subtitle` TEXT")
                        .append(", ").append("`content` TEXT")
                        .append(", ").append("`author` TEXT")
                        .append(", ").append("`url` TEXT")
                        .append(", ").append("`image` TEXT")
                        .append(", ").append("`image_thumb` TEXT")
                        .append(", ").append("`image_label` TEXT")
                        .append(", ").append("`comments_count` INTEGER")
                        .append(", ").append("`rubric_id` INTEGER")
                        .append(", ").append("`is_top` INTEGER")
                        .append(", ").append("`picto_id` INTEGER")
                        .append(", ").append("`redirect` INTEGER")
                        .append(")")
                        .toString()
        );
        // The helper creates the table and its TID_AID unique index together; upgradeSchema calls
        // it again after dropping the table.
        createArticleTeamTable(database);
        // Link table between teams and championships, with no primary key of its own.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_CHAMPIONSHIP_TEAM + "`")
                        .append("(")
                        .append("`team_id` INTEGER")
                        .append(", ").append("`championship_id` INTEGER")
                        .append(")")
                        .toString()
        );
        // This unique index turns a second insert of the same (team_id, championship_id) pair into
        // a replace through the CONFLICT_REPLACE used by insert. Without it, the link table would
        // collect duplicates.
        database.execSQL(
                new StringBuffer()
                        .append("CREATE UNIQUE INDEX TID_CID ON ").append(TABLE_CHAMPIONSHIP_TEAM)
                        .append("(")
                        .append("team_id ASC")
                        .append(",").append("championship_id ASC")
                        .append(")")
                        .toString()
        );
        // There is no primary key, so the same player id can be stored several times, e.g. once
        // per team_id. Columns from `order` to `foot` are also added by upgradeSchema for older
        // files, so the two lists must match.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PLAYER + "`")
                        .append("(")
                        .append("`id` INTEGER")
                        .append(", ").append("`position` INTEGER")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`image` TEXT")
                        .append(", ").append("`age` INTEGER")
                        .append(", ").append("`nb_match` INTEGER")
                        .append(", ").append("`nb_goals` INTEGER")
                        .append(", ").append("`number` INTEGER")
                        .append(", ").append("`team_id` INTEGER")
                        .append(", ").append("`order` INTEGER")
                        .append(", ").append("`first_name` TEXT")
                        .append(", ").append("`last_name` TEXT")
                        .append(", ").append("`size` INTEGER")
                        .append(", ").append("`weight` INTEGER")
                        .append(", ").append("`country_id` INTEGER")
                        .append(", ").append("`birthday` TEXT")
                        .append(", ").append("`foot` TEXT")
                        .append(")")
                        .toString()
        );
        // Keyed by type_screen, so there is at most one row per screen type. redirect, start and
        // end are also added by onUpgrade when moving to version 6.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PARTNER + "`")
                        .append("(")
                        .append("`type_screen` INTEGER PRIMARY KEY")
                        .append(", ").append("`html` TEXT")
                        .append(", ").append("`redirect` BOOLEAN")
                        .append(", ").append("`start` INTEGER")
                        .append(", ").append("`end` INTEGER")
                        .append(")")
                        .toString()
        );
        // The video id is text, and inserting the same id again replaces the row.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_VIDEO + "`")
                        .append("(")
                        .append("`id` TEXT PRIMARY KEY")
                        .append(", ").append("`views` INTEGER")
                        .append(", ").append("`title` TEXT")
                        .append(", ").append("`description` TEXT")
                        .append(", ").append("`thumb` TEXT")
                        .append(", ").append("`date` INTEGER")
                        .append(")")
                        .toString()
        );
        // No primary key, so the same (id, type_id) pair can be stored repeatedly unless callers
        // delete first.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PUSH_CONFIG + "`")
                        .append("(")
                        .append("`id` TEXT")
                        .append(", ").append("`type_id` TEXT")
                        .append(")")
                        .toString()
        );
        // No primary key: playlists with the same id accumulate unless callers delete first.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PLAYLIST + "`")
                        .append("(")
                        .append("`id` TEXT")
                        .append(", ").append("`name` TEXT")
                        .append(")")
                        .toString()
        );
        // Name and value pairs with no key; a repeated name adds a row rather than replacing one.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_ADVERTISING + "`")
                        .append("(")
                        .append("`name` TEXT")
                        .append(", ").append("`value` INTEGER")
                        .append(")")
                        .toString()
        );
        // One row per highlight id; date_start and date_end are stored as integers.
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_HIGHLIGHT + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`date_start` INTEGER")
                        .append(", ").append("`date_end` INTEGER")
                        .append(", ").append("`position` INTEGER")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append("`code` TEXT")
                        .append(", ").append("`id_target` INTEGER")
                        .append(", ").append("`url` TEXT")
                        .append(", ").append("`title` TEXT")
                        .append(", ").append("`subtitle` TEXT")
                        .append(", ").append("`image` TEXT")
                        .append(")")
                        .toString()
        );
        // These helpers are called in the same order by upgradeSchema. A table added here for new
        // installs must also be added there, or upgraded files will lack it.
        createRankingTable(database);
        createLiveRankingTable(database);
        createDayTable(database);
        createActionTable(database);
        createPlayerActionTable(database);
        createPlayerMatchTable(database);
        createMatchMenuTable(database);
        createHighlightMenuTable(database);
        createArticleMenuTable(database);
        createTransferTable(database);
        createStatsTable(database);
        createStatsChampionshipTable(database);
        createBetclickOddsTable(database);
    }

    /**
     * One row per match_id, so fresh odds for a match replace the old row. The three odds are
     * stored as REAL.
     */
    private static void createBetclickOddsTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_BETCLICK_ODDS + "`")
                        .append("(")
                        .append("`match_id` INTEGER PRIMARY KEY")
                        .append(", ").append("`url` TEXT")
                        .append(", ").append("`odd_1` REAL")
                        .append(", ").append("`odd_2` REAL")
                        .append(", ").append("`odd_n` REAL")
                        .append(")")
                        .toString()
        );
    }

    /**
     * One row per id; team_id links each entry to a team.
     */
    private static void createPlayerActionTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PLAYER_ACTION + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`team_id` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Links players to matches with no key, so repeated inserts of the same player and match add
     * rows.
     */
    private static void createPlayerMatchTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_PLAYER_MATCH + "`")
                        .append("(")
                        .append("`id_team` INTEGER")
                        .append(", ").append("`id_match` INTEGER")
                        .append(", ").append("`id_player` INTEGER")
                        .append(", ").append("`titular` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Link table between menus and matches, with no key.
     */
    private static void createMatchMenuTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_MATCH_MENU + "`")
                        .append("(")
                        .append("`id_menu` INTEGER")
                        .append(", ").append("`id_match` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Link table between menus and highlights, with no key.
     */
    private static void createHighlightMenuTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_HIGHLIGHT_MENU + "`")
                        .append("(")
                        .append("`id_menu` INTEGER")
                        .append(", ").append("`id_highlight` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Link table between menus and articles, with no key.
     */
    private static void createArticleMenuTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_ARTICLE_MENU + "`")
                        .append("(")
                        .append("`id_menu` INTEGER")
                        .append(", ").append("`id_article` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Same columns as live_ranking; the two tables differ only in name, so a column change must go
     * into both.
     */
    private static void createRankingTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_RANKING + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`team_id` INTEGER")
                        .append(", ").append("`championship_id` INTEGER")
                        .append(", ").append("`nb_defeat` INTEGER")
                        .append(", ").append("`nb_nul` INTEGER")
                        .append(", ").append("`nb_played` INTEGER")
                        .append(", ").append("`nb_win` INTEGER")
                        .append(", ").append("`group_label` TEXT")
                        .append(", ").append("`rank` INTEGER")
                        .append(", ").append("`diff_goals` INTEGER")
                        .append(", ").append("`points` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Copy of the ranking layout under the live table name.
     */
    private static void createLiveRankingTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_RANKING_LIVE + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`team_id` INTEGER")
                        .append(", ").append("`championship_id` INTEGER")
                        .append(", ").append("`nb_defeat` INTEGER")
                        .append(", ").append("`nb_nul` INTEGER")
                        .append(", ").append("`nb_played` INTEGER")
                        .append(", ").append("`nb_win` INTEGER")
                        .append(", ").append("`group_label` TEXT")
                        .append(", ").append("`rank` INTEGER")
                        .append(", ").append("`diff_goals` INTEGER")
                        .append(", ").append("`points` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * The key is the text hsh supplied by the caller, so a repeated hsh replaces the earlier
     * transfer.
     */
    private static void createTransferTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_TRANSFER + "`")
                        .append("(")
                        .append("`hsh` TEXT PRIMARY KEY")
                        .append(", ").append("`team1` INTEGER")
                        .append(", ").append("`team2` INTEGER")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append("`amount` INTEGER")
                        .append(", ").append("`devise` INTEGER")
                        .append(", ").append("`date` INTEGER")
                        .append(", ").append("`player_id` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Keyed by the caller-supplied hsh; player_id, year and team_id are stored as plain columns.
     */
    private static void createStatsTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_STATS + "`")
                        .append("(")
                        .append("`hsh` TEXT PRIMARY KEY")
                        .append(", ").append("`player_id` INTEGER")
                        .append(", ").append("`year` TEXT")
                        .append(", ").append("`team_id` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Keyed by hsh. `min`, `in` and `out` are backquoted because they are SQL keywords.
     */
    private static void createStatsChampionshipTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_STATS_CHAMPIONSHIP + "`")
                        .append("(")
                        .append("`hsh` TEXT PRIMARY KEY")
                        .append(", ").append("`year_id` TEXT")
                        .append(", ").append("`num` INTEGER")
                        .append(", ").append("`min` INTEGER")
                        .append(", ").append("`cy` INTEGER")
                        .append(", ").append("`cr` INTEGER")
                        .append(", ").append("`championship_id` INTEGER")
                        .append(", ").append("`championship_name` TEXT")
                        .append(", ").append("`in` INTEGER")
                        .append(", ").append("`out` INTEGER")
                        .append(", ").append("`nb_goals` INTEGER")
                        .append(", ").append("`nma` INTEGER")
                        .append(", ").append("`pen` INTEGER")
                        .append(", ").append("`year` TEXT")
                        .append(", ").append("`team_id` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * Used by onCreate and again by upgradeSchema after the table is dropped. The index must be
     * created after the table in the same call.
     */
    private static void createArticleTeamTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_ARTICLE_TEAM + "`")
                        .append("(")
                        .append("`id` INTEGER")
                        .append(", ").append("`article_id` INTEGER")
                        .append(", ").append("`type_id` TEXT")
                        .append(")")
                        .toString()
        );
        // The index covers only (id, article_id), so a replace-insert with the same pair but a
        // different type_id overwrites the earlier row instead of adding one.
        database.execSQL(
                new StringBuffer()
                        .append("CREATE UNIQUE INDEX TID_AID ON ").append(TABLE_ARTICLE_TEAM)
                        .append("(")
                        .append("id ASC")
                        .append(",").append("article_id ASC")
                        .append(")")
                        .toString()
        );
    }

    /**
     * One row per action id; match_id ties it to a match, and player1 and player2 hold player ids.
     */
    private static void createActionTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_ACTION + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`minute` INTEGER")
                        .append(", ").append("`minute_extra` INTEGER")
                        .append(", ").append("`label` TEXT")
                        .append(", ").append("`match_id` INTEGER")
                        .append(", ").append("`type` TEXT")
                        .append(", ").append("`player1` INTEGER")
                        .append(", ").append("`player2` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * One row per day id, linked to its championship.
     */
    private static void createDayTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_DAY + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`name` TEXT")
                        .append(", ").append("`championship_id` INTEGER")
                        .append(")")
                        .toString()
        );
    }

    /**
     * One row per match id. The same helper serves onCreate and upgradeSchema, which drops the old
     * match table before calling it.
     */
    private static void createMatchTable(SQLiteDatabase database) {
        database.execSQL(
                new StringBuffer("CREATE TABLE ")
                        .append("`" + TABLE_MATCH + "`")
                        .append("(")
                        .append("`id` INTEGER PRIMARY KEY")
                        .append(", ").append("`championship_id` INTEGER")
                        .append(", ").append("`state` INTEGER")
                        .append(", ").append("`period` TEXT")
                        .append(", ").append("`team1` INTEGER")
                        .append(", ").append("`team2` INTEGER")
                        .append(", ").append("`score1` INTEGER")
                        .append(", ").append("`score2` INTEGER")
                        .append(", ").append("`penalty_score1` INTEGER")
                        .append(", ").append("`penalty_score2` INTEGER")
                        .append(", ").append("`prolongation` INTEGER")
                        .append(", ").append("`penalty` INTEGER")
                        .append(", ").append("`date` INTEGER")
                        .append(", ").append("`minute` INTEGER")
                        .append(", ").append("`minute_extra` INTEGER")
                        .append(", ").append("`last_action` INTEGER")
                        .append(", ").append("`round_label` TEXT")
                        .append(", ").append("`show_in_tabs` TEXT")
                        .append(", ").append("`nb_comments` INTEGER")
                        .append(", ").append("`url` TEXT")
                        .append(", ").append("`display_goals_1` TEXT")
                        .append(", ").append("`display_goals_2` TEXT")
                        .append(", ").append("`round_id` INTEGER")
                        .append(", ").append("`round_date` INTEGER")
                        .append(", ").append("`round_date_label` TEXT")
                        .append(", ").append("`yellow2` INTEGER")
                        .append(", ").append("`yellow1` INTEGER")
                        .append(", ").append("`red1` INTEGER")
                        .append(", ").append("`red2` INTEGER")
                        .append(", ").append("`stadium` TEXT")
                        .append(")")
                        .toString()
        );
    }

    // Mise à jour du schéma de la base de données
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The branch depends on newVersion, which is 6 for this helper. From 4, upgradeSchema runs
        // and then the four ALTER statements. From 5, only the ALTER statements run, because the
        // tables that upgradeSchema creates already exist.
        if (newVersion == 5) {
            // Path for a helper built with version 5: a single step from version 4.
            upgradeSchema(database);
        } else if (newVersion == 6) {
            // Only a version 4 file lacks the tables and columns that upgradeSchema adds. Running
            // it on a version 5 file would fail on the first CREATE TABLE for a table that already
            // exists.
            if (oldVersion == 4) {
                upgradeSchema(database);
            }
            // ADD COLUMN fails if the column already exists, so these statements must only meet
            // files created before version 6. onCreate already gives new files these columns.
            database.execSQL(
                    new StringBuffer("ALTER TABLE ").append(TABLE_PARTNER).append(" ")
                            .append("ADD COLUMN ").append("`redirect` BOOLEAN")
                            .toString()
            );
            database.execSQL(
                    new StringBuffer("ALTER TABLE ").append(TABLE_PARTNER).append(" ")
                            .append("ADD COLUMN ").append("`start` INTEGER")
                            .toString()
            );
            database.execSQL(
                    new StringBuffer("ALTER TABLE ").append(TABLE_PARTNER).append(" ")
                            .append("ADD COLUMN ").append("`end` INTEGER")
                            .toString()
            );
            // Matches the redirect column that onCreate defines on article.
            database.execSQL(
                    new StringBuffer("ALTER TABLE ").append(TABLE_ARTICLE).append(" ")
                            .append("ADD COLUMN ").append("`redirect` INTEGER")
                            .toString()
            );
        }
    }

    /**
     * Moves a version 4 schema to the version 5 layout: it creates the new tables, adds the player
     * columns, then rebuilds match and article_team. Dropping those two tables discards all their
     * stored rows.
     */
    private static void upgradeSchema(SQLiteDatabase database) {
        createRankingTable(database);
        createLiveRankingTable(database);
        createDayTable(database);
        createActionTable(database);
        createPlayerActionTable(database);
        createPlayerMatchTable(database);
        createMatchMenuTable(database);
        createHighlightMenuTable(database);
        createArticleMenuTable(database);
        createTransferTable(database);
        createStatsTable(database);
        createStatsChampionshipTable(database);
        createBetclickOddsTable(database);
        // Adds type_id to the existing article_team table.
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_ARTICLE_TEAM).append(" ")
                        .append("ADD COLUMN ").append("`type_id` TEXT")
                        .toString()
        );
        // Each ADD COLUMN adds one player column, leaving existing rows with NULL there, and
        // matches a column listed in the player CREATE TABLE.
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`order` INTEGER")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`first_name` TEXT")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`last_name` TEXT")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`size` INTEGER")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`weight` INTEGER")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`country_id` INTEGER")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`birthday` TEXT")
                        .toString()
        );
        database.execSQL(
                new StringBuffer("ALTER TABLE ").append(TABLE_PLAYER).append(" ")
                        .append("ADD COLUMN ").append("`foot` TEXT")
                        .toString()
        );
        // match is dropped and created again rather than altered, so every stored match row is
        // lost at this step.
        database.execSQL(
                new StringBuffer("DROP TABLE IF EXISTS ").append(TABLE_MATCH)
                        .append(" ;")
                        .toString()
        );
        createMatchTable(database);
        // DROP TABLE also removes the TID_AID index, which is why createArticleTeamTable can then
        // create it again without a name clash.
        database.execSQL(
                new StringBuffer("DROP TABLE IF EXISTS ").append(TABLE_ARTICLE_TEAM)
                        .append(" ;")
                        .toString()
        );
        createArticleTeamTable(database);
    }
}
