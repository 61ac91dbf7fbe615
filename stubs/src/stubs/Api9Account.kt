/*
 * STAND-IN, not part of the app: the API 9 methods of a signed-in account's own settings and of a
 * shared device: personal quick phrases (seeded from stubs/data/api9-account.json), the device's
 * sign-out (UnassignDevice) and its unregistration by an administrator. Each call acts on the
 * in-memory state of Api9Service.kt, so what one call changes the next one sees. Also the SSO
 * identity provider's login page, and the registrations of the registration emails' links (their
 * sessions seeded from stubs/data/api9-account.json). The SSO login page: a form POST of the app's web view is answered with a redirect to
 * a page whose address carries a "SessionToken" (or a "ResultCode"), as the real one ends a login.
 */
package stubs

import com.google.gson.JsonParser
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One personal quick phrase of a user. */
class Api9Phrase(val responseId: Int, var text: String)

/** What the account methods keep beside Api9Data: quick phrases, the SSO page and its sessions. */
class Api9AccountState {
    /** The personal quick phrases of each user, in the user's order. */
    val quickPhrases: MutableMap<Api9User, MutableList<Api9Phrase>> = ConcurrentHashMap()
    /** The address of the SSO identity provider's login page (the systems' authentication resource). */
    var ssoResource = ""
    /** Who is signed in at the identity provider: a user (by user name) and an administrator. */
    var ssoUser: String? = null
    var ssoAdmin: String? = null
    /** The administrators' session tokens the identity provider handed out. */
    val adminSessions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** What the devices' biometric checks reported with BiometricPasscode, in order. */
    val biometricUnlocks: MutableList<Boolean> = java.util.Collections.synchronizedList(mutableListOf())
    /** The registration sessions of the registration emails sent: session token to contact id. */
    val emailSessions: MutableMap<String, Int> = ConcurrentHashMap()
}

private val states = java.util.WeakHashMap<Api9Data, Api9AccountState>()
private val nextId = AtomicInteger(700)

val Api9Data.accountState: Api9AccountState get() = synchronized(states) { states.getOrPut(this) { Api9AccountState() } }

val Api9Data.quickPhrases: MutableMap<Api9User, MutableList<Api9Phrase>> get() = accountState.quickPhrases

internal val Api9Data.ssoResource: String get() = accountState.ssoResource

/** The "Responses" of a login: the user's quick phrases. */
internal fun Api9Data.responsesOf(user: Api9User) = quickPhrases[user].orEmpty().map {
    mapOf("ResponseId" to it.responseId, "Text" to it.text, "PhraseType" to 1)
}

private const val NO_RECORD = 70
private const val LOGIN_OR_PASSWORD_INCORRECT = 19
private const val SESSION_EXCEPTION = 2
private const val INCORRECT_PASSCODE = 26
private const val PASSWORD_FAILS_COMPLEXITY = 20
private const val MINIMUM_PASSWORD_LENGTH = 4
/** SSOResultCodes.AUTHENTICATION_FAILURE: nobody is signed in at the identity provider. */
private const val SSO_AUTHENTICATION_FAILURE = 7
private const val SSO_ADMIN = 1

