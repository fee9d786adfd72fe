package app.fragment;

public interface SetupListener {
}
