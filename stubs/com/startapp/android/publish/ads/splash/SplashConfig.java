package com.startapp.android.publish.ads.splash;

/**
 * Stand-in for the ad SDK: how the splash looks.
 */
public class SplashConfig {

    public enum Theme {
        OCEAN, SKY, BLAZE;

        /** The theme of that name, in any case, or null when there is none. */
        public static Theme getByName(String name) {
            for (Theme theme : values()) {
                if (theme.name().equalsIgnoreCase(name)) {
                    return theme;
                }
            }
            return null;
        }
    }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }
}
