// Stand-in for MagicIndicator: a tab title that follows the pager's selection and swipes.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** This title is being swiped away from; percent grows from 0 (still selected) to 1 (left). */
    void onLeave(int index, int totalCount, float percent, boolean leftToRight);

    /** This title is being swiped to; percent grows from 0 (not selected) to 1 (selected). */
    void onEnter(int index, int totalCount, float percent, boolean leftToRight);
}
