package com.tormelin.ereader.ui.adapter

/**
 * The book rows of an A3 module: those of A2 (cover, name, introduction, tags, corner mark).
 */
class BookstoreTypeA3TypeAdapter(nightMode: Boolean) : BookstoreTypeA2TypeAdapter(nightMode)
