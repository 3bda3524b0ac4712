/*
 * Stores events in a SQLite table named "medusa" and mirrors them in an in-memory list; each row
 * holds an event's Gson JSON, an integer type code and its timestamp. The constructor loads every
 * row, using the type code to pick the class to rebuild. The mutating methods change the list and
 * the table together under the write lock, and getAll copies under the read lock. The table, built
 * from getCreateQuery, must exist before a store is constructed.
 */
package co.dornevex.vader.medusa.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.dornevex.vader.medusa.event.AllApps;
import co.dornevex.vader.medusa.event.AppInstall;
import co.dornevex.vader.medusa.event.AppUninstall;
import co.dornevex.vader.medusa.event.MedusaEvent;
import co.dornevex.vader.medusa.event.SearchCountEvent;
import co.dornevex.vader.medusa.event.SearchKeyword;

import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MedusaEventStore {
    private static final String TABLE_NAME = "medusa";

    /**
     * These codes are saved in the TYPE column and read back to choose a class, so renumbering one
     * makes existing rows load as another class.
     */
    private static final int EVENT_NONE = -1;
    private static final int EVENT_ALL_APPS = 0;
    private static final int EVENT_APP_INSTALL = 1;
    private static final int EVENT_APP_UNINSTALL = 2;
    private static final int EVENT_SEARCH_KEYWORD = 3;
    private static final int EVENT_SEARCH_COUNT = 4;

    private final Gson _gson = new Gson();
    private final List<MedusaEvent> _eventList;
    private final SQLiteDatabase _database;
    /**
     * Guards _eventList and the table as one unit.
     */
    private final ReadWriteLock _lock = new ReentrantReadWriteLock();

    public MedusaEventStore(@NonNull SQLiteDatabase database) {
        _database = database;
        _eventList = loadFromDb();
    }

    @NonNull
    public static List<String> getCreateQuery() {
        // With enum names as column names this yields CREATE TABLE medusa ( EVENT TEXT NOT NULL,
        // TYPE INTEGER NOT NULL, TIMESTAMP INTEGER NOT NULL); no column is unique.
        final String query = String.format("CREATE TABLE %s ( %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL)", TABLE_NAME, Columns.EVENT, Columns.TYPE, Columns.TIMESTAMP);
        return Collections.singletonList(query);
    }

    @NonNull
    public static String getDeleteQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * toJson runs first, so an event of a class outside the five known ones throws
     * ClassCastException there and leaves list and table unchanged.
     */
    public void add(@NonNull MedusaEvent event) {
        _lock.writeLock().lock();
        try {
            // The table has no unique column, so replace always inserts a new row; adding the same
            // event twice stores it twice in both list and table.
            final ContentValues cv = new ContentValues();
            final String json = toJson(event);
            cv.put(Columns.EVENT.toString(), json);
            cv.put(Columns.TIMESTAMP.toString(), event.getEventTime());
            cv.put(Columns.TYPE.toString(), getEventType(event));
            // Update event list
            _eventList.add(event);
            // Update DB
            _database.replace(TABLE_NAME, null, cv);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * The whole batch runs under one write lock, so getAll never sees half of it; add can lock
     * again because the lock is reentrant. If one event throws, earlier ones stay added.
     */
    public void addAll(@NonNull List<MedusaEvent> events) {
        _lock.writeLock().lock();
        try {
            for (MedusaEvent event : events) {
                add(event);
            }
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void clear() {
        _lock.writeLock().lock();
        try {
            // Update event list
            _eventList.clear();
            // Update DB
            _database.delete(TABLE_NAME, null, null);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    @NonNull
    public List<MedusaEvent> getAll() {
        _lock.readLock().lock();
        try {
            // A copy lets callers iterate without the lock; changing it does not affect the store.
            return new ArrayList<>(_eventList);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Removal is inclusive in both list and table: for timeMillis 1000, stamps 999 and 1000 go and
     * 1001 stays.
     */
    public void removeAllBefore(long timeMillis) {
        _lock.writeLock().lock();
        try {
            // Update event list
            for (Iterator<MedusaEvent> iterator = _eventList.iterator(); iterator.hasNext(); ) {
                final long timestamp = iterator.next().getEventTime();
                if (timestamp <= timeMillis) {
                    iterator.remove();
                }
            }
            // Update DB
            final String where = Columns.TIMESTAMP + "<= ?";
            final String[] whereArgs = new String[]{String.valueOf(timeMillis)};
            _database.delete(TABLE_NAME, where, whereArgs);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Reads EVENT and TYPE of every row with no ordering requested, rebuilding each through
     * fromJson and skipping rows that deserialize to null; a stored type code outside 0 to 4 makes
     * getClassType throw ClassCastException out of the constructor.
     */
    @NonNull
    private List<MedusaEvent> loadFromDb() {
        _lock.writeLock().lock();
        final String[] column = new String[]{Columns.EVENT.toString(), Columns.TYPE.toString()};
        final Cursor cursor = _database.query(TABLE_NAME, column, null, null, null, null, null, null);
        final List<MedusaEvent> events = new ArrayList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String event = cursor.getString(cursor.getColumnIndexOrThrow(Columns.EVENT.toString()));
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TYPE.toString()));
                    MedusaEvent medusaEvent = fromJson(event, type);
                    if (medusaEvent != null) {
                        events.add(medusaEvent);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            _lock.writeLock().unlock();
        }
        return events;
    }

    /**
     * Gson needs the concrete class because the JSON holds no class name; type 1 becomes an
     * AppInstall filled from packageName, appCount, eventName and eventTs.
     */
    @Nullable
    private MedusaEvent fromJson(@NonNull String jsonEvent, int eventType) {
        final Type classType = getClassType(eventType);
        return eventType != EVENT_NONE ? _gson.<MedusaEvent>fromJson(jsonEvent, classType) : null;
    }

    /**
     * Passing the concrete class makes Gson write subclass fields along with inherited ones; the
     * transient enabled flag is never stored.
     */
    @NonNull
    private String toJson(@NonNull MedusaEvent event) {
        final Type classType = getClassType(getEventType(event));
        return _gson.toJson(event, classType);
    }

    /**
     * None of the five classes extends another, so check order does not matter for them; any other
     * class gets EVENT_NONE.
     */
    @EventType
    private int getEventType(@NonNull MedusaEvent event) {
        return event instanceof AllApps ? EVENT_ALL_APPS
                : event instanceof AppInstall ? EVENT_APP_INSTALL
                : event instanceof AppUninstall ? EVENT_APP_UNINSTALL
                : event instanceof SearchKeyword ? EVENT_SEARCH_KEYWORD
                : event instanceof SearchCountEvent ? EVENT_SEARCH_COUNT
                : EVENT_NONE;
    }

    /**
     * Inverse of getEventType; EVENT_NONE or any unlisted code throws ClassCastException.
     */
    private Type getClassType(@EventType int eventType) {
        final Class clazz;
        switch (eventType) {
            case EVENT_ALL_APPS:
                clazz = AllApps.class;
                break;
            case EVENT_APP_INSTALL:
                clazz = AppInstall.class;
                break;
            case EVENT_APP_UNINSTALL:
                clazz = AppUninstall.class;
                break;
            case EVENT_SEARCH_KEYWORD:
                clazz = SearchKeyword.class;
                break;
            case EVENT_SEARCH_COUNT:
                clazz = SearchCountEvent.class;
                break;
            default:
                throw new ClassCastException("Unknown medusa event");
        }
        return clazz;
    }

    /**
     * Constant names serve as column names via toString, so renaming one no longer matches
     * existing tables.
     */
    private enum Columns {
        EVENT,
        TIMESTAMP,
        TYPE
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EVENT_NONE, EVENT_ALL_APPS, EVENT_APP_INSTALL, EVENT_APP_UNINSTALL, EVENT_SEARCH_KEYWORD, EVENT_SEARCH_COUNT})
    private @interface EventType {
    }
}
