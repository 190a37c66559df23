/*
 * Orders contacts by their sort key in plain string order, except that a sort key of "#" always
 * sorts after every other key.
 */
package com.ixnotia.mobile.utils;

import com.ixnotia.mobile.model.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareContacts((Contact) arg0, (Contact) arg1);
    }

    public int compareContacts(Contact contact0, Contact contact1) {
        // For example, "A" against "#" gives -1, "#" against "B" gives 1, and two "#" keys give 0.
        if (contact1.getNameSort().equals("#")) {
            return contact0.getNameSort().equals("#") ? 0 : -1;
        }
        if (contact0.getNameSort().equals("#")) {
            return 1;
        }
        return contact0.getNameSort().compareTo(contact1.getNameSort());
    }
}
