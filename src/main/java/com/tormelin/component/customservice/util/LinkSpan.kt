package com.tormelin.component.customservice.util

import android.text.style.URLSpan

/** A link of a message, the span ListenerLinkMovementMethod hands to its listener. */
class LinkSpan(url: String?) : URLSpan(url)
