/*
 * STAND-IN, not part of the app: the API 7 web-service methods (POST
 * /c/<customer>/ws/MsmService.asmx/<Method>) of the customers whose api is 7. Each customer gets its
 * own copy of the seed in stubs/data/api7.json (users, email registrations, threads); every method
 * acts on that in-memory state, so what one call changes the next call sees. Replies have the API 7
 * shape {"d":{"__type":"","ErrorMessage":"","ResultCode":n,…}}.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One user (contact) of an API 7 customer. */
class Api7User(
    val contactId: Int,
    var userName: String,
    var password: String,
    var name: String,
    var passcode: String = "",
) {
    var phoneNumber = ""
    var email = ""
    var intervalSeconds = 60
    var sound = 0
    var highPrioritySound = 0
    var disableNotifications = false
    var awayMessage = ""
    var awayStart = ""
    var awayEnd = ""
    var picture = ""
    var pictureVersion = 0
    var biometric = false
    /** When the password and the passcode were last set (the expiry warnings count from them). */
    var passwordUpdated = System.currentTimeMillis()
    var passcodeUpdated = System.currentTimeMillis()
    /** Quick phrases: responseId to text, in order. */
    val phrases: MutableList<Pair<Int, String>> = mutableListOf()
    /** The user's personal circle (contact ids). */
    val circle: MutableSet<Int> = mutableSetOf()
}

class Api7Attachment(val attachId: Int, val name: String, val fileType: Int, val file: String, val thumbnail: String)

/** One message of a thread: who has read it, completed it or deleted it is kept per contact. */
class Api7Message(
    val messageId: Int, val threadId: Int, val from: Api7User, val text: String, val stamp: Long,
    val priority: Int = 1, val attachments: List<Api7Attachment> = emptyList(),
) {
    val readBy: MutableSet<Int> = mutableSetOf(from.contactId)
    val completedBy: MutableSet<Int> = mutableSetOf()
    val deletedBy: MutableSet<Int> = mutableSetOf()
}

class Api7Thread(val threadId: Int, val subject: String, val members: List<Api7User>, val threadType: Int = 0) {
    val messages: MutableList<Api7Message> = mutableListOf()
    val deletedBy: MutableSet<Int> = mutableSetOf()
}

/** An email registration the administrator started: the link carries its session token. */
class Api7EmailSession(val sessionToken: String, val contactId: Int, val name: String)

/** The API 7 users and threads of each customer number, and the session tokens handed out. */
class Api7Data {
    val threads: MutableMap<Int, MutableList<Api7Thread>> = ConcurrentHashMap()
    val users: MutableMap<Int, MutableList<Api7User>> = ConcurrentHashMap()
    val emailSessions: MutableMap<Int, MutableList<Api7EmailSession>> = ConcurrentHashMap()
    val tokens: MutableMap<String, Api7User> = ConcurrentHashMap()
    /** The administrative registration password (higher-security mode). */
    var registrationPassword = "register"
    /** 0 self-registration, 1 higher security, 2 email (RegistrationModes). */
    var registrationMode = 0
    var passwordMinimumLength = 6
    var passcodeMinimumLength = 4
    /** Days a password / passcode is valid (0: never expires). */
    var passwordExpirationDays = 0
    var passcodeExpirationDays = 0
    /** The customer's status / on-call pages (IsStatusUpdateUrl, "" for none) and its drawer links (MenuUrls). */
    var statusUpdateUrl = ""
    val menuUrls: MutableList<Map<String, Any>> = mutableListOf()
    /** Contacts a new thread may have besides its sender (MaxContactsPerThread, 0: any number). */
    var maxContactsPerThread = 0
    private val nextId = AtomicInteger(100)

    fun id() = nextId.incrementAndGet()

    fun user(customer: Int, userName: String): Api7User? =
        users[customer]?.firstOrNull { it.userName.equals(userName, ignoreCase = true) }

    fun contact(customer: Int, contactId: Int): Api7User? = users[customer]?.firstOrNull { it.contactId == contactId }

    fun addUser(customer: Int, userName: String, password: String, name: String = userName, contactId: Int = id()): Api7User =
        Api7User(contactId, userName, password, name).also { users.getOrPut(customer) { mutableListOf() } += it }

    fun newToken(user: Api7User): String = "t7-${id()}".also { tokens[it] = user }

