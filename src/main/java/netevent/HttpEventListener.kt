package netevent

import com.tormelin.ereader.core.business.SensorsDataHelper
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response
import java.io.IOException

/**
 * Reports failed calls and answers of 400 and above.
 */
class HttpEventListener : EventListener() {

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
