// Stand-in for androidx.lifecycle.Lifecycle (with the role of LifecycleRegistry): holds the owner's
// state, moved by the owner through handleLifecycleEvent, and tells its observers of each event.
package androidx.lifecycle;

import java.util.ArrayList;

public class Lifecycle {
    public enum State { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

    public enum Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY }

    private final LifecycleOwner owner;
    private final ArrayList<LifecycleEventObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public Lifecycle(LifecycleOwner owner) { this.owner = owner; }

    public State getCurrentState() { return state; }

    public void addObserver(LifecycleEventObserver observer) { observers.add(observer); }

    public void removeObserver(LifecycleEventObserver observer) { observers.remove(observer); }

    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE: case ON_STOP: state = State.CREATED; break;
            case ON_START: case ON_PAUSE: state = State.STARTED; break;
            case ON_RESUME: state = State.RESUMED; break;
            default: state = State.DESTROYED; break;
        }
        for (LifecycleEventObserver o : new ArrayList<>(observers)) o.onStateChanged(owner, event);
    }
}