    fun message(customer: Int, messageId: Int?): Api7Message? =
        threads[customer].orEmpty().flatMap { it.messages }.firstOrNull { it.messageId == messageId }

    /** A thread between the given users whose first message [from] sent [text]. */
    fun addThread(customer: Int, subject: String, from: Api7User, to: List<Api7User>, text: String, threadType: Int = 0): Api7Thread =
        Api7Thread(id(), subject, listOf(from) + to, threadType).also { thread ->
            thread.messages += Api7Message(id(), thread.threadId, from, text, System.currentTimeMillis())
            threads.getOrPut(customer) { mutableListOf() } += thread
        }

    /** Copies the seed file's users, email registrations and threads to [customer]. */
    fun seed(customer: Int, seed: JsonObject) {
        registrationPassword = seed.get("registrationPassword").asString
        registrationMode = seed.get("registrationMode").asInt
        passwordMinimumLength = seed.get("passwordMinimumLength").asInt
        passcodeMinimumLength = seed.get("passcodeMinimumLength").asInt
        seed.getAsJsonArray("users").map { it.asJsonObject }.forEach { u ->
            addUser(customer, u.get("userName").asString, u.get("password").asString, u.get("name").asString, u.get("contactId").asInt).apply {
                passcode = u.get("passcode").asString
                phoneNumber = u.get("phoneNumber").asString
                email = u.get("email").asString
                u.getAsJsonArray("quickPhrases")?.forEach { phrases += id() to it.asString }
            }
        }
        seed.getAsJsonArray("emailSessions").map { it.asJsonObject }.forEach {
            emailSessions.getOrPut(customer) { mutableListOf() } +=
                Api7EmailSession(it.get("sessionToken").asString, it.get("contactId").asInt, it.get("name").asString)
        }
        var stamp = System.currentTimeMillis() - 3_600_000
        seed.getAsJsonArray("threads").map { it.asJsonObject }.forEach { t ->
            val members = t.getAsJsonArray("members").map { contact(customer, it.asInt)!! }
            val thread = Api7Thread(id(), t.get("subject").asString, members)
            t.getAsJsonArray("messages").map { it.asJsonObject }.forEach {
                stamp += 60_000
                val attachments = it.getAsJsonArray("attachments")?.map { a -> a.asJsonObject }.orEmpty().map { a ->
                    Api7Attachment(id(), a.get("name").asString, a.get("fileType").asInt, a.get("file").asString, a.get("thumbnail").asString)
                }
                thread.messages += Api7Message(id(), thread.threadId, contact(customer, it.get("from").asInt)!!, it.get("text").asString, stamp,
                    attachments = attachments)
            }
            threads.getOrPut(customer) { mutableListOf() } += thread
        }
    }
}

private val installed = java.util.Collections.synchronizedMap(java.util.WeakHashMap<StubServer, Api7Data>())

/** The API 7 state installApi7 gave this server. */
val StubServer.api7: Api7Data get() = installed.getValue(this)

private const val SESSION_EXCEPTION = 2
private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val LOGIN_PASSWORD_FAILS_COMPLEXITY = 20
private const val INVALID_REGISTRATION_PASSWORD = 23
private const val INCORRECT_PASSCODE = 26
private const val PASSCODE_FAILS_COMPLEXITY = 28
private const val DUPLICATE_CONTACT_NAME = 30
private const val DUPLICATE_USERNAME = 33
private const val NO_CONTACT = 44
private const val INVALID_REGISTRATION_SESSION = 45
private const val INVALID_CONTACT_USERNAME = 62
private const val CONTACTS_PER_THREAD_EXCEEDED = 47

/**
 * Registers the API 7 methods for every API 7 customer of this server and returns their data, each
 * customer seeded from [seedFile].
 */
