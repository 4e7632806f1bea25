/*
 * Kotlin function object that compares two strings, ignoring case.
 */
package com.tormelin.component.httpbiz

object IgnoreCaseEquals : ((String, String) -> Boolean) {
    override fun invoke(p1: String, p2: String): Boolean = p1.equals(p2, true)
}
