package c.b.a;

import androidx.annotation.NonNull;

/**
 * Static factories, each returning a new instance configured by a single call.
 */
public final class c_2<TranscodeType>
    extends com.bumptech.glide.TransitionOptions<c_2<TranscodeType>, TranscodeType> {

  @NonNull
  public static <TranscodeType>
  c_2<TranscodeType> h(int resourceId) {
    // Each chained call returns the base type, so the result is cast back to c_2. Every factory
    // here builds a new instance and makes one call on it.
    return (c_2<TranscodeType>) new c_2<TranscodeType>().transition(resourceId);
  }

  @NonNull
  public static <TranscodeType>
  c_2<TranscodeType> i(@NonNull com.bumptech.glide.request.transition.TransitionFactory<? super TranscodeType>
      target) {
    return (c_2<TranscodeType>) new c_2<TranscodeType>().transition(target);
  }

  @NonNull
  public static <TranscodeType>
  c_2<TranscodeType> j(@NonNull com.bumptech.glide.request.transition.ViewPropertyTransition.Animator
      viewTarget) {
    return (c_2<TranscodeType>) new c_2<TranscodeType>().transition(viewTarget);
  }

  @NonNull
  public static <TranscodeType>
  c_2<TranscodeType> k() {
    return (c_2<TranscodeType>) new c_2<TranscodeType>().dontTransition();
  }
}
