/*
 * STAND-IN, not part of the app: the API 9 web-service methods (POST
 * /c/<customer>/api/version9/<Method>) of the customers whose api is 9, for account setup and login.
 * API 9 replies are plain JSON objects with a "ResultCode"; a refused call is HTTP 400
 * {"ResultCode":n}, and a call without a valid "Authorization: Bearer <token>" header is HTTP 401
 * (except the token-less GetSystemConfiguration, Login, SessionLogin and the registrations). Dates
 * are ISO-8601 instants. Its users and threads come from stubs/data/api9.json; every call acts on
 * that in-memory state, so what one call changes the next one sees.
 */
package stubs

import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One user of an API 9 customer. */
class Api9User(
    val contactId: Int,
    val userName: String,
    var password: String,
    var name: String,
    var passcode: String = "",
    var passwordExpired: Boolean = false,
    var passcodeExpired: Boolean = false,
    /** The contacts of the user's personal circle (circle 0). */
    val personalCircle: MutableSet<Int> = mutableSetOf(),
    var email: String = "",
    var phoneNumber: String = "",
    var intervalSeconds: Int = 60,
    var themeColor: Int = 0,
    var themeLight: Int = 0,
    var sound: Int = 0,
    var highPrioritySound: Int = 0,
    var notificationsDisabled: Boolean = false,
    var awayMessage: String = "",
)

/** One message of a thread; [readBy] and [deletedBy] hold contact ids. */
class Api9Message(
    val messageId: Int, val threadId: Int, val from: Int, val text: String, val priority: Int, val taken: Instant,
    val readBy: MutableSet<Int> = mutableSetOf(from), val deletedBy: MutableSet<Int> = mutableSetOf(),
    var completed: Boolean = false,
)

/** One thread, its members (contact ids) and its messages, oldest first. */
class Api9Thread(
    val threadId: Int, val subject: String, val owner: Int, val members: MutableList<Int>,
    val messages: MutableList<Api9Message> = mutableListOf(), val deletedBy: MutableSet<Int> = mutableSetOf(),
)

/** The API 9 users and threads of each customer number, and the session tokens handed out. */
class Api9Data {
    val users: MutableMap<Int, MutableList<Api9User>> = ConcurrentHashMap()
    val threads: MutableMap<Int, MutableList<Api9Thread>> = ConcurrentHashMap()
    val tokens: MutableMap<String, Api9User> = ConcurrentHashMap()
    /** Administrators (user name to password) who may register and unregister shared devices. */
    val admins: MutableMap<String, String> = ConcurrentHashMap()
    /** The shared devices registered, by licence: their phone numbers. */
    val sharedDevices: MutableMap<String, String> = ConcurrentHashMap()
    /** The push tokens the devices sent with UpdateBinaryToken, by user. */
    val binaryTokens: MutableMap<Int, String> = ConcurrentHashMap()
    /** The administrative registration password (higher-security mode). */
    var registrationPassword = "register"
    /** 0 self-registration, 1 higher security, 2 email (RegistrationModes). */
    var registrationMode = 0
    /** 0 MSM (user name and password), 1 SSO (AuthModes). */
    var authenticationMode = 0
    private val nextId = AtomicInteger(300)
    private val nextMessageId = AtomicInteger(5000)

    fun user(customer: Int, userName: String): Api9User? =
        users[customer]?.firstOrNull { it.userName.equals(userName, ignoreCase = true) }

    fun contact(customer: Int, contactId: Int): Api9User? = users[customer]?.firstOrNull { it.contactId == contactId }

    fun addUser(customer: Int, userName: String, password: String, name: String = userName): Api9User =
        Api9User(nextId.incrementAndGet(), userName, password, name).also {
            users.getOrPut(customer) { mutableListOf() } += it
        }

    fun newToken(user: Api9User): String = "t9-${nextId.incrementAndGet()}".also { tokens[it] = user }

    /** The threads [user] is a member of and has not deleted, latest message first. */
    fun threadsOf(customer: Int, user: Api9User): List<Api9Thread> =
        threads[customer].orEmpty().filter { user.contactId in it.members && user.contactId !in it.deletedBy }
            .sortedByDescending { it.messages.last().taken }

    fun thread(customer: Int, user: Api9User, threadId: Int): Api9Thread? =
        threads[customer].orEmpty().firstOrNull { it.threadId == threadId && user.contactId in it.members }

