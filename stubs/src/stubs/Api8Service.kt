/*
 * STAND-IN, not part of the app: the API 8 web-service methods (POST
 * /c/<customer>/ws/MsmService.asmx/<Method>) of the customers whose api is 8, for account setup and
 * login. Replies have the API 8 shape {"d":{"__type":"","ErrorMessage":"","ResultCode":n,…}}; unlike
 * API 7 a login also lists the customer's licences ("Licenses") with their theme.
 */
package stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One user of an API 8 customer. */
class Api8User(
    val contactId: Int,
    val userName: String,
    var password: String,
    var name: String,
    var passcode: String = "",
)

/** The API 8 users of each customer number, and the session tokens handed out. */
class Api8Data {
    val users: MutableMap<Int, MutableList<Api8User>> = ConcurrentHashMap()
    val tokens: MutableMap<String, Api8User> = ConcurrentHashMap()
    /** The administrative registration password (higher-security mode). */
    var registrationPassword = "register"
    /** 0 self-registration, 1 higher security, 2 email (RegistrationModes). */
    var registrationMode = 0
    /** 0 MSM (user name and password), 1 SSO (AuthModes). */
    var authenticationMode = 0
    private val nextId = AtomicInteger(200)

    fun user(customer: Int, userName: String): Api8User? =
        users[customer]?.firstOrNull { it.userName.equals(userName, ignoreCase = true) }

    fun addUser(customer: Int, userName: String, password: String, name: String = userName): Api8User =
        Api8User(nextId.incrementAndGet(), userName, password, name).also {
            users.getOrPut(customer) { mutableListOf() } += it
        }

    fun newToken(user: Api8User): String = "t8-${nextId.incrementAndGet()}".also { tokens[it] = user }
}

private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val INCORRECT_PASSCODE = 26
private const val SESSION_EXCEPTION = 2
private const val DUPLICATE_USERNAME = 33
private const val INVALID_REGISTRATION_PASSWORD = 23

/**
 * Registers the API 8 methods for every API 8 customer of this server and returns their data; one
 * user "user"/"secret" (contact 5) is there for each of them.
 */
fun StubServer.installApi8(): Api8Data {
    val data = Api8Data()
    val numbers = customers.values.filter { it.api == 8 }.map { it.number }
    numbers.forEach { data.users.getOrPut(it) { mutableListOf(Api8User(5, "user", "secret", "Test User")) } }
    if (numbers.isEmpty()) return data
    val base = "/c/(${numbers.joinToString("|")})/ws/MsmService\\.asmx/"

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
                else -> {
                    if (call.body.get("updatePasscode")?.asBoolean == true) user.passcode = call.string("newPasscode").orEmpty()
                    d(emptyMap())
                }
            }
        }
    }
    route("${base}GetThreads") { call ->
        withSession(call) { d(mapOf("TotalThreads" to 0, "Value" to emptyList<Any>())) }
    }
    route("${base}GetContacts") { call ->
        withSession(call) {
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

private fun systemConfig(data: Api8Data) = mapOf(
    "IsStatusUpdateUrl" to "", "AllowDeviceToDevice" to true, "SystemName" to "Stand-in API 8",
    "PasswordComplexity" to rules(4), "PasscodeComplexity" to rules(0),
    "RegistrationMode" to data.registrationMode, "SessionTimeout" to 0, "ContactsVersion" to 1,
    "AttachmentSize" to 5, "Attachments" to true, "AllowUserEditDisplayName" to true,
    "AllowUserEditInterval" to true, "AllowUserEditPhoneNumber" to true, "AllowUserEditPicture" to true,
    "AllowUserEditEmail" to true, "AllowUserDisableNotifications" to true,
    "AllowUserEditPersonalCircle" to true, "MenuUrls" to emptyList<Any>(), "MaxContactsPerThread" to 0,
    "AllowContactAwayMessageEdit" to true, "AllowContactQuickPhraseEdit" to true,
    "AllowContactAccessGallery" to true, "IsVersionApi" to 0,
    "AuthenticationMode" to data.authenticationMode, "AuthenticationResource" to "",
    "AgentAuthenticationMode" to 0, "AgentAuthenticationResource" to "",
    "DialingMode" to 0, "GenesisDisaNum" to "", "GenesisCode" to "", "HideContactPhone" to false,
)

private fun userValue(user: Api8User) = mapOf(
    "UserName" to user.userName, "IntervalSeconds" to 60, "Notifications" to 0, "ISAppsUserName" to "",
    "ISAppsPassword" to "", "Sound" to 0, "HighPrioritySound" to 0, "Email" to "",
    "PasswordUpdateUTC" to date(System.currentTimeMillis()), "PasscodeUpdateUTC" to date(System.currentTimeMillis()),
    "ForcePasswordChange" to false, "ThemeColor" to 0, "ThemeLight" to 0, "ContactId" to user.contactId,
    "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "", "AwayStart" to date(0),
    "AwayEnd" to date(0), "HasPicture" to false, "PictureVersion" to 0, "PhoneNumber" to "",
    "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false, "Inactive" to false,
)

private fun contact(user: Api8User) = mapOf(
    "ContactId" to user.contactId, "Name" to user.name, "DisableNotifications" to false, "AwayMessage" to "",
    "AwayStart" to date(0), "AwayEnd" to date(0), "HasPicture" to false, "PictureVersion" to 0,
    "PhoneNumber" to "", "DevicePhoneNumbers" to emptyList<String>(), "Hidden" to false, "Inactive" to false,
)

private fun loginData(data: Api8Data, user: Api8User, licences: List<Map<String, Any>>) = mapOf(
    "Token" to data.newToken(user), "HasPasscode" to user.passcode.isNotEmpty(), "PasswordRequired" to false,
    "PasscodeRequired" to false, "Configuration" to systemConfig(data), "Responses" to emptyList<Any>(),
    "AwayMessages" to emptyList<Any>(), "Licenses" to licences, "Value" to userValue(user),
)
