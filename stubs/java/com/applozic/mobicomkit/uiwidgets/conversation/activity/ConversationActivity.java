// Stand-in for Applozic's conversation screen: lists the locally stored chat contacts.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicommons.people.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only lists contact names; the real Applozic screen shows conversations and lets the user
        // chat.
        List<String> names = new ArrayList<>();
        for (Contact contact : new AppContactService(this).getAll()) {
            names.add(contact.getFullName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
