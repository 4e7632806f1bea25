package com.tormelin.ereader.readerengine.page.additionalpage

/**
 * A page the reader inserts between a chapter's pages (e.g. the chapter-end ad page); recycle
 * releases what it holds when the reader leaves it.
 */
open class BaseAdditionalPage {

    open fun recycle() {}
}