    fun messages(customer: Int, user: Api9User, ids: List<Int>): List<Api9Message> =
        threads[customer].orEmpty().filter { user.contactId in it.members }.flatMap { it.messages }.filter { it.messageId in ids }

    fun newMessageId(): Int = nextMessageId.incrementAndGet()

    /** Reads the users, threads and registration settings of [file] into the state of each of [customers]. */
    fun load(file: File, customers: List<Int>) {
        val seed = JsonParser.parseString(file.readText()).asJsonObject
        registrationPassword = seed.get("registrationPassword").asString
        registrationMode = seed.get("registrationMode").asInt
        authenticationMode = seed.get("authenticationMode").asInt
        seed.getAsJsonArray("admins").map { it.asJsonObject }.forEach { admins[it.get("userName").asString] = it.get("password").asString }
        customers.forEach { customer ->
            users[customer] = seed.getAsJsonArray("users").map { it.asJsonObject }.map {
                Api9User(it.get("contactId").asInt, it.get("userName").asString, it.get("password").asString,
                    it.get("name").asString, it.get("passcode").asString,
                    it.get("passwordExpired")?.asBoolean == true, it.get("passcodeExpired")?.asBoolean == true)
            }.toMutableList()
            threads[customer] = seed.getAsJsonArray("threads").map { it.asJsonObject }.map { t ->
                val threadId = t.get("threadId").asInt
                Api9Thread(threadId, t.get("subject").asString, t.get("owner").asInt,
                    t.getAsJsonArray("members").map { it.asInt }.toMutableList(),
                    t.getAsJsonArray("messages").map { it.asJsonObject }.map { m ->
                        Api9Message(m.get("messageId").asInt, threadId, m.get("from").asInt, m.get("text").asString,
                            m.get("priority").asInt, Instant.parse(m.get("taken").asString),
                            m.getAsJsonArray("readBy").map { it.asInt }.toMutableSet())
                    }.toMutableList())
            }.toMutableList()
        }
    }
}

private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val INCORRECT_PASSCODE = 26
private const val SESSION_EXCEPTION = 2
private const val DUPLICATE_USERNAME = 33
private const val INVALID_REGISTRATION_PASSWORD = 23
private const val NO_RECORD = 70
private const val MESSAGE_TO_SELF = 24
private const val NO_CONTACT = 44
private const val PASSWORD_FAILS_COMPLEXITY = 20
private const val PASSCODE_FAILS_COMPLEXITY = 28
private const val PASSWORD_EXPIRED = 48
private const val PASSCODE_EXPIRED = 49
private const val REGISTER_PASSWORD_FAILS_COMPLEXITY = 34
private const val MINIMUM_PASSWORD_LENGTH = 4

/** The password (and passcode) rules of the system configuration: a minimum length. */
private fun passesRules(password: String) = password.length >= MINIMUM_PASSWORD_LENGTH

/** The new password of a call that asks to update it. */
private fun newPassword(call: StubServer.Call) =
    call.string("newPassword").takeIf { call.body.get("updatePassword")?.asBoolean == true }

/**
 * Registers the API 9 methods for every API 9 customer of this server and returns their data, seeded
 * from stubs/data/api9.json (among its users "user"/"secret", contact 5).
 */
