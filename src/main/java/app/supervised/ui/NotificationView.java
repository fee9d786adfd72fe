package app.supervised.ui;

public interface NotificationView {
}
