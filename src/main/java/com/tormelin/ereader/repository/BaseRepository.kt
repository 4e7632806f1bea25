package com.tormelin.ereader.repository

/**
 * Base of the repositories that call the server.
 */
open class BaseRepository