fun StubServer.installApi9(): Api9Data {
    val data = Api9Data().also { installedApi9[this] = it }
    val numbers = customers.values.filter { it.api == 9 }.map { it.number }
    data.load(File("stubs/data/api9.json"), numbers)
    if (numbers.isEmpty()) return data
    val base = "/c/(${numbers.joinToString("|")})/api/version9/"
    installApi9Account(data, base, numbers)

    fun ok(values: Map<String, Any?> = emptyMap()) = StubServer.json(values + mapOf("ResultCode" to StubServer.OK))

    fun fail(resultCode: Int) = StubServer.Reply(400, """{"ResultCode":$resultCode}""")

    fun licensed(call: StubServer.Call) = call.string("license") in licences

    /** The licences of the caller's customer, as a login lists them. */
    fun customerLicences(call: StubServer.Call) =
        licences.filter { it.substringBefore('.') == call.groups[0] }.sorted().map {
            mapOf("License" to it, "SystemName" to "Group ${call.groups[0]}", "ThemeColor" to 0, "ThemeLight" to 0)
        }

    fun login(call: StubServer.Call, user: Api9User) = ok(loginData(data, user, customerLicences(call)))

    /** The user of the call's bearer token; an unknown token is a 401 (the app then logs in again). */
    fun authorized(call: StubServer.Call, reply: (Api9User) -> StubServer.Reply): StubServer.Reply =
        call.headers.entries.firstOrNull { it.key.equals("Authorization", ignoreCase = true) }?.value
            ?.removePrefix("Bearer ")?.let(data.tokens::get)?.let(reply)
            ?: StubServer.Reply(401, """{"Message":"Authorization has been denied for this request."}""")

    route("${base}GetSystemConfiguration") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else ok(mapOf("GroupName" to "Group ${call.groups[0]}", "Value" to systemConfig(data)))
    }
    route("${base}Login") { call ->
        val user = data.user(call.groups[0].toInt(), call.string("username").orEmpty())
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            !passesRules(newPassword(call) ?: user.password) -> fail(PASSWORD_FAILS_COMPLEXITY)
            user.passwordExpired && newPassword(call) == null -> fail(PASSWORD_EXPIRED)
            else -> {
                newPassword(call)?.let { user.password = it; user.passwordExpired = false }
                login(call, user)
            }
        }
    }
    route("${base}SessionLogin") { call ->
        val user = call.string("sessionToken")?.let(data.tokens::get)
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null -> fail(SESSION_EXCEPTION)
            else -> login(call, user)
        }
    }
    route("${base}GetLoginInfo") { call -> authorized(call) { user -> login(call, user) } }
    route("${base}RegisterExistingUser") { call ->
        val user = data.user(call.groups[0].toInt(), call.string("userName").orEmpty())
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            !passesRules(newPassword(call) ?: user.password) -> fail(PASSWORD_FAILS_COMPLEXITY)
            else -> {
                newPassword(call)?.let { user.password = it }
                call.string("passcode")?.takeIf { it.isNotEmpty() }?.let { user.passcode = it }
                ok(registerData(data, user))
            }
        }
    }
    route("${base}RegisterNewUser") { call ->
        val customer = call.groups[0].toInt()
        val userName = call.string("username").orEmpty()
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            data.user(customer, userName) != null -> fail(DUPLICATE_USERNAME)
            !passesRules(call.string("password").orEmpty()) -> fail(REGISTER_PASSWORD_FAILS_COMPLEXITY)
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            else -> {
                val user = data.addUser(customer, userName, call.string("password").orEmpty(), call.string("displayName") ?: userName)
                user.passcode = call.string("passcode").orEmpty()
                ok(registerData(data, user))
            }
        }
    }
    route("${base}RegisterSharedDevice") { call ->
        val licence = call.string("license").orEmpty()
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            data.admins[call.string("adminLogin").orEmpty()] != call.string("adminPassword") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            else -> ok().also { data.sharedDevices[licence] = call.string("phoneNumber").orEmpty() }
        }
    }
    route("${base}ValidatePasscode") { call ->
        authorized(call) { user ->
            val update = call.body.get("updatePasscode")?.asBoolean == true
            when {
                call.string("passcode").orEmpty() != user.passcode -> fail(INCORRECT_PASSCODE)
                update && call.string("newPasscode").orEmpty().length < MINIMUM_PASSWORD_LENGTH -> fail(PASSCODE_FAILS_COMPLEXITY)
                update -> ok().also { user.passcode = call.string("newPasscode").orEmpty(); user.passcodeExpired = false }
                user.passcodeExpired -> fail(PASSCODE_EXPIRED)
                else -> ok()
            }
        }
    }
    route("${base}UpdateBinaryToken") { call ->
        authorized(call) { user ->
            data.binaryTokens[user.contactId] = call.string("binaryToken").orEmpty()
            ok()
        }
    }
    fun customer(call: StubServer.Call) = call.groups[0].toInt()

    fun ids(call: StubServer.Call, key: String) = call.body.getAsJsonArray(key)?.map { it.asInt }.orEmpty()

    /** A settings method: [change] applies the call's newValue to the user. */
    fun setting(method: String, change: (Api9User, StubServer.Call) -> Unit) =
        route("$base$method") { call -> authorized(call) { user -> change(user, call); ok() } }

    setting("UpdateContactName") { user, call -> user.name = call.string("newValue").orEmpty() }
    setting("UpdateContactEmail") { user, call -> user.email = call.string("newValue").orEmpty() }
    setting("UpdateContactPhoneNumber") { user, call -> user.phoneNumber = call.string("newValue").orEmpty() }
    setting("UpdateContactIntervalSeconds") { user, call -> user.intervalSeconds = call.int("newValue") ?: 0 }
    setting("UpdateContactSound") { user, call -> user.sound = call.int("newValue") ?: 0 }
    setting("UpdateContactHighPrioritySound") { user, call -> user.highPrioritySound = call.int("newValue") ?: 0 }
    setting("UpdateContactTheme") { user, call -> user.themeColor = call.int("newColor") ?: 0; user.themeLight = call.int("newLight") ?: 0 }
    setting("EnableNotifications") { user, _ -> user.notificationsDisabled = false; user.awayMessage = "" }
    setting("DisableNotifications") { user, call -> user.notificationsDisabled = true; user.awayMessage = call.string("message").orEmpty() }

    route("${base}GetThreads") { call ->
        authorized(call) { user ->
            val all = data.threadsOf(customer(call), user)
            val start = call.int("startingThreadID") ?: 0
            val page = (if (start == 0) all else all.dropWhile { it.threadId != start }.drop(1)).take(call.int("threadCount") ?: 50)
            ok(mapOf("Value" to page.map { threadValue(data, customer(call), it, user) }))
        }
    }
    route("${base}GetMessages") { call ->
        authorized(call) { user ->
            val thread = data.thread(customer(call), user, call.int("threadID") ?: 0)
                ?: return@authorized fail(NO_RECORD)
            val shown = thread.messages.filter { user.contactId !in it.deletedBy }
            val start = call.int("startingMsgID") ?: 0
            val older = if (start == 0) shown else shown.filter { it.messageId < start }
            val count = call.int("messageCount") ?: 0
            val page = if (count == 0) older else older.takeLast(count)
            StubServer.json(mapOf("ResultCodes" to StubServer.OK, "TotalMessages" to shown.size,
                "Value" to page.map { messageValue(data, customer(call), it, user) }))
        }
    }
    route("${base}DeliverReadReceipts") { call ->
        authorized(call) { user ->
            data.messages(customer(call), user, ids(call, "messageIDs")).forEach { it.readBy += user.contactId }
            ok()
        }
    }
    route("${base}MarkAsComplete") { call ->
        authorized(call) { user ->
            data.messages(customer(call), user, ids(call, "messageIDs")).forEach { it.completed = true }
            ok()
        }
    }
    route("${base}(Delete|Undelete)Messages") { call ->
        authorized(call) { user ->
            data.messages(customer(call), user, ids(call, "msgIDs")).forEach {
                if (call.groups[1] == "Delete") it.deletedBy += user.contactId else it.deletedBy -= user.contactId
            }
            ok()
        }
    }
    route("${base}(Delete|Undelete)Threads") { call ->
        authorized(call) { user ->
            ids(call, "threadIDs").mapNotNull { data.thread(customer(call), user, it) }.forEach {
                if (call.groups[1] == "Delete") it.deletedBy += user.contactId else it.deletedBy -= user.contactId
            }
            ok()
        }
    }
    route("${base}NewThread") { call ->
        authorized(call) { user ->
            val contactIds = ids(call, "contactIds")
            val named = call.body.getAsJsonArray("contactNames")?.mapNotNull { name ->
                data.users[customer(call)].orEmpty().firstOrNull { it.name.equals(name.asString, ignoreCase = true) }?.contactId
            }.orEmpty()
            val members = (listOf(user.contactId) + contactIds + named).distinct()
            when {
                data.refusal(user, call) != null -> fail(data.refusal(user, call)!!)
                members.size == 1 && ids(call, "roleIds").isEmpty() -> fail(MESSAGE_TO_SELF)
                members.any { data.contact(customer(call), it) == null } -> fail(NO_CONTACT)
                else -> {
                    val thread = Api9Thread(data.newMessageId(), call.string("subject").orEmpty(), user.contactId, members.toMutableList())
                    val message = Api9Message(data.newMessageId(), thread.threadId, user.contactId, call.string("message").orEmpty(),
                        call.int("priority") ?: 1, Instant.now())
                    thread.messages += message
                    data.keep(call, thread, message)
                    data.threads.getOrPut(customer(call)) { mutableListOf() } += thread
                    ok(mapOf("Value" to threadValue(data, customer(call), thread, user), "MessageId" to message.messageId))
                }
            }
        }
    }
    route("${base}ReplyThread") { call ->
        authorized(call) { user ->
            val thread = data.thread(customer(call), user, call.int("threadID") ?: 0)
                ?: return@authorized fail(NO_RECORD)
            data.refusal(user, call)?.let { return@authorized fail(it) }
            val message = Api9Message(data.newMessageId(), thread.threadId, user.contactId, call.string("message").orEmpty(),
                call.int("priority") ?: 1, Instant.now())
            thread.messages += message
            data.keep(call, thread, message)
            // whoever deleted the thread sees it again with the new message
            thread.deletedBy.clear()
            ok(mapOf("Value" to messageValue(data, customer(call), message, user)))
        }
    }
    route("${base}GetContacts") { call ->
        authorized(call) {
            ok(mapOf("NewVersion" to 1, "DefaultCircleName" to "All", "Value" to data.users[call.groups[0].toInt()].orEmpty().map(::contact)))
        }
    }
    route("${base}GetCirclesAndContacts") { call ->
        authorized(call) { user ->
            ok(mapOf("Value" to listOf(mapOf("CircleId" to 0, "Name" to "Personal", "GroupId" to customer(call),
                "ContactIds" to user.personalCircle.sorted(), "RoleIds" to emptyList<Int>())) +
                data.extras.circles.map { mapOf("CircleId" to it.circleId, "Name" to it.name, "GroupId" to customer(call),
                    "ContactIds" to it.contactIds, "RoleIds" to it.roleIds) }))
        }
    }
    route("${base}(AddTo|DeleteFrom)UserCircle") { call ->
        authorized(call) { user ->
            val contactIds = ids(call, "contactIds")
            when {
                contactIds.any { data.contact(customer(call), it) == null } -> fail(NO_CONTACT)
                call.groups[1] == "AddTo" -> ok().also { user.personalCircle += contactIds }
                else -> ok().also { user.personalCircle -= contactIds.toSet() }
            }
        }
    }
    route("${base}GetContact") { call ->
        authorized(call) {
            data.contact(customer(call), call.int("contactId") ?: 0)?.let { ok(mapOf("Value" to contact(it))) } ?: fail(NO_CONTACT)
        }
    }
    installApi9Extras(data, base) { call, reply -> authorized(call, reply) }
    route("${base}GetMessageCount") { call ->
        val contactId = call.int("contactID") ?: 0
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else ok(mapOf("Value" to data.threads[customer(call)].orEmpty().filter { contactId in it.members && contactId !in it.deletedBy }
            .sumOf { thread -> thread.messages.count { contactId !in it.readBy && contactId !in it.deletedBy } }))
    }
    return data
}

