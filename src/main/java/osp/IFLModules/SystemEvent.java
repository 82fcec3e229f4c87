/*
 * An event known only by its text. create builds one, suspends the given thread on it, and returns
 * it so the caller can later signal that event.
 */
package osp.IFLModules;

//=== SystemEvent =============================================================
// An event identified only by its description.

public class SystemEvent extends Event {
    private String description = "Unknown";

    public SystemEvent(String description){
        this.description = description;
    }

    static SystemEvent create(IflThreadCB thread, String msg){
        SystemEvent evt = new SystemEvent(msg);
        thread.suspendOn(evt);
        return evt;
    }

    public String toString() {
        return "SystemEvent("+description+")";
    }

}
