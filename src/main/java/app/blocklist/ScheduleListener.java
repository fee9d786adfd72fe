/*
 * Callbacks for choosing a schedule by id and for ending an edit.
 */
package app.blocklist;

public interface ScheduleListener {
    void onScheduleSelected(Long scheduleId);
    void onEditFinished();
    void onEditCancelled();
}
