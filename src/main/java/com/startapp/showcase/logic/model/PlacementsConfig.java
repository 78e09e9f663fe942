/*
 * Holds, as one process-wide instance, the placements that init reads from the app's data. Each
 * call to init replaces that instance.
 */
package com.startapp.showcase.logic.model;

import android.content.Context;

import com.startapp.showcase.utils.Utils;

import java.util.List;

/**
 * The placements of assets/data.json. init reads them and must run before getInstance.
 */
public class PlacementsConfig {
    private static PlacementsConfig instance;

    private final List<Placement> placements;

    private PlacementsConfig(List<Placement> placements) {
        this.placements = placements;
    }

    public static void init(Context context) {
        instance = new PlacementsConfig(Utils.getPlacements(context));
    }

    /**
     * Returns null until init has run, so callers must call init first.
     */
    public static PlacementsConfig getInstance() {
        return instance;
    }

    public List<Placement> getPlacements() {
        return placements;
    }
}
