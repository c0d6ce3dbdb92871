package c.b.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Subclasses must supply d. e may be overridden and otherwise yields null.
 */
abstract class b_2 extends com.bumptech.glide.module.AppGlideModule {

  @NonNull
  abstract Set<Class<?>> d();

  // No value by default.
  @Nullable
  com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory e() {
    return null;
  }
}
