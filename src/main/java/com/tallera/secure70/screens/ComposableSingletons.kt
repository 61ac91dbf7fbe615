/*
 * Holds reusable composable lambdas for a navigation drawer: one text label for a row-scoped
 * button, and a set of icon slots that each draw a Material icon tinted with the theme's primary
 * colour. Callers pass these values into composables that take a content slot. Because they live
 * in an object, each lambda is created once, when the object is first used, rather than inside
 * each composition. The properties are vars, so code in the module can replace one, and every
 * later reader then sees the new value.
 */
package com.tallera.secure70.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import com.tallera.secure70.utils.rolePainter

/**
 * A Kotlin object is a single shared instance, so all callers read the same lambda values.
 */
internal object ComposableSingletons {
    // Shared composable content for the drawer's buttons and item icons
    internal object DrawerContentLambdas {
        /**
         * The RowScope receiver means this label can only be invoked from a Row-based content
         * slot, such as a Button's content.
         */
        internal var logoutLabel: @Composable RowScope.() -> Unit = {
            Text("Logout")
        }

        /**
         * The tint is read from MaterialTheme when the icon composes, so it follows whichever
         * theme surrounds the call site, not the theme at the time the object was initialised.
         */
        internal var inboxIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Inbox,
                contentDescription = "Inbox",
                tint = MaterialTheme.colors.primary
            )
        }

        internal var contactsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Contacts,
                contentDescription = "Contacts",
                tint = MaterialTheme.colors.primary
            )
        }

        /**
         * contentDescription is the text that accessibility services announce, so each icon needs
         * a distinct, readable label.
         */
        internal var phoneDialerIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.PhoneAndroid,
                contentDescription = "Phone Dialer",
                tint = MaterialTheme.colors.primary
            )
        }

        /**
         * Unlike the other icons, this one draws from a painter instead of an imageVector, and
         * rolePainter is called each time the icon composes.
         */
        internal var rolesIcon: @Composable () -> Unit = {
            Icon(
                painter = rolePainter(),
                contentDescription = "Roles",
                tint = MaterialTheme.colors.primary
            )
        }

        /**
         * The DateRange calendar glyph stands for the on-call entry.
         */
        internal var onCallIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.DateRange,
                contentDescription = "On call",
                tint = MaterialTheme.colors.primary
            )
        }

        internal var statusIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Flag,
                contentDescription = "Status",
                tint = MaterialTheme.colors.primary
            )
        }

        internal var webLinksIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Link,
                contentDescription = "Web links",
                tint = MaterialTheme.colors.primary
            )
        }

        /**
         * Same Link icon as webLinksIcon. Only the accessibility description differs, singular here and
         * plural there.
         */
        internal var webLinkIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Link,
                contentDescription = "Web link",
                tint = MaterialTheme.colors.primary
            )
        }

        /**
         * The ManageAccounts glyph is used for the accounts entry.
         */
        internal var accountsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.ManageAccounts,
                contentDescription = "Accounts",
                tint = MaterialTheme.colors.primary
            )
        }

        internal var settingsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = "Settings",
                tint = MaterialTheme.colors.primary
            )
        }

        /**
         * The Help glyph uses the same primary tint as the other drawer icons, which keeps the
         * drawer items visually uniform.
         */
        internal var helpIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Help,
                contentDescription = "Help",
                tint = MaterialTheme.colors.primary
            )
        }
    }
}