fun StubServer.installApi7(seedFile: File = File("stubs/data/api7.json")): Api7Data {
    val data = Api7Data().also { installed[this] = it }
    val numbers = customers.values.filter { it.api == 7 }.map { it.number }
    val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    numbers.forEach { data.seed(it, seed) }
    if (numbers.isEmpty()) return data
    val base = "/c/(${numbers.joinToString("|")})/ws/MsmService\\.asmx/"

    fun d(values: Map<String, Any?>, resultCode: Int = StubServer.OK) =
        StubServer.json(mapOf("d" to mapOf("__type" to "", "ErrorMessage" to "") + values + mapOf("ResultCode" to resultCode)))

    fun fail(resultCode: Int) = d(emptyMap(), resultCode)

    fun licensed(call: StubServer.Call) = call.string("license") in licences

    fun customer(call: StubServer.Call) = call.groups[0].toInt()

    /** A method of a signed-in user: the token of a Login or registration, else a session exception. */
    fun session(method: String, reply: (StubServer.Call, Api7User) -> StubServer.Reply) = route("$base$method") { call ->
        call.string("token")?.let(data.tokens::get)?.let { reply(call, it) } ?: fail(SESSION_EXCEPTION)
    }

    fun ints(call: StubServer.Call, key: String): List<Int> = call.body.getAsJsonArray(key)?.map { it.asInt }.orEmpty()

    fun strings(call: StubServer.Call, key: String): List<String> =
        call.body.getAsJsonArray(key)?.map { it.asString.filterNot(Char::isWhitespace) }.orEmpty()

    fun registered(user: Api7User) =
        d(mapOf("Token" to data.newToken(user), "deviceID" to user.contactId, "Value" to userValue(user)))

    route("${base}GetSystemConfiguration") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else d(mapOf("GroupName" to "Group ${customer(call)}", "Value" to systemConfig(data)))
    }
    route("${base}Login") { call ->
        val user = data.user(customer(call), call.string("username").orEmpty())
        val update = call.body.get("updatePassword")?.asBoolean == true
        val newPassword = call.string("newPassword").orEmpty()
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            update && newPassword.length < data.passwordMinimumLength -> fail(LOGIN_PASSWORD_FAILS_COMPLEXITY)
            !update && user.password.length < data.passwordMinimumLength -> fail(LOGIN_PASSWORD_FAILS_COMPLEXITY)
            else -> {
                if (update) { user.password = newPassword; user.passwordUpdated = System.currentTimeMillis() }
                d(loginData(data, user))
            }
        }
    }
    route("${base}RegisterExistingUser") { call ->
        val user = data.user(customer(call), call.string("username").orEmpty())
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            user.password.length < data.passwordMinimumLength -> fail(LOGIN_PASSWORD_FAILS_COMPLEXITY)
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            else -> registered(user)
        }
    }
    route("${base}RegisterNewUser") { call ->
        val userName = call.string("username").orEmpty()
        val password = call.string("password").orEmpty()
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            data.user(customer(call), userName) != null -> fail(DUPLICATE_USERNAME)
            password.length < data.passwordMinimumLength -> fail(LOGIN_PASSWORD_FAILS_COMPLEXITY)
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            else -> registered(data.addUser(customer(call), userName, password, call.string("displayName") ?: userName).apply {
                sound = call.int("sound") ?: 0
            })
        }
    }
    // RegisterEmailUser creates the contact of the link's session; RegisterEmailUser2 adds a device
    // for it (the password must match); ResetPasswordEmailUser sets a new password and passcode.
    listOf("RegisterEmailUser", "RegisterEmailUser2", "ResetPasswordEmailUser").forEach { method ->
        route("$base$method") { call ->
            val session = data.emailSessions[customer(call)].orEmpty()
                .firstOrNull { it.sessionToken == call.string("sessionToken") && it.contactId == call.int("contactId") }
            val password = call.string("password").orEmpty()
            val user = data.contact(customer(call), call.int("contactId") ?: 0)
            when {
                !licensed(call) -> fail(StubServer.NO_CUSTOMER)
                session == null -> fail(INVALID_REGISTRATION_SESSION)
                method != "RegisterEmailUser" && user == null -> fail(NO_CONTACT)
                method == "RegisterEmailUser2" && user!!.password != password -> fail(LOGIN_OR_PASSWORD_INCORRECT)
                password.length < data.passwordMinimumLength -> fail(LOGIN_PASSWORD_FAILS_COMPLEXITY)
                else -> registered((user ?: data.addUser(customer(call), call.string("userName").orEmpty(), password, session.name, session.contactId)).apply {
                    this.password = password
                    passcode = call.string("passcode").orEmpty()
                })
            }
        }
    }
    session("ValidatePasscode") { call, user ->
        val newPasscode = call.string("newPasscode").orEmpty()
        val update = call.body.get("updatePasscode")?.asBoolean == true
        when {
            // the first passcode of a registration is set by the registration itself or here
            user.passcode.isEmpty() && !update -> { user.passcode = call.string("passcode").orEmpty(); d(emptyMap()) }
            call.string("passcode").orEmpty() != user.passcode -> fail(INCORRECT_PASSCODE)
            update && newPasscode.length < data.passcodeMinimumLength -> fail(PASSCODE_FAILS_COMPLEXITY)
            else -> {
                if (update) { user.passcode = newPasscode; user.passcodeUpdated = System.currentTimeMillis() }
                d(emptyMap())
            }
        }
    }
    session("BiometricPasscode") { call, user ->
        user.biometric = call.body.get("validated")?.asBoolean == true
        d(emptyMap())
    }

    // threads and messages
    fun threadsOf(call: StubServer.Call, user: Api7User) =
        data.threads[customer(call)].orEmpty().filter { user in it.members }

    session("GetThreads") { call, user ->
        val threads = threadsOf(call, user).filter { user.contactId !in it.deletedBy && it.visible(user) }
            .sortedByDescending { it.visibleMessages(user).last().stamp }
        val start = call.int("startingThreadID") ?: 0
        val page = threads.dropWhile { start != 0 && it.threadId != start }.drop(if (start != 0) 1 else 0)
            .take(call.int("threadCount") ?: threads.size)
        d(mapOf("TotalThreads" to threads.size, "Value" to page.map { thread(it, user) }))
    }
    session("GetMessages") { call, user ->
        val thread = threadsOf(call, user).firstOrNull { it.threadId == call.int("threadID") }
        // oldest first: a page is the newest [messageCount] messages (0: all) older than startingMesgID
        val messages = thread?.visibleMessages(user).orEmpty().sortedBy { it.messageId }
        val start = call.int("startingMesgID") ?: 0
        val count = call.int("messageCount") ?: 0
        val older = messages.filter { start == 0 || it.messageId < start }
        val page = if (count <= 0) older else older.takeLast(count)
        d(mapOf("TotalMessages" to messages.size, "Value" to page.map { message(it, user) }))
    }
    session("DeliverReadReceipts") { call, user ->
        ints(call, "messageIDs").forEach { data.message(customer(call), it)?.readBy?.add(user.contactId) }
        d(emptyMap())
    }
    session("MarkAsComplete") { call, user ->
        ints(call, "messageIDs").forEach { data.message(customer(call), it)?.completedBy?.add(user.contactId) }
        d(emptyMap())
    }
    session("DeleteMessages") { call, user ->
        ints(call, "msgIDs").forEach { data.message(customer(call), it)?.deletedBy?.add(user.contactId) }
        d(emptyMap())
    }
    session("UndeleteMessages") { call, user ->
        ints(call, "msgIDs").forEach { data.message(customer(call), it)?.deletedBy?.remove(user.contactId) }
        d(emptyMap())
    }
    session("DeleteThreads") { call, user ->
        threadsOf(call, user).filter { it.threadId in ints(call, "threadIDs") }.forEach { it.deletedBy += user.contactId }
        d(emptyMap())
    }
    session("UndeleteThreads") { call, user ->
        threadsOf(call, user).filter { it.threadId in ints(call, "threadIDs") }.forEach { it.deletedBy -= user.contactId }
        d(emptyMap())
    }
    session("GetMessageInfos") { call, user ->
        val message = data.message(customer(call), call.int("msgID"))
        val thread = message?.let { m -> threadsOf(call, user).firstOrNull { it.threadId == m.threadId } }
        d(mapOf("Value" to thread?.members.orEmpty().map { messageInfo(message!!, it) }))
    }

    fun attachments(call: StubServer.Call): List<Api7Attachment> {
        val names = call.body.getAsJsonArray("attachmentFileNames")?.map { it.asString }.orEmpty()
        val files = strings(call, "base64attachmentFiles")
        val thumbnails = strings(call, "base64attachmentThumbnails")
        val types = ints(call, "fileTypes")
        return names.indices.map { Api7Attachment(data.id(), names[it], types.getOrElse(it) { 0 }, files.getOrElse(it) { "" }, thumbnails.getOrElse(it) { "" }) }
    }

    fun attachment(customer: Int, attachId: Int?) =
        data.threads[customer].orEmpty().flatMap { it.messages }.flatMap { it.attachments }.firstOrNull { it.attachId == attachId }

    /** NewThread and ForwardMessage: a thread with the named contacts; unknown names are reported. */
    fun newThread(call: StubServer.Call, user: Api7User, copied: List<Api7Attachment>): StubServer.Reply {
        val to = ints(call, "contactIDs").mapNotNull { data.contact(customer(call), it) }.filter { it != user }
        val notFound = ints(call, "contactIDs").filter { data.contact(customer(call), it) == null }.map(Int::toString)
        if (data.maxContactsPerThread in 1 until to.size) return fail(CONTACTS_PER_THREAD_EXCEEDED)
        val thread = Api7Thread(data.id(), call.string("subject").orEmpty(), listOf(user) + to, call.int("threadType") ?: 0)
        thread.messages += Api7Message(data.id(), thread.threadId, user, call.string("message").orEmpty(), System.currentTimeMillis(),
            call.int("priority") ?: 1, attachments(call) + copied)
        data.threads.getOrPut(customer(call)) { mutableListOf() } += thread
        return d(mapOf("NotificationResult" to notificationResult(notFound), "Value" to thread(thread, user)))
    }

    session("NewThread") { call, user -> newThread(call, user, emptyList()) }
    session("ForwardMessage") { call, user ->
        val copied = ints(call, "copyAttachmentIDs").mapNotNull { attachment(customer(call), it) }
            .map { Api7Attachment(data.id(), it.name, it.fileType, it.file, it.thumbnail) }
        newThread(call, user, copied)
    }
    session("ReplyThread") { call, user ->
        val thread = threadsOf(call, user).firstOrNull { it.threadId == call.int("threadID") }
            ?: return@session fail(NO_CONTACT)
        val message = Api7Message(data.id(), thread.threadId, user, call.string("message").orEmpty(), System.currentTimeMillis(),
            call.int("priority") ?: 1, attachments(call))
        thread.messages += message
        thread.deletedBy.clear()
        d(mapOf("NotificationResult" to notificationResult(emptyList()), "Value" to message(message, user)))
    }
    // the app's streaming parser reads exactly these keys in this order, with no escapes in the value
    session("GetAttachment") { call, _ ->
        val found = attachment(customer(call), call.int("attachID"))
        if (found == null) fail(NO_CONTACT)
        else StubServer.Reply(200, """{"d":{"__type":"","Value":"${found.file}","attachID":${found.attachId},"ErrorMessage":"","ResultCode":0}}""")
    }
    session("GetAttachmentThumbnail") { call, _ ->
        d(mapOf("Value" to attachment(customer(call), call.int("attachID"))?.thumbnail.orEmpty()))
    }

    // contacts and the user's own settings
    session("GetContacts") { call, _ ->
        d(mapOf("NewVersion" to 1, "DefaultCircleName" to "All", "Value" to data.users[customer(call)].orEmpty().map(::contact)))
    }
    session("GetContact") { call, _ ->
        val contact = data.contact(customer(call), call.int("contactId") ?: 0)
        if (contact == null) fail(NO_CONTACT) else d(mapOf("Value" to contact(contact)))
    }
    session("GetCirclesAndContacts") { call, user ->
        d(mapOf("Value" to listOf(mapOf("CircleId" to 0, "GroupId" to 0, "Name" to "Personal", "ContactIds" to user.circle.toList()))))
    }
    session("AddContactToUserCircle") { call, user -> user.circle += ints(call, "contactIds"); d(emptyMap()) }
    session("DeleteContactFromUserCircle") { call, user -> user.circle -= ints(call, "contactIds").toSet(); d(emptyMap()) }
    session("GetContactPicture") { call, _ ->
        val contact = data.contact(customer(call), call.int("contactID") ?: 0)
        if (contact == null || contact.picture.isEmpty()) fail(NO_CONTACT)
        else d(mapOf("Value" to contact.picture, "PictureVersion" to contact.pictureVersion))
    }
    session("UpdateContactPicture") { call, user ->
        user.picture = call.string("base64file").orEmpty().filterNot(Char::isWhitespace)
        user.pictureVersion++
        d(emptyMap())
    }
    session("DeleteContactPicture") { _, user -> user.picture = ""; user.pictureVersion++; d(emptyMap()) }
    session("UpdateContactName") { call, user ->
        val name = call.string("name").orEmpty()
        when {
            name.isBlank() -> fail(INVALID_CONTACT_USERNAME)
            data.users[customer(call)].orEmpty().any { it != user && it.name.equals(name, ignoreCase = true) } -> fail(DUPLICATE_CONTACT_NAME)
            else -> { user.name = name; d(emptyMap()) }
        }
    }
    session("UpdateContactEmail") { call, user -> user.email = call.string("email").orEmpty(); d(emptyMap()) }
    session("UpdateContactPhoneNumber") { call, user -> user.phoneNumber = call.string("phoneNumber").orEmpty(); d(emptyMap()) }
    session("UpdateContactIntervalSeconds") { call, user -> user.intervalSeconds = call.int("intervalSeconds") ?: 0; d(emptyMap()) }
    session("UpdateContactSound") { call, user -> user.sound = call.int("sound") ?: 0; d(emptyMap()) }
    session("UpdateContactHighPrioritySound") { call, user -> user.highPrioritySound = call.int("sound") ?: 0; d(emptyMap()) }
    session("EnableNotifications") { _, user ->
        user.disableNotifications = false
        user.awayMessage = ""
        d(emptyMap())
    }
    session("DisableNotifications") { call, user ->
        user.disableNotifications = true
        user.awayMessage = call.string("message").orEmpty()
        user.awayStart = call.string("startUtc").orEmpty()
        user.awayEnd = call.string("endUtc").orEmpty()
        d(emptyMap())
    }
    fun phrases(user: Api7User) = d(mapOf("Responses" to responses(user)))
    session("NewPersonalQuickPhrase") { call, user ->
        user.phrases.add(((call.int("orderId") ?: user.phrases.size)).coerceIn(0, user.phrases.size), data.id() to call.string("text").orEmpty())
        phrases(user)
    }
    session("UpdatePersonalQuickPhrase") { call, user ->
        val i = user.phrases.indexOfFirst { it.first == call.int("responseId") }
        if (i >= 0) user.phrases[i] = user.phrases[i].first to call.string("text").orEmpty()
        phrases(user)
    }
    session("DeletePersonalQuickPhrase") { call, user -> user.phrases.removeAll { it.first == call.int("responseId") }; phrases(user) }
    session("ReorderPersonalQuickPhrases") { call, user ->
        val order = ints(call, "responseId")
        user.phrases.sortBy { order.indexOf(it.first).let { i -> if (i < 0) Int.MAX_VALUE else i } }
        phrases(user)
    }
    // no session token: the unread count of one contact, for the drawer's account groups
    route("${base}GetMessageCount") { call ->
        val user = data.contact(customer(call), call.int("contactID") ?: 0)
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null -> fail(NO_CONTACT)
            else -> d(mapOf("Value" to data.threads[customer(call)].orEmpty().filter { user in it.members && user.contactId !in it.deletedBy }
                .flatMap { it.visibleMessages(user) }.count { user.contactId !in it.readBy }))
        }
    }
    return data
}