private val installedApi9 = java.util.WeakHashMap<StubServer, Api9Data>()

/** The API 9 state installApi9 made on this server. */
val StubServer.api9: Api9Data get() = installedApi9.getValue(this)

private fun date(instant: Instant) = instant.toString()

private fun rules(minimumLength: Int) = mapOf(
    "FailuresTillLockout" to 0, "MinimumLength" to minimumLength, "RequireUpperCase" to false,
    "RequireLowerCase" to false, "RequireNumber" to false, "RequireSpecial" to false,
    "ExpirationDays" to 0, "ReuseLimit" to 0,
)

private fun systemConfig(data: Api9Data) = mapOf(
    "IsStatusUpdateUrl" to "", "AllowDeviceToDevice" to true, "SystemName" to "Stand-in API 9",
    "PasswordComplexity" to rules(MINIMUM_PASSWORD_LENGTH), "PasscodeComplexity" to rules(4),
    "RegistrationMode" to data.registrationMode, "SessionTimeout" to 0, "ContactsVersion" to 1,
    "AttachmentSize" to 5, "Attachments" to true, "AllowRoles" to false, "AllowUserEditDisplayName" to true,
    "AllowUserEditInterval" to true, "AllowUserEditPhoneNumber" to true, "AllowUserEditPicture" to true,
    "AllowUserEditEmail" to true, "AllowUserDisableNotifications" to true,
    "AllowUserEditPersonalCircle" to true, "MenuUrls" to emptyList<Any>(), "MaxContactsPerThread" to 0,
    "AllowContactAwayMessageEdit" to true, "AllowContactQuickPhraseEdit" to true,
    "AllowContactAccessGallery" to true, "IsVersionApi" to 9,
    "AuthenticationMode" to data.authenticationMode, "AuthenticationResource" to data.ssoResource,
    "AgentAuthenticationMode" to data.authenticationMode, "AgentAuthenticationResource" to data.ssoResource,
    "DialingMode" to 0, "GenesisDisaNum" to "", "GenesisCode" to "", "HideContactPhone" to false,
    "AllowContactSilentNormal" to true, "AllowContactSilentHiPri" to true, "AwayLimit" to 0,
    "AllowDialFunction" to true, "AllowProtectedDialing" to true, "RolesVersion" to 1,
    "NotificationIntervalLimit" to 600, "AllowedLinkTypesToCopy" to 7,
) + data.extras.config

