/*
 * Gson type token for deserializing a cached BookshelfBook list.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.model.BookshelfBook
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class BookshelfListTypeToken : TypeToken<ArrayList<BookshelfBook>>()
