package com.tormelin.ereader.model

import java.io.Serializable

/**
 * An entry of CommitSubCommentResultPage.formList; the app reads none of its fields.
 */
class CommitSubCommentResultForm : Serializable
