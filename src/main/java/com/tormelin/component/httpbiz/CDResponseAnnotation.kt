package com.tormelin.component.httpbiz

/**
 * Marks an api method whose answer is a CDHttpRespData; with responseObjectToString the
 * "ResponseObject" is handed over as its JSON text.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CDResponseAnnotation(val responseObjectToString: Boolean = false)
