// Stand-in for Cloud Firestore: an in-memory, process-wide document store with queries and snapshot listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.UUID

class FirebaseFirestore private constructor() {
    // collection path -> document id -> fields
    private val store = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = mutableListOf<() -> Unit>()

    fun collection(path: String) = CollectionReference(this, path)

    internal fun docs(path: String) = store.getOrPut(path) { LinkedHashMap() }

    /** Runs a change under the lock, then tells every listener. */
    internal fun <T> write(change: () -> T): Task<T> {
        val result = try { synchronized(this) { change() } } catch (e: Exception) { return Tasks.forException(e) }
        synchronized(this) { listeners.toList() }.forEach { it() }
        return Tasks.forResult(result)
    }

    internal fun listen(listener: () -> Unit): ListenerRegistration {
        synchronized(this) { listeners += listener }
        listener()
        return ListenerRegistration { synchronized(this) { listeners -= listener } }
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }
        @JvmStatic fun getInstance(): FirebaseFirestore = shared
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface ListenerRegistration { fun remove() }

fun interface EventListener<T> { fun onEvent(value: T?, error: FirebaseFirestoreException?) }

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = Query(db, path, filters + (field to toValue(value)), order)
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) = Query(db, path, filters, field to direction)
    /**
     * The Task is already complete when returned, whereas Firestore completes get later, off the
     * calling thread.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    /** Calls [listener] now and after each write that changes this query's result. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: QuerySnapshot? = null
        // Listeners run on the writing thread, inside the write call. Firestore delivers snapshots
        // on the main thread by default.
        return db.listen { val now = run(); if (now != last) { last = now; listener.onEvent(now, null) } }
    }

    private fun run(): QuerySnapshot = synchronized(db) {
        val found = db.docs(path).map { (id, f) -> DocumentSnapshot(id, f) }
            .filter { d -> filters.all { (k, v) -> d.data!![k] == v } }
        QuerySnapshot(order?.let { (key, direction) ->
            val byKey = compareBy<DocumentSnapshot> { it.data!![key] as Comparable<*>? }
            found.sortedWith(if (direction == Direction.DESCENDING) byKey.reversed() else byKey)
        } ?: found)
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(id: String = UUID.randomUUID().toString().replace("-", "").take(20)) = DocumentReference(db, path, id)
    fun add(data: Any): Task<DocumentReference> = document().let { ref -> db.write { db.docs(path)[ref.id] = toFields(data); ref } }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val parent: String, val id: String) {
    fun collection(name: String) = CollectionReference(db, "$parent/$id/$name")
    fun set(data: Any): Task<Unit> = db.write { db.docs(parent)[id] = toFields(data) }
    fun update(field: String, value: Any?): Task<Unit> = db.write {
        val old = db.docs(parent)[id] ?: throw FirebaseFirestoreException("No document to update: $parent/$id")
        db.docs(parent)[id] = old + (field to toValue(value))
    }
    fun delete(): Task<Unit> = db.write { db.docs(parent).remove(id); Unit }
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(synchronized(db) { DocumentSnapshot(id, db.docs(parent)[id]) })
}

data class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>?) {
    fun getString(field: String) = data?.get(field) as String?
    fun <T> toObject(type: Class<T>): T? = data?.let { fromFields(it, type) }
}

data class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

// Objects are stored as maps of their properties: enums by name, nested objects as maps.
private fun fieldsOf(type: Class<*>): List<Field> = generateSequence(type) { it.superclass }
    .takeWhile { it != Any::class.java }.flatMap { it.declaredFields.asSequence() }
    .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.onEach { it.isAccessible = true }.toList()

private fun toValue(v: Any?): Any? = when (v) {
    null, is String, is Number, is Boolean -> v
    is Enum<*> -> v.name
    is Map<*, *> -> v.entries.associate { it.key.toString() to toValue(it.value) }
    is Iterable<*> -> v.map(::toValue)
    else -> fieldsOf(v.javaClass).associate { it.name to toValue(it.get(v)) }
}

@Suppress("UNCHECKED_CAST")
private fun toFields(data: Any) = toValue(data) as Map<String, Any?>

@Suppress("UNCHECKED_CAST")
private fun <T> fromFields(fields: Map<String, Any?>, type: Class<T>): T =
    type.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { obj ->
        fieldsOf(type).filter { it.name in fields }.forEach { f ->
            val v = fields[f.name]
            if (v != null || !f.type.isPrimitive) f.set(obj, fromValue(v, f.type))
        }
    }

@Suppress("UNCHECKED_CAST")
private fun fromValue(v: Any?, type: Class<*>): Any? = when {
    v == null -> null
    type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == v }
    v is Number -> when (type) {
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> v.toDouble()
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> v.toLong()
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> v.toInt()
        else -> v
    }
    v is Map<*, *> && !Map::class.java.isAssignableFrom(type) -> fromFields(v as Map<String, Any?>, type)
    else -> v
}
