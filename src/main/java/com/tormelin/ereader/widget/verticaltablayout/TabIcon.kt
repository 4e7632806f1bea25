package com.tormelin.ereader.widget.verticaltablayout

import androidx.annotation.DrawableRes

/** The icons a tab shows when selected and when not. */
class TabIcon(@DrawableRes val selectedIcon: Int, @DrawableRes val normalIcon: Int)
