/*
 * STAND-IN, not part of the app: the API 8 web-service methods for new threads and forwards,
 * attachments, contacts (one contact, photos, the personal circle) and the shared-device log out,
 * on the in-memory state of Api8Service.kt; its extra seed (contacts' phone numbers and photos,
 * personal circles, attachments, menu links) comes from stubs/data/api8-messaging.json.
 */
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Base64

/** One attached file: its bytes as sent, and the thumbnail the server made of it (base64 image or ""). */
class Api8Attachment(val attachId: Int, val name: String, val fileType: Int, val bytes: ByteArray, val thumbnail: String)

private const val SESSION_EXCEPTION = 2
private const val NOT_FOUND = 12
private const val MESSAGE_TO_SELF = 24
private const val NO_CONTACTS_FOR_THREAD = 31
private const val NO_CONTACT = 44

/** The user's personal circle, as GetCirclesAndContacts lists it (CircleId 0). */
internal fun personalCircle(user: Api8User) = Api8Circle(0, "Personal", user.personalCircle.sorted().toMutableList())

/** Messages in [contactId]'s threads that [contactId] has not read (GetMessageCount). */
internal fun unreadCount(threads: List<Api8Thread>, contactId: Int) = threads
    .filter { contactId in it.contactIds && contactId !in it.deletedBy }
    .sumOf { t -> t.messages.toList().count { contactId !in it.deletedBy && contactId !in it.readBy } }

internal fun attachment(a: Api8Attachment) =
    mapOf("AttachId" to a.attachId, "Name" to a.name, "FileSize" to a.bytes.size, "FileType" to a.fileType.toString())

/** The files a NewThread/ForwardMessage/ReplyThread body carries (its four parallel arrays). */
internal fun newAttachments(data: Api8Data, call: StubServer.Call): List<Api8Attachment> {
    fun strings(key: String) = call.body.getAsJsonArray(key)?.map { it.asString }.orEmpty()
    val names = strings("attachmentFileNames")
    val thumbnails = strings("base64attachmentThumbnails")
    val files = strings("base64attachmentFiles")
    val types = call.body.getAsJsonArray("fileTypes")?.map { it.asInt }.orEmpty()
    return names.indices.map {
        Api8Attachment(data.newId(), names[it], types.getOrElse(it) { 0 },
            Base64.getMimeDecoder().decode(files.getOrElse(it) { "" }), thumbnails.getOrElse(it) { "" }.filterNot(Char::isWhitespace))
    }
}

