/*
 * Holds a width, height, radius, label, offset point and enabled flag for a snap setting. Fields
 * are public and mutable, though only radius has a setter. The Builder starts from defaults and
 * offers chained setters, but none for the label.
 */
package unnamed;

import android.graphics.Point;

public class SnapConfig {



    public String label;
    public int width, height;
    public Point offset;
    public boolean enabled;
    public int radius;

    public SnapConfig(int width, int height, int radius, String label, Point offset, boolean enabled) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.label = label;
        this.offset = offset;
        this.enabled = enabled;
    }

    public Point getOffset() {
        return offset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public static class Builder {
        public int width, height, radius;
        public String label;
        public Point offset;
        public boolean enabled;

        /**
         * Defaults are width 0, height 1, radius 0, enabled true, and a null offset unless
         * setOffset is called.
         */
        public Builder() {
            width = 0;
            height = 1;
            radius = 0;
            // No setter changes this, so every built config carries the label "off".
            label = "off";
            enabled = true;
        }

        public Builder setOffset(Point offset) {
            this.offset = offset;
            return this;

        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SnapConfig build() {
            // Each call creates a new config from the current builder values, so one builder can
            // produce several configs.
            return new SnapConfig(width, height, radius, label, offset, enabled);
        }
    }
}
