/*
 * STAND-IN, not part of the app: the API 8 web-service methods of account upkeep (settings, quick
 * phrases, availability and ringtones), shared devices, SSO and email registration, on the same
 * in-memory state as Api8Service.kt, seeded from stubs/data/api8-account.json.
 */
package stubs

import com.google.gson.JsonParser
import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.TimeZone
import java.util.WeakHashMap

/** What a user set up for themselves (phone and photo are on Api8User, which contacts show): profile, ringtones, availability, quick phrases, credential ages. */
class Api8Profile {
    var email = ""
    var intervalSeconds = 60
    var themeColor = 0
    var themeLight = 0
    var sound = 0
    var highPrioritySound = 0
    var disableNotifications = false
    var awayMessage = ""
    var awayStart = 0L
    var awayEnd = 0L
    val phrases: MutableList<Api8Phrase> = Collections.synchronizedList(mutableListOf())
    var passwordChanged = System.currentTimeMillis()
    var passcodeChanged = System.currentTimeMillis()
    var mustChangePassword = false
}

class Api8Phrase(val responseId: Int, var orderId: Int, var text: String)

/** The customer-wide part: credential expiry, admins, registered shared devices, pending SSO logins and email links. */
class Api8Accounts {
    var passwordExpirationDays = 0
    var passcodeExpirationDays = 0
    /** 0 MSM, 1 SSO: how an admin signs in to register a shared device (AgentAuthenticationMode). */
    var agentAuthenticationMode = 0
    val admins: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
    /** Registered shared devices: licence to the push token it registered with. */
    val sharedDevices: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
    /** Email registration sessions (from the links sent) to the contact they were sent to. */
    val emailSessions: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())
    /** SSO session tokens handed out by the stand-in identity page; an admin's maps to null. */
    val ssoSessions: MutableMap<String, Api8User?> = Collections.synchronizedMap(mutableMapOf())
    /** Who is signed in at the identity provider (the browser's session there), user and admin. */
    var ssoUser: Api8User? = null
    var ssoAdmin: String? = null
}

private val profiles = Collections.synchronizedMap(WeakHashMap<Api8User, Api8Profile>())
private val accounts = Collections.synchronizedMap(WeakHashMap<Api8Data, Api8Accounts>())

val Api8User.profile: Api8Profile get() = profiles.getOrPut(this) { Api8Profile() }
val Api8Data.accounts: Api8Accounts get() = stubs.accounts.getOrPut(this) { Api8Accounts() }

/** A password change (Login with updatePassword): the new password counts from now. */
fun Api8User.changePassword(newPassword: String) {
    password = newPassword
    profile.passwordChanged = System.currentTimeMillis()
    profile.mustChangePassword = false
}

/** A passcode change (ValidatePasscode with updatePasscode): the new passcode counts from now. */
fun Api8User.changePasscode(newPasscode: String) {
    passcode = newPasscode
    profile.passcodeChanged = System.currentTimeMillis()
}

/** Past the customer's passcode expiry (none when it is 0 days). */
fun Api8User.passcodeExpired(data: Api8Data) = data.accounts.passcodeExpirationDays > 0 &&
    System.currentTimeMillis() > profile.passcodeChanged + data.accounts.passcodeExpirationDays * 86_400_000L

private const val SESSION_EXCEPTION = 2
private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val EMPTY_AWAY_MESSAGE = 57
private const val INVALID_REGISTRATION_SESSION = 45
private const val NOT_FOUND = 12
/** SSOResultCodes.AUTHENTICATION_FAILURE: nobody is signed in at the identity provider. */
private const val SSO_AUTHENTICATION_FAILURE = 7

private fun date(ms: Long) = "/Date($ms)/"

/** The LoginResultValue fields a user changes, laid over the defaults of Api8Service's userValue. */
internal fun profileValue(user: Api8User): Map<String, Any> = user.profile.run {
    mapOf(
        "PhoneNumber" to user.phoneNumber, "Email" to email, "IntervalSeconds" to intervalSeconds,
        "ThemeColor" to themeColor, "ThemeLight" to themeLight, "HasPicture" to user.picture.isNotEmpty(),
        "PictureVersion" to user.pictureVersion, "Sound" to sound, "HighPrioritySound" to highPrioritySound,
        "DisableNotifications" to disableNotifications, "AwayMessage" to awayMessage,
        "AwayStart" to date(awayStart), "AwayEnd" to date(awayEnd),
        "PasswordUpdateUTC" to date(passwordChanged), "PasscodeUpdateUTC" to date(passcodeChanged),
        "ForcePasswordChange" to mustChangePassword,
    )
}

/** The away messages the customer offers, as a login lists them (seeded). */
private var awayMessages: List<Map<String, Any>> = emptyList()

/** The login result's quick phrases of [user], in their order, and the away messages offered. */
internal fun profileLogin(user: Api8User): Map<String, Any> = mapOf(
    "AwayMessages" to awayMessages,
    "Responses" to user.profile.phrases.toList().sortedBy { it.orderId }.map {
        mapOf("ResponseId" to it.responseId, "OrderId" to it.orderId, "Text" to it.text, "PhraseType" to 1)
    },
)

