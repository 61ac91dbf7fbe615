/*
 * STAND-IN, not part of the app: more API 9 web-service methods (roles, circles, contact pictures,
 * message details and attachments) on the state of Api9Service.kt, seeded from
 * stubs/data/api9-extras.json. Attachment and picture bytes travel raw (GET replies, PUT bodies).
 */
package stubs

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/** A role of an API 9 customer and the contacts who fill it. */
class Api9Role(val roleId: Int, val name: String, val members: MutableSet<Int>)

class Api9Circle(val circleId: Int, val name: String, val contactIds: List<Int>, val roleIds: List<Int>)

/** An attachment of a message: [bytes] and [thumbnail] stay null until they are uploaded. */
class Api9Attachment(val attachId: Int, val name: String, val fileSize: Int, val fileType: Int,
                     var bytes: ByteArray? = null, var thumbnail: ByteArray? = null)

/** The roles, circles, pictures, attachments and configuration of the API 9 customers (the same for each). */
class Api9Extras {
    val roles: MutableList<Api9Role> = mutableListOf()
    val circles: MutableList<Api9Circle> = mutableListOf()
    /** The roles each thread was sent to, and the role each message was sent as. */
    val threadRoles: MutableMap<Int, MutableList<Int>> = ConcurrentHashMap()
    val messageRoles: MutableMap<Int, Int> = ConcurrentHashMap()
    /** The reply mode (ThreadType) of the threads started here. */
    val threadTypes: MutableMap<Int, Int> = ConcurrentHashMap()
    val attachments: MutableMap<Int, MutableList<Api9Attachment>> = ConcurrentHashMap()
    /** System configuration values on top of Api9Service's. */
    val config: MutableMap<String, Any> = ConcurrentHashMap()

    fun rolesOf(contactId: Int) = roles.filter { contactId in it.members }.map { it.roleId }

    fun load(file: File, data: Api9Data) {
        val seed = JsonParser.parseString(file.readText()).asJsonObject
        seed.getAsJsonArray("roles").map { it.asJsonObject }.forEach {
            roles += Api9Role(it.get("roleId").asInt, it.get("name").asString, it.getAsJsonArray("members").map { m -> m.asInt }.toMutableSet())
        }
        seed.getAsJsonArray("circles").map { it.asJsonObject }.forEach {
            circles += Api9Circle(it.get("circleId").asInt, it.get("name").asString,
                it.getAsJsonArray("contactIds").map { c -> c.asInt }, it.getAsJsonArray("roleIds").map { r -> r.asInt })
        }
        seed.getAsJsonObject("threadRoles").entrySet().forEach { (thread, ids) -> threadRoles[thread.toInt()] = ids.asJsonArray.map { it.asInt }.toMutableList() }
        seed.getAsJsonObject("pictures").entrySet().forEach { (contact, colour) ->
            data.users.values.flatten().filter { it.contactId == contact.toInt() }.forEach { pictures[it] = colour.asString }
        }
        seed.getAsJsonObject("isApps").entrySet().forEach { (userName, login) ->
            data.users.values.flatten().filter { it.userName == userName }.forEach {
                isAppsLogins[it] = login.asJsonArray[0].asString to login.asJsonArray[1].asString
            }
        }
        seed.getAsJsonObject("phones").entrySet().forEach { (contact, phone) ->
            data.users.values.flatten().filter { it.contactId == contact.toInt() }.forEach { it.phoneNumber = phone.asString }
        }
        seed.getAsJsonArray("attachments").map { it.asJsonObject }.forEach {
            val name = it.get("name").asString
            val bytes = if (it.get("fileType").asInt == 1) png(name.hashCode() or 0xFF000000.toInt(), 64) else name.toByteArray()
            attachments.getOrPut(it.get("messageId").asInt) { mutableListOf() } +=
                Api9Attachment(it.get("attachId").asInt, name, bytes.size, it.get("fileType").asInt, bytes, png(0xFF888888.toInt(), 16))
        }
        seed.getAsJsonObject("config").entrySet().forEach { (key, value) -> config[key] = value }
    }
}

