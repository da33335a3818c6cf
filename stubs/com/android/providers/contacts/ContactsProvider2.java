// Stand-in for Android's contacts provider (com.android.providers.contacts.ContactsProvider2, authority
// "com.android.contacts"), which Robolectric does not have. A plain ContentProvider over an in-memory SQLite
// database holding what the app reads: contacts (_id, display_name) and their data rows (phone numbers and
// email addresses: contact_id, mimetype, data1 = number/address, data2 = type, e.g. Phone.TYPE_MOBILE).
// It serves ContactsContract's Contacts, Contacts/#, Data, Data/#, Phone and Email URIs; rows are added with
// insert() on Contacts.CONTENT_URI and Data.CONTENT_URI, as a contacts app would.
// The start and the tests register it, e.g. Robolectric.setupContentProvider(ContactsProvider2.class,
// ContactsContract.AUTHORITY).
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.List;

public class ContactsProvider2 extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
                d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT, data2 INTEGER)");
                for (String kind : new String[]{"phones", "emails"}) {
                    String mime = kind.equals("phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                            : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                    d.execSQL("CREATE VIEW " + kind + " AS SELECT data._id AS _id, contact_id, display_name, mimetype, data1, data2"
                            + " FROM data JOIN contacts ON data.contact_id = contacts._id WHERE mimetype = '" + mime + "'");
                }
            }
            @Override public void onUpgrade(SQLiteDatabase d, int o, int n) { }
        }.getWritableDatabase();
        return true;
    }

    /** contacts[/id], data[/id], data/phones[/id], data/emails[/id] -> table and row id (or -1). */
    private String[] target(Uri uri) {
        List<String> p = uri.getPathSegments();
        String table = p.isEmpty() ? "" : p.get(0);
        int idAt = 1;
        if (table.equals("data") && p.size() > 1 && (p.get(1).equals("phones") || p.get(1).equals("emails"))) {
            table = p.get(1);
            idAt = 2;
        }
        if (!table.equals("contacts") && !table.equals("data") && !table.equals("phones") && !table.equals("emails")) {
            throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        return new String[]{table, p.size() > idAt ? p.get(idAt) : null};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        if (t[1] != null) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "_id = ?";
            String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            args[args.length - 1] = String.valueOf(Long.parseLong(t[1]));
            selectionArgs = args;
        }
        return db.query(t[0], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = target(uri)[0];
        return ContentUris.withAppendedId(uri, db.insert(table.equals("contacts") ? "contacts" : "data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = target(uri)[0];
        return db.update(table.equals("contacts") ? "contacts" : "data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = target(uri)[0];
        return db.delete(table.equals("contacts") ? "contacts" : "data", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String[] t = target(uri);
        if (t[0].equals("contacts")) {
            return t[1] == null ? ContactsContract.Contacts.CONTENT_TYPE : ContactsContract.Contacts.CONTENT_ITEM_TYPE;
        }
        return t[0].equals("phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                : t[0].equals("emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
    }
}
