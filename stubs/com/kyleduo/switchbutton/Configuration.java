// Stands in for SwitchButton 1.x's Configuration: sizes scaled by the screen density and the on/off colours.
package com.kyleduo.switchbutton;

public class Configuration {
    int onColor = 0xFF3F51B5;
    int offColor = 0xFFE3E3E3;
    int thumbColor = 0xFFFFFFFF;
    int width, height, thumbMargin;

    public static Configuration getDefault(float density) {
        Configuration c = new Configuration();
        c.width = (int) (50 * density);
        c.height = (int) (28 * density);
        c.thumbMargin = (int) (2 * density);
        return c;
    }

    public void setOnColor(int color) { onColor = color; }
    public void setOffColor(int color) { offColor = color; }
}
