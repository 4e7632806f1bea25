package com.tormelin.ereader.model

/**
 * A bulk-buy option of the read page's pay hint: the same record as the bulk-buy dialog's
 * BulkBuyInfo (name, value, coin, discount, default and status).
 */
typealias ChapterDiscountInfo = BulkBuyInfo
