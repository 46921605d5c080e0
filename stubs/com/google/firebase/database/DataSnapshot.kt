// Stand-in for the Firebase realtime database's DataSnapshot: an immutable copy of a node of
// the in-memory tree; see README.
package com.google.firebase.database

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DataSnapshot internal constructor(
        val key: String?,
        private val element: JsonElement?,
        private val orderBy: List<String>?
) {

    /** Plain Java values: Map, List, Long or Double, String, Boolean; null when absent. */
    val value: Any?
        get() = toJava(element)

    /** The children in the query's order. */
    val children: Iterable<DataSnapshot>
        get() = FirebaseDatabase.orderedChildren(element, orderBy).map { DataSnapshot(it.first, it.second, null) }

    fun <T> getValue(cls: Class<T>): T? = if (element == null) null else FirebaseDatabase.gson.fromJson(element, cls)

    private fun toJava(e: JsonElement?): Any? {
        if (e == null || e.isJsonNull) return null
        return when (e) {
            is JsonObject -> e.entrySet().associateTo(LinkedHashMap<String, Any?>()) { it.key to toJava(it.value) }
            is JsonArray -> e.map { toJava(it) }
            else -> {
                val p = e.asJsonPrimitive
                when {
                    p.isBoolean -> p.asBoolean
                    p.isString -> p.asString
                    p.asDouble % 1.0 == 0.0 -> p.asLong
                    else -> p.asDouble
                }
            }
        }
    }
}
