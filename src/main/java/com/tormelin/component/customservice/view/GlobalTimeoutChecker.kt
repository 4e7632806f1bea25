package com.tormelin.component.customservice.view

/** Held by the chat for the timeout of a conversation; the chat asks nothing of it yet. */
internal class GlobalTimeoutChecker
