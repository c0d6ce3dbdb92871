package c.b.a;

import androidx.annotation.m0;

/**
 * Static factories, each returning a new instance configured by a single call.
 */
public final class c_2<TranscodeType>
    extends o<c_2<TranscodeType>, TranscodeType> {

  @m0
  public static <TranscodeType>
  c_2<TranscodeType> h(int resourceId) {
    // Each chained call returns the base type, so the result is cast back to c_2. Every factory
    // here builds a new instance and makes one call on it.
    return (c_2<TranscodeType>) new c_2<TranscodeType>().e(resourceId);
  }

  @m0
  public static <TranscodeType>
  c_2<TranscodeType> i(@m0 c.b.a.w.l.g<? super TranscodeType>
      target) {
    return (c_2<TranscodeType>) new c_2<TranscodeType>().f(target);
  }

  @m0
  public static <TranscodeType>
  c_2<TranscodeType> j(@m0 c.b.a.w.l.j.a_2
      viewTarget) {
    return (c_2<TranscodeType>) new c_2<TranscodeType>().g(viewTarget);
  }

  @m0
  public static <TranscodeType>
  c_2<TranscodeType> k() {
    return (c_2<TranscodeType>) new c_2<TranscodeType>().b();
  }
}
