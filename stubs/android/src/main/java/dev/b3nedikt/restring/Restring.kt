// Stand-in for Restring: contexts wrapped by Restring show the repository's strings of the current locale in place of
// the app's string resources; the loader's strings are put into the repository at init.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import java.util.Locale
import kotlin.concurrent.thread

object Restring {

    private var repository: StringRepository? = null
    private var locale: Locale = Locale.getDefault()

    fun init(context: Context, config: RestringConfig = RestringConfig.Builder().build()) {
        repository = config.stringRepository
        val loader = config.stringsLoader ?: return
        val load = {
            loader.getLocales().forEach { repository?.setStrings(it, loader.getStrings(it)) }
        }
        if (config.loadAsync) thread(name = "Restring-load") { load() } else load()
    }

    fun setLocale(locale: Locale) {
        this.locale = locale
    }

    fun wrapContext(context: Context): Context = RestringContext(context)

    private class RestringContext(base: Context) : ContextWrapper(base) {
        private val restringResources by lazy { RestringResources(base.resources) }

        override fun getResources(): Resources = restringResources
    }

    @Suppress("DEPRECATION")
    private class RestringResources(private val base: Resources) :
        Resources(base.assets, base.displayMetrics, base.configuration) {

        init {
            // This constructor gives the system class loader; drawables inflated by class name (the
            // framework's spinner, for one) must load through the wrapped Resources' loader.
            runCatching {
                val field = Resources::class.java.getDeclaredField("mClassLoader").apply { isAccessible = true }
                field.set(this, field.get(base))
            }
        }

        private fun replacement(id: Int): CharSequence? {
            val repo = repository ?: return null
            val key = try {
                base.getResourceEntryName(id)
            } catch (e: NotFoundException) {
                return null
            }
            return repo.getString(locale, key)
        }

        override fun getText(id: Int): CharSequence = replacement(id) ?: base.getText(id)

        override fun getText(id: Int, def: CharSequence?): CharSequence? = replacement(id) ?: base.getText(id, def)

        override fun getString(id: Int): String = getText(id).toString()

        override fun getString(id: Int, vararg formatArgs: Any?): String =
            String.format(configuration.locales[0], getString(id), *formatArgs)
    }
}
