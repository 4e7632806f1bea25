/*
 * Function object that returns UserRepository.getInstance() each time it is invoked.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.UserRepository

internal object UserCenterViewModelRepository: () -> UserRepository {
    override fun invoke(): UserRepository = UserRepository.getInstance()
}
