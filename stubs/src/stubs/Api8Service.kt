/*
 * STAND-IN, not part of the app: the API 8 web-service methods (POST
 * /c/<customer>/ws/MsmService.asmx/<Method>) of the customers whose api is 8, for account setup and
 * login, inbox and threads, on in-memory state seeded from stubs/data/api8.json. Replies have the
 * API 8 shape {"d":{"__type":"","ErrorMessage":"","ResultCode":n,…}}; unlike API 7 a login also lists the customer's licences ("Licenses") with their theme.
 */
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One user of an API 8 customer; every user is also one of the customer's contacts. */
class Api8User(
    val contactId: Int,
    val userName: String,
    var password: String,
    var name: String,
    var passcode: String = "",
) {
    var binaryToken = ""
    var biometricValidated = false
    var phoneNumber = ""
    /** The contact's photo (base64 image, "" for none) and its version. */
    var picture = ""
    var pictureVersion = 0
    /** The contacts in this user's personal circle (CircleId 0). */
    val personalCircle: MutableSet<Int> = ConcurrentHashMap.newKeySet()
}

/** One message of a thread: who sent it, who read it, completed and deleted it. */
class Api8Message(val messageId: Int, val from: Int, val text: String, val priority: Int, val stamp: Long) {
    val readBy: MutableSet<Int> = ConcurrentHashMap.newKeySet<Int>().apply { add(from) }
    val completedBy: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    val deletedBy: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    val attachments: MutableList<Api8Attachment> = java.util.Collections.synchronizedList(mutableListOf())
}

/** One thread: its members, and the members who deleted it from their inbox. */
class Api8Thread(val threadId: Int, val subject: String, val threadType: Int, val owner: Int, val contactIds: List<Int>) {
    val messages: MutableList<Api8Message> = java.util.Collections.synchronizedList(mutableListOf())
    val deletedBy: MutableSet<Int> = ConcurrentHashMap.newKeySet()
}

class Api8Circle(val circleId: Int, val name: String, val contactIds: MutableList<Int>)

/** The API 8 users, circles and threads of each customer number, and the session tokens handed out. */
class Api8Data {
    val users: MutableMap<Int, MutableList<Api8User>> = ConcurrentHashMap()
    val circles: MutableMap<Int, MutableList<Api8Circle>> = ConcurrentHashMap()
    val threads: MutableMap<Int, MutableList<Api8Thread>> = ConcurrentHashMap()
    val tokens: MutableMap<String, Api8User> = ConcurrentHashMap()
    /** The administrative registration password (higher-security mode). */
    var registrationPassword = "register"
    /** 0 self-registration, 1 higher security, 2 email (RegistrationModes). */
    var registrationMode = 0
    /** 0 MSM (user name and password), 1 SSO (AuthModes). */
    var authenticationMode = 0
    /** The passcode rules' minimum length; 0 = no passcode rules. */
    var passcodeMinimumLength = 0
    /** The system configuration's status/on-call address ("" hides both pages), links and dialing. */
    var statusUrl = ""
    val menuUrls: MutableList<Map<String, Any>> = mutableListOf()
    /** 0 Phone, 1 Disa (GenesisDisaNum + GenesisCode before the number), 2 Option (DialingMode). */
    var dialingMode = 0
    var genesisDisaNum = ""
    var genesisCode = ""
    private val nextId = AtomicInteger(200)

    fun user(customer: Int, userName: String): Api8User? =
        users[customer]?.firstOrNull { it.userName.equals(userName, ignoreCase = true) }

    fun addUser(customer: Int, userName: String, password: String, name: String = userName): Api8User =
        Api8User(nextId.incrementAndGet(), userName, password, name).also {
            users.getOrPut(customer) { mutableListOf() } += it
        }

    fun newToken(user: Api8User): String = "t8-${nextId.incrementAndGet()}".also { tokens[it] = user }

    fun newId(): Int = nextId.incrementAndGet()

    companion object {
        /** The data of the last installApi8, for tests that start the stand-ins through AppLauncher. */
        @Volatile var installed: Api8Data? = null
    }

