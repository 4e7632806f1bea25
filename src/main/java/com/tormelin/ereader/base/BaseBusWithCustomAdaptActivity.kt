package com.tormelin.ereader.base

/**
 * A BaseBusActivity that lays itself out in its own sizes (left out of the screen-size adaption).
 */
abstract class BaseBusWithCustomAdaptActivity : BaseBusActivity()
