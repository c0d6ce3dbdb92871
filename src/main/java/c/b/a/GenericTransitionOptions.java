package c.b.a;

import androidx.annotation.NonNull;

/**
 * Static factories, each returning a new instance configured by a single call.
 */
public final class GenericTransitionOptions<TranscodeType>
    extends com.bumptech.glide.TransitionOptions<GenericTransitionOptions<TranscodeType>, TranscodeType> {

  @NonNull
  public static <TranscodeType>
  GenericTransitionOptions<TranscodeType> with(int resourceId) {
    // Each chained call returns the instance as GenericTransitionOptions. Every factory
    // here builds a new instance and makes one call on it.
    return new GenericTransitionOptions<TranscodeType>().transition(resourceId);
  }

  @NonNull
  public static <TranscodeType>
  GenericTransitionOptions<TranscodeType> with(@NonNull com.bumptech.glide.request.transition.TransitionFactory<? super TranscodeType>
      target) {
    return new GenericTransitionOptions<TranscodeType>().transition(target);
  }

  @NonNull
  public static <TranscodeType>
  GenericTransitionOptions<TranscodeType> with(@NonNull com.bumptech.glide.request.transition.ViewPropertyTransition.Animator
      viewTarget) {
    return new GenericTransitionOptions<TranscodeType>().transition(viewTarget);
  }

  @NonNull
  public static <TranscodeType>
  GenericTransitionOptions<TranscodeType> withNoTransition() {
    return new GenericTransitionOptions<TranscodeType>().dontTransition();
  }
}
