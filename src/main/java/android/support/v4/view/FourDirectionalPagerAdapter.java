/*
 * Gives every page a default height of 1.0, which subclasses may override.
 */
package android.support.v4.view;

public abstract class FourDirectionalPagerAdapter extends PagerAdapter {
    public float getPageHeight(int position) {
        return 1.0F;
    }
}
