package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Starts {@link ViewTransition}s on scene root views. When no transition is given,
 * {@link #beginTransition(ViewGroup, ViewTransition)} uses {@link #defaultTransition},
 * which is a {@link TransformPipeline}.
 *
 * @see ViewTransition
 */
public class ViewGroupTransitions {

    /**
     * Shared instance; beginTransition always runs a clone of it, never this object itself.
     */
    public static ViewTransition defaultTransition = new TransformPipeline();

    /**
     * Per-thread map from scene root to its running transitions. It is held weakly so it can be
     * collected, and getSceneMap builds a new one when the reference is empty.
     */
    public static ThreadLocal<WeakReference<StringMap<ViewGroup,
            ArrayList<ViewTransition>>>> sceneCache = new ThreadLocal<>();

    /**
     * Scene roots whose start values are captured but which have not reached their first pre-draw.
     * Being in this list makes beginTransition ignore later calls and lets onPreDraw tell a cancel
     * apart. Unlike sceneCache, this list is shared across threads.
     */
    public static ArrayList<ViewGroup> pendingGroups = new ArrayList<>();

    /**
     * Return a map of scene roots to running transitions. If no map exists yet for this thread,
     * create one and store it. A scene root can have more than one running transition,
     * so each one maps to an ArrayList.
     */
    public static StringMap<ViewGroup,
            ArrayList<ViewTransition>> getSceneMap() {
        StringMap<ViewGroup,
                ArrayList<ViewTransition>> scenes = null;
        WeakReference<StringMap<ViewGroup, ArrayList<ViewTransition>>> sceneRef =
                sceneCache.get();
        // The reference is null on a thread's first call, and its referent may have been collected
        // since.
        if (sceneRef != null) {
            scenes = sceneRef.get();
        }
        if (scenes == null) {
            scenes = new StringMap<ViewGroup,
                    ArrayList<ViewTransition>>();
            sceneRef = new WeakReference<StringMap<ViewGroup,
                    ArrayList<ViewTransition>>>(scenes);
            sceneCache.set(sceneRef);
        }
        return scenes;
    }

    /**
     * Runs the transition on the first pre-draw of the scene root and removes its listeners.
     * If the scene root is detached first, the running transitions are resumed and the
     * transition's values are cleared instead.
     */
    public static class TransitionAttachListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        public ViewGroup group;
        public ViewTransition transition;

        public TransitionAttachListener(ViewTransition transition, ViewGroup group) {
            this.transition = transition;
            this.group = group;
        }

        public final void removeListeners() {
            group.getViewTreeObserver().removeOnPreDrawListener(this);
            group.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            // The listeners are one-shot. They are removed first so a later pre-draw or detach
            // cannot run this again.
            removeListeners();
            // Only run the transition if the scene root is still pending
            boolean canceled = !pendingGroups.remove(group);
            // A false remove means the detach handler already took the group out, so this
            // transition is dropped. Returning true lets the frame draw.
            if (canceled) {
                return true;
            }
            StringMap<ViewGroup,
                    ArrayList<ViewTransition>> runningTransitions = getSceneMap();
            ArrayList<ViewTransition> currentTransitions = runningTransitions.get(group);
            ArrayList<ViewTransition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<ViewTransition>();
                runningTransitions.put(group, currentTransitions);
            }
            else if (currentTransitions.size() > 0) {
                // Snapshot taken before this transition is added, so only the older transitions
                // are resumed below. The live list also changes when a transition ends.
                previousRunningTransitions = new ArrayList<ViewTransition>(currentTransitions);
            }
            currentTransitions.add(transition);
            // Keeps the map entry in step with what is actually running. The listener unregisters
            // itself, so it fires once per transition.
            transition.addListener(new ViewTransitionListener() {
                @Override
                public void onTransitionEnd(ViewTransition endedTransition) {
                    runningTransitions.get(group).remove(endedTransition);
                    endedTransition.removeListener(this);
                }
            });
            // End values are captured here (false), at the first pre-draw. Start values were
            // captured (true) in endPreviousTransitions.
            transition.captureValues(group, false);
            if (previousRunningTransitions != null) {
                for (ViewTransition previousTransition : previousRunningTransitions) {
                    // Older transitions were paused before the start capture. They resume only
                    // after the new transition's end values are taken.
                    previousTransition.resume(group);
                }
            }
            transition.playTransition(group);
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            // If view was detached before the first draw, yank it from pendingGroups
            pendingGroups.remove(group);
            // Resume any transitions still running on the group
            ArrayList<ViewTransition> runningTransitions =
                    getSceneMap().get(group);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (ViewTransition transition : runningTransitions) {
                    transition.resume(group);
                }
            }
            // This transition will never play, so its captured values are dropped.
            transition.clearValues(true);
        }
    }


    /**
     * A null group or transition adds no listeners, so no pre-draw will ever remove that group
     * from pendingGroups.
     */
    public static void addAttachListeners(ViewGroup group, ViewTransition transition) {
        if (transition != null && group != null) {
            TransitionAttachListener transitionAttachListener =
                    new TransitionAttachListener(transition, group);
            group.addOnAttachStateChangeListener(transitionAttachListener);
            group.getViewTreeObserver().addOnPreDrawListener(transitionAttachListener);
        }
    }

    /**
     * Order matters: running transitions are paused, then start values are captured (true), then
     * the current overlay is exited.
     */
    public static void endPreviousTransitions(ViewGroup group, ViewTransition transition) {
        ArrayList<ViewTransition> previousTransitions = getSceneMap().get(group);
        if (previousTransitions != null && previousTransitions.size() > 0) {
            for (ViewTransition previousTransition : previousTransitions) {
                previousTransition.pause(group);
            }
        }
        if (transition != null) {
            transition.captureValues(group, true);
        }
        GroupOverlay groupOverlay = GroupOverlay.getCurrent(group);
        if (groupOverlay != null) {
            groupOverlay.exit();
        }
    }

    /**
     * Starts the specified transition on the scene root. The start state is captured now,
     * and the transition runs on the next pre-draw of the scene root. Passing a null
     * <code>transition</code> value indicates that {@link #defaultTransition} should be used.
     * Nothing happens if the scene root already has a pending transition or is not laid out.
     *
     * @param sceneRoot  The root of the View hierarchy to run the transition on.
     * @param transition The ViewTransition to use for this scene change. A null
     *                   value indicates that the default ViewTransition should be used.
     */
    public static void beginTransition(ViewGroup sceneRoot, ViewTransition transition) {
        // Only the first call before a draw takes effect. A root that is not laid out gets no
        // transition and is not marked pending.
        if (!pendingGroups.contains(sceneRoot) && LayoutUtils.isLaidOut(sceneRoot)) {
            pendingGroups.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            // Work on a copy of the transition
            transition = transition.clone();
            // Runs after the clone, so start values land on the copy that the listeners later
            // play.
            endPreviousTransitions(sceneRoot, transition);
            // The overlay was exited in endPreviousTransitions; the root's current overlay is then
            // cleared.
            GroupOverlay.setCurrent(sceneRoot, null);
            addAttachListeners(sceneRoot, transition);
        }
    }

}