private fun Api7Thread.visibleMessages(user: Api7User) = messages.filter { user.contactId !in it.deletedBy }

private fun Api7Thread.visible(user: Api7User) = visibleMessages(user).isNotEmpty()

private fun date(ms: Long) = "/Date($ms)/"

private fun rules(minimumLength: Int, expirationDays: Int) = mapOf(
    "FailuresTillLockout" to 0, "MinimumLength" to minimumLength, "RequireUpperCase" to false,
    "RequireLowerCase" to false, "RequireNumber" to false, "RequireSpecial" to false,
    "ExpirationDays" to expirationDays, "ReuseLimit" to 0,
)

private fun systemConfig(data: Api7Data) = mapOf(
    "IsStatusUpdateUrl" to data.statusUpdateUrl, "AllowDeviceToDevice" to true, "SystemName" to "Stand-in API 7",
    "PasswordComplexity" to rules(data.passwordMinimumLength, data.passwordExpirationDays),
    "PasscodeComplexity" to rules(data.passcodeMinimumLength, data.passcodeExpirationDays),
    "RegistrationMode" to data.registrationMode, "SessionTimeout" to 0, "ContactsVersion" to 1,
    "AttachmentSize" to 5, "Attachments" to true, "AllowUserEditDisplayName" to true,
    "AllowUserEditInterval" to true, "AllowUserEditPhoneNumber" to true, "AllowUserEditPicture" to true,
    "AllowUserEditEmail" to true, "AllowUserDisableNotifications" to true,
    "AllowUserEditPersonalCircle" to true, "MenuUrls" to data.menuUrls, "MaxContactsPerThread" to data.maxContactsPerThread,
    "AllowContactAwayMessageEdit" to true, "AllowContactQuickPhraseEdit" to true,
)

