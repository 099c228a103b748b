package app.core

/** Adapters by name; AdapterLookup casts the entries to adapters.Adapter. */
class AdapterRegistry(val adapters: Map<String, Any>)
