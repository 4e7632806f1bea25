package com.tormelin.component.customservice.view

/** Held by the chat for the sends in flight; the chat asks nothing of it yet. */
internal class MessageSendTracker
