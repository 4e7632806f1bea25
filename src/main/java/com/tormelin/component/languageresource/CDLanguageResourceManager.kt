/*
 * Holds one process-wide language-resource setup. init configures Restring with a string
 * repository and loader, registers a drawable transformer with Reword and a ViewPump interceptor,
 * and records success in useLangResource. The wrap methods check that flag, then layer Restring's
 * wrapper and each registered drawable resource, in list order, over the given context or
 * resources. If any step throws, they return the input context or null instead.
 * setLocaleDrawableFilePath replaces the drawable resources, so init and the path setup must
 * precede wrapping for overrides to apply.
 */
package com.tormelin.component.languageresource

import android.app.Application
import android.content.Context
import android.content.res.Resources

import com.tormelin.component.languageresource.drawable.CDDrawableResource
import com.tormelin.component.languageresource.drawable.CDResource
import com.tormelin.component.languageresource.drawable.ImageViewDrawableTransformer
import com.tormelin.component.languageresource.str.CDMemoryStringRepository
import com.tormelin.component.languageresource.str.LangResourceStringLoader
import com.tormelin.component.languageresource.str.LangStringRepository

import dev.b3nedikt.restring.Restring
import dev.b3nedikt.restring.RestringConfig
import dev.b3nedikt.reword.Reword
import dev.b3nedikt.reword.RewordInterceptor

import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Locale

object CDLanguageResourceManager {

    /**
     * Registered drawable resources, applied in insertion order by every wrap method and replaced
     * wholesale by setLocaleDrawableFilePath.
     */
    private val cdResourceList = ArrayList<CDResource>()
    internal var supportedLocales = ArrayList<Locale>()
    /**
     * Stays null until init assigns it, so clear does nothing before then.
     */
    private var mLangStringRepository: LangStringRepository? = null
    internal var langResourceDir: java.io.File? = null


    /**
     * Java callers see isUseLangResource(); it is false until init finishes and is reset to false
     * if any init step throws.
     */
    @get:JvmName("isUseLangResource")
    var useLangResource = false
        private set

    fun clearLocaleCDResource() {
        // Each resource's cache is cleared before the list drops it, since nothing here references
        // it afterwards.
        cdResourceList.forEach {
            it.clearCache()
        }
        cdResourceList.clear()
    }

    fun init(
        context: Context,
        localeList: ArrayList<Locale>,
        defaultLocale: Locale,
        loadAsync: Boolean = true,
    ) {
        // Any exception from the setup below is printed and leaves useLangResource false, which
        // makes the wrap methods pass their input through.
        try {
            //设置支持的Locale
            supportedLocales.clear()
            supportedLocales.addAll(localeList)

            // Only the File path is built here; nothing in this object creates the directory.
            langResourceDir = java.io.File(context.filesDir, "langResource")
            mLangStringRepository = LangStringRepository(
                context = context,
                cache = CDMemoryStringRepository(),
            )
            Reword.addViewTransformer(ImageViewDrawableTransformer)
            Restring.setLocale(defaultLocale)
            Restring.init(
                context, config = RestringConfig.Builder()
                    .loadAsync(loadAsync)
                    .stringRepository(mLangStringRepository!!)
                    .stringsLoader(LangResourceStringLoader)
                    .build()
            )
            ViewPump.init(
                ViewPump.builder()
                    .addInterceptor(RewordInterceptor)
                    .setCustomViewInflationEnabled(true)
                    .build()
            )


            // Reached only when every setup call above returned normally.
            useLangResource = true
        } catch (e: Exception) {
            e.printStackTrace()
            useLangResource = false
        }
    }


    /**
     *
     * 设置语言Drawable路径，可设置多语言,用于切换语言，取对应语言资源
     *
     */
    fun setLocaleDrawableFilePath(application: Application, vararg paths: String) {
        // Existing resources are always dropped first, so calling with no paths removes all
        // drawable overrides.
        clearLocaleCDResource()
        if (paths.isNotEmpty()) {
            for (path in paths) {
                // One CDDrawableResource per path, each built over the application's own
                // Resources.
                val cdResource = CDDrawableResource(
                    mRawResources = application.resources,
                    paths = path,
                )
                cdResourceList.add(cdResource)
            }
        }
    }

    /**
     * 包装Activity context
     */
    fun wrapActivityContext(context: Context): Context {
        if (useLangResource) {
            try {
                // Restring wraps innermost, ViewPump around it, then each drawable resource; with
                // paths A then B, the result is B around A around the ViewPump wrapper.
                var wrapper: Context = ViewPumpContextWrapper.wrap(Restring.wrapContext(context))
                if (cdResourceList.isNotEmpty()) {
                    cdResourceList.forEach {
                        wrapper = it.wrapBaseContext(wrapper)
                    }
                }
                return wrapper
            } catch (e: Exception) {
                // After a failure, control falls through to return the unwrapped context.
                e.printStackTrace()
            }
        }
        return context
    }

    /**
     * Unlike the context wrappers, this returns null when disabled or failing, so callers need
     * their own fallback Resources.
     */
    fun wrapActivityResources(context: Context): Resources? {
        if (useLangResource) {
            try {
                // No ViewPump layer here; each drawable resource chains wrapResource over the
                // previous result.
                var resources = Restring.wrapContext(context).resources
                if (cdResourceList.isNotEmpty()) {
                    cdResourceList.forEach {
                        resources = it.wrapResource(resources)
                    }
                }
                return resources
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 包装Restring context
     */
    fun wrapRestringContext(context: Context): Context {
        if (useLangResource) {
            try {
                // Same chain as wrapActivityContext but without the ViewPumpContextWrapper layer.
                var wrapper: Context = Restring.wrapContext(context)
                if (cdResourceList.isNotEmpty()) {
                    cdResourceList.forEach {
                        wrapper = it.wrapBaseContext(wrapper)
                    }
                }
                return wrapper
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return context
    }

    /**
     * 改变Locale
     */
    fun changeLocale(locale: Locale) {
        // Only Restring's locale changes; the registered drawable resources are left as they are.
        Restring.setLocale(locale)
    }

    /**
     * 清除Locale字符串资源
     */
    fun clear(locale: Locale) {
        mLangStringRepository?.clear(locale)
    }
}
