package net.valsavik.mobile.commons;

import android.os.Handler;
import android.util.SparseArray;

import com.intentsoftware.addapptr.AATKit;

import java.util.HashSet;
import java.util.Set;

import net.valsavik.mobile.ui.listeners.PageChangeListener;

/**
 * Reloads ad placements, delaying the reload for IDs that have been selected as pages.
 */
public final class PlacementReloader implements PageChangeListener {

    private static Set<Integer> pendingPlacements;
    private static SparseArray<Runnable> reloadTasks;

    private static Handler handler;

    static {
        pendingPlacements = new HashSet<>();
        reloadTasks = new SparseArray<>();
        // The Handler binds to the looper of the thread that first loads this class, so that
        // thread must have one. Delayed reloads run there.
        handler = new Handler();
    }

    public static void scheduleReload(final int placementId) {
        // IDs from onHaveAd are matched directly against placement IDs. An ID stays marked
        // once added, because onNoAd removes nothing.
        if (PlacementReloader.pendingPlacements.contains(placementId)) {
            // Marked placements are reloaded after a delay; the task is cached per placement so it can be cancelled
            Runnable reloadTask;
            if (PlacementReloader.reloadTasks.get(placementId) == null) {
                reloadTask = new Runnable() {
                    @Override
                    public final void run() {
                        AATKit.reloadPlacement(placementId, true);
                        AATKit.startPlacementAutoReload(placementId);
                    }
                };
                // One Runnable per placement is reused, so removeCallbacks in cancelReload drops
                // every pending post of it.
                PlacementReloader.reloadTasks.put(placementId, reloadTask);
            } else {
                reloadTask = PlacementReloader.reloadTasks.get(placementId);
            }
            // Each call posts again, so two calls within 3000 ms run the reload twice.
            PlacementReloader.handler.postDelayed(reloadTask, 3000);
        } else {
            AATKit.reloadPlacement(placementId, true);
            AATKit.startPlacementAutoReload(placementId);
        }
    }

    /// Stops auto reload and cancels any scheduled reload for the given placement ID:
    public static void cancelReload(final int placementId) {
        AATKit.stopPlacementAutoReload(placementId);

        Runnable reloadTask = PlacementReloader.reloadTasks.get(placementId);
        if (reloadTask != null) {
            PlacementReloader.handler.removeCallbacks(reloadTask);
        }
    }

    // banner listener:

    @Override
    public final void onHaveAd(int placementId) {
        PlacementReloader.pendingPlacements.add(placementId);
    }

    @Override
    public final void onNoAd(int placementId) {
    }


}
