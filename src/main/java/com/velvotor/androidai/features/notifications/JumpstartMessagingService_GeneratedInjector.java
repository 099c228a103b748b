package com.velvotor.androidai.features.notifications;

/**
 * The service component implements this type; Hilt_JumpstartMessagingService casts to it in inject().
 */
public interface JumpstartMessagingService_GeneratedInjector {
  void injectJumpstartMessagingService(JumpstartMessagingService jumpstartMessagingService);
}