    /** Fills each customer's users, circles and threads from the seed file (stubs/data/api8.json). */
    fun seed(customer: Int, seed: JsonObject) {
        fun JsonElement.ints() = asJsonArray.map { it.asInt }
        registrationPassword = seed.get("registrationPassword").asString
        passcodeMinimumLength = seed.get("passcodeMinimumLength").asInt
        users[customer] = seed.getAsJsonArray("users").map { it.asJsonObject }.mapTo(mutableListOf()) {
            Api8User(it.get("contactId").asInt, it.get("userName").asString, it.get("password").asString,
                it.get("name").asString, it.get("passcode").asString)
        }
        circles[customer] = seed.getAsJsonArray("circles").map { it.asJsonObject }.mapTo(mutableListOf()) {
            Api8Circle(it.get("circleId").asInt, it.get("name").asString, it.get("contactIds").ints().toMutableList())
        }
        val now = System.currentTimeMillis()
        threads[customer] = seed.getAsJsonArray("threads").map { it.asJsonObject }.mapTo(mutableListOf()) { t ->
            Api8Thread(t.get("threadId").asInt, t.get("subject").asString, t.get("threadType").asInt,
                t.get("owner").asInt, t.get("contactIds").ints()).apply {
                t.getAsJsonArray("messages").map { it.asJsonObject }.forEach { m ->
                    messages += Api8Message(m.get("messageId").asInt, m.get("from").asInt, m.get("text").asString,
                        m.get("priority").asInt, now - m.get("minutesAgo").asLong * 60_000).apply {
                        if (m.get("read").asInt == 2) readBy += contactIds
                    }
                }
            }
        }
    }
}

private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val INCORRECT_PASSCODE = 26
private const val SESSION_EXCEPTION = 2
private const val DUPLICATE_USERNAME = 33
private const val INVALID_REGISTRATION_PASSWORD = 23
private const val NOT_FOUND = 12
private const val REPLY_NO_CONTACTS = 36
private const val MUST_CHANGE_PASSWORD = 55
private const val PASSCODE_EXPIRED = 49

/**
 * Registers the API 8 methods for every API 8 customer of this server and returns their data, each
 * customer seeded from [seedFile]: what one call changes, the next one sees.
 */
