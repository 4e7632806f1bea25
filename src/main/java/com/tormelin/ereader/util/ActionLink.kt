package com.tormelin.ereader.util

import java.io.Serializable

/**
 * A parsed action link (see NdActionUtil): the action's name, its address argument and its
 * parameters (values decoded).
 */
class ActionLink(
    val link: String,
    val action: String,
    val url: String,
    val params: HashMap<String, String>
) : Serializable {

    /** The action's name, as the push and book detail code name it. */
    val type: String get() = action

    /** The report position the server gave the link (its TrackPosition parameter), or null. */
    val reportId: String? get() = params["TrackPosition"]

    /** The report position under the name the end-of-book page reads. */
    val sensorsData: String? get() = reportId
}
