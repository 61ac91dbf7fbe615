/*
 * STAND-IN, not part of the app: the API 9 web-service methods (POST
 * /c/<customer>/api/version9/<Method>) of the customers whose api is 9, for account setup and login.
 * API 9 replies are plain JSON objects with a "ResultCode"; a refused call is HTTP 400
 * {"ResultCode":n}, and a call without a valid "Authorization: Bearer <token>" header is HTTP 401
 * (except the token-less GetSystemConfiguration, Login, SessionLogin and the registrations). Dates
 * are ISO-8601 instants.
 */
package stubs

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
)

/** The API 9 users of each customer number, and the session tokens handed out. */
class Api9Data {
    val users: MutableMap<Int, MutableList<Api9User>> = ConcurrentHashMap()
    val tokens: MutableMap<String, Api9User> = ConcurrentHashMap()
    /** The push tokens the devices sent with UpdateBinaryToken, by user. */
    val binaryTokens: MutableMap<Int, String> = ConcurrentHashMap()
    /** The administrative registration password (higher-security mode). */
    var registrationPassword = "register"
    /** 0 self-registration, 1 higher security, 2 email (RegistrationModes). */
    var registrationMode = 0
    /** 0 MSM (user name and password), 1 SSO (AuthModes). */
    var authenticationMode = 0
    private val nextId = AtomicInteger(300)

    fun user(customer: Int, userName: String): Api9User? =
        users[customer]?.firstOrNull { it.userName.equals(userName, ignoreCase = true) }

    fun addUser(customer: Int, userName: String, password: String, name: String = userName): Api9User =
        Api9User(nextId.incrementAndGet(), userName, password, name).also {
            users.getOrPut(customer) { mutableListOf() } += it
        }

    fun newToken(user: Api9User): String = "t9-${nextId.incrementAndGet()}".also { tokens[it] = user }
}

private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val INCORRECT_PASSCODE = 26
private const val SESSION_EXCEPTION = 2
private const val DUPLICATE_USERNAME = 33
private const val INVALID_REGISTRATION_PASSWORD = 23

/**
 * Registers the API 9 methods for every API 9 customer of this server and returns their data; one
 * user "user"/"secret" (contact 5) is there for each of them.
 */
fun StubServer.installApi9(): Api9Data {
    val data = Api9Data()
    val numbers = customers.values.filter { it.api == 9 }.map { it.number }
    numbers.forEach { data.users.getOrPut(it) { mutableListOf(Api9User(5, "user", "secret", "Test User")) } }
    if (numbers.isEmpty()) return data
    val base = "/c/(${numbers.joinToString("|")})/api/version9/"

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
            else -> {
                if (call.body.get("updatePassword")?.asBoolean == true) user.password = call.string("newPassword").orEmpty()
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
            else -> {
                if (call.body.get("updatePassword")?.asBoolean == true) user.password = call.string("newPassword").orEmpty()
                user.passcode = call.string("passcode").orEmpty()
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
            data.registrationMode == 1 && call.string("registerPassword") != data.registrationPassword ->
                fail(INVALID_REGISTRATION_PASSWORD)
            else -> {
                val user = data.addUser(customer, userName, call.string("password").orEmpty(), call.string("displayName") ?: userName)
                user.passcode = call.string("passcode").orEmpty()
                ok(registerData(data, user))
            }
        }
    }
    route("${base}ValidatePasscode") { call ->
        authorized(call) { user ->
            if (call.string("passcode").orEmpty() != user.passcode) fail(INCORRECT_PASSCODE)
            else {
                if (call.body.get("updatePasscode")?.asBoolean == true) user.passcode = call.string("newPasscode").orEmpty()
                ok()
            }
        }
    }
    route("${base}UpdateBinaryToken") { call ->
        authorized(call) { user ->
            data.binaryTokens[user.contactId] = call.string("binaryToken").orEmpty()
            ok()
        }
    }
    route("${base}GetThreads") { call -> authorized(call) { ok(mapOf("Value" to emptyList<Any>())) } }
    route("${base}GetContacts") { call ->
        authorized(call) {
            ok(mapOf("NewVersion" to 1, "DefaultCircleName" to "All", "Value" to data.users[call.groups[0].toInt()].orEmpty().map(::contact)))
        }
    }
    route("${base}GetCirclesAndContacts") { call -> authorized(call) { ok(mapOf("Value" to emptyList<Any>())) } }
    route("${base}GetRoles") { call -> authorized(call) { ok(mapOf("RoleVersion" to 1, "Value" to emptyList<Any>())) } }
    route("${base}GetMessageCount") { call ->
        if (!licensed(call)) fail(StubServer.NO_CUSTOMER) else ok(mapOf("Value" to 0))
    }
    return data
}

