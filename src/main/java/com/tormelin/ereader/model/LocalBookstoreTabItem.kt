/*
 * Serializable bookstore tab description; every field defaults to zero, false or an empty string,
 * so an instance can be built with no arguments.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookstoreTabItem(
    /**
     * 位置
     */
    val position: Int = 0,

    val channelType: Int = 0,

    val customToolBar: Boolean = false,

    /**
     * title
     */
    val title: String = "",

    /**
     * ID
     */
    val channelId: Int = 0,

    /**
     * 附加数据
     */
    val extData: String = "",

    /**
     * 打点数据
     */
    val cdTrackPosition: String = ""
): Serializable
