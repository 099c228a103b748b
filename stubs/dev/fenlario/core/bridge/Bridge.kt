// Stand-in for the dev.fenlario bridge: the web page posts messages to native components through a
// JavaScript interface, and the components reply into the page.
package dev.fenlario.core.bridge

import android.webkit.JavascriptInterface
import android.util.Log
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.config.runOnMain
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A screen that hosts bridge components. */
interface BridgeDestination

/** One message from the page to a component, or from a component back to the page. */
data class Message(val id: String, val component: String, val event: String, val jsonData: String) {
    inline fun <reified T> data(): T? = when (val converter = BridgeComponentJsonConverter.current()) {
        is KotlinXJsonConverter -> try {
            converter.json.decodeFromString<T>(jsonData)
        } catch (e: Exception) {
            converter.logException(e)
            null
        }
        is BridgeComponentJsonTypeConverter -> converter.toObject(jsonData, T::class.java)
        else -> throw IllegalStateException("The json converter must be a KotlinXJsonConverter or a BridgeComponentJsonTypeConverter")
    }

    internal fun toJavaScript(): String {
        val message = buildJsonObject {
            put("id", JsonPrimitive(id))
            put("component", JsonPrimitive(component))
            put("event", JsonPrimitive(event))
            put("data", Json.parseToJsonElement(jsonData))
        }
        return "window.FenlarioBridge.receive($message)"
    }

    internal companion object {
        fun fromJson(json: String): Message {
            val o = Json.parseToJsonElement(json).jsonObject
            fun text(key: String) = o[key]?.jsonPrimitive?.content ?: ""
            return Message(text("id"), text("component"), text("event"), o["data"]?.toString() ?: "{}")
        }
    }
}

abstract class BridgeComponentJsonConverter {
    companion object {
        fun current(): BridgeComponentJsonConverter = requireNotNull(Fenlario.config.jsonConverter) {
            "A Fenlario.config.jsonConverter must be set to encode or decode json"
        }

        inline fun <reified T> toJson(data: T): String = when (val converter = current()) {
            is KotlinXJsonConverter -> converter.json.encodeToString(data)
            is BridgeComponentJsonTypeConverter -> converter.toJson(data, T::class.java)
            else -> throw IllegalStateException("The json converter must be a KotlinXJsonConverter or a BridgeComponentJsonTypeConverter")
        }
    }
}

abstract class BridgeComponentJsonTypeConverter : BridgeComponentJsonConverter() {
    abstract fun <T> toJson(data: T, type: Class<T>): String
    abstract fun <T> toObject(jsonData: String, type: Class<T>): T?
}

class KotlinXJsonConverter : BridgeComponentJsonConverter() {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun logException(e: Exception) {
        Log.e("KotlinXJsonConverter", "JSON conversion failed", e)
    }
}

/** Makes the component called [name] for one destination. */
class BridgeComponentFactory<D : BridgeDestination, out C : BridgeComponent<D>>(
    val name: String,
    private val creator: (name: String, delegate: BridgeDelegate<D>) -> C,
) {
    internal fun create(delegate: BridgeDelegate<D>): C = creator(name, delegate)
}

/**
 * The bridge of one destination and also the page's JavaScript interface (window.FenlarioBridge):
 * makes each component the first time a message names it and hands replies to [evaluate].
 */
class BridgeDelegate<D : BridgeDestination>(
    val destination: D,
    private val factories: List<BridgeComponentFactory<D, *>>,
    private val evaluate: (javaScript: String) -> Boolean,
) {
    private val components = mutableMapOf<String, BridgeComponent<D>>()

    @JavascriptInterface
    fun postMessage(json: String) {
        val message = Message.fromJson(json)
        runOnMain {
            val component = components[message.component]
                ?: factories.firstOrNull { it.name == message.component }?.create(this)?.also { components[message.component] = it }
            component?.deliver(message) ?: Log.w("BridgeDelegate", "No component registered for $message")
        }
    }

    internal fun reply(message: Message): Boolean {
        var sent = true
        runOnMain { sent = evaluate(message.toJavaScript()) }
        return sent
    }
}

abstract class BridgeComponent<D : BridgeDestination>(val name: String, private val delegate: BridgeDelegate<D>) {
    private val received = mutableMapOf<String, Message>()
    private var lastReceived: Message? = null

    abstract fun onReceive(message: Message)

    internal fun deliver(message: Message) {
        received[message.event] = message
        lastReceived = message
        onReceive(message)
    }

    /** Replies under [event] with the data the page sent with it (or none). */
    fun replyTo(event: String): Boolean = replyTo(event, received[event]?.jsonData ?: "{}")

    /** An event the page has not sent still reaches it, under the last message's id. */
    fun replyTo(event: String, jsonData: String): Boolean =
        delegate.reply(Message((received[event] ?: lastReceived)?.id ?: "", name, event, jsonData))

    inline fun <reified T> replyTo(event: String, data: T): Boolean =
        replyTo(event, BridgeComponentJsonConverter.toJson(data))
}