private val installedExtras = java.util.WeakHashMap<Api9Data, Api9Extras>()

/** The roles, circles, pictures and attachments of this API 9 state. */
val Api9Data.extras: Api9Extras get() = installedExtras.getOrPut(this) { Api9Extras() }

/** A square PNG of one colour. */
fun png(rgb: Int, size: Int): ByteArray {
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** The attachments of [messageId] as a ThreadMessage lists them. */
internal fun Api9Data.attachmentValues(messageId: Int) = extras.attachments[messageId].orEmpty().map {
    mapOf("AttachId" to it.attachId, "Name" to it.name, "FileSize" to it.fileSize, "FileType" to it.fileType)
}

internal fun Api9Data.roleOf(messageId: Int) = extras.messageRoles[messageId] ?: -1

/** The roles a thread was sent to, as its ContactDetails list them. */
internal fun Api9Data.roleDetails(threadId: Int) = extras.threadRoles[threadId].orEmpty().mapNotNull { id ->
    extras.roles.firstOrNull { it.roleId == id }?.let {
        mapOf("ContactId" to 0, "Name" to it.name, "RoleId" to it.roleId, "RoleName" to it.name,
            "Deleted" to false, "DisableNotifications" to false, "PictureHash" to "")
    }
}

/** The picture of each user that has one: its colour, also its picture hash. */
val pictures: MutableMap<Api9User, String> = java.util.Collections.synchronizedMap(java.util.WeakHashMap())

/** The status-page (IS apps) login and password of each user that has one. */
val isAppsLogins: MutableMap<Api9User, Pair<String, String>> = java.util.Collections.synchronizedMap(java.util.WeakHashMap())

/** The photos users set for themselves (UpdateContactPicture): their bytes, served in place of a colour. */
val uploadedPictures: MutableMap<Api9User, ByteArray> = java.util.Collections.synchronizedMap(java.util.WeakHashMap())

internal fun pictureHash(user: Api9User) = pictures[user].orEmpty()

/** Why a NewThread or ReplyThread of [user] is refused: sent as a role the user doesn't fill (null: it isn't). */
internal fun Api9Data.refusal(user: Api9User, call: StubServer.Call): Int? =
    call.int("roleID")?.takeIf { it > 0 && it !in extras.rolesOf(user.contactId) }?.let { 66 }

/** Keeps the role, roles and attachments (new ones echoed with the caller's ids, copied ones with their bytes) of a new message. */
internal fun Api9Data.keep(call: StubServer.Call, thread: Api9Thread, message: Api9Message) {
    call.int("roleID")?.takeIf { it > 0 }?.let { extras.messageRoles[message.messageId] = it }
    call.int("threadType")?.let { extras.threadTypes[thread.threadId] = it }
    call.body.getAsJsonArray("roleIds")?.map { it.asInt }?.takeIf { it.isNotEmpty() }?.let { extras.threadRoles[thread.threadId] = it.toMutableList() }
    val kept = extras.attachments.getOrPut(message.messageId) { mutableListOf() }
    call.body.getAsJsonArray("attachments")?.map { it.asJsonObject }?.forEach {
        kept += Api9Attachment(it.get("AttachId").asInt, it.get("Name").asString, it.get("FileSize").asInt, it.get("FileType").asInt)
    }
    call.body.getAsJsonArray("copyAttachments")?.map { it.asJsonObject }?.forEach { copy ->
        extras.attachments[copy.get("SrcMessageId").asInt]?.firstOrNull { it.attachId == copy.get("SrcAttachId").asInt }?.let {
            kept += Api9Attachment(copy.get("DstAttachId").asInt, it.name, it.fileSize, it.fileType, it.bytes, it.thumbnail)
        }
    }
}

/** Registers roles, circles, contact pictures, message details and attachments on [base] (seeded from stubs/data/api9-extras.json). */
internal fun StubServer.installApi9Extras(data: Api9Data, base: String,
                                          authorized: (StubServer.Call, (Api9User) -> StubServer.Reply) -> StubServer.Reply) {
    data.extras.load(File("stubs/data/api9-extras.json"), data)
    val extras = data.extras
    fun ok(values: Map<String, Any?> = emptyMap()) = StubServer.json(values + mapOf("ResultCode" to StubServer.OK))
    fun fail(resultCode: Int) = StubServer.Reply(400, """{"ResultCode":$resultCode}""")
    fun customer(call: StubServer.Call) = call.groups[0].toInt()
    fun roleValue(role: Api9Role) = mapOf("roleID" to role.roleId, "groupID" to 0, "roleName" to role.name)
    fun role(call: StubServer.Call) = extras.roles.firstOrNull { it.roleId == call.int("RoleId") }

    route("${base}GetRoles") { call ->
        authorized(call) {
            // a group whose roles were switched off refuses them
            if ((extras.config["AllowRoles"] as? JsonPrimitive)?.asBoolean == false) fail(74)
            else ok(mapOf("RoleVersion" to 1, "Value" to extras.roles.map(::roleValue)))
        }
    }
    route("${base}GetRole") { call -> authorized(call) { role(call)?.let { ok(mapOf("Value" to roleValue(it))) } ?: fail(70) } }
    route("${base}GetContactsByRole") { call ->
        authorized(call) { role(call)?.let { ok(mapOf("ContactsVersion" to 1, "Value" to it.members.sorted())) } ?: fail(70) }
    }
    route("${base}GetContactPicture/(\\d+)/.*") { call ->
        authorized(call) {
            data.contact(customer(call), call.groups[1].toInt())?.let { contact ->
                uploadedPictures[contact]?.let { StubServer.Reply(200, "", it) }
                    ?: pictures[contact]?.let { StubServer.Reply(200, "", png(Color.decode("#$it").rgb, 96)) }
            } ?: fail(70)
        }
    }
    route("${base}UpdateContactPicture") { call ->
        authorized(call) { user ->
            uploadedPictures[user] = call.bytes
            // a new hash for each photo, so that the app fetches it again
            pictures[user] = "%08x".format(call.bytes.contentHashCode())
            ok()
        }
    }
    route("${base}DeleteContactPicture") { call ->
        authorized(call) { user -> uploadedPictures.remove(user); pictures.remove(user); ok() }
    }
    route("${base}GetMessageInfos") { call ->
        authorized(call) { user ->
            val message = data.messages(customer(call), user, listOfNotNull(call.int("msgID"))).firstOrNull()
                ?: return@authorized fail(70)
            val thread = data.thread(customer(call), user, message.threadId)!!
            ok(mapOf("Value" to thread.members.map { id ->
                val stamp = message.taken.toString()
                mapOf("MessageId" to message.messageId, "ContactId" to id, "RoleId" to -1, "Sender" to (id == message.from),
                    "Name" to data.contact(customer(call), id)?.name, "Completed" to message.completed,
                    "Read" to (id in message.readBy), "Deleted" to (id in message.deletedBy), "Delivered" to true,
                    "CompletedStamp" to stamp, "ReadStamp" to stamp, "DeletedStamp" to stamp, "DeliveredStamp" to stamp)
            }))
        }
    }
    fun attachment(call: StubServer.Call) = extras.attachments[call.groups[1].toInt()]?.firstOrNull { it.attachId == call.groups[2].toInt() }
    route("${base}(?:GetAttachment|GetAttachmentThumbnail)/(\\d+)/(\\d+)") { call ->
        authorized(call) {
            val file = attachment(call) ?: return@authorized fail(70)
            val bytes = if ("Thumbnail" in call.path) file.thumbnail else file.bytes
            bytes?.let { StubServer.Reply(200, "", it) } ?: fail(72)
        }
    }
    route("${base}(NewAttachment|NewAttachmentThumbnail)/(\\d+)/(\\d+)") { call ->
        authorized(call) {
            val file = extras.attachments[call.groups[2].toInt()]?.firstOrNull { it.attachId == call.groups[3].toInt() }
                ?: return@authorized fail(70)
            if (call.groups[1] == "NewAttachment") file.bytes = call.bytes else file.thumbnail = call.bytes
            ok()
        }
    }
}
