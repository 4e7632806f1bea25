package com.tormelin.component.pay.base.model

import com.tormelin.component.httpbiz.CDHttpRespData

/** The pay server's answer, its ResponseObject handed over as JSON text. */
class PayHttpRespData : CDHttpRespData<String>()
