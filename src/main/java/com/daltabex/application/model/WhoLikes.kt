/*
 * Pairs an avatar and a username for one liker, both defaulting to empty strings.
 */
package com.daltabex.application.model

data class WhoLikes(
    val avatar: String = "",
    val username: String = ""
)
