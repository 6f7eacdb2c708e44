/*
 * Exercises the app's Room DAOs under Robolectric against the singleton database, which is emptied
 * before each test so counts and get(0) see only the rows a test inserted. The cases cover an
 * image row embedded in a favourite and deleting images by type while keeping favourites. They
 * also cover deleting scans by timestamp and round trips for jokes and business cards, including a
 * duplicate joke insert.
 */
package com.example.project2.room;

import static org.junit.Assert.assertEquals;

import com.example.project2.room.entity.FavoritePictureEntity;
import com.example.project2.room.entity.JokeEntity;
import com.example.project2.room.entity.MyBusinessCardEntity;
import com.example.project2.room.entity.QrCodeSayEntity;
import com.example.project2.room.entity.ScanEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void setUp() {
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAllTables();
    }

    /**
     * The url is derived from the id, so id 3 gives "files/3.png".
     */
    private static QrCodeSayEntity image(int id, int type, int favorite) {
        QrCodeSayEntity entity = new QrCodeSayEntity();
        entity.setId(id);
        entity.setImg_url("files/" + id + ".png");
        entity.setImg_type(type);
        entity.setIsFavorite(favorite);
        return entity;
    }

    @Test
    public void favouriteKeepsItsEmbeddedImageRow() {
        FavoritePictureEntity favourite = new FavoritePictureEntity();
        favourite.qrCodeSayEntity = image(7, 3, 1);
        db.favoritePictureDao().insertOne(favourite);
        // get(0) is the only row, since setUp cleared the tables.
        QrCodeSayEntity read = db.favoritePictureDao().getAll().get(0).qrCodeSayEntity;
        assertEquals(7, read.getId());
        assertEquals("files/7.png", read.getImg_url());
    }

    @Test
    public void imageDeleteByTypeLeavesFavourites() {
        db.qrCodeSayDao().insertOne(image(1, 2, 0));
        db.qrCodeSayDao().insertOne(image(2, 2, 1));
        db.qrCodeSayDao().insertOne(image(3, 4, 0));
        // Of rows (1, type 2, not favourite), (2, type 2, favourite) and (3, type 4, not
        // favourite), only row 1 may go.
        db.qrCodeSayDao().deleteOne(2, 0);
        List<QrCodeSayEntity> left = db.qrCodeSayDao().getAll();
        assertEquals(2, left.size());
        // Uses the entity's own equals; the expected rows carry type 0 and favourite 0, so this
        // holds only if equals looks past those two fields. The order 2 then 3 is the order getAll
        // returns.
        assertEquals(image(2, 0, 0), left.get(0));
        assertEquals(image(3, 0, 0), left.get(1));
    }

    @Test
    public void scanDeletesByItsTimeStamp() {
        for (String stamp : new String[]{"100", "200"}) {
            ScanEntity scan = new ScanEntity();
            scan.content = "text " + stamp;
            scan.scanTimeStamp = stamp;
            db.scanDao().insertOne(scan);
        }
        // Stamps are strings, so only the row whose stamp equals "100" goes.
        db.scanDao().deleteByTime("100");
        List<ScanEntity> left = db.scanDao().getAll();
        assertEquals(1, left.size());
        assertEquals("text 200", left.get(0).content);
    }

    @Test
    public void jokeAndBusinessCardRoundTrip() {
        JokeEntity joke = new JokeEntity();
        joke.id = 9;
        joke.detail = "detail";
        db.jokeDao().insertOne(joke);
        // Room returns -1 for an insert it ignored on conflict, so the repeated id 9 must be
        // ignored rather than replacing or throwing, and the stored detail stays.
        assertEquals(-1, db.jokeDao().insertOne(joke));
        assertEquals("detail", db.jokeDao().getAll().get(0).detail);

        MyBusinessCardEntity card = new MyBusinessCardEntity();
        card.imgPath = "card.png";
        card.content = "BEGIN:VCARD";
        db.myBusinessCardDao().insertOne(card);
        MyBusinessCardEntity read = db.myBusinessCardDao().getAll().get(0);
        assertEquals("card.png", read.imgPath);
        assertEquals("BEGIN:VCARD", read.content);
    }
}
