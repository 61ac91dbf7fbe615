/*
 * Holds one composable lambda per icon. Each lambda draws a filled Material icon with an
 * accessibility description, and its tint is read from MaterialTheme when the lambda runs, not
 * when the object is created, so it follows whatever theme encloses the call site. Each lambda
 * lives in a val of a singleton object, so every access returns the same instance.
 */
package com.tallera.secure67.screens

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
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

/**
 * Drawer item icons, each tinted with the theme's primary colour.
 */
object ComposableSingletonsDrawerContent {
  /**
   * This can only be invoked inside a composition, because Icon and MaterialTheme.colors are
   * composable reads; calling it from ordinary code fails to compile.
   */
  internal val inboxIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Inbox,
        contentDescription = "Inbox",
        tint = MaterialTheme.colors.primary
    )
  }
  internal val contactsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Contacts,
        contentDescription = "Contacts",
        tint = MaterialTheme.colors.primary
    )
  }
  /**
   * The text "On call" is set separately from the DateRange calendar vector, so changing the
   * picture leaves the description unchanged.
   */
  internal val onCallIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DateRange,
        contentDescription = "On call",
        tint = MaterialTheme.colors.primary
    )
  }
  internal val statusIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Flag,
        contentDescription = "Status",
        tint = MaterialTheme.colors.primary
    )
  }
  internal val webLinksIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Link,
        contentDescription = "Web links",
        tint = MaterialTheme.colors.primary
    )
  }
  /**
   * This uses the same Link icon as webLinksIcon. Only the description differs ("Web link" versus "Web
   * links"), so the two look identical on screen.
   */
  internal val webLinkIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Link,
        contentDescription = "Web link",
        tint = MaterialTheme.colors.primary
    )
  }
  internal val accountsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ManageAccounts,
        contentDescription = "Accounts",
        tint = MaterialTheme.colors.primary
    )
  }
  /**
   * A different primary colour in the enclosing theme, such as in a dark palette, recolours this
   * icon and all the others without any change here.
   */
  internal val settingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = "Settings",
        tint = MaterialTheme.colors.primary
    )
  }
  /**
   * Icons.Default refers to the same set as Icons.Filled, which is why the imports from the filled
   * package supply every vector used in this object.
   */
  internal val helpIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Help,
        contentDescription = "Help",
        tint = MaterialTheme.colors.primary
    )
  }
}
