package c.b.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Subclasses must supply getExcludedModuleClasses. getRequestManagerFactory may be overridden and
 * otherwise yields null.
 */
abstract class GeneratedAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

  @NonNull
  abstract Set<Class<?>> getExcludedModuleClasses();

  // No value by default.
  @Nullable
  com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return null;
  }
}