private fun date(instant: Instant) = instant.toString()

private fun rules(minimumLength: Int) = mapOf(
    "FailuresTillLockout" to 0, "MinimumLength" to minimumLength, "RequireUpperCase" to false,
    "RequireLowerCase" to false, "RequireNumber" to false, "RequireSpecial" to false,
    "ExpirationDays" to 0, "ReuseLimit" to 0,
)

private fun systemConfig(data: Api9Data) = mapOf(
    "IsStatusUpdateUrl" to "", "AllowDeviceToDevice" to true, "SystemName" to "Stand-in API 9",
    "PasswordComplexity" to rules(4), "PasscodeComplexity" to rules(0),
    "RegistrationMode" to data.registrationMode, "SessionTimeout" to 0, "ContactsVersion" to 1,
    "AttachmentSize" to 5, "Attachments" to true, "AllowRoles" to false, "AllowUserEditDisplayName" to true,
    "AllowUserEditInterval" to true, "AllowUserEditPhoneNumber" to true, "AllowUserEditPicture" to true,
    "AllowUserEditEmail" to true, "AllowUserDisableNotifications" to true,
    "AllowUserEditPersonalCircle" to true, "MenuUrls" to emptyList<Any>(), "MaxContactsPerThread" to 0,
    "AllowContactAwayMessageEdit" to true, "AllowContactQuickPhraseEdit" to true,
    "AllowContactAccessGallery" to true, "IsVersionApi" to 9,
    "AuthenticationMode" to data.authenticationMode, "AuthenticationResource" to "",
    "AgentAuthenticationMode" to 0, "AgentAuthenticationResource" to "",
    "DialingMode" to 0, "GenesisDisaNum" to "", "GenesisCode" to "", "HideContactPhone" to false,
    "AllowContactSilentNormal" to true, "AllowContactSilentHiPri" to true, "AwayLimit" to 0,
    "AllowDialFunction" to true, "AllowProtectedDialing" to true, "RolesVersion" to 1,
    "NotificationIntervalLimit" to 15, "AllowedLinkTypesToCopy" to 7,
)

private fun userValue(user: Api9User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "",
    "PictureHash" to "", "PhoneNumber" to "", "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false,
    "Inactive" to false, "AwayStart" to date(Instant.EPOCH), "AwayEnd" to date(Instant.EPOCH),
    "UserName" to user.userName, "IntervalSeconds" to 60, "Notifications" to 0, "ISAppsUserName" to "",
    "ISAppsPassword" to "", "Email" to "", "PasswordUpdateUTC" to date(Instant.now()),
    "PasscodeUpdateUTC" to date(Instant.now()), "ForcePasswordChange" to false, "ThemeColor" to 0,
    "ThemeLight" to 0, "Sound" to 0, "HighPrioritySound" to 0,
)

private fun contact(user: Api9User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "",
    "PictureHash" to "", "PhoneNumber" to "", "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false,
    "Inactive" to false, "AwayStart" to date(Instant.EPOCH), "AwayEnd" to date(Instant.EPOCH),
)

private fun loginData(data: Api9Data, user: Api9User, licences: List<Map<String, Any>>) = mapOf(
    "Token" to data.newToken(user), "HasPasscode" to user.passcode.isNotEmpty(), "PasswordRequired" to false,
    "PasscodeRequired" to false, "Configuration" to systemConfig(data), "Responses" to emptyList<Any>(),
    "AwayMessages" to emptyList<Any>(), "Licenses" to licences, "RoleIds" to emptyList<Int>(),
    "Value" to userValue(user),
)

private fun registerData(data: Api9Data, user: Api9User) = mapOf(
    "Token" to data.newToken(user), "deviceID" to user.contactId, "Value" to userValue(user),
    "RoleIds" to emptyList<Int>(),
)