/** Seeds the extras of stubs/data/api8-messaging.json and registers the methods of this file. */
internal fun StubServer.installApi8Messaging(data: Api8Data, base: String, seedFile: File = File("stubs/data/api8-messaging.json")) {
    val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    fun JsonObject.str(key: String) = get(key).asString
    data.users.values.flatten().forEach { user ->
        seed.getAsJsonArray("contacts").map { it.asJsonObject }.firstOrNull { it.get("contactId").asInt == user.contactId }?.let {
            user.phoneNumber = it.str("phoneNumber")
            user.picture = it.str("picture")
            user.pictureVersion = if (user.picture.isEmpty()) 0 else 1
            user.personalCircle += it.getAsJsonArray("personalCircle").map(JsonElement::getAsInt)
        }
    }
    data.threads.values.flatten().flatMap { it.messages }.forEach { m ->
        seed.getAsJsonArray("attachments").map { it.asJsonObject }.filter { it.get("messageId").asInt == m.messageId }.forEach {
            m.attachments += Api8Attachment(it.get("attachId").asInt, it.str("name"), it.get("fileType").asInt,
                it.str("text").toByteArray(), it.str("thumbnail"))
        }
    }
    data.menuUrls += seed.getAsJsonArray("menuUrls").map { u ->
        u.asJsonObject.entrySet().associate { (k, v) -> k to (if (v.asJsonPrimitive.isNumber) v.asInt else v.asString) as Any }
    }

    fun d(values: Map<String, Any?>, resultCode: Int = StubServer.OK) =
        StubServer.json(mapOf("d" to mapOf("__type" to "", "ErrorMessage" to "") + values + mapOf("ResultCode" to resultCode)))

    fun withSession(call: StubServer.Call, reply: (Api8User) -> StubServer.Reply): StubServer.Reply =
        call.string("token")?.let(data.tokens::get)?.let(reply) ?: d(emptyMap(), SESSION_EXCEPTION)

    fun usersOf(call: StubServer.Call) = data.users[call.groups[0].toInt()].orEmpty()
    fun threadsOf(call: StubServer.Call, user: Api8User) =
        data.threads[call.groups[0].toInt()].orEmpty().filter { user.contactId in it.contactIds }
    fun attachmentOf(call: StubServer.Call, user: Api8User, id: Int?) =
        threadsOf(call, user).flatMap { it.messages.toList() }.flatMap { it.attachments.toList() }.firstOrNull { it.attachId == id }

    // A new thread of the sender and the contacts chosen (by id, or by name for typed names);
    // a forward also copies the attachments named by copyAttachmentIDs.
    route("${base}(NewThread|ForwardMessage)") { call ->
        withSession(call) { user ->
            val users = usersOf(call)
            val names = call.body.getAsJsonArray("contactNames")?.map { it.asString }.orEmpty()
            val ids = call.body.getAsJsonArray("contactIDs")?.map { it.asInt }.orEmpty()
            val members = listOf(user.contactId) + users.filter { it.contactId in ids || it.name in names }.map { it.contactId }
            // only the sender, or nobody the server knows (a contact who left)
            if (members.distinct().size == 1) return@withSession d(emptyMap(), if (user.contactId in ids) MESSAGE_TO_SELF else NO_CONTACTS_FOR_THREAD)
            val thread = Api8Thread(data.newId(), call.string("subject").orEmpty(), call.int("threadType") ?: 0, user.contactId, members.distinct())
            val message = Api8Message(data.newId(), user.contactId, call.string("message").orEmpty(), call.int("priority") ?: 1, System.currentTimeMillis())
            call.body.getAsJsonArray("copyAttachmentIDs")?.mapNotNull { attachmentOf(call, user, it.asInt) }?.forEach {
                message.attachments += Api8Attachment(data.newId(), it.name, it.fileType, it.bytes, it.thumbnail)
            }
            message.attachments += newAttachments(data, call)
            thread.messages += message
            data.threads.getValue(call.groups[0].toInt()) += thread
            d(mapOf("NotificationResult" to notificationResult(), "Value" to thread(thread, user, users)))
        }
    }
    // Read by the app's own streaming parser: exactly these keys, Value as plain base64, no
    // booleans, nulls, escapes or arrays.
    route("${base}GetAttachment") { call ->
        withSession(call) { user ->
            val found = attachmentOf(call, user, call.int("attachID"))
            val value = found?.let { Base64.getEncoder().encodeToString(it.bytes) }.orEmpty()
            StubServer.Reply(200, "{\"d\":{\"__type\":\"\",\"Value\":\"$value\",\"attachID\":${call.int("attachID") ?: 0}," +
                "\"ErrorMessage\":\"\",\"ResultCode\":${if (found == null) NOT_FOUND else StubServer.OK}}}")
        }
    }
    route("${base}GetAttachmentThumbnail") { call ->
        withSession(call) { user ->
            attachmentOf(call, user, call.int("attachID"))?.let { d(mapOf("Value" to it.thumbnail)) } ?: d(mapOf("Value" to ""), NOT_FOUND)
        }
    }
    route("${base}GetContact") { call ->
        withSession(call) {
            usersOf(call).firstOrNull { it.contactId == call.int("contactId") }?.let { d(mapOf("Value" to contact(it))) }
                ?: d(emptyMap(), NOT_FOUND)
        }
    }
    route("${base}GetContactPicture") { call ->
        withSession(call) {
            val contact = usersOf(call).firstOrNull { it.contactId == call.int("contactID") } ?: return@withSession d(emptyMap(), NOT_FOUND)
            d(mapOf("PictureVersion" to contact.pictureVersion, "Value" to contact.picture))
        }
    }
    route("${base}(Add|Delete)Contact(?:To|From)UserCircle") { call ->
        withSession(call) { user ->
            val ids = call.body.getAsJsonArray("contactIds")?.map { it.asInt }.orEmpty()
            if (ids.any { id -> usersOf(call).none { it.contactId == id } }) return@withSession d(emptyMap(), NO_CONTACT)
            if (call.groups[1] == "Add") user.personalCircle += ids else user.personalCircle -= ids.toSet()
            d(emptyMap())
        }
    }
    // The shared device is given up: its push token and session end.
    route("${base}UnassignDevice") { call ->
        withSession(call) { user ->
            user.binaryToken = ""
            data.tokens.values.removeIf { it === user }
            d(emptyMap())
        }
    }
}
