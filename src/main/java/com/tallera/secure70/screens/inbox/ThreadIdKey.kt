package com.tallera.secure70.screens.inbox

import com.tallera.secure70.networking.resultClasses.MessageThread

/**
 * Row key for the lazy list, which ignores the index and uses the thread id.
 */
val ThreadIdKey = { _: Int, thread: MessageThread -> thread.threadId }
