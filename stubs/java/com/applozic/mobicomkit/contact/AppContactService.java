// Stand-in for Applozic's contact service, backed by the local contact table.
package com.applozic.mobicomkit.contact;

import android.content.Context;

import com.applozic.mobicomkit.contact.database.ContactDatabase;
import com.applozic.mobicommons.people.contact.Contact;

import java.util.List;

public class AppContactService {

    private final ContactDatabase contactDatabase;

    public AppContactService(Context context) {
        contactDatabase = new ContactDatabase(context);
    }

    public List<Contact> getAll() {
        return contactDatabase.getAllContacts();
    }

    public boolean isContactExists(String userId) {
        return contactDatabase.isContactPresent(userId);
    }

    public void addAll(List<Contact> contacts) {
        for (Contact contact : contacts) {
            contactDatabase.addContact(contact);
        }
    }
}
