package netevent

import app.tracking.pageload.PageLoadReporter
import com.tormelin.ereader.core.business.SensorsDataHelper
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response
import java.io.IOException

/**
 * Reports failed calls and answers of 400 and above, and the load times of the pages timed.
 */
class HttpEventListener : EventListener() {

    private var callStartMs = 0L

    override fun callStart(call: Call) {
        callStartMs = System.currentTimeMillis()
    }

    /** A finished call of a page the app times reports its load time (when the page asked for it). */
    override fun callEnd(call: Call) {
        PageLoadReporter.reportPageLoad(call.request().url.toString(), callStartMs)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        if (response.code >= 400) SensorsDataHelper.reportHttpApiErrorAsync(call.request(), response, null)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        SensorsDataHelper.reportHttpApiErrorAsync(call.request(), null, ioe)
    }

    companion object {
        @JvmField
        val FACTORY = Factory { HttpEventListener() }
    }
}