fun StubServer.installApi8(seedFile: File = File("stubs/data/api8.json")): Api8Data {
    val data = Api8Data().also { Api8Data.installed = it }
    val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    val numbers = customers.values.filter { it.api == 8 }.map { it.number }
    numbers.forEach { data.seed(it, seed) }
    if (numbers.isEmpty()) return data
    val base = "/c/(${numbers.joinToString("|")})/ws/MsmService\\.asmx/"
    installApi8Account(data, base, numbers)

    fun d(values: Map<String, Any?>, resultCode: Int = StubServer.OK) =
        StubServer.json(mapOf("d" to mapOf("__type" to "", "ErrorMessage" to "") + values + mapOf("ResultCode" to resultCode)))

    fun fail(resultCode: Int) = d(emptyMap(), resultCode)

    fun licensed(call: StubServer.Call) = call.string("license") in licences

    /** The licences of the caller's customer, as a login lists them. */
    fun customerLicences(call: StubServer.Call) =
        licences.filter { it.substringBefore('.') == call.groups[0] }.sorted().map {
            mapOf("License" to it, "SystemName" to "Group ${call.groups[0]}", "ThemeColor" to 0, "ThemeLight" to 0)
        }

    fun login(call: StubServer.Call, user: Api8User) = d(loginData(data, user, customerLicences(call)))

    fun withSession(call: StubServer.Call, key: String = "token", reply: (Api8User) -> StubServer.Reply): StubServer.Reply =
        call.string(key)?.let(data.tokens::get)?.let(reply) ?: fail(SESSION_EXCEPTION)

    fun ids(call: StubServer.Call, key: String): List<Int> = call.body.getAsJsonArray(key)?.map { it.asInt }.orEmpty()
    fun usersOf(call: StubServer.Call) = data.users[call.groups[0].toInt()].orEmpty()
    fun threadsOf(call: StubServer.Call, user: Api8User) =
        data.threads[call.groups[0].toInt()].orEmpty().filter { user.contactId in it.contactIds }
    fun messagesOf(call: StubServer.Call, user: Api8User, ids: List<Int>) =
        threadsOf(call, user).flatMap { it.messages }.filter { it.messageId in ids }

    route("${base}GetSystemConfiguration") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else d(mapOf("GroupName" to "Group ${call.groups[0]}", "Value" to systemConfig(data)))
    }
    route("${base}Login") { call ->
        val user = data.user(call.groups[0].toInt(), call.string("username").orEmpty())
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            user.profile.mustChangePassword && call.body.get("updatePassword")?.asBoolean != true -> fail(MUST_CHANGE_PASSWORD)
            else -> {
                if (call.body.get("updatePassword")?.asBoolean == true) user.changePassword(call.string("newPassword").orEmpty())
                call.string("binaryToken")?.takeIf { it.isNotBlank() }?.let { user.binaryToken = it }
                login(call, user)
            }
        }
    }
    route("${base}(?:GetLoginInfo|SessionLogin)") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else withSession(call, "sessionToken") { user -> login(call, user) }
    }
    route("${base}RegisterExistingUser") { call ->
        val user = data.user(call.groups[0].toInt(), call.string("username").orEmpty())
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            else -> d(mapOf("Token" to data.newToken(user), "deviceID" to user.contactId, "Value" to userValue(user)))
        }
    }
    route("${base}RegisterNewUser") { call ->
        val customer = call.groups[0].toInt()
        val userName = call.string("username").orEmpty()
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            data.user(customer, userName) != null -> fail(DUPLICATE_USERNAME)
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            else -> {
                val user = data.addUser(customer, userName, call.string("password").orEmpty(), call.string("displayName") ?: userName)
                d(mapOf("Token" to data.newToken(user), "deviceID" to user.contactId, "Value" to userValue(user)))
            }
        }
    }
    route("${base}ValidatePasscode") { call ->
        withSession(call) { user ->
            when {
                call.string("passcode").orEmpty() != user.passcode -> fail(INCORRECT_PASSCODE)
                call.body.get("updatePasscode")?.asBoolean != true && user.passcodeExpired(data) -> fail(PASSCODE_EXPIRED)
                else -> {
                    if (call.body.get("updatePasscode")?.asBoolean == true) user.changePasscode(call.string("newPasscode").orEmpty())
                    d(emptyMap())
                }
            }
        }
    }
    route("${base}BiometricPasscode") { call ->
        withSession(call) { user -> user.biometricValidated = call.body.get("validated")?.asBoolean == true; d(emptyMap()) }
    }
    route("${base}UpdateBinaryToken") { call ->
        withSession(call) { user -> user.binaryToken = call.string("binaryToken").orEmpty(); d(emptyMap()) }
    }
    route("${base}GetThreads") { call ->
        withSession(call) { user ->
            val starting = call.int("startingThreadID") ?: 0
            val inbox = threadsOf(call, user).filter { user.contactId !in it.deletedBy && it.visible(user).isNotEmpty() }
                .sortedByDescending { it.visible(user).last().stamp }
            val page = inbox.dropWhile { starting > 0 && it.threadId != starting }.drop(if (starting > 0) 1 else 0)
                .take(call.int("threadCount") ?: 50)
            d(mapOf("TotalThreads" to inbox.size, "Value" to page.map { thread(it, user, usersOf(call)) }))
        }
    }
    route("${base}GetMessages") { call ->
        withSession(call) { user ->
            val thread = threadsOf(call, user).firstOrNull { it.threadId == call.int("threadID") }
                ?: return@withSession fail(NOT_FOUND)
            val starting = call.int("startingMesgID") ?: 0
            val count = call.int("messageCount") ?: 0
            val older = thread.visible(user).filter { starting <= 0 || it.messageId < starting }
            val page = if (count <= 0) older else older.takeLast(count)
            d(mapOf("TotalMessages" to thread.visible(user).size, "Value" to page.map { message(it, thread, user, usersOf(call)) }))
        }
    }
    route("${base}ReplyThread") { call ->
        withSession(call) { user ->
            val thread = threadsOf(call, user).firstOrNull { it.threadId == call.int("threadID") }
                ?: return@withSession fail(NOT_FOUND)
            // every other member has left the customer
            if (thread.contactIds.none { id -> id != user.contactId && usersOf(call).any { it.contactId == id } }) return@withSession fail(REPLY_NO_CONTACTS)
            val reply = Api8Message(data.newId(), user.contactId, call.string("message").orEmpty(),
                call.int("priority") ?: 1, System.currentTimeMillis())
            reply.attachments += newAttachments(data, call)
            thread.messages += reply
            thread.deletedBy.clear()
            d(mapOf("NotificationResult" to notificationResult(), "Value" to message(reply, thread, user, usersOf(call))))
        }
    }
    route("${base}DeliverReadReceipts") { call ->
        withSession(call) { user -> messagesOf(call, user, ids(call, "messageIDs")).forEach { it.readBy += user.contactId }; d(emptyMap()) }
    }
    route("${base}MarkAsComplete") { call ->
        withSession(call) { user -> messagesOf(call, user, ids(call, "messageIDs")).forEach { it.completedBy += user.contactId }; d(emptyMap()) }
    }
    route("${base}(Delete|Undelete)Messages") { call ->
        withSession(call) { user ->
            messagesOf(call, user, ids(call, "msgIDs")).forEach {
                if (call.groups[1] == "Delete") it.deletedBy += user.contactId else it.deletedBy -= user.contactId
            }
            d(emptyMap())
        }
    }
    route("${base}(Delete|Undelete)Threads") { call ->
        withSession(call) { user ->
            threadsOf(call, user).filter { it.threadId in ids(call, "threadIDs") }.forEach {
                if (call.groups[1] == "Delete") it.deletedBy += user.contactId else it.deletedBy -= user.contactId
            }
            d(emptyMap())
        }
    }
    route("${base}GetMessageInfos") { call ->
        withSession(call) { user ->
            val found = threadsOf(call, user).firstNotNullOfOrNull { t -> t.messages.firstOrNull { it.messageId == call.int("msgID") }?.let { t to it } }
                ?: return@withSession fail(NOT_FOUND)
            val (thread, msg) = found
            d(mapOf("Value" to usersOf(call).filter { it.contactId in thread.contactIds }.map { messageInfo(msg, it) }))
        }
    }
    route("${base}GetContacts") { call ->
        withSession(call) {
            d(mapOf("NewVersion" to 1, "DefaultCircleName" to "All", "Value" to usersOf(call).map(::contact)))
        }
    }
    route("${base}GetCirclesAndContacts") { call ->
        withSession(call) { user ->
            d(mapOf("Value" to (data.circles[call.groups[0].toInt()].orEmpty() + personalCircle(user)).map {
                mapOf("ContactIds" to it.contactIds.toList(), "CircleId" to it.circleId, "Name" to it.name, "GroupId" to 1)
            }))
        }
    }
    route("${base}GetMessageCount") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else d(mapOf("Value" to unreadCount(data.threads[call.groups[0].toInt()].orEmpty(), call.int("contactID") ?: 0)))
    }
    installApi8Messaging(data, base)
    return data
}