private fun userValue(user: Api7User) = contact(user) + mapOf(
    "UserName" to user.userName, "IntervalSeconds" to user.intervalSeconds, "Notifications" to 0, "ISAppsUserName" to "",
    "ISAppsPassword" to "", "Sound" to user.sound, "HighPrioritySound" to user.highPrioritySound, "Email" to user.email,
    "PasswordUpdateUTC" to date(user.passwordUpdated), "PasscodeUpdateUTC" to date(user.passcodeUpdated),
    "ForcePasswordChange" to false,
)

private fun contact(user: Api7User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to user.disableNotifications,
    "AwayMessage" to user.awayMessage, "AwayStart" to date(0), "AwayEnd" to date(0),
    "HasPicture" to user.picture.isNotEmpty(), "PictureVersion" to user.pictureVersion,
    "PhoneNumber" to user.phoneNumber, "Hidden" to false, "Inactive" to false,
)

private fun responses(user: Api7User) =
    user.phrases.mapIndexed { i, (id, text) -> mapOf("ResponseId" to id, "OrderId" to i, "Text" to text, "PhraseType" to 0) }

private fun notificationResult(notFound: List<String>) =
    mapOf("ContactsNotNotified" to emptyList<Any>(), "ContactsWithoutDevices" to emptyList<Any>(), "ContactsNotFound" to notFound)

