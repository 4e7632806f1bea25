package com.tormelin.ereader.ui.adapter

/**
 * The book cells of an A6 module's two-column grid: those of A8 (cover, name, corner mark).
 */
class BookstoreTypeA6TypeAdapter(nightMode: Boolean) : BookstoreTypeA8TypeAdapter(nightMode)
