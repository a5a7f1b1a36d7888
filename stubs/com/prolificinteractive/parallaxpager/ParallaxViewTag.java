// Stand-in for the parallax pager library (com.prolificinteractive:parallaxpager), not served at a usable version.
package com.prolificinteractive.parallaxpager;

/** How far a view moves and fades, relative to its page, while the page comes in or goes out. */
class ParallaxViewTag {
    final float alphaIn, alphaOut, xIn, xOut, yIn, yOut;

    ParallaxViewTag(float alphaIn, float alphaOut, float xIn, float xOut, float yIn, float yOut) {
        this.alphaIn = alphaIn;
        this.alphaOut = alphaOut;
        this.xIn = xIn;
        this.xOut = xOut;
        this.yIn = yIn;
        this.yOut = yOut;
    }

    boolean isEmpty() {
        return alphaIn == 0 && alphaOut == 0 && xIn == 0 && xOut == 0 && yIn == 0 && yOut == 0;
    }
}
