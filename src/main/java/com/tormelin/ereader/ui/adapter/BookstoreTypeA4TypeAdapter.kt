package com.tormelin.ereader.ui.adapter

/**
 * The book rows of an A4 module: those of A2 (cover, name, introduction, tags, corner mark).
 */
class BookstoreTypeA4TypeAdapter(nightMode: Boolean) : BookstoreTypeA2TypeAdapter(nightMode)
