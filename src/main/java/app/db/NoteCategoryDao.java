/*
 * Keeps note categories in the NOTE_CAT table, each row an id, a name and an icon name, and
 * answers name checks before a category is saved or renamed. Single lookups return the first
 * matching row, or null (0 for the id lookup) when nothing matches. The name checks load names
 * from the table and compare them in Java with equalsIgnoreCase, so "work" and "Work" count as the
 * same name there. isCategoryInUse looks across to the NOTE table and counts the notes that still
 * point at a category through note_cat_id_fk.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.Category;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteCategoryDao {
    private SQLiteDatabase database;
    private Context context;
    private NoteDatabaseHelper dbHelper;
    private DateFormatter timeHelper;

    public NoteCategoryDao(Context context) {
        this.context = context;
        timeHelper = new DateFormatter(context);

        try {
            dbHelper = NoteDatabaseHelper.getInstance(this.context);
            database = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Columns are read by position in table order: 0 id, 1 name, 2 icon name. Returns null when no
     * row has the id.
     */
    public Category getCategoryById(int id) {
        Category category = null;
        String sql = "SELECT * FROM NOTE_CAT WHERE noteCatId = " + id;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            category = new Category();
            category.setId(c.getInt(0));
            category.setName(c.getString(1));
            category.setIconName(c.getString(2));
        }
        c.close();
        return category;
    }

    /**
     * The name is matched by SQL equality, not by the equalsIgnoreCase comparison that
     * categoryNameExists uses. Returns null when no row matches.
     */
    public Category getCategoryByName(String catName) {
        Category category = null;
        String sql = "SELECT * FROM NOTE_CAT WHERE noteCat = ?";
        // String.valueOf keeps a null name from failing the bind
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(catName)});
        if (c.moveToFirst()) {
            category = new Category();
            category.setId(c.getInt(0));
            category.setName(c.getString(1));
            category.setIconName(c.getString(2));
        }
        c.close();
        return category;
    }

    /**
     * Returns null when no category has this id.
     */
    public String getCategoryNameById(int id) {
        String categoryName = null;
        String sql = "SELECT noteCat FROM NOTE_CAT" +
                " WHERE noteCatId = " + id;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            categoryName = c.getString(0);
        }
        c.close();
        return categoryName;
    }

    /**
     * Returns 0 when no category has this name, so 0 stands for "not found" to callers.
     */
    public int getCategoryIdByName(String catName) {
        int id = 0;
        String sql = "SELECT noteCatId FROM NOTE_CAT" +
                " WHERE noteCat = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(catName)});
        if (c.moveToFirst()) {
            id = c.getInt(0);
        }
        c.close();
        return id;
    }

    /**
     * Builds one Category per row, in the order the unsorted query yields. An empty table gives an
     * empty list, never null.
     */
    public ArrayList getAllCategories() {
        ArrayList cats = new ArrayList();
        Category cat;
        String sql = "SELECT * FROM NOTE_CAT";
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                cat = new Category();
                cat.setId(c.getInt(0));
                cat.setName(c.getString(1));
                cat.setIconName(c.getString(2));
                cats.add(cat);
            } while (c.moveToNext());
        }
        c.close();
        return cats;
    }

    /**
     * No noteCatId is put, so the row's id is whatever the table assigns.
     */
    public void insertCategory(String categoryName, String categoryImageName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("noteCat", categoryName);
        contentValues.put("noteCatImage", categoryImageName);
        database.insert("NOTE_CAT", null, contentValues);
    }

    /**
     * The id comes from the map as a String, along with the name and icon name. On a constraint
     * failure, such as an id already present, insert reports -1 instead of throwing, and that
     * result is not read here, so the existing row stays as it was.
     */
    public void insertCategoryWithId(HashMap values) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("noteCatId", (String) values.get("noteCatId"));
        contentValues.put("noteCat", (String) values.get("noteCat"));
        contentValues.put("noteCatImage", (String) values.get("noteCatImage"));
        database.insert("NOTE_CAT", null, contentValues);
    }

    /**
     * Only the NOTE_CAT row is removed. isCategoryInUse tells whether NOTE rows still refer to
     * this id.
     */
    public void deleteCategory(int id) {
        String sql = "DELETE FROM NOTE_CAT WHERE noteCatId = " + id;
        database.execSQL(sql);
    }

    /**
     * Name and icon are bound as arguments, and String.valueOf turns a null into the text "null".
     * The id is placed directly in the statement.
     */
    public void updateCategory(int categoryId, String newName, String categoryImageName) {
        String sql = "UPDATE NOTE_CAT SET " +
                "noteCat = ? , " +
                "noteCatImage = ?" +
                " WHERE noteCatId = " + categoryId;
        database.execSQL(sql, new Object[]{String.valueOf(newName), String.valueOf(categoryImageName)});
    }

    /**
     * Scans every stored name and stops at the first case-insensitive match; for example "work"
     * matches a stored "Work". A null argument throws NullPointerException on the first row, while
     * a stored null name just compares as false.
     */
    public boolean categoryNameExists(String categoryName) {
        boolean categoryExists = false;
        Cursor c = database.rawQuery("SELECT noteCat FROM NOTE_CAT", null);
        if (c.moveToFirst()) {
            do {
                String savedCatName = (c.getString(0));
                if (categoryName.equalsIgnoreCase(savedCatName)) {
                    categoryExists = true;
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        return categoryExists;
    }

    /**
     * The rows are only used to drive the loop. The result is true only when categoryName equals
     * "Tasks", ignoring case, and at least one category other than categoryId exists. If the
     * edited category is the only row, the loop never runs and the result is false.
     */
    public boolean isReservedCategoryName(int categoryId, String categoryName) {
        boolean reservedCategoryName = false;

        String sql = "SELECT noteCat FROM NOTE_CAT where noteCatId != " + categoryId;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                {
                    if (categoryName.equalsIgnoreCase("Tasks")) {
                        reservedCategoryName = true;
                        break;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return reservedCategoryName;
    }

    /**
     * count(*) always returns exactly one row, so the flag is true whenever one or more notes use
     * categoryId.
     */
    public boolean isCategoryInUse(int categoryId) {
        boolean inUse = false;
        int saveCatCount = 0;
        String sql = "SELECT count(*) FROM NOTE where note_cat_id_fk = " + categoryId;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            saveCatCount = c.getInt(0);
        }
        c.close();

        if (saveCatCount > 0) {
            inUse = true;
        }

        return inUse;
    }

    /**
     * Same case-insensitive scan as categoryNameExists, but the category being edited is left out.
     * A rename of category 3 from "Work" to "work" is therefore not reported as taken unless
     * another row holds that name.
     */
    public boolean isCategoryNameTakenByOther(int categoryId, String categoryName) {
        boolean categoryNameTaken = false;
        Cursor c;
        String sql = "SELECT noteCat FROM NOTE_CAT where noteCatId != " + categoryId;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                String savedCatName = (c.getString(0));
                if (categoryName.equalsIgnoreCase(savedCatName)) {
                    categoryNameTaken = true;
                    break;
                }

            } while (c.moveToNext());
        }
        c.close();
        return categoryNameTaken;
    }
}
