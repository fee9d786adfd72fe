/*
 * Makes EntryBase available in the app.base2 package as a subclass that adds no members.
 */
package app.base2;

import app.entry.EntryBase;

public class BaseEntry extends EntryBase {
}
