// Stand-in for MagicIndicator 1.7.0's IPagerIndicator (not served): an indicator view (a View) that
// follows the titles' positions as the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    /** lefts[i] and rights[i] are title i's edges in the indicator's coordinates. */
    void onPositionDataProvide(int[] lefts, int[] rights);

    void onPageScrolled(int position, float positionOffset);
}
