/*
 * Lists the result codes a server response can carry, each pairing a numeric code with its message
 * text. Codes run from -1 for Undefined through 76 in declaration order, with no gaps or repeats,
 * so each constant's ordinal equals its code plus one. The texts mix messages worded for the user
 * with short technical descriptions of the failure, and several tell the reader to contact an
 * administrator.
 */
package com.tallera.common.enums

/**
 * This enum declares no lookup from code to constant, so matching a received number means
 * comparing it against code across entries.
 */
enum class ResultCodes(val code: Int, val text: String) {
    Undefined(-1, "Undefined"),
    /**
     * Ok, code 0, is the only constant whose name and text report success.
     */
    Ok(0, "Ok"),
    Exception(1, "Generic Exception"),
    SessionException(2, "Session Exception"),
    AppVersionIncompatible(3, "App version is lower than supported by web"),
    ServerVersionIncompatible(4, "Server version is lower than supported by app"),
    DeviceUnavailable(5, "Device is set to not receive notifications"),
    LicenseException(6, "This account does not allow new registrations at this time. Please contact your administrator"),
    /**
     * The text repeats the code as "Error Code: 7", so renumbering this constant means editing the
     * text to match.
     */
    LoginInvalidGroup(7, "Unable to login. The user is not registered against this group. Error Code: 7"),
    LoginInvalidDevice(8, "Device ID for login does not belong to contact"),
    /**
     * SSOResultCodes.LOGIN_INVALID_DEVICE carries this same text and the same number, 9, while
     * LoginInvalidDevice just above uses 8 with different text.
     */
    RegisterDeviceWrongUser(9, "Your device has already been registered under a different user. Please contact your administrator to retrieve your login credentials."),
    RegisterUserEmptyName(10, "Registering a user without a name"),
    UserExistsForCustomer(11, "Registering a user that already exists (login/password match)"),
    AddLicenseInvalidLicenseForServer(12, "Trying to add an Account ID for a server with a different customer ID"),
    AddLicenseCantAddGroupZero(13, "Trying to add an Account ID for group 0"),
    AddLicenseNoDeviceForContact(14, "Trying to add an Account ID from a device that does not belong to contact"),
    /**
     * VersionMismatch, CustomerStopped, NoCustomer and NoConnection, codes 15 through 18, describe
     * the state of the MSM server rather than anything in the request itself.
     */
    VersionMismatch(15, "Web service and MSM server are on different versions"),
    CustomerStopped(16, "Customer is stopped on MSM server"),
    NoCustomer(17, "Customer is not set up on MSM server"),
    NoConnection(18, "Could not connect to MSM server"),
    /**
     * Codes 19 to 21 cover login credentials, while 22 and 23 cover registration attempts made
     * with an incorrect administrative password.
     */
    LoginOrPasswordIncorrect(19, "Login failed because of incorrect username or password"),
    LoginPasswordFailsComplexity(20, "Login failed because password does not pass complexity rules"),
    LoginLockedOut(21, "Login is locked out. Please contact your administrator."),
    InvalidDeviceRegistrationPassword(22, "Device registration failed because administrative password was incorrect"),
    InvalidContactRegistrationPassword(23, "Contact registration failed because administrative password was incorrect"),
    MessageToSelfNotAllowed(24, "New thread sent only to self is not allowed"),
    /**
     * Duplicate names have several separate codes: 25 and 29 for devices, 30 and 32 for contact or
     * display names, and 33 and 35 for usernames, so handling one does not cover its twin.
     */
    RegisterDeviceDuplicateName(25, "Register device was called with a Name that matches another device name for the user"),
    IncorrectPasscode(26, "Passcode is incorrect"),
    PasscodeLockedOut(27, "Your account is locked, please contact your System Administrator"),
    /**
     * Code 28 reports a passcode that is correct but fails the complexity rules, unlike 26, where
     * the passcode itself is wrong.
     */
    PasscodeFailsComplexity(28, "Please update passcode:  Passcode is correct, but does not meet complexity rules"),
    DuplicateDeviceName(29, "Device name already in use for this account.  Please choose another name for this device"),
    DuplicateContactName(30, "This contact name already exists on the server"),
    NoContactsForThread(31, "New thread called with no contacts or no names that match MSM contacts."),
    RegisterUserDuplicateName(32, "The display name is already in use.  Please choose another name"),
    RegisterUserDuplicateUsername(33, "The user name is already in use.  Please choose another name"),
    RegisterUserPasswordFailsComplexity(34, "Registration failed because password does not meet complexity requirements"),
    RegisterUserDuplicateUser(35, "Registration failed because username already exists. Please enter a different username or contact your administrator."),
    ReplyThreadNoContacts(36, "Reply failed. The recipients are no longer registered."),
    UpdateBinaryTokenDuplicate(37, "UpdateBinaryToken called with a binary token that belongs to another device."),
    RegisterDeviceNoConnection(38, "Attempting to register a device when no connection for the device type has been set up."),
    DatabaseFull(39, "Database is full, please contact your administrator"),
    AttachmentSizeExceeded(40, "Attachment size exceeded"),
    AttachmentsNotEnabled(41, "Attachments not enabled"),
    RegisterDeviceNoBinaryToken(42, "RegisterDevice called with no binary token"),
    NotPermitted(43, "User does not have permission for this action"),
    NoContact(44, "Invalid contact or contact does not exist."),
    InvalidRegistrationSession(45, "Your email registration session has expired. Contact admin for a new email registration link."),
    ContactInactive(46, "Contact is marked inactive."),
    ContactsPerThreadExceeded(47, "NewThread exceeded contacts allowed"),
    /**
     * Password and passcode failures come in pairs with adjacent codes: expiry at 48 and 49, and
     * reuse at 51 and 52.
     */
    PasswordExpired(48, "Password is expired."),
    PasscodeExpired(49, "Passcode is expired."),
    InvalidRegistrationMode(50, "RegisterUser or RegisterUser2 on group that is not doing email registration"),
    PasswordReuse(51, "You cannot reuse this password"),
    PasscodeReuse(52, "You cannot reuse this passcode"),
    MessageSizeExceeded(53, "Message size limit exceeded."),
    /**
     * Code 54 refers to the transaction id in the request and reports that the id is a duplicate.
     */
    DuplicateRequest(54, "TransactionId is a duplicate"),
    MustChangePassword(55, "Contact set to require password change on login"),
    CantReplyToBroadcast(56, "You can't reply to a broadcast message."),
    InvalidArgument(57, "Web method argument is invalid."),
    NoGroup(58, "Contact does not belong to any groups."),
    InvalidDevice(59, "This device is already assigned to another contact."),
    NoServers(60, "There are no servers available for the request."),
    /**
     * Code 61 parallels SSOResultCodes.INCORRECT_AUTHENTICATION_MODE, which is 6 in that enum, so
     * the two numbering schemes must not be mixed.
     */
    InvalidAuthenticationMode(61, "Login request inconsistent with authentication mode."),
    InvalidContactUsername(62, "Username is empty or only space characters."),
    InvalidContactDisplayName(63, "Display name is empty or only space characters."),
    /**
     * From 64 on, each text is a full sentence addressed to the user, explaining the failure and
     * what to do next.
     */
    WebServiceOutdated(64, "We are unable to connect to the Secure Messages web service. This occurs when the mobile application is pointed to an outdated web service. Please notify your Secure Messages administrator of this error message."),
    NoToken(65, "We are unable to complete this request. The session token in the web request is missing so the website may be unreachable."),
    ContactDoesNotBelongToRole(66, "You have not been assigned to a shift with this role. If you believe this to be an error, please contact your Secure Messages administrator."),
    MalformedRequest(67, "We are unable to complete this request. The authorization header was received, but the payload was malformed and could not be converted."),
    ContactPictureSizeExceeded(68, "The file size of the picture you are trying to upload is too large. Please try choosing a picture with a smaller file size."),
    CantDeleteIfRoleMember(69, "You are currently filling a role in this thread which does not allow you to delete this thread or the messages within the thread. This thread will be removed from your inbox once your shift has ended."),
    NoRecord(70, "We are unable to complete this request. There was no object associated with the ID found."),
    NoPlatformConnection(71, "We are unable to reach the Contact Web at this time. Please try again. If the problem persists, please contact your Secure Messages administrator."),
    UploadNotComplete(72, "We are unable to open the attachment at this time. Please try again shortly. If the problem persists, please contact your Secure Messages administrator."),
    InvalidActionForContact(73, "The contact you are trying to reach is on a version of Intelligent Series (IS), Infinity, Spectrum, or IS Red Alert unable to handle Role-Based Messaging. Please remove this contact from the message thread."),
    RolesNotEnabled(74, "The Role-Based Messaging feature is disabled for this Group.  If you believe this to be an error, please contact your Secure Messages administrator."),
    AwayLimitExceeded(75, "The length of time set for your Away Message Start and End dates exceed the maximum limit set by your Secure Messages administrator. If you believe this to be an error, please contact your Secure Messages administrator."),
    /**
     * ExceedsLimit holds the highest code, 76; a new code added after it as 77 keeps ordinal and
     * code aligned.
     */
    ExceedsLimit(76, "The length of time set for your Notification Interval exceeds the maximum limit set by your Secure Messages administrator. If you believe this to be an error, please contact your Secure Messages administrator.");
}
