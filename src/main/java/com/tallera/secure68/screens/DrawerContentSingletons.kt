/*
 * Holds fixed composable content for a navigation drawer: a text label for the logout button and
 * one icon per menu entry. Each value is built once as a property of the object, so every read
 * returns the same lambda instance. Each icon reads MaterialTheme.colors.primary when it is
 * composed, so its tint follows whatever theme encloses the call site.
 */
package com.tallera.secure68.screens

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
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

// Singleton lambdas used by the DrawerContent composable
object DrawerContentSingletons {
    
    // Lambda for composable slot (Logout button content, takes RowScope)
    internal val logoutLabel: @Composable RowScope.() -> Unit = {
        Text("Logout")
    }
    
    // Lambdas for composable slots (leadingIcon for menu items)
    internal val inboxIcon = @Composable {
        // contentDescription gives screen readers a spoken name for the icon, which otherwise
        // shows no text.
        Icon(
            Icons.Default.Inbox,
            contentDescription = "Inbox",
            tint = MaterialTheme.colors.primary
        )
    }
    
    internal val contactsIcon = @Composable {
        Icon(
            Icons.Default.Contacts,
            contentDescription = "Contacts",
            tint = MaterialTheme.colors.primary
        )
    }
    
    /**
     * The DateRange glyph marks the on-call entry, so only the description names its meaning.
     */
    internal val onCallIcon = @Composable {
        Icon(
            Icons.Default.DateRange,
            contentDescription = "On call",
            tint = MaterialTheme.colors.primary
        )
    }
    
    /**
     * The Flag glyph stands for status, and the description carries the entry's name.
     */
    internal val statusIcon = @Composable {
        Icon(
            Icons.Default.Flag,
            contentDescription = "Status",
            tint = MaterialTheme.colors.primary
        )
    }
    
    /**
     * Plural form for the menu entry that groups links, paired with the singular webLinkIcon
     * below.
     */
    internal val webLinksIcon = @Composable {
        Icon(
            Icons.Default.Link,
            contentDescription = "Web links",
            tint = MaterialTheme.colors.primary
        )
    }
    
    // Single web link icon
    internal val webLinkIcon = @Composable {
        // Same icon as webLinksIcon. Only the spoken description differs: singular here, plural there.
        Icon(
            Icons.Default.Link,
            contentDescription = "Web link",
            tint = MaterialTheme.colors.primary
        )
    }
    
    /**
     * The ManageAccounts glyph is used for the accounts entry.
     */
    internal val accountsIcon = @Composable {
        Icon(
            Icons.Default.ManageAccounts,
            contentDescription = "Accounts",
            tint = MaterialTheme.colors.primary
        )
    }
    
    /**
     * Tint uses the primary theme color, the same as every other icon here, so all entries stay
     * alike.
     */
    internal val settingsIcon = @Composable {
        Icon(
            Icons.Default.Settings,
            contentDescription = "Settings",
            tint = MaterialTheme.colors.primary
        )
    }
    
    internal val helpIcon = @Composable {
        // The Help glyph is the last icon and uses the same tint as the rest.
        Icon(
            Icons.Default.Help,
            contentDescription = "Help",
            tint = MaterialTheme.colors.primary
        )
    }
}
