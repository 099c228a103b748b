/*
 * Contract for handing out an SdkConfig together with a ComponentFactory.
 */
package app.core;

public interface ConfigProvider {
    SdkConfig getConfig();
    ComponentFactory getFactory();
}
