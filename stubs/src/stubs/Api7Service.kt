/*
 * STAND-IN, not part of the app: the API 7 web-service methods (POST
 * /c/<customer>/ws/MsmService.asmx/<Method>) of the customers whose api is 7, for account setup and
 * login. Replies have the API 7 shape {"d":{"__type":"","ErrorMessage":"","ResultCode":n,…}}.
 */
package stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One user of an API 7 customer. */
class Api7User(
    val contactId: Int,
    val userName: String,
    var password: String,
    var name: String,
    var passcode: String = "",
)

/** One message of a thread; Read is 2 once its recipient has had the read receipt. */
class Api7Message(val messageId: Int, val threadId: Int, val from: Api7User, val text: String, val stamp: Long) {
    var read = 1
}

class Api7Thread(val threadId: Int, val subject: String, val members: List<Api7User>) {
    val messages: MutableList<Api7Message> = mutableListOf()
}

/** The API 7 users and threads of each customer number, and the session tokens handed out. */
class Api7Data {
    val threads: MutableMap<Int, MutableList<Api7Thread>> = ConcurrentHashMap()
    val users: MutableMap<Int, MutableList<Api7User>> = ConcurrentHashMap()
    val tokens: MutableMap<String, Api7User> = ConcurrentHashMap()
    /** The administrative registration password (higher-security mode). */
    var registrationPassword = "register"
    /** 0 self-registration, 1 higher security, 2 email (RegistrationModes). */
    var registrationMode = 0
    private val nextId = AtomicInteger(100)

    fun user(customer: Int, userName: String): Api7User? =
        users[customer]?.firstOrNull { it.userName.equals(userName, ignoreCase = true) }

    fun addUser(customer: Int, userName: String, password: String, name: String = userName): Api7User =
        Api7User(nextId.incrementAndGet(), userName, password, name).also {
            users.getOrPut(customer) { mutableListOf() } += it
        }

    fun newToken(user: Api7User): String = "t7-${nextId.incrementAndGet()}".also { tokens[it] = user }

    /** A thread between the given users whose first message [from] sent [text]. */
    fun addThread(customer: Int, subject: String, from: Api7User, to: List<Api7User>, text: String): Api7Thread =
        Api7Thread(nextId.incrementAndGet(), subject, listOf(from) + to).also { thread ->
            thread.messages += Api7Message(nextId.incrementAndGet(), thread.threadId, from, text, System.currentTimeMillis())
            threads.getOrPut(customer) { mutableListOf() } += thread
        }
}

private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val INCORRECT_PASSCODE = 26
private const val SESSION_EXCEPTION = 2
private const val DUPLICATE_USERNAME = 33
private const val INVALID_REGISTRATION_PASSWORD = 23

/**
 * Registers the API 7 methods for every API 7 customer of this server and returns their data; one
 * user "user"/"secret" (contact 5) is there for each of them.
 */
fun StubServer.installApi7(): Api7Data {
    val data = Api7Data()
    val numbers = customers.values.filter { it.api == 7 }.map { it.number }
    numbers.forEach { data.users.getOrPut(it) { mutableListOf(Api7User(5, "user", "secret", "Test User")) } }
    if (numbers.isEmpty()) return data
    val base = "/c/(${numbers.joinToString("|")})/ws/MsmService\\.asmx/"

    fun d(values: Map<String, Any?>, resultCode: Int = StubServer.OK) =
        StubServer.json(mapOf("d" to mapOf("__type" to "", "ErrorMessage" to "") + values + mapOf("ResultCode" to resultCode)))

    fun fail(resultCode: Int) = d(emptyMap(), resultCode)

    fun licensed(call: StubServer.Call) = call.string("license") in licences

    fun sessionUser(call: StubServer.Call): Api7User? = call.string("token")?.let(data.tokens::get)

    fun withSession(call: StubServer.Call, reply: (Api7User) -> StubServer.Reply): StubServer.Reply =
        sessionUser(call)?.let(reply) ?: fail(SESSION_EXCEPTION)

    route("${base}GetSystemConfiguration") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER)
        else d(mapOf("GroupName" to "Group ${call.groups[0]}", "Value" to systemConfig(data)))
    }
    route("${base}Login") { call ->
        val user = data.user(call.groups[0].toInt(), call.string("username").orEmpty())
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            else -> {
                if (call.body.get("updatePassword")?.asBoolean == true) user.password = call.string("newPassword").orEmpty()
                d(loginData(data, user))
            }
        }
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
                else -> {
                    if (call.body.get("updatePasscode")?.asBoolean == true) user.passcode = call.string("newPasscode").orEmpty()
                    d(emptyMap())
                }
            }
        }
    }
    route("${base}GetThreads") { call ->
        withSession(call) { user ->
            val threads = data.threads[call.groups[0].toInt()].orEmpty().filter { user in it.members }
            d(mapOf("TotalThreads" to threads.size, "Value" to threads.map { thread(it, user) }))
        }
    }
    route("${base}GetMessages") { call ->
        withSession(call) { user ->
            val thread = data.threads[call.groups[0].toInt()].orEmpty()
                .firstOrNull { it.threadId == call.int("threadID") && user in it.members }
            d(mapOf("TotalMessages" to (thread?.messages?.size ?: 0), "Value" to thread?.messages.orEmpty().map(::message)))
        }
    }
    route("${base}DeliverReadReceipts") { call ->
        withSession(call) {
            val ids = call.body.getAsJsonArray("messageIDs")?.map { it.asInt }.orEmpty()
            data.threads[call.groups[0].toInt()].orEmpty().flatMap { it.messages }.filter { it.messageId in ids }.forEach { it.read = 2 }
            d(emptyMap())
        }
    }
    route("${base}GetContacts") { call ->
        withSession(call) { user ->
            d(mapOf("NewVersion" to 1, "DefaultCircleName" to "All", "Value" to data.users[call.groups[0].toInt()].orEmpty().map(::contact)))
        }
    }
    route("${base}GetCirclesAndContacts") { call ->
        withSession(call) { d(mapOf("Value" to emptyList<Any>())) }
    }
    route("${base}GetMessageCount") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER) else d(mapOf("Value" to 0))
    }
    return data
}

