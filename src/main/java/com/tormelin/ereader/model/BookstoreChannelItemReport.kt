package com.tormelin.ereader.model

/**
 * 上报列表数据类型实体
 */
class BookstoreChannelItemReport(content: String) : BookstoreChannelItemBase(content)
