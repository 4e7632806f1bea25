/*
 * Checks NdActionUtil on action links. parseActionLink splits an ndaction link into an action
 * name, decoded parameters and a report id. openLink starts the screen that the action names, with
 * the parameters as extras, and returns the parsed link.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.ui.activity.BookListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The action links every screen hands to NdActionUtil: how they are read and which screen they open. */
@RunWith(RobolectricTestRunner::class)
class NdActionUtilTest {

    @Test
    fun readsActionParametersAndReportPosition() {
        // Parameters come from both the URL's own query (sendid) and the part after the comma (id,
        // title). The title is URL-decoded, and the TrackPosition value becomes reportId.
        val link = NdActionUtil.parseActionLink(
            "ndaction:tobooklist(http://h/x?sendid=7,id=2&title=Editor%27s%20picks&TrackPosition=%7B%22id%22%3A1%7D)"
        )!!
        assertEquals("tobooklist", link.action)
        assertEquals("Editor's picks", link.params["title"])
        assertEquals("7", link.params["sendid"])
        assertEquals("""{"id":1}""", link.reportId)
        // A plain URL without the ndaction prefix still parses, with an empty action. A bare
        // action body without that prefix, or blank text, gives null.
        assertEquals("", NdActionUtil.parseActionLink("https://h/page?a=1")!!.action)
        assertNull(NdActionUtil.parseActionLink("tobooklist(,id=2)"))
        assertNull(NdActionUtil.parseActionLink(" "))
    }

    @Test
    fun opensTheScreenOfItsActionOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val opened = NdActionUtil.openLink(
            activity, "ndaction:tobooklist(,id=3&type=3&title=Top&isranking=1)", LocalNdActionExtraParams(bookstoreFlag = true)
        )
        // The extras show the mapping: id stays a string, isranking=1 becomes the boolean
        // isRanking, and bookstoreFlag becomes fromBookstore.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BookListActivity::class.java.name, intent.component?.className)
        assertEquals("3", intent.getStringExtra("id"))
        assertEquals(true, intent.getBooleanExtra("isRanking", false))
        assertEquals(true, intent.getBooleanExtra("fromBookstore", false))
        assertEquals("tobooklist", opened?.action)

        // An unknown action returns null and starts no activity.
        assertNull(NdActionUtil.openLink(activity, "ndaction:nosuchaction(,id=3)"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
