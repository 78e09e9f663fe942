package com.startapp.showcase.logic.model;

import java.util.List;

/**
 * A group of templates shown the same way. The id is a StartAppAd.AdMode name, or BANNER or
 * SPLASH; the name is what the screens show.
 */
public class Placement {
    private String id;
    private String name;
    private List<Template> templates;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Template> getTemplates() {
        return templates;
    }
}