private fun userValue(user: Api9User) = contact(user) + mapOf(
    "UserName" to user.userName, "IntervalSeconds" to user.intervalSeconds, "Notifications" to 0, "ISAppsUserName" to isAppsLogins[user]?.first.orEmpty(),
    "ISAppsPassword" to isAppsLogins[user]?.second.orEmpty(), "Email" to user.email, "PasswordUpdateUTC" to date(Instant.now()),
    "PasscodeUpdateUTC" to date(Instant.now()), "ForcePasswordChange" to false, "ThemeColor" to user.themeColor,
    "ThemeLight" to user.themeLight, "Sound" to user.sound, "HighPrioritySound" to user.highPrioritySound,
)

private fun contact(user: Api9User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to user.notificationsDisabled,
    "AwayMessage" to user.awayMessage, "PictureHash" to pictureHash(user), "PhoneNumber" to user.phoneNumber,
    "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false,
    "Inactive" to false, "AwayStart" to date(Instant.EPOCH), "AwayEnd" to date(Instant.EPOCH),
)

private fun loginData(data: Api9Data, user: Api9User, licences: List<Map<String, Any>>) = mapOf(
    "Token" to data.newToken(user), "HasPasscode" to user.passcode.isNotEmpty(), "PasswordRequired" to false,
    "PasscodeRequired" to false, "Configuration" to systemConfig(data), "Responses" to data.responsesOf(user),
    "AwayMessages" to emptyList<Any>(), "Licenses" to licences, "RoleIds" to data.extras.rolesOf(user.contactId),
    "Value" to userValue(user),
)

