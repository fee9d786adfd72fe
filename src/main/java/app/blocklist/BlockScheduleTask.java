package app.blocklist;

import android.content.Context;
import android.os.AsyncTask;

import com.sollator.service.SynchronizerService;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiException;
import app.data.Profile;
import app.db.DataStore;

/**
 * Adds (operation 1), edits (2) or deletes (3) a block schedule on the server, stores the row the
 * server answers with in the local database and reports its id, or the server's error code
 * (619: a schedule with this name already exists).
 */
public class BlockScheduleTask extends AsyncTask<Void, Void, Long> {

    public interface OnBlockScheduleProcessedListener {
        void onSuccess(Long scheduleId);

        void onError(int error);
    }

    public static final String[] PATHS = {"blockschedules/add", "blockschedules/edit", "blockschedules/delete"};

    public final Context context;
    public final Profile schedule;
    public final OnBlockScheduleProcessedListener listener;
    public final int operation;
    public int errorCode;

    public BlockScheduleTask(Context context, Profile schedule, OnBlockScheduleProcessedListener listener, int operation) {
        this.context = context.getApplicationContext();
        this.schedule = schedule;
        this.listener = listener;
        this.operation = operation;
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            JSONObject row = ApiClient.getInstance(context).call(PATHS[operation - 1],
                    "Id", operation == 1 ? null : schedule.id, "Name", schedule.name,
                    "FromTime", schedule.fromTime, "ToTime", schedule.thruTime,
                    "Monday", schedule.monday, "Tuesday", schedule.tuesday, "Wednesday", schedule.wednesday,
                    "Thursday", schedule.thursday, "Friday", schedule.friday, "Saturday", schedule.saturday,
                    "Sunday", schedule.sunday);
            DataStore.openDatabase(context);
            SynchronizerService.store(DataStore.database, "BlockSchedule", new JSONArray().put(row));
            DataStore.closeDatabase();
            return row.optLong("Id");
        } catch (ApiException e) {
            errorCode = e.errorCode;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Long scheduleId) {
        if (scheduleId == null) {
            listener.onError(errorCode);
        } else {
            listener.onSuccess(scheduleId);
        }
    }
}
