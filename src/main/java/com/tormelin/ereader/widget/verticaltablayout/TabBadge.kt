package com.tormelin.ereader.widget.verticaltablayout

/** The badge a tab shows beside its title (the count of new items). */
class TabBadge(val count: Int)
