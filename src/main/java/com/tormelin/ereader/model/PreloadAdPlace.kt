/*
 * Names the integer ad place codes in an annotation that has source retention, so it is not kept
 * in compiled classes.
 */
package com.tormelin.ereader.model

@Retention(AnnotationRetention.SOURCE)
annotation class PreloadAdPlace {

    companion object {

        /** 开屏广告 */
        const val APP_OPEN_AD = 1

        /** 书架 */
        const val BOOKSHELF = 2

        /** 阅读 */
        const val READ = 3
    }
}
