/*
 * Builds the app's dependency graph by hand. builder() takes an ApplicationContextModule, and
 * build() returns the singleton component, which owns one lazy provider per app binding. From it
 * the Hilt runtime asks for a retained-component builder and a service builder; the retained
 * component leads to activity components, and those lead to fragment components and view-model
 * factories. Every child keeps a reference to the singleton component and injects by reading its
 * providers, so each binding is a single instance shared by the activity, fragments, service and
 * view model.
 */
package com.velvotor.androidai;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.ads.LoyalAdsManager;
import app.fenlario.AppInitializer;
import app.fenlario.FenlarioSetup;

import com.velvotor.androidai.features.notifications.JumpstartMessagingService;
import com.velvotor.androidai.features.notifications.JumpstartMessagingService_GeneratedInjector;
import com.velvotor.androidai.features.web.WebFragment;
import com.velvotor.androidai.features.web.WebFragment_GeneratedInjector;
import com.velvotor.androidai.features.web.WebFragment_MembersInjector;
import com.velvotor.androidai.features.web.WebHomeFragment;
import com.velvotor.androidai.features.web.WebHomeFragment_GeneratedInjector;
import com.velvotor.androidai.main.JumpstartViewModel;
import com.velvotor.androidai.main.MainActivity;
import com.velvotor.androidai.main.MainActivity_GeneratedInjector;
import com.velvotor.androidai.main.MainActivity_MembersInjector;
import com.velvotor.androidai.main.MainSessionNavHostFragment;
import com.velvotor.androidai.main.MainSessionNavHostFragment_GeneratedInjector;
import com.velvotor.androidai.main.MainSessionNavHostFragment_MembersInjector;
import com.velvotor.androidai.purchases.PaywallManager;
import com.velvotor.androidai.purchases.PaywallManagerImpl;
import com.velvotor.androidai.routing.ResetAppFragment;
import com.velvotor.androidai.routing.ResetAppFragment_GeneratedInjector;

import config.AppUrls;
import coroutines.AppDispatchers;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import data.JumpstartConfiguration;
import data.NotificationRepository;
import data.UserRepository;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import logcat.LogPriority;
import logcat.LogcatLogger;

import notifications.JumpstartNotificationManager;

import web.CookieManagerDelegate;

/**
 * The app's component tree, written in the shape Hilt generates it (no annotation processor runs):
 * singleton, activity-retained, activity, fragment, service and view-model components. Each
 * implements the entry points that the Hilt runtime casts to and the injectors of its entry-point
 * classes. The singleton component holds the app's bindings; none of them has an @Inject
 * constructor, so each is built here.
 */
public final class DaggerJumpstartApplication_HiltComponents_SingletonC {
  /**
   * No instances; the component tree is reached only through builder().
   */
  private DaggerJumpstartApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh builder on each call, so two builds give two independent graphs.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Has to be set before build(); checkBuilderRequirement throws IllegalStateException while it
     * is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Null is rejected here with a NullPointerException, so the failure points at the caller
      // rather than at build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SingletonComponent build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Each build() makes a new SingletonCImpl, and objects are shared only within that one
      // instance.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root of the tree: it owns the context and every binding provider, and the nested builders and
   * components below reach those through their singletonCImpl field.
   */
  private static final class SingletonCImpl implements SingletonComponent, GeneratedComponent,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint {
    /**
     * The application context taken from the module, handed to the bindings that need a Context.
     */
    private final Context context;

    /**
     * Each provider field holds a DoubleCheck, so its binding is created on the first get() and
     * the same instance comes back on every later call, from any thread.
     */
    private final Provider<AppUrls> appUrlsProvider;

    private final Provider<AppDispatchers> appDispatchersProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private final Provider<NotificationRepository> notificationRepositoryProvider;

    private final Provider<JumpstartConfiguration> jumpstartConfigurationProvider;

    private final Provider<JumpstartNotificationManager> jumpstartNotificationManagerProvider;

    private final Provider<PaywallManager> paywallManagerProvider;

    private final Provider<LoyalAdsManager> loyalAdsManagerProvider;

    private final Provider<AppInitializer> appInitializerProvider;

    private final Provider<CoroutineExceptionHandler> coroutineExceptionHandlerProvider;

