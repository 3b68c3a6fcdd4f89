/*
 * Immutable id and title pair with generated equality, copy and toString.
 */
package com.limelight.bean

data class QuestionGuessItem(
    val id: Int = 0,
    val title: String = ""
)
