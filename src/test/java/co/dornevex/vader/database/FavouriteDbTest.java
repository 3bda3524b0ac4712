/*
 * Checks FavouriteDb directly against an in-memory SQLite database built afresh for each test from
 * its own create queries. Orders are 1-based positions, and stored() flattens getAll into package
 * name plus order so each whole arrangement is one string. Folder tests fill a favourite to
 * sixteen apps through addAsFolder and moveToFolder, then check that going past that limit, adding
 * a duplicate app, or moving in a folder whose apps don't all fit is refused and leaves the rows
 * as they were.
 */
package co.dornevex.vader.database;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The favourites' order and folder rules that the home screen's drops rest on. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteDbTest {

    private FavouriteDb _db;

    @Before
    public void createTable() {
        // A null path gives an in-memory database, so each test starts from empty tables with no
        // file left behind.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        for (String query : FavouriteDb.getCreateQuery()) {
            database.execSQL(query);
        }
        _db = new FavouriteDb(database);
    }

    private Favourite add(String app) {
        return _db.add(new LauncherItem(app, app + ".Main"));
    }

    /** Each stored favourite's first app and order, in display order. */
    private String stored() {
        StringBuilder out = new StringBuilder();
        for (Favourite favourite : _db.getAll()) {
            // Only the first launcher item is written, so a folder appears as its first app.
            out.append(favourite.getContent().getLauncherItems().get(0).getPackageName()).append(favourite.getOrder());
        }
        return out.toString();
    }

    @Test
    public void reOrderPutsTheFavouriteBeforeTheOneAtTheNewOrder() {
        Favourite a = add("a");
        add("b");
        add("c");
        Favourite d = add("d");
        assertEquals("a1b2c3d4", stored());
        // Traced: a at order 1 is moved to 3 and lands just before c, the favourite at that order,
        // giving b1 a2 c3 d4; then d moved to 2 lands before a, giving b1 d2 a3 c4.
        _db.reOrder(a.getId(), 3);
        assertEquals("b1a2c3d4", stored());
        _db.reOrder(d.getId(), 2);
        assertEquals("b1d2a3c4", stored());
    }

    @Test
    public void addBeforeAndAddAfterPlaceTheNewFavourite() {
        Favourite a = add("a");
        Favourite b = add("b");
        // x is added at the end (order 3) and then placed before b, so b shifts to 3.
        _db.addBefore(b, add("x"));
        assertEquals("a1x2b3", stored());
        _db.addAfter(a, add("y"));
        assertEquals("a1y2x3b4", stored());
        // b's stored order has shifted from 2 to 4 through the inserts, so a fresh copy is read
        // before z is placed after it at the end.
        _db.addAfter(_db.get(b.getId()), add("z"));
        assertEquals("a1y2x3b4z5", stored());
    }

    @Test
    public void aFolderHoldsSixteenAppsEachOnce() {
        String folder = add("app0").getId();
        for (int i = 1; i < 15; i++) {
            // app0 plus app1 to app14 make fifteen apps, so moving app15 in reaches the limit of
            // sixteen and deletes app15's own row.
            assertTrue(_db.addAsFolder("app" + i, "app" + i + ".Main", _db.get(folder)));
        }
        Favourite sixteenth = add("app15");
        assertTrue(_db.moveToFolder(_db.get(sixteenth.getId()), _db.get(folder)));
        assertNull(_db.get(sixteenth.getId()));

        // Both ways of adding a seventeenth app are refused, and the refused favourite keeps its
        // row.
        assertFalse(_db.addAsFolder("app16", "app16.Main", _db.get(folder)));
        Favourite seventeenth = add("app16");
        assertFalse(_db.moveToFolder(_db.get(seventeenth.getId()), _db.get(folder)));
        assertEquals(16, _db.get(folder).getContent().getLauncherItems().size());
        assertNotNull(_db.get(seventeenth.getId()));

        // Adding an app to a favourite that already holds it is refused, so each app appears at
        // most once.
        assertFalse(_db.addAsFolder("app16", "app16.Main", _db.get(seventeenth.getId())));
        assertEquals(1, _db.get(seventeenth.getId()).getContent().getLauncherItems().size());
    }

    @Test
    public void aFavouriteJustAddedTakesAnotherApp() {
        Favourite favourite = add("a");
        // The object returned by add is usable as a target straight away, without re-reading it.
        assertTrue(_db.addAsFolder("b", "b.Main", favourite));
        assertEquals(2, _db.get(favourite.getId()).getContent().getLauncherItems().size());
    }

    @Test
    public void aFolderMovedIntoOneWithTooLittleRoomLeavesItsAppsAsStored() {
        String id = add("app0").getId();
        for (int i = 1; i < 15; i++) {
            assertTrue(_db.addAsFolder("app" + i, "app" + i + ".Main", _db.get(id)));
        }
        Favourite pair = _db.get(add("x").getId());
        assertTrue(_db.addAsFolder("y", "y.Main", pair));
        Favourite folder = _db.get(id);
        // Fifteen plus the pair's two is seventeen, over sixteen, so the move is refused; the
        // folder object passed in must not gain items either.
        assertFalse(_db.moveToFolder(pair, folder));
        assertEquals(15, folder.getContent().getLauncherItems().size());
    }
}
