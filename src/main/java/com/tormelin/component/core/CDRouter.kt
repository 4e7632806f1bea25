/*
 * Maps route paths to class names, creates each module lazily by reflection and caches it per
 * path. navigation then calls the module's public init(Context) with CDComponent.context, at most
 * once per path. Module creation and the started check both use this object's lock.
 */
package com.tormelin.component.core

import android.content.Context
import com.tormelin.component.core.service.AnalyticsSaService

/**
 * Starts the app's modules by path: each route names the module class, which is made once and
 * started with init(Context).
 */
object CDRouter {

    /**
     * A path missing from this map makes module, and so navigation, return null.
     */
    private val routes = mapOf(
        "/cd_push_umeng/init" to "com.tormelin.component.modules.UmengPushModule",
        "/cd_push_firebase/init" to "com.tormelin.component.modules.FirebasePushModule",
        "/cd_report_firebase/init" to "com.tormelin.component.modules.FirebaseReportModule",
        "/cd_report_facebook/init" to "com.tormelin.component.modules.FacebookReportModule",
        "/cd_report_kochava/init" to "com.tormelin.component.modules.KochavaReportModule",
        "/cd_report_sa/service" to "com.tormelin.component.core.service.AnalyticsSaServiceStandIn",
    )

    /**
     * Only successful creations are cached, so a class that fails to load is tried again on each
     * call.
     */
    private val modules = HashMap<String, Any>()

    /**
     * add returns false for a path already seen, which is how init runs at most once.
     */
    private val started = HashSet<String>()

    /**
     * This goes through module only, so the module is created but its init is not called.
     */
    val analyticsSaService: AnalyticsSaService?
        get() = module("/cd_report_sa/service") as? AnalyticsSaService

    /**
     * Starts the module of path (once); an unknown path does nothing.
     */
    fun navigation(path: String): Any? {
        val module = module(path) ?: return null
        // The path is marked before init runs, so an init that throws is not retried.
        if (!synchronized(this) { started.add(path) }) return module
        // methods lists public methods, including inherited ones; a module without init(Context)
        // is returned without being started.
        module.javaClass.methods.firstOrNull { it.name == "init" && it.parameterTypes.contentEquals(arrayOf(Context::class.java)) }
            ?.invoke(module, CDComponent.context)
        return module
    }

    @Synchronized
    private fun module(path: String): Any? {
        modules[path]?.let { return it }
        val className = routes[path] ?: return null
        return try {
            // A missing class, or a no-argument constructor that cannot be called or throws,
            // yields null.
            Class.forName(className).getDeclaredConstructor().newInstance().also { modules[path] = it }
        } catch (e: ReflectiveOperationException) {
            null
        }
    }
}