/** The messages [user] has not deleted, oldest first. */
internal fun Api8Thread.visible(user: Api8User) = messages.toList().filter { user.contactId !in it.deletedBy }

internal fun notificationResult() =
    mapOf("ContactsNotNotified" to emptyList<Any>(), "ContactsWithoutDevices" to emptyList<Any>(), "ContactsNotFound" to emptyList<Any>())

internal fun message(m: Api8Message, thread: Api8Thread, user: Api8User, users: List<Api8User>) = mapOf(
    "MessageId" to m.messageId, "ThreadId" to thread.threadId, "ExternalId" to 0, "TakenStamp" to date(m.stamp),
    "Message" to m.text, "Read" to (if (user.contactId in m.readBy) 2 else 0),
    "Completed" to (if (user.contactId in m.completedBy) 2 else 0), "TakenContactId" to m.from,
    "TakenName" to (users.firstOrNull { it.contactId == m.from }?.name ?: "Contact ${m.from}"),
    "Priority" to m.priority.toString(), "Attachments" to m.attachments.map(::attachment),
    "ReadByUser" to (user.contactId in m.readBy), "MessageType" to 0,
)

internal fun thread(t: Api8Thread, user: Api8User, users: List<Api8User>): Map<String, Any> {
    val members = users.filter { it.contactId in t.contactIds }
    val visible = t.visible(user)
    return mapOf(
        "Contacts" to members.map { it.name },
        "ContactDetails" to members.map {
            mapOf("ContactId" to it.contactId, "Name" to it.name, "Deleted" to false, "DisableNotifications" to false, "PictureVersion" to 0)
        },
        "LatestMessage" to message(visible.last(), t, user, users),
        "ThreadPriority" to visible.maxOf { it.priority }.toString(),
        "Read" to (if (visible.all { user.contactId in it.readBy }) 2 else 0), "HasAttachments" to visible.any { it.attachments.isNotEmpty() },
        "ThreadId" to t.threadId, "Subject" to t.subject, "ThreadType" to t.threadType.toString(), "GroupId" to 1,
        "ThreadOwner" to t.owner,
    )
}

