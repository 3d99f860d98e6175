// Stand-in for MagicIndicator 1.7.0's IPagerTitleView (not served): a title view (a View) told how
// far it is selected as the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** selected is 1 for the current page's title, 0 for the others, in between while scrolling. */
    void onSelectionChanged(float selected);
}
