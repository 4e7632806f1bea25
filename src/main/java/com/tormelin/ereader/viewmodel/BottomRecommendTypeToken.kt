/*
 * Keeps the full ArrayList of bottom recommend books type, so Gson can rebuild it despite type
 * erasure.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.google.gson.reflect.TypeToken

internal class BottomRecommendTypeToken :
    TypeToken<ArrayList<BookshelfBottomRecommendBook>>()
