package com.tormelin.component.http

import com.tormelin.ereader.core.business.CDException

/**
 * A StatusCode other than success, with the server's Description as message.
 */
class CDHttpException(code: Int, description: String?) : CDException(code, description)
