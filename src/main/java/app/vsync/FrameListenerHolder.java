/*
 * Declares only an empty nested Token marker interface, with no methods of its own.
 */
package app.vsync;

public interface FrameListenerHolder {

    interface Token { }

}
