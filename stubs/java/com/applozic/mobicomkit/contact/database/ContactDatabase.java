// Stand-in for Applozic's contact table: a small local SQLite table of chat contacts.
package com.applozic.mobicomkit.contact.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.applozic.mobicommons.people.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactDatabase extends SQLiteOpenHelper {

    public ContactDatabase(Context context) {
        super(context.getApplicationContext(), "applozic_contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contact (userId TEXT PRIMARY KEY, fullName TEXT, imageURL TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("userId", contact.getUserId());
        values.put("fullName", contact.getFullName());
        values.put("imageURL", contact.getImageURL());
        getWritableDatabase().insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteContactById(String userId) {
        getWritableDatabase().delete("contact", "userId = ?", new String[]{userId});
    }

    public boolean isContactPresent(String userId) {
        try (Cursor cursor = getReadableDatabase().query("contact", new String[]{"userId"}, "userId = ?",
                new String[]{userId}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("contact", new String[]{"userId", "fullName", "imageURL"},
                null, null, null, null, "fullName")) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setUserId(cursor.getString(0));
                contact.setFullName(cursor.getString(1));
                contact.setImageURL(cursor.getString(2));
                contacts.add(contact);
            }
        }
        return contacts;
    }
}
