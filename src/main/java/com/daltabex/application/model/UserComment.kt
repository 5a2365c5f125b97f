/*
 * Carries one user comment; formattedCommentDate is not stored but computed from commentDate
 * through formatDate each time it is read.
 */
package com.daltabex.application.model

import com.daltabex.application.util.extensions.formatDate

data class UserComment(
        var avatar: String,
        var commenter: String,
        var comment: String,
        var commentDate: String,
        var id: Long,
        var emojis: String) {
        val formattedCommentDate: String
                get() = commentDate.formatDate()
}
