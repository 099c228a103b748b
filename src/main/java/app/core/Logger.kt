@file:JvmName("Logger")

package app.core

import android.util.Log

/** Writes message (and throwable's stack trace) to the system log at priority, tagged by source's class. */
fun log(message: String, throwable: Throwable? = null, priority: Int = Log.DEBUG, source: Any? = null) {
  val tag = source?.javaClass?.simpleName ?: "app.core"
  Log.println(priority, tag, if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}")
}
