// Stand-in for MagicIndicator: a tab title whose text colour moves between normal and selected as the pager swipes.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private int normalColor;
    private int selectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        // The library's SimplePagerTitleView base also pads each side by 10dp and ellipsizes at
        // the end; this stub does neither.
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor((Integer) ARGB.evaluate(percent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor((Integer) ARGB.evaluate(percent, normalColor, selectedColor));
    }
}
