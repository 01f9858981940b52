// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (AndroidX lifecycle-process): the lifecycle
// of the whole app, moved by its activities' callbacks. It is STARTED while an activity is started
// and RESUMED while one is resumed. ProcessLifecycleOwnerInitializer, declared in the manifest,
// sets it going for the app before Application.onCreate; where no provider is started (Robolectric
// starts none), get() sets it going for the running app itself. Observers are reached through
// lifecycle-common's Lifecycling, which finds their generated <Observer>_LifecycleAdapter.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessLifecycleOwner implements LifecycleOwner {

    private static ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final ProcessLifecycle lifecycle = new ProcessLifecycle(this);
    private Application application;
    private int startedCount;
    private int resumedCount;

    private ProcessLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        Application current = ActivityThread.currentApplication();
        if (current != null) {
            init(current);
        }
        return instance;
    }

    /** Sets the process lifecycle going for this app, once for each start of the app. */
    static void init(Application application) {
        if (instance.application == application) {
            return;
        }
        if (instance.application != null) {
            instance = new ProcessLifecycleOwner();
        }
        instance.attach(application);
    }

    private void attach(Application application) {
        this.application = application;
        lifecycle.moveTo(Lifecycle.State.CREATED);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++startedCount == 1) {
                    lifecycle.moveTo(Lifecycle.State.STARTED);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (++resumedCount == 1) {
                    lifecycle.moveTo(Lifecycle.State.RESUMED);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (--resumedCount == 0) {
                    lifecycle.moveTo(Lifecycle.State.STARTED);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) {
                    lifecycle.moveTo(Lifecycle.State.CREATED);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private static final class ProcessLifecycle extends Lifecycle {
        private final LifecycleOwner owner;
        private final Map<LifecycleObserver, ObserverState> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        ProcessLifecycle(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.containsKey(observer)) {
                return;
            }
            ObserverState observerState = new ObserverState(Lifecycling.lifecycleEventObserver(observer));
            observers.put(observer, observerState);
            observerState.moveTo(owner, state);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State next) {
            state = next;
            for (ObserverState observerState : new ArrayList<>(observers.values())) {
                if (observers.containsValue(observerState)) {
                    observerState.moveTo(owner, state);
                }
            }
        }
    }

    /** One observer and the state it has been told of; it is moved there one event at a time. */
    private static final class ObserverState {
        private final LifecycleEventObserver observer;
        private Lifecycle.State state = Lifecycle.State.INITIALIZED;

        ObserverState(LifecycleEventObserver observer) {
            this.observer = observer;
        }

        void moveTo(LifecycleOwner owner, Lifecycle.State target) {
            while (state.compareTo(target) < 0) {
                Lifecycle.Event event = Lifecycle.Event.upFrom(state);
                state = event.getTargetState();
                observer.onStateChanged(owner, event);
            }
            while (state.compareTo(target) > 0) {
                Lifecycle.Event event = Lifecycle.Event.downFrom(state);
                state = event.getTargetState();
                observer.onStateChanged(owner, event);
            }
        }
    }
}