/** The system configuration's credential expiry and agent sign-in, laid over Api8Service's systemConfig. */
internal fun accountsConfig(data: Api8Data, config: Map<String, Any>): Map<String, Any> {
    @Suppress("UNCHECKED_CAST")
    fun expiring(key: String, days: Int) = (config[key] as Map<String, Any>) + mapOf("ExpirationDays" to days)
    return mapOf(
        "PasswordComplexity" to expiring("PasswordComplexity", data.accounts.passwordExpirationDays),
        "PasscodeComplexity" to expiring("PasscodeComplexity", data.accounts.passcodeExpirationDays),
        "AgentAuthenticationMode" to data.accounts.agentAuthenticationMode,
        "AuthenticationResource" to "${ssoPage}Authenticate", "AgentAuthenticationResource" to "${ssoPage}Authenticate",
    )
}

/** Where the stand-in identity page is served (set at install: the server's own address). */
private var ssoPage = ""

/**
 * Registers the account-upkeep, shared-device, SSO and email-registration methods under [base] (the
 * API 8 web-service path of the customers in [numbers]), seeded from [seedFile].
 */
internal fun StubServer.installApi8Account(
    data: Api8Data, base: String, numbers: List<Int>,
    seedFile: File = File("stubs/data/api8-account.json"),
) {
    val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    ssoPage = "${baseUrl}sso8/"
    numbers.forEach { customer ->
        seed.getAsJsonArray("phrases").map { it.asJsonObject }.forEach { p ->
            data.user(customer, p.get("userName").asString)!!.profile.phrases +=
                Api8Phrase(p.get("responseId").asInt, p.get("orderId").asInt, p.get("text").asString)
        }
    }
    awayMessages = seed.getAsJsonArray("awayMessages").map { m ->
        m.asJsonObject.entrySet().associate { (k, v) -> k to (if (v.asJsonPrimitive.isNumber) v.asInt else v.asString) as Any }
    }
    seed.getAsJsonObject("admins").entrySet().forEach { (name, password) -> data.accounts.admins[name] = password.asString }
    seed.getAsJsonObject("emailSessions").entrySet().forEach { (session, contact) -> data.accounts.emailSessions[session] = contact.asInt }

    fun d(values: Map<String, Any?>, resultCode: Int = StubServer.OK) =
        StubServer.json(mapOf("d" to mapOf("__type" to "", "ErrorMessage" to "") + values + mapOf("ResultCode" to resultCode)))
    fun fail(resultCode: Int) = d(emptyMap(), resultCode)
    fun withSession(call: StubServer.Call, reply: (Api8User) -> StubServer.Reply): StubServer.Reply =
        call.string("token")?.let(data.tokens::get)?.let(reply) ?: fail(SESSION_EXCEPTION)
    /** Applies [change] to the caller's profile; the app sees it on its next GetLoginInfo. */
    fun update(method: String, change: (Api8User, StubServer.Call) -> Unit) =
        route("$base$method") { call -> withSession(call) { user -> change(user, call); d(emptyMap()) } }
    fun phrases(user: Api8User) = profileLogin(user)
    fun renumber(user: Api8User) = user.profile.phrases.sortedBy { it.orderId }.forEachIndexed { i, p -> p.orderId = i + 1 }

    update("UpdateContactName") { user, call -> user.name = call.string("name").orEmpty() }
    update("UpdateContactPhoneNumber") { user, call -> user.phoneNumber = call.string("phoneNumber").orEmpty() }
    update("UpdateContactEmail") { user, call -> user.profile.email = call.string("email").orEmpty() }
    update("UpdateContactIntervalSeconds") { user, call -> user.profile.intervalSeconds = call.int("intervalSeconds") ?: 0 }
    update("UpdateContactTheme") { user, call ->
        user.profile.themeColor = call.int("color") ?: 0
        user.profile.themeLight = call.int("light") ?: 0
    }
    update("UpdateContactPicture") { user, call ->
        user.picture = call.string("base64file").orEmpty()
        user.pictureVersion++
    }
    update("DeleteContactPicture") { user, _ -> user.picture = ""; user.pictureVersion++ }
    update("UpdateContactSound") { user, call -> user.profile.sound = call.int("sound") ?: 0 }
    update("UpdateContactHighPrioritySound") { user, call -> user.profile.highPrioritySound = call.int("sound") ?: 0 }
    update("EnableNotifications") { user, _ ->
        user.profile.disableNotifications = false
        user.profile.awayMessage = ""
    }
    val away = SimpleDateFormat("MM/dd/yyyy hh:mma", java.util.Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    route("${base}DisableNotifications") { call ->
        withSession(call) { user ->
            if (call.string("message").isNullOrBlank()) return@withSession fail(EMPTY_AWAY_MESSAGE)
            user.profile.run {
                disableNotifications = true
                awayMessage = call.string("message").orEmpty()
                awayStart = call.string("startUtc")?.takeIf { it.isNotBlank() }?.let { away.parse(it).time } ?: 0L
                awayEnd = call.string("endUtc")?.takeIf { it.isNotBlank() }?.let { away.parse(it).time } ?: 0L
            }
            d(emptyMap())
        }
    }
    route("${base}NewPersonalQuickPhrase") { call ->
        withSession(call) { user ->
            user.profile.phrases += Api8Phrase(data.newId(), user.profile.phrases.size + 1, call.string("text").orEmpty())
            d(phrases(user))
        }
    }
    route("${base}UpdatePersonalQuickPhrase") { call ->
        withSession(call) { user ->
            val phrase = user.profile.phrases.firstOrNull { it.responseId == call.int("responseId") } ?: return@withSession fail(NOT_FOUND)
            phrase.text = call.string("text").orEmpty()
            d(phrases(user))
        }
    }
    route("${base}DeletePersonalQuickPhrase") { call ->
        withSession(call) { user ->
            if (!user.profile.phrases.removeIf { it.responseId == call.int("responseId") }) return@withSession fail(NOT_FOUND)
            renumber(user)
            d(phrases(user))
        }
    }
    route("${base}ReorderPersonalQuickPhrases") { call ->
        withSession(call) { user ->
            val order = call.body.getAsJsonArray("responseId")?.map { it.asInt }.orEmpty()
            user.profile.phrases.forEach { it.orderId = order.indexOf(it.responseId).let { i -> if (i < 0) Int.MAX_VALUE else i + 1 } }
            renumber(user)
            d(phrases(user))
        }
    }

    fun licensed(call: StubServer.Call) = call.string("license") in licences
    fun admin(call: StubServer.Call) =
        data.accounts.admins[call.string("adminLogin").orEmpty()]?.let { it == call.string("adminPassword") } == true
    fun adminSession(call: StubServer.Call) =
        call.string("adminSession")?.let { data.accounts.ssoSessions.containsKey(it) && data.accounts.ssoSessions[it] == null } == true
    route("${base}RegisterSharedDevice(Sso)?") { call ->
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            if (call.groups[1].isEmpty()) !admin(call) else !adminSession(call) ->
                fail(if (call.groups[1].isEmpty()) LOGIN_OR_PASSWORD_INCORRECT else SESSION_EXCEPTION)
            else -> {
                data.accounts.sharedDevices[call.string("license")!!] = call.string("binaryToken").orEmpty()
                d(emptyMap())
            }
        }
    }
    route("${base}UnregisterSharedDevice(Sso)?") { call ->
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            if (call.groups[1].isEmpty()) !admin(call) else !adminSession(call) ->
                fail(if (call.groups[1].isEmpty()) LOGIN_OR_PASSWORD_INCORRECT else SESSION_EXCEPTION)
            data.accounts.sharedDevices.remove(call.string("license")) == null -> fail(NOT_FOUND)
            else -> d(emptyMap())
        }
    }
    route("${base}UnassignDevice") { call ->
        withSession(call) { user -> data.tokens.values.removeIf { it === user }; d(emptyMap()) }
    }
    route("${base}(RegisterEmailUser2?|ResetPasswordEmailUser)") { call ->
        val user = data.users[call.groups[0].toInt()].orEmpty().firstOrNull { it.contactId == call.int("contactId") }
        val session = call.string("sessionToken").orEmpty()
        when {
            !licensed(call) -> fail(StubServer.NO_CUSTOMER)
            user == null || data.accounts.emailSessions[session] != user.contactId -> fail(INVALID_REGISTRATION_SESSION)
            call.groups[1] == "RegisterEmailUser2" && user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            else -> {
                data.accounts.emailSessions.remove(session)
                val newPassword = if (call.groups[1] == "RegisterEmailUser2") call.string("newPassword") else call.string("password")
                if (call.groups[1] != "RegisterEmailUser2" || call.body.get("updatePassword")?.asBoolean == true) {
                    user.password = newPassword.orEmpty()
                }
                call.string("passcode")?.takeIf { it.isNotEmpty() }?.let { user.passcode = it }
                d(mapOf("Token" to data.newToken(user), "deviceID" to user.contactId,
                    "Value" to mapOf("UserName" to user.userName, "ContactId" to user.contactId, "Name" to user.name,
                        "ThemeColor" to user.profile.themeColor, "ThemeLight" to user.profile.themeLight)))
            }
        }
    }

    // The identity provider's page: the app's web view posts its form (LoginType 1 = admin); the
    // page ends on Done with a session token of whoever is signed in there, or a result code.
    route("/sso8/Authenticate") { call ->
        val form = call.bytes.decodeToString().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val outcome = if (form["LoginType"] == "1") {
            data.accounts.ssoAdmin?.let { "SessionToken=" + "sso-admin-${data.newId()}".also { t -> data.accounts.ssoSessions[t] = null } }
        } else {
            data.accounts.ssoUser?.let { "SessionToken=" + data.newToken(it).also { t -> data.accounts.ssoSessions[t] = it } }
        }
        StubServer.Reply(303, "{}", headers = mapOf("Location" to "${ssoPage}Done?${outcome ?: "ResultCode=$SSO_AUTHENTICATION_FAILURE"}"))
    }
    route("/sso8/Done") { StubServer.Reply(200, "{}") }
}
