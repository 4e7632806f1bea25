/*
 * Runs a single autoLogin with no retry or catch, so exceptions reach the caller.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.UserRepository

internal suspend fun refreshLogin() {
    UserRepository.getInstance().autoLogin()
}