private fun date(ms: Long) = "/Date($ms)/"

private fun rules(minimumLength: Int) = mapOf(
    "FailuresTillLockout" to 0, "MinimumLength" to minimumLength, "RequireUpperCase" to false,
    "RequireLowerCase" to false, "RequireNumber" to false, "RequireSpecial" to false,
    "ExpirationDays" to 0, "ReuseLimit" to 0,
)

private fun systemConfig(data: Api7Data) = mapOf(
    "IsStatusUpdateUrl" to "", "AllowDeviceToDevice" to true, "SystemName" to "Stand-in API 7",
    "PasswordComplexity" to rules(4), "PasscodeComplexity" to rules(0),
    "RegistrationMode" to data.registrationMode, "SessionTimeout" to 0, "ContactsVersion" to 1,
    "AttachmentSize" to 5, "Attachments" to true, "AllowUserEditDisplayName" to true,
    "AllowUserEditInterval" to true, "AllowUserEditPhoneNumber" to true, "AllowUserEditPicture" to true,
    "AllowUserEditEmail" to true, "AllowUserDisableNotifications" to true,
    "AllowUserEditPersonalCircle" to true, "MenuUrls" to emptyList<Any>(), "MaxContactsPerThread" to 0,
    "AllowContactAwayMessageEdit" to true, "AllowContactQuickPhraseEdit" to true,
)

private fun userValue(user: Api7User) = mapOf(
    "UserName" to user.userName, "IntervalSeconds" to 60, "Notifications" to 0, "ISAppsUserName" to "",
    "ISAppsPassword" to "", "Sound" to 0, "HighPrioritySound" to 0, "Email" to "",
    "PasswordUpdateUTC" to date(System.currentTimeMillis()), "PasscodeUpdateUTC" to date(System.currentTimeMillis()),
    "ForcePasswordChange" to false, "ContactId" to user.contactId, "Name" to user.name,
    "DisableNotifications" to false, "AwayMessage" to "", "AwayStart" to date(0), "AwayEnd" to date(0),
    "HasPicture" to false, "PictureVersion" to 0, "PhoneNumber" to "", "Hidden" to false, "Inactive" to false,
)

private fun contact(user: Api7User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "",
    "AwayStart" to date(0), "AwayEnd" to date(0), "HasPicture" to false, "PictureVersion" to 0,
    "PhoneNumber" to "", "Hidden" to false, "Inactive" to false,
)

private fun message(message: Api7Message) = mapOf(
    "MessageId" to message.messageId, "ThreadId" to message.threadId, "ExternalId" to 0,
    "TakenStamp" to date(message.stamp), "Message" to message.text, "Read" to message.read, "Completed" to 0,
    "TakenContactId" to message.from.contactId, "TakenName" to message.from.name, "Priority" to 1,
    "Attachments" to emptyList<Any>(), "ReadByUser" to (message.read == 2), "MessageType" to 0,
)

/** A thread as [user] sees it: the other members are its contacts. */
private fun thread(thread: Api7Thread, user: Api7User) = mapOf(
    "Contacts" to thread.members.filter { it != user }.map { it.name },
    "ContactDetails" to thread.members.filter { it != user }.map {
        mapOf("ContactId" to it.contactId, "Name" to it.name, "Deleted" to false, "DisableNotifications" to false, "PictureVersion" to 0)
    },
    "LatestMessage" to message(thread.messages.last()), "ThreadPriority" to 1,
    "Read" to if (thread.messages.all { it.from == user || it.read == 2 }) 2 else 1,
    "HasAttachments" to false, "ThreadId" to thread.threadId, "Subject" to thread.subject, "ThreadType" to 0,
    "GroupId" to 0, "ThreadOwner" to thread.members.first().contactId,
)

private fun loginData(data: Api7Data, user: Api7User) = mapOf(
    "Token" to data.newToken(user), "HasPasscode" to user.passcode.isNotEmpty(), "PasswordRequired" to false,
    "PasscodeRequired" to false, "Configuration" to systemConfig(data), "Responses" to emptyList<Any>(),
    "AwayMessages" to emptyList<Any>(), "Value" to userValue(user),
)