private fun messageInfo(m: Api8Message, user: Api8User) = mapOf(
    "MessageId" to m.messageId, "ContactId" to user.contactId, "Sender" to (m.from == user.contactId), "Name" to user.name,
    "FromDeviceId" to 0, "Delivered" to true, "DeliveredStamp" to date(m.stamp),
    "Read" to (user.contactId in m.readBy), "ReadStamp" to date(m.stamp),
    "Completed" to (user.contactId in m.completedBy), "CompletedStamp" to date(m.stamp),
    "Deleted" to (user.contactId in m.deletedBy), "DeletedStamp" to date(m.stamp),
)

private fun date(ms: Long) = "/Date($ms)/"

private fun rules(minimumLength: Int) = mapOf(
    "FailuresTillLockout" to 0, "MinimumLength" to minimumLength, "RequireUpperCase" to false,
    "RequireLowerCase" to false, "RequireNumber" to false, "RequireSpecial" to false,
    "ExpirationDays" to 0, "ReuseLimit" to 0,
)

private fun systemConfig(data: Api8Data) = mapOf(
    "IsStatusUpdateUrl" to data.statusUrl, "AllowDeviceToDevice" to true, "SystemName" to "Stand-in API 8",
    "PasswordComplexity" to rules(4), "PasscodeComplexity" to rules(data.passcodeMinimumLength),
    "RegistrationMode" to data.registrationMode, "SessionTimeout" to 0, "ContactsVersion" to 1,
    "AttachmentSize" to 5, "Attachments" to true, "AllowUserEditDisplayName" to true,
    "AllowUserEditInterval" to true, "AllowUserEditPhoneNumber" to true, "AllowUserEditPicture" to true,
    "AllowUserEditEmail" to true, "AllowUserDisableNotifications" to true,
    "AllowUserEditPersonalCircle" to true, "MenuUrls" to data.menuUrls.toList(), "MaxContactsPerThread" to 0,
    "AllowContactAwayMessageEdit" to true, "AllowContactQuickPhraseEdit" to true,
    "AllowContactAccessGallery" to true, "IsVersionApi" to 0,
    "AuthenticationMode" to data.authenticationMode, "AuthenticationResource" to "",
    "AgentAuthenticationMode" to 0, "AgentAuthenticationResource" to "",
    "DialingMode" to data.dialingMode, "GenesisDisaNum" to data.genesisDisaNum, "GenesisCode" to data.genesisCode, "HideContactPhone" to false,
).let { it + accountsConfig(data, it) }

private fun userValue(user: Api8User) = mapOf(
    "UserName" to user.userName, "IntervalSeconds" to 60, "Notifications" to 0, "ISAppsUserName" to "",
    "ISAppsPassword" to "", "Sound" to 0, "HighPrioritySound" to 0, "Email" to "",
    "PasswordUpdateUTC" to date(System.currentTimeMillis()), "PasscodeUpdateUTC" to date(System.currentTimeMillis()),
    "ForcePasswordChange" to false, "ThemeColor" to 0, "ThemeLight" to 0, "ContactId" to user.contactId,
    "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "", "AwayStart" to date(0),
    "AwayEnd" to date(0), "HasPicture" to false, "PictureVersion" to 0, "PhoneNumber" to "",
    "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false, "Inactive" to false,
) + profileValue(user)

internal fun contact(user: Api8User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "",
    "AwayStart" to date(0), "AwayEnd" to date(0), "HasPicture" to user.picture.isNotEmpty(), "PictureVersion" to user.pictureVersion,
    "PhoneNumber" to user.phoneNumber, "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false, "Inactive" to false,
)

private fun loginData(data: Api8Data, user: Api8User, licences: List<Map<String, Any>>) = mapOf(
    "Token" to data.newToken(user), "HasPasscode" to user.passcode.isNotEmpty(), "PasswordRequired" to false,
    "PasscodeRequired" to false, "Configuration" to systemConfig(data), "Responses" to emptyList<Any>(),
    "AwayMessages" to emptyList<Any>(), "Licenses" to licences, "Value" to userValue(user),
) + profileLogin(user)
