package com.tormelin.ereader.core.business.langresource

/** A language the app can be switched to: its id, its name in itself and its locale (BCP 47 tag). */
data class LangListItem(
    val langId: Int = 0,
    val langName: String = "",
    val langCode: String = ""
)
