/*
 * Looks up an adapter by name in the registry's adapter collection and casts the stored entry to
 * Adapter.
 */
package app.core;

import adapters.Adapter;

public class AdapterLookup {
    public final AdapterRegistry registry;

    public AdapterLookup(AdapterRegistry registry) {
        this.registry = registry;
    }

    public Adapter getAdapter(String name) {
        return (Adapter) registry.getAdapters()
                .get(name);
    }
}
