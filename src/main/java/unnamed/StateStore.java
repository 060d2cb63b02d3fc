/*
 * Publishes State values to a BehaviorSubject and completes a MaybeSubject with any Success or
 * Failure. Every instance publishes INITIAL on creation.
 */
package unnamed;

public class StateStore implements StateSource {
    public final BehaviorSubject<State> stateSubject = new BehaviorSubject<>();
    public final MaybeSubject<State.Success> completionSubject = MaybeSubject.create();

    {
        // Both subject fields are declared above this block, so they are already initialized when
        // it runs.
        publish(INITIAL);
    }

    public void publish(State state) {
        stateSubject.postValue(state);
        if (state instanceof State.Success) {
            completionSubject.set((State.Success) state);
        } else if (state instanceof State.Failure) {
            completionSubject.setException(((State.Failure) state).getError());
        }
    }
}
