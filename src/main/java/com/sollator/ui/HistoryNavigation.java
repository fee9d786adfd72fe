package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.util.AnalyticsLogger;

/**
 * Steps through the days the listener offers (oldest first, the last one is the newest) with a
 * previous and a next button, shows the day's label and tells the listener which day is chosen.
 */
public class HistoryNavigation extends LinearLayout {

    public static class HistoryHeader {
        public String label;
        /**
         * yyyy-MM-dd
         */
        public String date;

        public HistoryHeader(String label, String date) {
            this.label = label;
            this.date = date;
        }
    }

    public interface HistoryListener {
        List<HistoryHeader> getHistoryHeaders();

        void onHistoryIndexChanged();
    }

    public HistoryListener listener;
    public String googleAnalyticsLog;
    public List<HistoryHeader> historyHeaderList;
    public int historyHeaderIndex;
    public final ImageButton previousButton;
    public final ImageButton nextButton;
    public final TextView labelView;

    public HistoryNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        previousButton = new ImageButton(context);
        previousButton.setImageResource(android.R.drawable.ic_media_previous);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        nextButton = new ImageButton(context);
        nextButton.setImageResource(android.R.drawable.ic_media_next);
        addView(previousButton);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(nextButton);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step(-1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step(1);
            }
        });
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public void setGoogleAnalyticsLog(String event) {
        this.googleAnalyticsLog = event;
    }

    public List<HistoryHeader> getHistoryHeaderList() {
        return historyHeaderList;
    }

    public int getHistoryHeaderIndex() {
        return historyHeaderIndex;
    }

    public void setHistoryHeaderIndex(int index) {
        this.historyHeaderIndex = index;
    }

    /**
     * Asks the listener for the days again; a chosen day outside the new list becomes the newest.
     */
    public void loadHistory() {
        historyHeaderList = listener.getHistoryHeaders();
        if (historyHeaderIndex < 0 || historyHeaderIndex >= historyHeaderList.size()) {
            historyHeaderIndex = historyHeaderList.size() - 1;
        }
    }

    public void showLatest(Context context) {
        if (historyHeaderList == null) {
            loadHistory();
        }
        historyHeaderIndex = historyHeaderList.size() - 1;
        updateButtons(context);
    }

    public final void step(int days) {
        historyHeaderIndex += days;
        AnalyticsLogger.logNavigation(googleAnalyticsLog);
        updateButtons(getContext());
    }

    /**
     * Shows the chosen day, enables the buttons that lead to another day and lets the listener
     * load the chosen day.
     */
    public void updateButtons(Context context) {
        if (historyHeaderList == null || historyHeaderList.isEmpty()) {
            return;
        }
        labelView.setText(historyHeaderList.get(historyHeaderIndex).label);
        previousButton.setEnabled(historyHeaderIndex > 0);
        nextButton.setEnabled(historyHeaderIndex < historyHeaderList.size() - 1);
        listener.onHistoryIndexChanged();
    }
}
