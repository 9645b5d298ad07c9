/*
 * Robolectric tests of KPDatabaseHelper's queries over a small fixed tree added in setUp: four top
 * categories, four subcategories and four collections. They check sorting by sort_weight and up
 * votes, and which children have icons or titles. They also check the list-plus-position maps used
 * for browsing and audio, vault insertion and deletion, and erasing rows.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.SimpleArrayMap;

import com.zalsator.libcommon.db.KPDatabaseHelper;
import com.zalsator.libcommon.db.models.KPCategory;
import com.zalsator.libcommon.db.models.KPCollection;
import com.zalsator.libcommon.db.models.KPVaultItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private KPDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        db = KPDatabaseHelper.getInstance(app());
        // 1 Animals (images and titles), 2 Sounds (titles only), 3 Pictures (images only), 4 Empty
        category(1, 0, "", "Animals", 2);
        category(2, 0, "", "Sounds", 1);
        category(3, 0, "", "Pictures", 3);
        category(4, 0, "", "Empty", 4);
        // Cats has an icon and a title while Dogs has only a title; together they make Animals
        // CATEGORY_TYPE_IMAGE_TITLE.
        category(11, 1, "https://apps.example/cat.png", "Cats", 2);
        category(12, 1, "", "Dogs", 1);
        category(21, 2, "", "Birds", 1);
        // An icon with an empty title, which makes Pictures CATEGORY_TYPE_IMAGE.
        category(31, 3, "https://apps.example/sky.png", "", 1);
        // The last argument is TOTAL_UP_VOTE, which orders collections.
        collection(101, 11, "Grey cat", "meow.mp3", 5);
        // The one collection with an empty answer; it is the one missing from the audio lists
        // later.
        collection(102, 11, "Black cat", "", 9);
        collection(103, 12, "Big dog", "woof.ogg", 1);
        collection(201, 21, "Robin", "robin.wav", 3);
    }

    private void category(long id, long parent, String icon, String title, long weight) {
        KPCategory c = new KPCategory();
        c.ID = id;
        c.PARENT_ID = parent;
        c.ICON = icon;
        c.TITLE = title;
        c.SORT_WEIGHT = weight;
        // addKPCategory inserts a new id and updates an existing one.
        db.addKPCategory(c);
    }

    private void collection(long id, long category, String descr, String answer, long up) {
        KPCollection c = new KPCollection();
        c.ID = id;
        c.CATEGORY_ID = category;
        c.DESCR = descr;
        c.ANSWER = answer;
        c.TOTAL_UP_VOTE = up;
        db.addKPCollection(c);
    }

    private static List<Long> ids(List<?> items) {
        // Maps both row types to their ids; anything that is not a KPCategory is cast to
        // KPCollection.
        return items.stream().map(o -> o instanceof KPCategory ? ((KPCategory) o).ID : ((KPCollection) o).ID)
                .collect(Collectors.toList());
    }

    private KPCategory get(long id) {
        return db.getKPCategoryById(String.valueOf(id));
    }

    @Test
    public void categoriesByParentAndTheirKind() {
        // Top level in ascending sort_weight: Sounds 1, Animals 2, Pictures 3, Empty 4.
        assertEquals(List.of(2L, 1L, 3L, 4L), ids(db.getAllKPCategory(0)));
        assertEquals(List.of(12L, 11L), ids(db.getAllKPCategory(1)));
        assertEquals(KPConstants.CATEGORY_TYPE_IMAGE_TITLE, db.hasSubKPCategory(get(1)));
        assertEquals(KPConstants.CATEGORY_TYPE_IMAGE, db.hasSubKPCategory(get(3)));
        assertEquals(KPConstants.CATEGORY_TYPE_TITLE, db.hasSubKPCategory(get(2)));
        // A category with no children reports 0.
        assertEquals(0, db.hasSubKPCategory(get(4)));
        // Eight is the four top-level categories plus the four subcategories.
        assertEquals(8, db.countKPCategory());

        // adding an existing id updates it
        category(4, 0, "", "Still empty", 4);
        assertEquals("Still empty", get(4).TITLE);
        // Still 8, because the same id replaces the row instead of adding one.
        assertEquals(8, db.countKPCategory());
    }

    @Test
    public void imageAndLeafListsWithTheSelectedPosition() {
        // Parent 1's children that have an icon: only Cats (11), so the selected id 11 is at
        // position 0.
        SimpleArrayMap<String, Object> images = db.getAllKPCategoryWithImageWithSameParent(1, 11);
        assertEquals(List.of(11L), ids((List<?>) images.get(KPConstants.CAT_IMG_LIST)));
        assertEquals(0, images.get(KPConstants.CAT_IMG_POS));

        // Root children with no subcategories: only Empty (4), since the other three have
        // children.
        SimpleArrayMap<String, Object> leaves = db.getAllKPCategoryWithNoSubcategory(0, 4);
        assertEquals(List.of(4L), ids((List<?>) leaves.get(KPConstants.CAT_LIST)));
        assertEquals(0, leaves.get(KPConstants.CAT_POS));
        // The overload taking a category uses that category's parent. Under Animals it lists Dogs
        // (weight 1) then Cats (weight 2), putting Cats at index 1.
        leaves = db.getAllKPCategoryWithNoSubcategory(get(11));
        assertEquals(List.of(12L, 11L), ids((List<?>) leaves.get(KPConstants.CAT_LIST)));
        assertEquals(1, leaves.get(KPConstants.CAT_POS));
        // An id not in the list leaves no position entry, so get returns null.
        assertNull(db.getAllKPCategoryWithNoSubcategory(1, 99).get(KPConstants.CAT_POS));
    }

    @Test
    public void collectionsByCategoryTopFavouritesAndSearch() {
        // Descending up votes: 102 has 9, 101 has 5.
        assertEquals(List.of(102L, 101L), ids(db.getKPCollectionsByKPCategoryID(11)));
        // All collections by up votes: 9, 5, 3, 1.
        assertEquals(List.of(102L, 101L, 201L, 103L), ids(db.getAllKPCollections()));
        assertEquals(List.of(102L, 101L), ids(db.getTopKPCollections(2)));
        assertEquals(4, db.countKPCollections());
        // The search text "dog" is matched inside the descr "Big dog".
        assertEquals(List.of(103L), ids(db.getKPCollectionByTitle("dog")));
        // Reads back "false" although USER_FAV was left unset when this collection was added.
        assertEquals("false", db.getKPCollectionById("103").USER_FAV);

        KPCollection robin = db.getKPCollectionById("201");
        robin.USER_FAV = "true";
        // updateKPCollection writes the row back, including USER_FAV.
        db.updateKPCollection(robin);
        assertEquals(List.of(201L), ids(db.getFavoriteKPCollection()));
        // The singular and plural favourite queries both return only Robin.
        assertEquals(List.of(201L), ids(db.getFavoriteKPCollections()));

        // The arguments are id, up votes and down votes; 20 up votes put Big dog above Black cat's
        // 9.
        db.updateVoteOfKPCollection(103, 20, 2);
        assertEquals(103L, (long) db.getTopKPCollections(1).get(0).ID);
        assertEquals(2, db.getKPCollectionById("103").TOTAL_DOWN_VOTE);
    }

    @Test
    public void audioListsWithTheirCategoryTitle() {
        KPCollection robin = db.getKPCollectionById("201");
        // Three of the four collections are listed; Black cat, the one with no answer, is left
        // out.
        SimpleArrayMap<String, Object> all = db.getAllKPCollectionForAudio(robin);
        List<?> list = (List<?>) all.get(KPConstants.COL_AUDIO_LIST);
        assertEquals(3, list.size());
        // The position is Robin's own index, whatever order the list uses.
        assertEquals(list.indexOf(list.stream().filter(o -> ((KPCollection) o).ID == 201L).findFirst().get()),
                all.get(KPConstants.COL_AUDIO_POS));

        // within the category's parent only: the cats and dogs of Animals
        KPCollection dog = db.getKPCollectionById("103");
        // Given Dogs, the list covers the collections under Dogs' parent, Animals.
        SimpleArrayMap<String, Object> animals = db.getAllKPCollectionForAudio(get(12), dog);
        List<?> sounds = (List<?>) animals.get(KPConstants.COL_AUDIO_LIST);
        // The ids are sorted first, so this check does not depend on the helper's order.
        assertEquals(List.of(101L, 103L), ids(sounds).stream().sorted().collect(Collectors.toList()));
        KPCollection found = (KPCollection) sounds.get((Integer) animals.get(KPConstants.COL_AUDIO_POS));
        // In these audio queries, CATEGORY_TITLE carries the title of the collection's own
        // category.
        assertEquals("Dogs", found.CATEGORY_TITLE);
    }

    @Test
    public void vaultAddListNewestFirstAndDelete() throws Exception {
        db.onAddContentInMyVault("first");
        // The pause gives the second item a later created time, so newest-first puts it at index
        // 0.
        Thread.sleep(5);
        db.onAddContentInMyVault("second", "its answer");
        List<KPVaultItem> items = db.getAllKPVaultItems();
        assertEquals("second", items.get(0).DESCR);
        assertEquals("its answer", items.get(0).ANSWER);
        // The one-argument overload stores an empty answer.
        assertEquals("", items.get(1).ANSWER);
        db.deleteKPVaultItem(items.get(0));
        assertEquals(1, db.getAllKPVaultItems().size());
    }

    @Test
    public void eraseATableOrOneRecordThatExists() {
        assertTrue(db.idExistInTable(4, "categories"));
        // Erasing returns true when the row existed.
        assertTrue(db.eraseRecordsFromTable("categories", "4"));
        assertFalse(db.idExistInTable(4, "categories"));
        assertNull(get(4));
        // Only that row is gone: 7 of 8 remain.
        assertEquals(7, db.countKPCategory());
        // Emptying collections leaves the categories untouched.
        assertTrue(db.eraseAllRecordsFromTable("collections"));
        assertEquals(0, db.countKPCollections());
    }
}
