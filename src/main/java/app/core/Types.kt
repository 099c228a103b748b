package app.core

// Types that the package names only in signatures.
interface SdkConfig
interface ComponentFactory
interface WaterfallEndpoints
interface ClientHints
interface RequestConfig
interface RequestCallback
interface PlayerCallback
interface VideoSource
interface VastData
