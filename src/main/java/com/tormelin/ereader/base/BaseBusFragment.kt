package com.tormelin.ereader.base

import com.tormelin.ereader.core.base.BaseFragment

/**
 * Base of the app's fragments.
 */
abstract class BaseBusFragment : BaseFragment()
