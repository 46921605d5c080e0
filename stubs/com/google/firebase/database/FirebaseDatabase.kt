// Stand-in for the Firebase realtime database: one in-memory tree per process (a Gson JsonObject)
// with child and single-value listeners called on the main thread; see README.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

class FirebaseDatabase private constructor() {

    private var root = JsonObject()
    private val childRegistrations = mutableListOf<ChildRegistration>()

    val reference: DatabaseReference = DatabaseReference(this, emptyList())

    /** Nothing to enable: the tree lives in memory either way. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    /** A copy of the node at path, null when absent. */
    @Synchronized
    internal fun read(path: List<String>): JsonElement? {
        var node: JsonElement? = root
        for (segment in path) node = (node as? JsonObject)?.get(segment)
        return node?.deepCopy()
    }

    /** Replaces the node at path (null removes it), drops empty objects, then sends child events. */
    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val element = normalize(if (value == null) null else gson.toJsonTree(value))
        if (path.isEmpty()) {
            root = element as? JsonObject ?: JsonObject()
        } else {
            var node = root
            for (segment in path.dropLast(1)) {
                val next = node.get(segment)
                node = next as? JsonObject ?: JsonObject().also { node.add(segment, it) }
            }
            if (element == null) node.remove(path.last()) else node.add(path.last(), element)
            prune(root)
        }
        childRegistrations.toList().forEach { dispatch(it) }
    }

    @Synchronized
    internal fun addChildListener(query: Query, listener: ChildEventListener) {
        val registration = ChildRegistration(query, listener, emptyList())
        childRegistrations.add(registration)
        dispatch(registration)
    }

    @Synchronized
    internal fun removeChildListener(path: List<String>, listener: ChildEventListener) {
        childRegistrations.removeAll { it.query.path == path && it.listener === listener }
    }

    @Synchronized
    private fun isRegistered(registration: ChildRegistration) = registration in childRegistrations

    /** Compares the registration's children with the last ones it was told about. */
    private fun dispatch(registration: ChildRegistration) {
        val orderBy = registration.query.orderBy
        val old = registration.last
        val new = orderedChildren(read(registration.query.path), orderBy)
        registration.last = new
        val oldValues = old.toMap()
        val newKeys = new.map { it.first }.toSet()
        val oldCommon = old.map { it.first }.filter { it in newKeys }
        val newCommon = new.map { it.first }.filter { it in oldValues }

        for ((key, value) in old) {
            if (key !in newKeys)
                post(registration) { it.onChildRemoved(DataSnapshot(key, value, null)) }
        }
        new.forEachIndexed { i, (key, value) ->
            val previous = if (i == 0) null else new[i - 1].first
            val snapshot = DataSnapshot(key, value, null)
            val before = oldValues[key]
            if (before == null) {
                post(registration) { it.onChildAdded(snapshot, previous) }
            } else if (before != value) {
                post(registration) { it.onChildChanged(snapshot, previous) }
                if (previousOf(oldCommon, key) != previousOf(newCommon, key))
                    post(registration) { it.onChildMoved(snapshot, previous) }
            }
        }
    }

    private fun previousOf(keys: List<String>, key: String): String? = keys.getOrNull(keys.indexOf(key) - 1)

    private fun post(registration: ChildRegistration, event: (ChildEventListener) -> Unit) {
        // A listener removed before its event runs gets no more events.
        postToMain { if (isRegistered(registration)) event(registration.listener) }
    }

    private class ChildRegistration(
            val query: Query,
            val listener: ChildEventListener,
            var last: List<Pair<String, JsonElement>>
    )

    companion object {
        internal val gson = Gson()

        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun postToMain(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { block() }
        }

        /** Null for null and empty objects; arrays become objects keyed "0", "1", ... */
        private fun normalize(element: JsonElement?): JsonElement? = when (element) {
            null, is JsonNull -> null
            is JsonArray -> normalize(JsonObject().also { o -> element.forEachIndexed { i, v -> o.add("$i", v) } })
            is JsonObject -> JsonObject().also { o ->
                for ((key, value) in element.entrySet()) normalize(value)?.let { o.add(key, it) }
            }.takeIf { it.size() > 0 }
            else -> element
        }

        /** Removes empty objects below o; true when o itself is empty. */
        private fun prune(o: JsonObject): Boolean {
            for (key in o.keySet().toList()) {
                val child = o.get(key)
                if (child is JsonObject && prune(child)) o.remove(key)
            }
            return o.size() == 0
        }

        /**
         * The children of element in query order: by key, or, with orderBy, by the numeric value
         * at that child path (missing or non-numeric first), ties by key.
         */
        internal fun orderedChildren(element: JsonElement?, orderBy: List<String>?): List<Pair<String, JsonElement>> {
            val children = (element as? JsonObject)?.entrySet()?.map { it.key to it.value } ?: return emptyList()
            val byKey = children.sortedBy { it.first }
            if (orderBy == null) return byKey
            return byKey.sortedWith(compareBy<Pair<String, JsonElement>, Double?>(nullsFirst(naturalOrder<Double>())) { orderValue(it.second, orderBy) })
        }

        private fun orderValue(element: JsonElement, path: List<String>): Double? {
            var node: JsonElement? = element
            for (segment in path) node = (node as? JsonObject)?.get(segment)
            return if (node != null && node.isJsonPrimitive && node.asJsonPrimitive.isNumber) node.asDouble else null
        }
    }
}