internal fun registerData(data: Api9Data, user: Api9User) = mapOf(
    "Token" to data.newToken(user), "deviceID" to user.contactId, "Value" to userValue(user),
    "RoleIds" to data.extras.rolesOf(user.contactId),
)

private fun messageValue(data: Api9Data, customer: Int, message: Api9Message, viewer: Api9User) = mapOf(
    "MessageId" to message.messageId, "ThreadId" to message.threadId, "ExternalId" to 0,
    "TakenStamp" to date(message.taken), "Message" to message.text, "Completed" to message.completed,
    "Read" to (message.readBy - message.from).size, "ReadByUser" to (viewer.contactId in message.readBy),
    "TakenThreadContact" to mapOf("ContactId" to message.from, "RoleId" to data.roleOf(message.messageId)),
    "TakenName" to data.contact(customer, message.from)?.name, "Priority" to message.priority,
    "Attachments" to data.attachmentValues(message.messageId), "MessageType" to 0,
)

private fun threadValue(data: Api9Data, customer: Int, thread: Api9Thread, viewer: Api9User) = mapOf(
    "ThreadId" to thread.threadId, "Subject" to thread.subject, "ThreadType" to (data.extras.threadTypes[thread.threadId] ?: 0), "GroupId" to customer,
    "ThreadOwner" to thread.owner, "ThreadRoleOwner" to -1,
    "ContactDetails" to thread.members.map {
        mapOf("ContactId" to it, "Name" to data.contact(customer, it)?.name, "RoleId" to -1, "RoleName" to "",
            "Deleted" to false, "DisableNotifications" to false, "PictureHash" to "")
    } + data.roleDetails(thread.threadId),
    "LatestMessage" to messageValue(data, customer, thread.messages.last(), viewer),
    "ThreadPriority" to thread.messages.maxOf { it.priority },
    "Read" to thread.messages.all { viewer.contactId in it.readBy },
    "HasAttachments" to thread.messages.any { data.attachmentValues(it.messageId).isNotEmpty() },
)