    /**
     * Nothing is created here: the lambdas read the other provider fields only when first called,
     * after the constructor has finished, so the assignment order does not limit which provider
     * can use which.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModule) {
      this.context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule);
      // AppUrls needs only the context and is read by both repositories, FenlarioSetup, its cookie
      // delegate and the activity and fragment injectors.
      this.appUrlsProvider = DoubleCheck.provider(() -> new AppUrls(context));
      this.appDispatchersProvider = DoubleCheck.provider(() -> new AppDispatchers());
      // The two repositories receive the same AppUrls and AppDispatchers instances, built on
      // demand when they do not exist yet.
      this.userRepositoryProvider = DoubleCheck.provider(() -> new UserRepository(appUrlsProvider.get(), appDispatchersProvider.get()));
      this.notificationRepositoryProvider = DoubleCheck.provider(() -> new NotificationRepository(appUrlsProvider.get(), appDispatchersProvider.get()));
      // JumpstartConfiguration takes no dependencies; one instance goes to the web fragments, the
      // nav host fragment and JumpstartViewModel.
      this.jumpstartConfigurationProvider = DoubleCheck.provider(() -> new JumpstartConfiguration());
      // Requesting the notification manager first builds the notification repository, and through
      // it AppUrls and AppDispatchers, when they are not built yet.
      this.jumpstartNotificationManagerProvider = DoubleCheck.provider(() -> new JumpstartNotificationManager(context, notificationRepositoryProvider.get()));
      // PaywallManager is bound to PaywallManagerImpl, so the activity and FenlarioSetup see only
      // the interface.
      this.paywallManagerProvider = DoubleCheck.provider(() -> new PaywallManagerImpl(context));
      // LoyalAdsManager takes nothing; the same instance goes to FenlarioSetup and to the web
      // fragments.
      this.loyalAdsManagerProvider = DoubleCheck.provider(() -> new LoyalAdsManager());
      // Getting FenlarioSetup builds each singleton it takes that does not exist yet. Its
      // CookieManagerDelegate is created inside the lambda, which DoubleCheck runs once, so there
      // is a single delegate per component and no other binding receives it.
      this.appInitializerProvider = DoubleCheck.provider(() -> new FenlarioSetup(context, appDispatchersProvider.get(), appUrlsProvider.get(), userRepositoryProvider.get(), jumpstartNotificationManagerProvider.get(), new CookieManagerDelegate(appUrlsProvider.get()), paywallManagerProvider.get(), loyalAdsManagerProvider.get()));
      // The handler logs an uncaught coroutine exception at ERROR priority and does nothing else;
      // the messaging service is the only place it is injected.
      this.coroutineExceptionHandlerProvider = DoubleCheck.provider(() -> CoroutineExceptionHandlerKt.CoroutineExceptionHandler((coroutineContext, throwable) -> {
        LogcatLogger logger = LogcatLogger.Companion.getLogger();
        // Checking isLoggable first skips building the message when ERROR logging is off.
        if (logger.isLoggable(LogPriority.ERROR)) {
          logger.log(LogPriority.ERROR, "CoroutineExceptionHandler", "Uncaught coroutine exception: " + throwable);
        }
        // The handler lambda implements a Kotlin function type, so from Java it has to return Unit
        // explicitly.
        return Unit.INSTANCE;
      }));
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder on each call, bound to this singleton component.
      return new ActivityRetainedCBuilder(this);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Likewise for services: each service gets its own builder and component over the shared
      // singletons.
      return new ServiceCBuilder(this);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // No flag values are bound for FragmentGetContextFix, so the set is empty.
      return Collections.emptySet();
    }

    /**
     * Used for both WebFragment and WebHomeFragment; the latter is passed in as a WebFragment, so
     * both receive the same four singletons.
     */
    private void injectWebFragmentFields(WebFragment instance) {
      WebFragment_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
      WebFragment_MembersInjector.injectJumpstartConfiguration(instance, jumpstartConfigurationProvider.get());
      WebFragment_MembersInjector.injectAppUrls(instance, appUrlsProvider.get());
      WebFragment_MembersInjector.injectLoyalAdsManager(instance, loyalAdsManagerProvider.get());
    }
  }

  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public ActivityRetainedComponent build() {
      // build() throws IllegalStateException when savedStateHandleHolder was never set.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  private static final class ActivityRetainedCImpl implements ActivityRetainedComponent, GeneratedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    /**
     * The link to the root; activity components reached from here use it for all injection.
     */
    private final SingletonCImpl singletonCImpl;

    /**
     * Holds one ActivityRetainedLifecycle per retained component, created when first asked for.
     */
    private final Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(() -> ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Activity components built from here share this retained component and pass it on to their
      // fragment builders.
      return new ActivityCBuilder(singletonCImpl, this);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return activityRetainedLifecycleProvider.get();
    }
  }

  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected at once; build() then also checks that the activity was set.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Each build() gives a new activity component linked to the same singleton and retained
      // components.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl);
    }
  }

  private static final class ActivityCImpl implements ActivityComponent, GeneratedComponent,
      MainActivity_GeneratedInjector,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      DefaultViewModelFactories.ActivityEntryPoint {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Fills MainActivity from the singleton providers; the initializer is the same FenlarioSetup
      // instance that ResetAppFragment receives.
      MainActivity_MembersInjector.injectAppUrls(mainActivity, singletonCImpl.appUrlsProvider.get());
      MainActivity_MembersInjector.injectFenlarioInitializer(mainActivity, singletonCImpl.appInitializerProvider.get());
      MainActivity_MembersInjector.injectPaywallManager(mainActivity, singletonCImpl.paywallManagerProvider.get());
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment builders get the singleton and retained components of this activity.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call makes a new factory and a new view-model builder, with viewModelKeys() naming
      // JumpstartViewModel as the view model the Hilt map supplies.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys(), new ViewModelCBuilder(singletonCImpl));
    }
  }

  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      // build() throws IllegalStateException if no fragment was set.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // Each fragment gets a new component that reads the singleton providers.
      return new FragmentCImpl(singletonCImpl);
    }
  }

  private static final class FragmentCImpl implements FragmentComponent, GeneratedComponent,
      WebFragment_GeneratedInjector, WebHomeFragment_GeneratedInjector,
      MainSessionNavHostFragment_GeneratedInjector, ResetAppFragment_GeneratedInjector,
      DefaultViewModelFactories.FragmentEntryPoint {
    private final SingletonCImpl singletonCImpl;

    private FragmentCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectWebFragment(WebFragment webFragment) {
      singletonCImpl.injectWebFragmentFields(webFragment);
    }

    @Override
    public void injectWebHomeFragment(WebHomeFragment webHomeFragment) {
      singletonCImpl.injectWebFragmentFields(webHomeFragment);
    }

    @Override
    public void injectMainSessionNavHostFragment(MainSessionNavHostFragment mainSessionNavHostFragment) {
      // This fragment needs only the shared JumpstartConfiguration.
      MainSessionNavHostFragment_MembersInjector.injectJumpstartConfiguration(mainSessionNavHostFragment, singletonCImpl.jumpstartConfigurationProvider.get());
    }

    @Override
    public void injectResetAppFragment(ResetAppFragment resetAppFragment) {
      // Assigned directly; ResetAppFragment is in another package, so these fields have to be
      // public for this to compile.
      resetAppFragment.appUrls = singletonCImpl.appUrlsProvider.get();
      resetAppFragment.fenlarioInitializer = singletonCImpl.appInitializerProvider.get();
      resetAppFragment.userRepository = singletonCImpl.userRepositoryProvider.get();
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Built the same way as the activity's factory, so view models made from a fragment get the
      // same singleton dependencies.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys(), new ViewModelCBuilder(singletonCImpl));
    }
  }

  private static final class ServiceCBuilder implements ServiceComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponent build() {
      // Throws IllegalStateException if no service was set.
      Preconditions.checkBuilderRequirement(service, Service.class);
      // A new service component per build(), reading the singleton providers.
      return new ServiceCImpl(singletonCImpl);
    }
  }

  private static final class ServiceCImpl implements ServiceComponent, GeneratedComponent,
      JumpstartMessagingService_GeneratedInjector {
    private final SingletonCImpl singletonCImpl;

    private ServiceCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectJumpstartMessagingService(JumpstartMessagingService jumpstartMessagingService) {
      // Direct field assignments again; the user repository is the same instance the web
      // fragments, ResetAppFragment and JumpstartViewModel receive.
      jumpstartMessagingService.notificationRepository = singletonCImpl.notificationRepositoryProvider.get();
      jumpstartMessagingService.userRepository = singletonCImpl.userRepositoryProvider.get();
      jumpstartMessagingService.coroutineExceptionHandler = singletonCImpl.coroutineExceptionHandlerProvider.get();
      jumpstartMessagingService.dispatchers = singletonCImpl.appDispatchersProvider.get();
    }
  }

  /** The view models that Hilt's factory creates (the rest go to the default factory). */
  private static Map<Class<?>, Boolean> viewModelKeys() {
    // JumpstartViewModel is the single key, matching the single entry that getHiltViewModelMap
    // provides.
    return Collections.<Class<?>, Boolean>singletonMap(JumpstartViewModel.class, true);
  }

  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      // Both the saved-state handle and the lifecycle must have been set, or build() throws
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // Each view model gets a new component over the shared singletons.
      return new ViewModelCImpl(singletonCImpl);
    }
  }

  private static final class ViewModelCImpl implements ViewModelComponent, GeneratedComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    private final SingletonCImpl singletonCImpl;

    private ViewModelCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The map's provider is not a DoubleCheck, so each get() builds a new JumpstartViewModel,
      // while the repository, configuration and notification manager it receives are the shared
      // singletons.
      return Collections.<Class<?>, javax.inject.Provider<ViewModel>>singletonMap(JumpstartViewModel.class,
          () -> new JumpstartViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.jumpstartConfigurationProvider.get(), singletonCImpl.jumpstartNotificationManagerProvider.get()));
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model is assisted, so this map is empty.
      return Collections.emptyMap();
    }
  }
}
