package app.inject;

public interface Provider<T> {
    T get();
}