/** A message as [user] sees it: Read is 2 once the user has read it, Completed 2 once completed. */
private fun message(message: Api7Message, user: Api7User) = mapOf(
    "MessageId" to message.messageId, "ThreadId" to message.threadId, "ExternalId" to 0,
    "TakenStamp" to date(message.stamp), "Message" to message.text,
    "Read" to if (user.contactId in message.readBy) 2 else 1,
    "Completed" to if (message.completedBy.isNotEmpty()) 2 else 0,
    "TakenContactId" to message.from.contactId, "TakenName" to message.from.name, "Priority" to message.priority,
    "Attachments" to message.attachments.map { mapOf("AttachId" to it.attachId, "Name" to it.name, "FileSize" to it.file.length * 3 / 4, "FileType" to it.fileType) },
    "ReadByUser" to (message.readBy.size > 1), "MessageType" to 0,
)

private fun messageInfo(message: Api7Message, member: Api7User) = mapOf(
    "MessageId" to message.messageId, "ContactId" to member.contactId, "Sender" to (member == message.from), "Name" to member.name,
    "FromDeviceId" to 0, "Completed" to (member.contactId in message.completedBy), "Read" to (member.contactId in message.readBy),
    "Deleted" to (member.contactId in message.deletedBy), "Delivered" to true,
    "CompletedStamp" to date(message.stamp), "ReadStamp" to date(message.stamp), "DeletedStamp" to date(message.stamp),
    "DeliveredStamp" to date(message.stamp),
)

