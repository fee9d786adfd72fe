package app.fragment;

import app.ui.ContactEntry;

import java.util.Comparator;

/**
 * Compares ContactEntry objects by name with case-sensitive String.compareTo. A null name throws.
 */
public class ContactNameComparator implements Comparator {

    public ContactNameComparator(ChildContactFragment fragment) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        ContactEntry c1 = (ContactEntry) o1;
        ContactEntry c2 = (ContactEntry) o2;

        return c1.name.compareTo(c2.name);
    }
}
