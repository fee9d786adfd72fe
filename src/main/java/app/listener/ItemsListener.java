package app.listener;

import app.data.Record;

import java.util.List;

/**
 * Told the app records whenever they change.
 */
public interface ItemsListener {

    void onItemsChanged(List<Record> records);
}
