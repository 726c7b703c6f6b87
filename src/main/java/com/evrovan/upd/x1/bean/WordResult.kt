/*
 * Pairs a word with its score; TrainingTest.desc holds a list.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class WordResult(var word:String? = "",var score:Float? = 0f): Serializable
