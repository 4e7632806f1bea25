// Stand-in for Reword: the ViewPump interceptor that hands each inflated view to Reword.
package dev.b3nedikt.reword

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

object RewordInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val attrs = result.attrs
        if (view != null && attrs != null) Reword.reword(view, attrs)
        return result
    }
}