/** Registers the account and shared-device methods under [base] (".../api/version9/"). */
internal fun StubServer.installApi9Account(data: Api9Data, base: String, customers: List<Int>) {
    val seed = JsonParser.parseString(File("stubs/data/api9-account.json").readText()).asJsonObject
    customers.forEach { customer ->
        seed.getAsJsonArray("quickPhrases").map { it.asJsonObject }.forEach { entry ->
            data.user(customer, entry.get("userName").asString)?.let { user ->
                data.quickPhrases[user] = entry.getAsJsonArray("phrases")
                    .map { Api9Phrase(nextId.incrementAndGet(), it.asString) }.toMutableList()
            }
        }
    }
    seed.getAsJsonObject("sso").let {
        data.accountState.ssoUser = it.get("user")?.asString
        data.accountState.ssoAdmin = it.get("admin")?.asString
    }
    seed.getAsJsonArray("emailSessions").map { it.asJsonObject }.forEach {
        data.accountState.emailSessions[it.get("sessionToken").asString] = it.get("contactId").asInt
    }
    data.accountState.ssoResource = "${baseUrl}c/${customers.firstOrNull()}/sso/Authenticate"

    fun ok(values: Map<String, Any?> = emptyMap()) = StubServer.json(values + mapOf("ResultCode" to StubServer.OK))

    fun fail(resultCode: Int) = StubServer.Reply(400, """{"ResultCode":$resultCode}""")

    fun authorized(call: StubServer.Call, reply: (Api9User) -> StubServer.Reply): StubServer.Reply =
        call.headers.entries.firstOrNull { it.key.equals("Authorization", ignoreCase = true) }?.value
            ?.removePrefix("Bearer ")?.let(data.tokens::get)?.let(reply)
            ?: StubServer.Reply(401, """{"Message":"Authorization has been denied for this request."}""")

    /** A quick-phrase method: [change] edits the user's list, the reply carries the list. */
    fun phrase(method: String, change: (MutableList<Api9Phrase>, StubServer.Call) -> Boolean) =
        route("$base$method") { call ->
            authorized(call) { user ->
                val list = data.quickPhrases.getOrPut(user) { mutableListOf() }
                if (change(list, call)) ok(mapOf("Responses" to data.responsesOf(user))) else fail(NO_RECORD)
            }
        }

    phrase("NewPersonalQuickPhrase") { list, call ->
        list.add((call.int("orderId") ?: 0).coerceIn(0, list.size), Api9Phrase(nextId.incrementAndGet(), call.string("text").orEmpty()))
        true
    }
    phrase("UpdatePersonalQuickPhrase") { list, call ->
        list.firstOrNull { it.responseId == call.int("responseId") }?.also { it.text = call.string("text").orEmpty() } != null
    }
    phrase("DeletePersonalQuickPhrase") { list, call -> list.removeIf { it.responseId == call.int("responseId") } }
    phrase("ReorderPersonalQuickPhrases") { list, call ->
        val order = call.body.getAsJsonArray("responseId")?.map { it.asInt }.orEmpty()
        (order.sorted() == list.map { it.responseId }.sorted()).also { same ->
            if (same) list.sortBy { order.indexOf(it.responseId) }
        }
    }

    // the device's fingerprint check stands in for the passcode
    route("${base}BiometricPasscode") { call ->
        authorized(call) { _ ->
            val validated = call.body.get("validated")?.asBoolean == true
            data.accountState.biometricUnlocks += validated
            if (validated) ok() else fail(INCORRECT_PASSCODE)
        }
    }

    // a shared device's user signs out: the device's session ends
    route("${base}UnassignDevice") { call ->
        authorized(call) { user -> ok().also { data.tokens.values.removeIf { it === user } } }
    }
    route("${base}UnregisterSharedDevice") { call ->
        val licence = call.string("license").orEmpty()
        when {
            data.admins[call.string("adminLogin").orEmpty()] != call.string("adminPassword") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
            data.sharedDevices.remove(licence) == null -> fail(NO_RECORD)
            else -> ok()
        }
    }

    route("${base}RegisterSharedDeviceSso") { call ->
        when {
            call.string("license") !in licences -> fail(StubServer.NO_CUSTOMER)
            call.string("adminSession") !in data.accountState.adminSessions -> fail(SESSION_EXCEPTION)
            else -> ok().also { data.sharedDevices[call.string("license").orEmpty()] = call.string("phoneNumber").orEmpty() }
        }
    }
    route("${base}UnregisterSharedDeviceSso") { call ->
        when {
            call.string("adminSession") !in data.accountState.adminSessions -> fail(SESSION_EXCEPTION)
            data.sharedDevices.remove(call.string("license").orEmpty()) == null -> fail(NO_RECORD)
            else -> ok()
        }
    }

    // the identity provider: the login form's POST ends on the Done page with the session's token
    route("/c/(\\d+)/sso/Authenticate") { call ->
        val form = call.bytes.decodeToString().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val state = data.accountState
        val outcome = if (form["LoginType"]?.toIntOrNull() == SSO_ADMIN) {
            state.ssoAdmin?.let { "SessionToken=sso-admin-${nextId.incrementAndGet()}".also { t -> state.adminSessions += t.substringAfter('=') } }
        } else {
            state.ssoUser?.let { data.user(call.groups[0].toInt(), it) }?.let { "SessionToken=${data.newToken(it)}" }
        }
        StubServer.Reply(303, "{}", headers = mapOf("Location" to "${baseUrl}c/${call.groups[0]}/sso/Done?${outcome ?: "ResultCode=$SSO_AUTHENTICATION_FAILURE"}"))
    }
    route("/c/(\\d+)/sso/Done") { StubServer.Reply(200, "{}") }

    // email registration: the link's registration session is the bearer of these calls
    fun emailSession(call: StubServer.Call, reply: (Api9User) -> StubServer.Reply): StubServer.Reply {
        val session = call.headers.entries.firstOrNull { it.key.equals("Authorization", ignoreCase = true) }?.value?.removePrefix("Bearer ")
        val user = session?.let(data.accountState.emailSessions::get)?.takeIf { it == call.int("contactId") }
            ?.let { data.contact(call.groups[0].toInt(), it) }
            ?: return StubServer.Reply(401, """{"Message":"Authorization has been denied for this request."}""")
        return reply(user).also { if (it.status == 200) data.accountState.emailSessions.remove(session) }
    }
    route("${base}(RegisterEmailUser|ResetPasswordEmailUser)") { call ->
        emailSession(call) { user ->
            if (call.string("password").orEmpty().length < MINIMUM_PASSWORD_LENGTH) fail(PASSWORD_FAILS_COMPLEXITY)
            else {
                user.password = call.string("password").orEmpty()
                user.passcode = call.string("passcode").orEmpty()
                ok(registerData(data, user))
            }
        }
    }
    route("${base}RegisterEmailUser2") { call ->
        emailSession(call) { user ->
            val update = call.body.get("updatePassword")?.asBoolean == true
            when {
                user.password != call.string("password") -> fail(LOGIN_OR_PASSWORD_INCORRECT)
                update && call.string("newPassword").orEmpty().length < MINIMUM_PASSWORD_LENGTH -> fail(PASSWORD_FAILS_COMPLEXITY)
                else -> {
                    if (update) user.password = call.string("newPassword").orEmpty()
                    ok(registerData(data, user))
                }
            }
        }
    }
}