/** A thread as [user] sees it: the other members are its contacts. */
private fun thread(thread: Api7Thread, user: Api7User) = mapOf(
    "Contacts" to thread.members.filter { it != user }.map { it.name },
    "ContactDetails" to thread.members.filter { it != user }.map {
        mapOf("ContactId" to it.contactId, "Name" to it.name, "Deleted" to false, "DisableNotifications" to it.disableNotifications, "PictureVersion" to it.pictureVersion)
    },
    "LatestMessage" to message(thread.visibleMessages(user).lastOrNull() ?: thread.messages.last(), user),
    "ThreadPriority" to thread.messages.maxOf { it.priority },
    "Read" to if (thread.visibleMessages(user).all { user.contactId in it.readBy }) 2 else 1,
    "HasAttachments" to thread.messages.any { it.attachments.isNotEmpty() }, "ThreadId" to thread.threadId,
    "Subject" to thread.subject, "ThreadType" to thread.threadType,
    "GroupId" to 0, "ThreadOwner" to thread.members.first().contactId,
)

private fun loginData(data: Api7Data, user: Api7User) = mapOf(
    "Token" to data.newToken(user), "HasPasscode" to user.passcode.isNotEmpty(), "PasswordRequired" to false,
    "PasscodeRequired" to false, "Configuration" to systemConfig(data), "Responses" to responses(user),
    "AwayMessages" to listOf(mapOf("Id" to 1, "OrderId" to 0, "Text" to "In surgery", "Type" to 0)),
    "Value" to userValue(user),
)
