package app.action;

import app.message.NotificationItem;

/**
 * A tap on the row does nothing.
 */
public class DefaultAction implements NotificationItem.Action {

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void run() {
    }
}
